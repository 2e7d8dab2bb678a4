/*
 * Hands the caller a HashMap with String keys and ENCAccountVM values when the accounts task
 * finishes.
 */
package hac.mobile.applogic.network;

import hac.mobile.applogic.model.ENCAccountVM;

import java.util.HashMap;

/**
 * Callback of the task that reports the user's ENC accounts by RacunId, or null.
 */
public interface OnAuthGetENCAccountsTaskCompleted
{
	public void onAuthGetENCAccountsTaskCompleted(HashMap<String, ENCAccountVM> accounts);
}
