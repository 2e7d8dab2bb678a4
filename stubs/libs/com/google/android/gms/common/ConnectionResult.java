// Stand-in for the Google Play services library (no package registry serves it), written from the
// app's callers: POSMapActivity.onConnectionFailed and GooglePlayServcesHelper.
package com.google.android.gms.common;

/**
 * Outcome of a Play services check or connection. Only the success code is used by the app.
 */
public class ConnectionResult {
	public static final int SUCCESS = 0;
}
