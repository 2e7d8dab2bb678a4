// Stand-in for the Google Play services location library (no package registry serves it), written
// from the app's caller POSMapActivity. There is no location device here.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

/**
 * connect() reports onConnected on the main thread (posted, as a real connection arrives later);
 * disconnect() before that cancels the report. No location is ever known.
 */
public class LocationClient {
	private final GooglePlayServicesClient.ConnectionCallbacks callbacks;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean connected = false;

	private final Runnable reportConnected = new Runnable() {
		@Override
		public void run() {
			connected = true;
			callbacks.onConnected(null);
		}
	};

	public LocationClient(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
			GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
		// The context and failure listener are ignored, so onConnectionFailed never fires here,
		// while the library calls it when connecting fails.
		this.callbacks = callbacks;
	}

	public void connect() {
		if (!connected) {
			handler.removeCallbacks(reportConnected);
			handler.post(reportConnected);
		}
	}

	public void disconnect() {
		handler.removeCallbacks(reportConnected);
		connected = false;
	}

	/** No location device: always null, so callers fall back to their own default. */
	public Location getLastLocation() {
		return null;
	}
}
