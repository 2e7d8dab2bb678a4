/*
 * Single-method listener handing the parsed UserInfoVM to the caller.
 */
package hac.mobile.applogic.network;

import hac.mobile.applogic.model.UserInfoVM;

/**
 * Callback of the task that reports the user's profile, or null.
 */
public interface OnAuthGetUserInfoTaskCompleted
{
	public void onAuthGetUserInfoTaskCompleted(UserInfoVM userInfo);
}
