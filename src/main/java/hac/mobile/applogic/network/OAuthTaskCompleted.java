/*
 * Callback contract with one method that signals a finished task.
 */
package hac.mobile.applogic.network;

public interface OAuthTaskCompleted
{
	public void onAuthTaskCompleted();
}
