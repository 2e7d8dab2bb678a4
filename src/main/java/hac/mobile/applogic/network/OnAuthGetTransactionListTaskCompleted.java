/*
 * Single-method listener handing an ArrayList of ENCTransactionVM to the caller once the
 * transaction list task finishes.
 */
package hac.mobile.applogic.network;

import hac.mobile.applogic.model.ENCTransactionVM;

import java.util.ArrayList;

/**
 * Callback of the task that reports the downloaded transactions, or null.
 */
public interface OnAuthGetTransactionListTaskCompleted
{
	public void onAuthGetTransactionListTaskCompleted(ArrayList<ENCTransactionVM> transactions);
}
