// Stand-in for the Google Play services maps library (no package registry serves it), written from
// the app's caller POSMapActivity (a <fragment> in layout pos_map_activity, found with
// getFragmentManager().findFragmentById(R.id.map)). It draws nothing.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Shows an empty FrameLayout, where Google Play services' MapFragment renders an actual map.
 */
public class MapFragment extends Fragment {
	private GoogleMap map = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new FrameLayout(inflater.getContext());
	}

	/** The fragment's map once its view exists; null before that. */
	public final GoogleMap getMap() {
		if (getView() == null) {
			return null;
		}
		if (map == null) {
			map = new GoogleMap();
		}
		return map;
	}
}
