/*
 * Posts a client_credentials grant as a form to the service's /token endpoint on a background
 * thread. It parses the JSON answer into an AuthorizationToken and stores it in MainViewModel and
 * in settings before returning. onPostExecute first runs the base steps, then repeats the waiting
 * task through executeCopy only when a token came back, and finally gives the listener the token
 * or null. The retry therefore starts only after the token is stored, so the repeated request
 * finds it.
 */
package hac.mobile.applogic.network;

import android.app.Activity;
import android.util.Log;

import hac.mobile.applogic.model.MainViewModel;
import hac.mobile.applogic.network.util.JSONHelper;
import hac.mobile.applogic.util.ConstantsManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Gets the application's token (OAuth client credentials) and keeps it in MainViewModel and in
 * settings. A task whose response was not authorized passes itself as taskToRepeat, and is
 * repeated once the new token is there.
 */
public class OAuthApplicationAuthorizationTask extends DefaultAsyncTask<Void, Integer, AuthorizationToken>
	{
	/**
	 * A raw type, so a task with any type parameters can be repeated; only executeCopy is called
	 * on it.
	 */
	private DefaultAsyncTask taskToRepeat = null;
	private OnApplicationAuthorizationTaskCompleted listener = null;

	public OAuthApplicationAuthorizationTask(DefaultAsyncTask taskToRepeat, Activity parentActivity, OnApplicationAuthorizationTaskCompleted listener, String workingMessage)
		{
		super(parentActivity);
		this.taskToRepeat = taskToRepeat;
		this.listener = listener;
		this.workingMessage = workingMessage;
		}

	@Override
	protected AuthorizationToken doWork(Void... params)
		{
		// With no network onPreExecute has already shown its message, so the task ends with null
		// and nothing is repeated.
		if(!connectionAvailable)
			{
			return null;
			}
		HttpClient client = new DefaultHttpClient();
		HttpPost post = new HttpPost(ConstantsManager.getInstance().getApiUrl() + "/token");
		try
			{
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
			nameValuePairs.add(new BasicNameValuePair("grant_type", "client_credentials"));
			nameValuePairs.add(new BasicNameValuePair("client_id", ConstantsManager.OAUTH_CLIENT_ID));
			nameValuePairs.add(new BasicNameValuePair("client_secret", ConstantsManager.OAUTH_CLIENT_SECRET));
			// Sent as an application/x-www-form-urlencoded body.
			post.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			HttpResponse response = client.execute(post);
			JSONObject o = JSONHelper.getJSONObjectFromHttpResponse(response);
			// The body is read whatever the status. A non-200 answer, or a body that is not a JSON
			// object, gives null and leaves any earlier token in place.
			if(response.getStatusLine().getStatusCode() != HttpStatus.SC_OK || o == null)
				{
				return null;
				}
			AuthorizationToken token = AuthorizationToken.FromJSONObject(o);
			if(token != null)
				{
				// Stored here on the background thread, before onPostExecute starts the retry, so
				// the repeated task sees the new token.
				MainViewModel.getInstance().CurrentApplicationAuthorizationToken = token;
				token.saveToSettings(parentActivity);
				}
			return token;
			} catch(Exception e)
			{
			// Network, I/O and parsing failures end here. String.valueOf turns a null message into
			// text, because Log.e will not accept null.
			Log.e("OAuthApplicationAuthorizationTask - Connection error", String.valueOf(e.getMessage()));
			return null;
			}
		}

	@Override
	protected void onPostExecute(AuthorizationToken token)
		{
		// super also runs this task's own nextTaskToExecute, which is null unless a caller set it.
		super.onPostExecute(token);
		// Without a token the waiting task is dropped together with its chain, while the listener
		// still hears about the failure.
		if(token != null && taskToRepeat != null)
			{
			taskToRepeat.executeCopy();
			}
		if(listener != null)
			{
			listener.onApplicationAuthorizationTaskCompleted(token);
			}
		}
	}
