// Stand-in for the Google maps clustering utility library (no package registry serves it), written
// from the app's caller POSMapItem.
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

/**
 * Something placed on the map by a ClusterManager.
 */
public interface ClusterItem {
	LatLng getPosition();
}
