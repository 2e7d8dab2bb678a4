/*
 * Shows one row per ENCMobilePhoneVM: the phone number, two enabled or disabled icons, the linked
 * account id and the ENC device number. getView reuses a recycled row or inflates
 * mobile_phone_item_row through the Activity context. It then binds the item at the given
 * position, which must be a valid index into items.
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
import hac.mobile.applogic.model.ENCMobilePhoneVM;

public class ENCMobitelAdapter extends ArrayAdapter<ENCMobilePhoneVM> {
	private Context context = null;
	private ENCMobilePhoneVM[] items = null;
	
	public ENCMobitelAdapter(Context context, int textViewResourceId, ENCMobilePhoneVM[] objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
		this.items = objects;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		
		if (row == null) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(R.layout.mobile_phone_item_row, parent, false);
		}
		
		TextView tvMobitel = (TextView) row.findViewById(R.id.tvMobitelValue);
		
		ImageView ivProvjeraStanjaRacuna = (ImageView) row.findViewById(R.id.ivProvjeraStanjaRacunaValue);
		
		ImageView ivNadoplataKreditnomKarticom = (ImageView) row.findViewById(R.id.ivNadoplataKreditnomKarticomValue);
		
		TextView tvBrojRacuna = (TextView) row.findViewById(R.id.tv_enc_account_number_value);
		
		TextView tvBrojENCUredjaja = (TextView) row.findViewById(R.id.tv_enc_device_number);
		
		ENCMobilePhoneVM item = items[position];
		
		tvMobitel.setText(item.Mobitel);
		
		// The first icon follows the result of provjeraStanjaRacuna(), while the second reads the
		// StatusKartica flag directly. Each icon gets a background in both branches, so a recycled
		// row does not keep the previous item's icon.
		if (item.provjeraStanjaRacuna()) {
			// Omoguceno
			ivProvjeraStanjaRacuna.setBackgroundResource(R.drawable.enabled_symbol);
		}
		else {
			// Onemoguceno
			ivProvjeraStanjaRacuna.setBackgroundResource(R.drawable.disabled_symbol);
		}
		
		if (item.StatusKartica) {
			// Omoguceno
			ivNadoplataKreditnomKarticom.setBackgroundResource(R.drawable.enabled_symbol);
		}
		else {
			// Onemoguceno
			ivNadoplataKreditnomKarticom.setBackgroundResource(R.drawable.disabled_symbol);
		}
		
		// The account id and device number are set as given, with no fallback text for a missing
		// value.
		tvBrojRacuna.setText(item.RacunId);
		
		tvBrojENCUredjaja.setText(item.ENCBroj);
		
		return row;
	}
}
