// Stand-in for the Google Play services library (no package registry serves it), written from the
// app's callers: POSMapActivity implements both listeners and hands them to LocationClient.
package com.google.android.gms.common;

import android.os.Bundle;

/**
 * Holds the connection listener types of a Play services client.
 */
public interface GooglePlayServicesClient {

	interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onDisconnected();
	}

	interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}
}
