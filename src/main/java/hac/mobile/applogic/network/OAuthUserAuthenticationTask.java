/*
 * Posts a password grant with the user's credentials and the client's id and secret to /token. It
 * parses the answer into an AuthenticationToken and makes it the current user token. The
 * response's status line is kept in a field, so onPostExecute can pass it to the listener with the
 * token. That lets the caller tell a refused login from a connection failure, since statusLine
 * stays null when no response arrived.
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
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Signs the user in (OAuth password grant). The token is set as the current user token, and kept
 * in settings while "stayLoggedIn" is on.
 */
public class OAuthUserAuthenticationTask extends DefaultAsyncTask<Void, Integer, AuthenticationToken>
	{
	private OnUserAuthenticationTaskCompleted listener = null;
	private String userName = "";
	private String password = "";
	/**
	 * Written in doWork on the background thread and read in onPostExecute on the UI thread;
	 * AsyncTask orders the two, so no locking is needed.
	 */
	private StatusLine statusLine = null;

	public OAuthUserAuthenticationTask(String userName, String password, Activity parentActivity, OnUserAuthenticationTaskCompleted listener, String workingMessage)
		{
		super(parentActivity);
		this.userName = userName;
		this.password = password;
		this.listener = listener;
		this.workingMessage = workingMessage;
		}

	@Override
	protected AuthenticationToken doWork(Void... params)
		{
		// Ends before any request, leaving statusLine null for the listener.
		if(!connectionAvailable)
			{
			return null;
			}
		HttpClient client = new DefaultHttpClient();
		HttpPost post = new HttpPost(ConstantsManager.getInstance().getApiUrl() + "/token");
		try
			{
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);
			nameValuePairs.add(new BasicNameValuePair("grant_type", "password"));
			nameValuePairs.add(new BasicNameValuePair("username", userName));
			nameValuePairs.add(new BasicNameValuePair("password", password));
			nameValuePairs.add(new BasicNameValuePair("client_id", ConstantsManager.OAUTH_CLIENT_ID));
			nameValuePairs.add(new BasicNameValuePair("client_secret", ConstantsManager.OAUTH_CLIENT_SECRET));
			// Encoded as UTF-8, so user names and passwords outside ASCII reach the service
			// intact.
			post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

			HttpResponse response = client.execute(post);
			// Kept before the body is parsed, so the listener gets the status even when the body
			// is not JSON.
			statusLine = response.getStatusLine();
			JSONObject o = JSONHelper.getJSONObjectFromHttpResponse(response);
			if(statusLine.getStatusCode() != HttpStatus.SC_OK || o == null)
				{
				return null;
				}
			// A 200 answer that lacks access_token, expires_in or UserID gives null here, while
			// statusLine still shows 200.
			AuthenticationToken token = AuthenticationToken.FromJSONObject(o);
			if(token != null)
				{
				MainViewModel.getInstance().CurrentUserAuthenticationToken = token;
				// Without stayLoggedIn the token lives only in MainViewModel and is not written to
				// settings.
				if(MainViewModel.getInstance().getBoolSettings("stayLoggedIn", parentActivity))
					{
					token.saveToSettings(parentActivity);
					}
				}
			return token;
			} catch(Exception e)
			{
			// String.valueOf turns a null message into text, because Log.e will not accept null.
			Log.e("OAuthUserAuthenticationTask - Connection error", String.valueOf(e.getMessage()));
			return null;
			}
		}

	@Override
	protected void onPostExecute(AuthenticationToken token)
		{
		// super closes the progress dialog before the listener can show its own result.
		super.onPostExecute(token);
		if(listener != null)
			{
			listener.onUserAuthenticationTaskCompleted(token, statusLine);
			}
		}
	}
