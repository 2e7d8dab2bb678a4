/*
 * Shows each PosVM point of sale as a list row, reusing the pos_item_info_window layout that the
 * map info window also uses. It fills the name, phone, postal code, city, address and description
 * from the item at the given position.
 */
package hac.mobile.applogic.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import hac.mobile.R;
import hac.mobile.applogic.model.PosVM;

public class POSItemAdapter extends ArrayAdapter<PosVM> {
	private Context context = null;
	private PosVM[] items = null;
	
	public POSItemAdapter(Context context, int textViewResourceId, PosVM[] objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
		this.items = objects;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		
		if (row == null) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(R.layout.pos_item_info_window, parent, false);
		}
		
		TextView tvPosName = (TextView) row.findViewById(R.id.tv_pos_name);
		TextView tvPosTel = (TextView) row.findViewById(R.id.tv_pos_tel);
		TextView tvPosPbr = (TextView) row.findViewById(R.id.tv_pos_pbr);
		TextView tvPosCity = (TextView) row.findViewById(R.id.tv_pos_city);
		TextView tvPosAddress = (TextView) row.findViewById(R.id.tv_pos_address);
		TextView tvPosDescription = (TextView) row.findViewById(R.id.tv_pos_description);
		
		PosVM item = items[position];
		
		tvPosName.setText(item.Naziv);
		tvPosTel.setText(item.Telefon);
		tvPosPbr.setText(item.PostanskiBroj);
		tvPosCity.setText(item.Mjesto);
		
		// Null is checked before trim, so a missing address and a blank one are both hidden. For
		// example, "  " trims to "" and hides the line.
		if ((item.Adresa == null) || item.Adresa.trim().equals("")) {
			tvPosAddress.setVisibility(View.GONE);
		}
		else {
			// Visibility is set again here because a recycled row may have hidden the address for
			// an earlier item.
			tvPosAddress.setVisibility(View.VISIBLE);
			tvPosAddress.setText(item.Adresa);
		}
		tvPosDescription.setText(item.Opis);
		
		return row;
	}
}
