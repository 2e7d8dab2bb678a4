/*
 * Fills each list row's tv_text with the Naziv of the info item at that position. It reuses a
 * recycled hac_info_item_row when the list hands one in and inflates a new one otherwise.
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
import hac.mobile.applogic.model.HACInfoVM;

/**
 * List rows of info items showing their titles. The context must be an Activity.
 */
public class HACInfoItemAdapter extends ArrayAdapter<HACInfoVM> {
	private Context context = null;
	/**
	 * The same array that goes to the superclass; getView indexes it by position without a bounds
	 * check.
	 */
	private HACInfoVM[] items = null;
	
	public HACInfoItemAdapter(Context context, int textViewResourceId, HACInfoVM[] objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
		this.items = objects;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		
		// A row is inflated only when none is recycled. Passing false for attachToRoot leaves
		// adding the row to the list.
		if (row == null) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(R.layout.hac_info_item_row, parent, false);
		}
		
		TextView tvText = (TextView) row.findViewById(R.id.tv_text);
		tvText.setText(items[position].Naziv);
		
		return row;
	}
}
