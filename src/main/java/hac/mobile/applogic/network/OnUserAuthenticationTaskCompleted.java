/*
 * OAuthUserAuthenticationTask calls this from onPostExecute; a null statusLine means no response
 * arrived at all.
 */
package hac.mobile.applogic.network;

import org.apache.http.StatusLine;

/**
 * Callback of the task that reports the user's authentication token (null when it failed) and the response's status line.
 */
public interface OnUserAuthenticationTaskCompleted
{
	public void onUserAuthenticationTaskCompleted(AuthenticationToken authenticationToken, StatusLine statusLine);
}
