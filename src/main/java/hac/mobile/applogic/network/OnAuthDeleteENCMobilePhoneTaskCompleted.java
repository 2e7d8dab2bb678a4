/*
 * OAuthDeleteENCMobilePhoneTask calls this on the UI thread once the phone list reload has
 * finished.
 */
package hac.mobile.applogic.network;

import hac.mobile.applogic.model.ENCMobilePhoneVM;

/**
 * Callback of the task that reports the deleted mobile phone, or null when it was not deleted.
 */
public interface OnAuthDeleteENCMobilePhoneTaskCompleted
{
	public void onAuthDeleteENCMobilePhoneTaskCompleted(ENCMobilePhoneVM mobilePhone);
}
