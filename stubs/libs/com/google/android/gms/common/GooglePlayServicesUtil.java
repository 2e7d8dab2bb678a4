// Stand-in for the Google Play services library (no package registry serves it), written from the
// app's caller GooglePlayServcesHelper.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

/**
 * Availability check. The stand-in library is always present, so it reports SUCCESS.
 */
public final class GooglePlayServicesUtil {

	private GooglePlayServicesUtil() {
	}

	public static int isGooglePlayServicesAvailable(Context context) {
		// Fixed SUCCESS in this stub, while the library checks the device and can report Play
		// services missing, outdated or disabled.
		return ConnectionResult.SUCCESS;
	}

	/**
	 * A plain dialog telling the user that Play services are not usable; null for SUCCESS, which
	 * needs no dialog. The request code is kept for the same call shape as the library's.
	 */
	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		if (errorCode == ConnectionResult.SUCCESS) {
			return null;
		}
		return new AlertDialog.Builder(activity)
				.setTitle("Google Play services")
				.setMessage("Google Play services are not available (error " + errorCode + ").")
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}
}
