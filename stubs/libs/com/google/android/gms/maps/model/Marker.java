// Stand-in for the Google Play services maps library (no package registry serves it), written from
// the app's caller POSItemInfoWindowAdapter and the clustering stand-in.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

/**
 * A marker placed on a GoogleMap by addMarker. remove() takes it off that map.
 */
public final class Marker {
	/**
	 * Position fixed at creation; the library's Marker can be moved with setPosition.
	 */
	private final GoogleMap map;
	private final LatLng position;

	/** Made by GoogleMap.addMarker; not for callers. */
	public Marker(GoogleMap map, MarkerOptions options) {
		this.map = map;
		this.position = options.getPosition();
	}

	public LatLng getPosition() {
		return position;
	}

	public void remove() {
		map.removeMarker(this);
	}

	@Override
	public String toString() {
		return "Marker{" + position + "}";
	}
}
