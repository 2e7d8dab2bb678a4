// Stand-in for the Google maps clustering utility library (no package registry serves it), written
// from the app's caller POSMapActivity (map.setInfoWindowAdapter(clusterManager.getMarkerManager()),
// clusterManager.getMarkerCollection().setOnInfoWindowAdapter(...)).
package com.google.maps.android;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Groups a map's markers into collections and passes each marker's clicks and info window
 * requests on to the listeners of the collection that holds it.
 */
public class MarkerManager implements GoogleMap.InfoWindowAdapter, GoogleMap.OnMarkerClickListener {
	/**
	 * Passes on only info window requests and marker clicks to collections, while the utility
	 * library's MarkerManager also routes info window clicks and marker drags, and can name
	 * collections by id.
	 */
	private final GoogleMap map;
	private final Map<Marker, Collection> collectionOfMarker = new HashMap<Marker, Collection>();

	public MarkerManager(GoogleMap map) {
		this.map = map;
	}

	public Collection newCollection() {
		return new Collection();
	}

	@Override
	public View getInfoWindow(Marker marker) {
		Collection collection = collectionOfMarker.get(marker);
		if (collection != null && collection.infoWindowAdapter != null) {
			return collection.infoWindowAdapter.getInfoWindow(marker);
		}
		return null;
	}

	@Override
	public View getInfoContents(Marker marker) {
		Collection collection = collectionOfMarker.get(marker);
		if (collection != null && collection.infoWindowAdapter != null) {
			return collection.infoWindowAdapter.getInfoContents(marker);
		}
		return null;
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		Collection collection = collectionOfMarker.get(marker);
		if (collection != null && collection.markerClickListener != null) {
			return collection.markerClickListener.onMarkerClick(marker);
		}
		return false;
	}

	/**
	 * Markers placed on the manager's map that share one info window adapter and one click
	 * listener.
	 */
	public class Collection {
		private GoogleMap.InfoWindowAdapter infoWindowAdapter = null;
		private GoogleMap.OnMarkerClickListener markerClickListener = null;

		public Marker addMarker(MarkerOptions options) {
			Marker marker = map.addMarker(options);
			collectionOfMarker.put(marker, this);
			return marker;
		}

		/** Takes this collection's markers off the map. */
		public void clear() {
			Iterator<Map.Entry<Marker, Collection>> it = collectionOfMarker.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<Marker, Collection> entry = it.next();
				if (entry.getValue() == this) {
					entry.getKey().remove();
					it.remove();
				}
			}
		}

		public void setOnInfoWindowAdapter(GoogleMap.InfoWindowAdapter adapter) {
			this.infoWindowAdapter = adapter;
		}

		public void setOnMarkerClickListener(GoogleMap.OnMarkerClickListener listener) {
			this.markerClickListener = listener;
		}
	}
}
