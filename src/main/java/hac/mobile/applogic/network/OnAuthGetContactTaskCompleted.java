/*
 * Single-method listener through which a finished task hands its ContactVM to the caller.
 */
package hac.mobile.applogic.network;

import hac.mobile.applogic.model.ContactVM;

/**
 * Callback of the task that reports the downloaded contact data, or null.
 */
public interface OnAuthGetContactTaskCompleted
{
	public void onAuthGetContactTaskCompleted(ContactVM contact);
}
