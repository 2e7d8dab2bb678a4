// Stand-in for the Google maps clustering utility library (no package registry serves it), written
// from the app's callers POSMapActivity and POSItemInfoWindowAdapter. A plain stand-in: items at
// exactly the same position form one cluster; every other item gets its own marker, at any zoom.
package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.MarkerManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Places its items on the map. It is meant to be the map's camera change and marker click
 * listener, and its marker manager the map's info window adapter. A tap on an item's marker goes
 * to the item click listener, then (when that returns false) the info window of the marker comes
 * from the adapter set on getMarkerCollection(). A tap on a marker of several items goes to the
 * cluster click listener.
 */
public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnCameraChangeListener, GoogleMap.OnMarkerClickListener {

	/**
	 * Two items at the very same point already make a cluster marker here, while the utility
	 * library's default renderer groups nearby items by distance at the current zoom and still
	 * draws groups of fewer than four as single markers. The Context argument is ignored, whereas
	 * the library uses it to draw cluster icons, so every marker placed here is a plain one
	 * without an item count.
	 */
	public interface OnClusterClickListener<T extends ClusterItem> {
		boolean onClusterClick(Cluster<T> cluster);
	}

	public interface OnClusterItemClickListener<T extends ClusterItem> {
		boolean onClusterItemClick(T item);
	}

	private final MarkerManager markerManager;
	private final MarkerManager.Collection itemMarkers;
	private final MarkerManager.Collection clusterMarkers;

	private final List<T> items = new ArrayList<T>();
	private final Map<Marker, T> itemOfMarker = new HashMap<Marker, T>();
	private final Map<Marker, Cluster<T>> clusterOfMarker = new HashMap<Marker, Cluster<T>>();

	private OnClusterClickListener<T> onClusterClickListener = null;
	private OnClusterItemClickListener<T> onClusterItemClickListener = null;

	public ClusterManager(Context context, GoogleMap map) {
		this.markerManager = new MarkerManager(map);
		this.itemMarkers = markerManager.newCollection();
		this.clusterMarkers = markerManager.newCollection();

		itemMarkers.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				T item = itemOfMarker.get(marker);
				return item != null && onClusterItemClickListener != null
						&& onClusterItemClickListener.onClusterItemClick(item);
			}
		});
		clusterMarkers.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				Cluster<T> cluster = clusterOfMarker.get(marker);
				return cluster != null && onClusterClickListener != null
						&& onClusterClickListener.onClusterClick(cluster);
			}
		});
	}

	public MarkerManager getMarkerManager() {
		return markerManager;
	}

	/** The collection holding the single items' markers. */
	public MarkerManager.Collection getMarkerCollection() {
		return itemMarkers;
	}

	public void setOnClusterClickListener(OnClusterClickListener<T> listener) {
		this.onClusterClickListener = listener;
	}

	public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
		this.onClusterItemClickListener = listener;
	}

	public void addItem(T item) {
		items.add(item);
	}

	/** Forgets the items; their markers stay until the next cluster(). */
	public void clearItems() {
		items.clear();
	}

	/**
	 * Replaces the markers this manager placed with one marker per position of its items. Runs at
	 * once (the library does this in the background).
	 */
	public void cluster() {
		itemMarkers.clear();
		clusterMarkers.clear();
		itemOfMarker.clear();
		clusterOfMarker.clear();

		Map<LatLng, List<T>> itemsAt = new LinkedHashMap<LatLng, List<T>>();
		for (T item : items) {
			List<T> here = itemsAt.get(item.getPosition());
			if (here == null) {
				here = new ArrayList<T>();
				itemsAt.put(item.getPosition(), here);
			}
			here.add(item);
		}

		for (Map.Entry<LatLng, List<T>> entry : itemsAt.entrySet()) {
			MarkerOptions options = new MarkerOptions().position(entry.getKey());
			if (entry.getValue().size() == 1) {
				itemOfMarker.put(itemMarkers.addMarker(options), entry.getValue().get(0));
			}
			else {
				clusterOfMarker.put(clusterMarkers.addMarker(options), new ItemsAt<T>(entry.getKey(), entry.getValue()));
			}
		}
	}

	/** Markers stand one per position at every zoom, so a camera change regroups nothing. */
	@Override
	public void onCameraChange(CameraPosition position) {
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		return markerManager.onMarkerClick(marker);
	}

	private static class ItemsAt<T extends ClusterItem> implements Cluster<T> {
		private final LatLng position;
		private final Collection<T> items;

		ItemsAt(LatLng position, List<T> items) {
			this.position = position;
			this.items = Collections.unmodifiableList(new ArrayList<T>(items));
		}

		@Override
		public LatLng getPosition() {
			return position;
		}

		@Override
		public Collection<T> getItems() {
			return items;
		}
	}
}
