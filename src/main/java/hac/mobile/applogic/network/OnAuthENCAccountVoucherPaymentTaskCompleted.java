/*
 * Single-method listener whose implementer receives a RefillResultVM when the voucher payment task
 * completes.
 */
package hac.mobile.applogic.network;

import hac.mobile.applogic.model.RefillResultVM;

/**
 * Callback of the task that reports the voucher payment's result, or null when it failed.
 */
public interface OnAuthENCAccountVoucherPaymentTaskCompleted
{
	public void onAuthENCAccountVoucherPaymentTaskCompleted(RefillResultVM refillResult);
}
