/*
 * Feeds a spinner of ENCAccountVM accounts. The closed spinner shows only the account number,
 * while the open list shows the number, the account type with its active status, and the balance.
 * Each of the two views inflates its own layout when no recycled row is given, casting the context
 * to Activity to do so.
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
import hac.mobile.applogic.model.ENCAccountVM;
import hac.mobile.applogic.model.MainViewModel;

public class ENCAccountSpinnerAdapter extends ArrayAdapter<ENCAccountVM> {
	private Context context = null;
	private ENCAccountVM[] items = null;
	
	public ENCAccountSpinnerAdapter(Context context, int textViewResourceId, ENCAccountVM[] objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
		this.items = objects;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		
		if (row == null) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(R.layout.enc_account_item_spinner_simple, parent, false);
		}

		TextView tvBrojRacuna = (TextView) row.findViewById(R.id.tv_enc_account_number_value);
		
		// A position equal to items.length or beyond shows the "choose account" prompt instead of
		// an account. For example, with two accounts, position 2 shows the prompt string.
		if (position < items.length) {
			ENCAccountVM item = items[position];
			tvBrojRacuna.setText(item.RacunId);
		}
		else {
			tvBrojRacuna.setText(context.getResources().getString(R.string.label_odaberite_racun));
		}
		
		return row;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		
		if (row == null) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(R.layout.enc_account_item_spinner_drop_down, parent, false);
		}
		
		TextView tvBrojRacuna = (TextView) row.findViewById(R.id.tv_enc_account_number_value);
		TextView tvTipRacuna = (TextView) row.findViewById(R.id.tv_enc_account_type_value);
		TextView tvStanjeRacuna = (TextView) row.findViewById(R.id.tv_enc_account_state_value);
		
		// Here position must be a valid index into items, because there is no prompt fallback as
		// in getView.
		ENCAccountVM item = items[position];
		tvBrojRacuna.setText(item.RacunId);
		
		tvTipRacuna.setText(item.TipRacuna + " (" + item.getAktivanString(context) + ")");
		
		// The balance is formatted to two decimals in the app's current locale with a fixed " kn"
		// suffix. For example, 12.5 becomes "12,50 kn" under a locale that uses a decimal comma.
		tvStanjeRacuna.setText(String.format(MainViewModel.getInstance().getCurrentLocale(), "%.2f kn", item.Stanje));
		
		return row;
	}
}
