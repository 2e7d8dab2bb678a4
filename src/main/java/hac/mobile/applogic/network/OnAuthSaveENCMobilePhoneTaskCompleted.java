/*
 * ErrorCode in the result tells success from failure, so a non-null result is not by itself a
 * successful save.
 */
package hac.mobile.applogic.network;

import hac.mobile.applogic.model.SaveENCMobilePhoneResultVM;

/**
 * Callback of the task that reports the result of saving a mobile phone, or null.
 */
public interface OnAuthSaveENCMobilePhoneTaskCompleted
{
	public void onAuthSaveENCMobilePhoneTaskCompleted(SaveENCMobilePhoneResultVM result);
}
