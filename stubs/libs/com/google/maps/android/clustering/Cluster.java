// Stand-in for the Google maps clustering utility library (no package registry serves it), written
// from the app's caller POSMapActivity.onClusterClick.
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

import java.util.Collection;

/**
 * Items shown together under one marker.
 */
public interface Cluster<T extends ClusterItem> {
	/**
	 * Lacks the library's getSize method.
	 */
	LatLng getPosition();

	Collection<T> getItems();
}
