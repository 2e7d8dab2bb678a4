/*
 * Implementers override onAuthGetInfoTaskCompleted, whose name differs from the interface's, and
 * receive an ArrayList of HACInfoVM.
 */
package hac.mobile.applogic.network;

import hac.mobile.applogic.model.HACInfoVM;

import java.util.ArrayList;

/**
 * Callback of the task that reports the downloaded info items, or null.
 */
public interface OnAuthGetHACInfoTaskCompleted
{
	public void onAuthGetInfoTaskCompleted(ArrayList<HACInfoVM> infoItems);
}
