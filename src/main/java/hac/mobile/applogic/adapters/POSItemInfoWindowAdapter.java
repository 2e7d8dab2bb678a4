/*
 * Supplies the contents of Google Maps info windows for clustered point-of-sale markers. A cluster
 * item click stores the item and returns false, so the map continues with its default handling and
 * opens the info window. getInfoContents then builds the view from the stored item and clears the
 * field. getInfoWindow returns null, so the map keeps its default frame around these contents.
 */
package hac.mobile.applogic.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.ClusterManager;

import hac.mobile.R;
import hac.mobile.applogic.model.POSMapItem;

public class POSItemInfoWindowAdapter implements GoogleMap.InfoWindowAdapter, ClusterManager.OnClusterItemClickListener<POSMapItem> {
	private Context context = null;
	private POSMapItem clickedItem = null;
	
	public POSItemInfoWindowAdapter(Context context) {
		this.context = context;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		return null;
	}

	@Override
	public View getInfoContents(Marker marker) {
		View row = null;
		
		// When no item is stored, null is returned and the map falls back to its default contents.
		if (clickedItem == null) {
			return row;
		}
		else {
			row = ((Activity) context).getLayoutInflater().inflate(R.layout.pos_item_info_window, null);
			
			TextView tvPosName = (TextView) row.findViewById(R.id.tv_pos_name);
			TextView tvPosTel = (TextView) row.findViewById(R.id.tv_pos_tel);
			TextView tvPosPbr = (TextView) row.findViewById(R.id.tv_pos_pbr);
			TextView tvPosCity = (TextView) row.findViewById(R.id.tv_pos_city);
			TextView tvPosAddress = (TextView) row.findViewById(R.id.tv_pos_address);
			TextView tvPosDescription = (TextView) row.findViewById(R.id.tv_pos_description);
			
			tvPosName.setText(clickedItem.posVM.Naziv);
			tvPosTel.setText(clickedItem.posVM.Telefon);
			tvPosPbr.setText(clickedItem.posVM.PostanskiBroj);
			tvPosCity.setText(clickedItem.posVM.Mjesto);
			tvPosAddress.setText(clickedItem.posVM.Adresa);
			tvPosDescription.setText(clickedItem.posVM.Opis);
			
			// The postal code line is hidden when blank. PostanskiBroj must not be null here,
			// since trim is called on it.
			if (clickedItem.posVM.PostanskiBroj.trim().equals("")) {
				tvPosPbr.setVisibility(View.GONE);
			}
			else {
				tvPosPbr.setVisibility(View.VISIBLE);
			}
			
			// Clearing the item means each click shows its details once. A later request for
			// contents without a new click returns null.
			clickedItem = null;
		}
		
		return row;
	}

	@Override
	public boolean onClusterItemClick(POSMapItem item) {
		// Remember the item so the next info window shows its details
		clickedItem = item;
		
		// Returning false leaves the click unconsumed, so the map still shows the marker's info
		// window.
		return false;
	}
}
