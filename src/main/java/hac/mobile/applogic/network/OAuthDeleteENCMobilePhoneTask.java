/*
 * Sends a DELETE for the phone's MobitelId with the user's bearer token. On a 200 it refreshes the
 * phone list on the same background thread, by building an OAuthGetENCMobilePhonesTask and calling
 * its downloadData directly instead of executing it. Only isResponseAuthenticated is checked here,
 * so a refused user token ends with null and no retry.
 */
package hac.mobile.applogic.network;

import android.app.Activity;
import android.util.Log;

import hac.mobile.applogic.model.ENCMobilePhoneVM;
import hac.mobile.applogic.model.MainViewModel;
import hac.mobile.applogic.util.ConstantsManager;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Deletes a mobile phone entry, then reloads the phone list. The result is the deleted phone, or
 * null when it was not deleted.
 */
public class OAuthDeleteENCMobilePhoneTask extends DefaultAsyncTask<Void, Integer, ENCMobilePhoneVM>
{
	private OnAuthDeleteENCMobilePhoneTaskCompleted listener = null;
	private ENCMobilePhoneVM mobilePhone = null;

	public OAuthDeleteENCMobilePhoneTask(ENCMobilePhoneVM mp, Activity parentActivity, OnAuthDeleteENCMobilePhoneTaskCompleted listener, String workingMessage)
	{
		super(parentActivity);
		this.listener = listener;
		this.workingMessage = workingMessage;
		this.mobilePhone = mp;
	}

	@Override
	protected ENCMobilePhoneVM doWork(Void... args)
	{
		// Either case ends with null, which the listener reads as not deleted.
		if (!this.connectionAvailable || !MainViewModel.getInstance().isUserAuthenticated(this.parentActivity))
			return null;

		HttpClient httpclient = new DefaultHttpClient();
		// The target path is /api/mobitel/ followed by the phone's id. For example, MobitelId 42
		// gives /api/mobitel/42.
		HttpDelete request = new HttpDelete(ConstantsManager.getInstance().getApiUrl() + "/api/mobitel/" + mobilePhone.MobitelId.toString());
		try
		{
			// The user token, not the application token, authorizes this request.
			request.setHeader("Authorization", "Bearer " + MainViewModel.getInstance().CurrentUserAuthenticationToken.AccessToken);
			HttpResponse response = httpclient.execute(request);

			// The authentication check runs first, so a 401 also forgets the user token; any other
			// non-200 status just gives null.
			if (!this.isResponseAuthenticated(response) || response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
				return null;
		}
		catch(Exception e)
		{
			Log.e("OAuthDeleteENCMobilePhoneTask", "Connection error");
			e.printStackTrace();
			return null;
		}

		OAuthGetENCMobilePhonesTask task = new OAuthGetENCMobilePhonesTask(true, this.parentActivity, null, null);
		// The inline task never runs onPreExecute, so its network flag has to be set here before
		// its download reads it.
		task.setConnectionAvailable();
		// Runs on this background thread through the reload, so the listener is called only after
		// the list has been fetched.
		task.downloadData();

		// Returned whatever the reload did, because the delete itself already got a 200.
		return mobilePhone;
	}

	@Override
	protected void onPostExecute(ENCMobilePhoneVM ret)
	{
		// super closes the dialog and runs any chained task before the listener is told.
		super.onPostExecute(ret);

		if (listener != null)
			listener.onAuthDeleteENCMobilePhoneTaskCompleted(ret);
	}
}
