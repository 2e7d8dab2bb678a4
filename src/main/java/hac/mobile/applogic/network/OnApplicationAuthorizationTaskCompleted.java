/*
 * OAuthApplicationAuthorizationTask calls this on the UI thread after any repeated task has
 * started.
 */
package hac.mobile.applogic.network;

/**
 * Callback of the task that reports the application's authorization token, or null when it failed.
 */
public interface OnApplicationAuthorizationTaskCompleted
{
	public void onApplicationAuthorizationTaskCompleted(AuthorizationToken authorizationToken);
}
