// Stand-in for the Google Play services maps library (no package registry serves it), written from
// the app's caller POSMapActivity (reads getCameraPosition().target and .zoom).
package com.google.android.gms.maps.model;

/**
 * Where the map camera points and how far it is zoomed.
 */
public final class CameraPosition {
	/**
	 * Lacks the library's tilt and bearing fields.
	 */
	public final LatLng target;
	public final float zoom;

	public CameraPosition(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	@Override
	public String toString() {
		return "CameraPosition{target=" + target + ", zoom=" + zoom + "}";
	}
}
