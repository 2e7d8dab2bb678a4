/*
 * The keys are Integer, so a MobitelId from SaveENCMobilePhoneResultVM can be used directly to
 * look up a phone.
 */
package hac.mobile.applogic.network;

import hac.mobile.applogic.model.ENCMobilePhoneVM;

import java.util.HashMap;

/**
 * Callback of the task that reports the user's mobile phones by MobitelId, or null.
 */
public interface OnAuthGetENCMobilePhonesTaskCompleted
{
	public void onAuthGetENCMobilePhonesTaskCompleted(HashMap<Integer, ENCMobilePhoneVM> mobilePhones);
}
