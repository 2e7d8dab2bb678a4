/*
 * Fills each list row with the ENCBroj of the device at that position, reusing the recycled row
 * when the list hands one in and inflating enc_device_item only when it does not.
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
import hac.mobile.applogic.model.ENCDeviceVM;

/**
 * List rows of ENC devices showing the device number. The context must be an Activity.
 */
public class ENCDeviceAdapter extends ArrayAdapter<ENCDeviceVM> {
	private Context context = null;
	/**
	 * The same array that goes to the superclass, which indexes it directly, so every position
	 * handed to getView must be below its length.
	 */
	private ENCDeviceVM[] items = null;
	
	public ENCDeviceAdapter(Context context, int textViewResourceId, ENCDeviceVM[] objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
		this.items = objects;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		
		// A null convertView means there is no row to recycle. Passing false for attachToRoot
		// keeps the parent only for layout parameters and leaves adding the row to the list.
		if (row == null) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(R.layout.enc_device_item, parent, false);
		}
		
		TextView tvBrojUredjaja = (TextView) row.findViewById(R.id.tv_enc_device_number);
		tvBrojUredjaja.setText(items[position].ENCBroj);
		
		return row;
	}
}
