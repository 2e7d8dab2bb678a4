// Stand-in for the Google Play services maps library (no package registry serves it), written from
// the app's callers: POSMapActivity, MapTypeDialogActivity, POSItemInfoWindowAdapter and the
// clustering stand-in. A plain map renderer with no drawing: it keeps the markers added, the map
// type, the camera and the listeners, so a run or a test can read the markers, type and camera.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleMap {
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;
	public static final int MAP_TYPE_HYBRID = 4;

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface OnMarkerClickListener {
		/** True when the click was handled; false leaves the map's default (centre and info window). */
		boolean onMarkerClick(Marker marker);
	}

	public interface InfoWindowAdapter {
		/** The whole window, or null to use the default frame with getInfoContents inside. */
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	private final List<Marker> markers = new ArrayList<Marker>();
	private int mapType = MAP_TYPE_NORMAL;
	private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 0);

	private OnCameraChangeListener onCameraChangeListener = null;
	private OnMarkerClickListener onMarkerClickListener = null;
	private InfoWindowAdapter infoWindowAdapter = null;


	/** Made by MapFragment.getMap. */
	GoogleMap() {
	}

	public int getMapType() {
		return mapType;
	}

	public void setMapType(int type) {
		this.mapType = type;
	}

	public void setMyLocationEnabled(boolean enabled) {
		// Nothing is drawn here, so there is no my-location layer to show.
	}

	public CameraPosition getCameraPosition() {
		return cameraPosition;
	}

	/** Moves the kept camera at once and tells the camera change listener. */
	public void moveCamera(CameraUpdate update) {
		setCamera(update.getPosition());
	}

	private void setCamera(CameraPosition position) {
		this.cameraPosition = position;
		if (onCameraChangeListener != null) {
			onCameraChangeListener.onCameraChange(position);
		}
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, options);
		markers.add(marker);
		return marker;
	}

	/** Called by Marker.remove. */
	public void removeMarker(Marker marker) {
		markers.remove(marker);
	}

	/** Removes every marker. */
	public void clear() {
		markers.clear();
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		this.onCameraChangeListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		this.onMarkerClickListener = listener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		this.infoWindowAdapter = adapter;
	}

	// ---- Stand-in only: what a run or a test reads, and a marker tap passed on as the map would. ----

	/** The markers now on the map, in the order they were added. */
	public List<Marker> getMarkers() {
		return Collections.unmodifiableList(new ArrayList<Marker>(markers));
	}

	/**
	 * A tap on a marker of this map. The marker click listener gets it first; when it returns true
	 * nothing more happens and null is returned. Otherwise, as the map's default, the camera
	 * centres on the marker (same zoom) and the marker's info window opens: the adapter's
	 * getInfoWindow, or when that is null its getInfoContents, gives the view, which is returned
	 * (null when there is no adapter or it gives no view).
	 */
	public View clickMarker(Marker marker) {
		if (!markers.contains(marker)) {
			throw new IllegalArgumentException("Marker is not on this map: " + marker);
		}
		if (onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker)) {
			return null;
		}
		setCamera(new CameraPosition(marker.getPosition(), cameraPosition.zoom));

		View view = null;
		if (infoWindowAdapter != null) {
			view = infoWindowAdapter.getInfoWindow(marker);
			if (view == null) {
				view = infoWindowAdapter.getInfoContents(marker);
			}
		}
		return view;
	}
}
