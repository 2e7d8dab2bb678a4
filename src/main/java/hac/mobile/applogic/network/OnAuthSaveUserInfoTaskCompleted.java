/*
 * Single-method listener that hands the caller a UserInfoVM after the profile save task.
 */
package hac.mobile.applogic.network;

import hac.mobile.applogic.model.UserInfoVM;

/**
 * Callback of the task that reports the saved profile as the service now holds it, or null.
 */
public interface OnAuthSaveUserInfoTaskCompleted
{
	public void onAuthSaveUserInfoTaskCompleted(UserInfoVM userInfo);
}
