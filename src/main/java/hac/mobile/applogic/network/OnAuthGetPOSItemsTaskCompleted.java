/*
 * Single-method listener handing an ArrayList of PosVM to the caller once the task finishes.
 */
package hac.mobile.applogic.network;

import hac.mobile.applogic.model.PosVM;

import java.util.ArrayList;

/**
 * Callback of the task that reports the downloaded points of sale, or null.
 */
public interface OnAuthGetPOSItemsTaskCompleted
{
	public void onAuthGetPOSItemsTaskCompleted(ArrayList<PosVM> posItems);
}
