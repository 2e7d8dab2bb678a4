/*
 * Routes both the closed spinner view and every open drop-down row through getRow. getRow reuses
 * or inflates an enc_device_item row and fills its tv_enc_device_number text, so both views share
 * one layout and one fill rule.
 */
package hac.mobile.applogic.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import hac.mobile.R;
import hac.mobile.applogic.model.ENCDeviceVM;

/**
 * Spinner of ENC devices. The closed spinner shows the device number, or the
 * R.string.label_odaberite_uredjaj prompt for a position past the end of the array; the open list
 * shows the device numbers. The context must be an Activity.
 */
public class ENCDeviceSpinnerAdapter extends ArrayAdapter<ENCDeviceVM> {
	private Context context = null;
	private ENCDeviceVM[] items = null;
	
	public ENCDeviceSpinnerAdapter(Context context, int textViewResourceId, ENCDeviceVM[] objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
		this.items = objects;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getRow(position, convertView, parent);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getRow(position, convertView, parent);
	}

	/**
	 * getView and getDropDownView both come here, so a change to how a row looks applies to the
	 * closed spinner and to the open list alike.
	 */
	private View getRow(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		
		if (row == null) {
			row = ((Activity) context).getLayoutInflater().inflate(R.layout.enc_device_item, parent, false);
		}

		TextView tvBrojUredjaja = (TextView) row.findViewById(R.id.tv_enc_device_number);
		
		// Positions from items.length upward get the prompt. For example, with 3 devices,
		// positions 0 to 2 show their ENCBroj and position 3 shows label_odaberite_uredjaj. A
		// negative position would still index the array and throw.
		if (position < items.length) {
			tvBrojUredjaja.setText(items[position].ENCBroj);
		}
		else {
			// The prompt is read from the context's resources on every call, so it follows the
			// current locale.
			tvBrojUredjaja.setText(context.getResources().getString(R.string.label_odaberite_uredjaj));
		}
		
		return row;
	}
}
