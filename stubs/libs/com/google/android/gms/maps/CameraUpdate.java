// Stand-in for the Google Play services maps library (no package registry serves it), written from
// the app's caller POSMapActivity (moveCamera with CameraUpdateFactory.newLatLngZoom).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * A camera move, made by CameraUpdateFactory and applied by GoogleMap.moveCamera.
 */
public final class CameraUpdate {
	private final CameraPosition position;

	CameraUpdate(CameraPosition position) {
		this.position = position;
	}

	CameraPosition getPosition() {
		return position;
	}
}
