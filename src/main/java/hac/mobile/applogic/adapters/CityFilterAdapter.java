/*
 * Binds an array of CityVM items to list rows that show each city's name and, only when the item
 * is marked selected, a selection image. getView reuses a recycled row or inflates
 * city_filter_item, then fills it from the item at that position. UpdateRow applies the same
 * binding to a row the caller already holds, so one item can be refreshed without rebuilding the
 * list. The context must be an Activity, because inflation casts it to one.
 */
package hac.mobile.applogic.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import hac.mobile.R;
import hac.mobile.applogic.model.CityVM;

public class CityFilterAdapter extends ArrayAdapter<CityVM> {
	private Context context = null;
	/**
	 * getView reads items by position straight from this array rather than through getItem.
	 */
	private CityVM[] items = null;
	
	public CityFilterAdapter(Context context, int textViewResourceId, CityVM[] objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
		this.items = objects;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		
		if (row == null) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(R.layout.city_filter_item, parent, false);
		}
		
		CityVM item = items[position];
		
		TextView tvCityName = (TextView) row.findViewById(R.id.tv_city_name);
		ImageView ivCitySelected = (ImageView) row.findViewById(R.id.iv_city_selected);
		
		tvCityName.setText(item.Name);
		
		// Both branches set visibility because a recycled row may still show the selection image
		// of the item it displayed before.
		if (item.Selected) {
			ivCitySelected.setVisibility(View.VISIBLE);
		}
		else {
			ivCitySelected.setVisibility(View.GONE);
		}
		
		return row;
	}
	
	public void UpdateRow(View row, CityVM item) {
		// A null row or a null item leaves everything unchanged.
		if ((row != null) && (item != null)) {
			TextView tvCityName = (TextView) row.findViewById(R.id.tv_city_name);
			ImageView ivCitySelected = (ImageView) row.findViewById(R.id.iv_city_selected);
			
			tvCityName.setText(item.Name);
			
			if (item.Selected) {
				ivCitySelected.setVisibility(View.VISIBLE);
			}
			else {
				ivCitySelected.setVisibility(View.GONE);
			}
		}
	}
}
