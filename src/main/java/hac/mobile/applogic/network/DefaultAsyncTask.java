/*
 * Runs a fixed lifecycle around each subclass's doWork. onPreExecute checks the network and shows
 * either an error message or a progress dialog on the UI thread. doInBackground hands off to
 * doWork away from it, and onPostExecute closes the dialog and decides what runs next. Subclasses
 * pass their responses to isResponseAuthorized or isResponseAuthenticated. On a 401 both forget
 * the shared token in MainViewModel and in settings, but only the authorization check sets the
 * flag that brings a new application token and a retry. The subclasses shown call super in
 * onPostExecute before notifying their listener.
 */
package hac.mobile.applogic.network;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import hac.mobile.R;
import hac.mobile.applogic.model.MainViewModel;
import hac.mobile.applogic.network.util.NetworkHelper;
import hac.mobile.applogic.util.DialogHelper;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

/**
 * Base class of every server task. The work runs in doWork on a background thread. A progress
 * dialog shows workingMessage while the task runs. A response that the service did not authorize
 * authorizes the application again and then repeats the task through executeCopy. Otherwise
 * nextTaskToExecute is executed after this task, which is how tasks are chained.
 */
public abstract class DefaultAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result>
	{
	protected Activity parentActivity = null;
	protected String workingMessage = null;
	// Every task takes Void parameters; execute() on a raw type would pass an Object[].
	protected DefaultAsyncTask<Void, ?, ?> nextTaskToExecute = null;
	/**
	 * Set by setConnectionAvailable, normally from onPreExecute, before doWork reads it. It starts
	 * false until that runs.
	 */
	protected Boolean connectionAvailable = false;
	/**
	 * Cleared by isResponseAuthorized when the service refuses the application token.
	 */
	protected Boolean authorized = true;

	/**
	 * Non-null only when onPreExecute showed a dialog, that is, with a network and a
	 * workingMessage.
	 */
	private ProgressDialog progressDialog = null;

	public DefaultAsyncTask(Activity parentActivity)
		{
		this.parentActivity = parentActivity;
		}

	@Override
	protected void onPreExecute()
		{
		setConnectionAvailable();
		// With no network the message dialog takes the place of the progress dialog, yet
		// doInBackground still runs, so doWork has to check connectionAvailable itself.
		if(!connectionAvailable)
			{
			DialogHelper.ShowMessageDialog(parentActivity, parentActivity.getResources().getString(R.string.noInternetConnection_text), parentActivity.getResources().getString(R.string.message_error));
			}
		else if(workingMessage != null)
			{
			// An indeterminate dialog. A null workingMessage shows none, as with the authorization
			// task started from onPostExecute.
			progressDialog = ProgressDialog.show(parentActivity, parentActivity.getResources().getString(R.string.pleaseWait_text), workingMessage, true);
			}
		}

	@Override
	protected Result doInBackground(Params... params)
		{
		return doWork(params);
		}

	protected abstract Result doWork(Params... params);

	@Override
	protected void onPostExecute(Result result)
		{
		// The dialog is closed before any chained task starts, so two progress dialogs never stack
		// up from one chain.
		if(progressDialog != null && progressDialog.isShowing())
			{
			progressDialog.dismiss();
			}
		// A refused application token skips the chain here. The new authorization task receives
		// this task and calls its executeCopy only if a token comes back, so a failed
		// authorization ends the chain.
		if(!authorized)
			{
			// The copy takes this task's chain with it.
			new OAuthApplicationAuthorizationTask(this, parentActivity, null, null).execute();
			}
		else if(nextTaskToExecute != null)
			{
			// Started from onPostExecute, which runs on the UI thread as AsyncTask.execute
			// requires; each task instance can be executed only once.
			nextTaskToExecute.execute();
			}
		}

	/**
	 * Repeats the task after a new authorization. A task that cannot be copied goes on with its
	 * chain.
	 */
	protected void executeCopy()
		{
		if(nextTaskToExecute != null)
			{
			nextTaskToExecute.execute();
			}
		}

	/**
	 * For a task that is never executed and whose download is called inline.
	 */
	public void setConnectionAvailable()
		{
		// Needed before an inline download, because onPreExecute never runs for such a task and
		// connectionAvailable would stay false.
		connectionAvailable = NetworkHelper.getInstance().isNetworkAvailable(parentActivity);
		}

	/**
	 * False when the service refused the application token. The token is then forgotten.
	 */
	protected Boolean isResponseAuthorized(HttpResponse response)
		{
		// Any 401 counts, whatever the body. The response entity is left unread, so the caller can
		// still parse it.
		if(response.getStatusLine().getStatusCode() == HttpStatus.SC_UNAUTHORIZED)
			{
			MainViewModel.getInstance().CurrentApplicationAuthorizationToken = null;
			AuthorizationToken.removeFromSettings(parentActivity);
			authorized = false;
			return false;
			}
		return true;
		}

	/**
	 * False when the service refused the user token. The token is then forgotten, and the menu
	 * opens the login screen on its next resume.
	 */
	protected Boolean isResponseAuthenticated(HttpResponse response)
		{
		// Unlike isResponseAuthorized, this leaves authorized true, so a refused user token brings
		// no new authorization and no retry; the task just ends with whatever doWork returns.
		if(response.getStatusLine().getStatusCode() == HttpStatus.SC_UNAUTHORIZED)
			{
			MainViewModel.getInstance().CurrentUserAuthenticationToken = null;
			AuthenticationToken.removeFromSettings(parentActivity);
			MainViewModel.getInstance().TokenInvalid = true;
			return false;
			}
		return true;
		}
	}
