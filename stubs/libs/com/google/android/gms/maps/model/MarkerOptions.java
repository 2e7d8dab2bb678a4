// Stand-in for the Google Play services maps library (no package registry serves it), written for
// the clustering stand-in, which places the app's items on the map with it.
package com.google.android.gms.maps.model;

/**
 * What a marker is made from: its position.
 */
public final class MarkerOptions {
	/**
	 * Holds position only, no title or icon.
	 */
	private LatLng position = null;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public LatLng getPosition() {
		return position;
	}
}
