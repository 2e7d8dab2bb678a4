/*
 * Renders ENC transactions, switching each enc_transaction_item row between two sets of sections
 * by transaction type. Rows of type "ODL" show start and end dates, device number and cost; every
 * other type shows a refill date and amount. Both branches fill the type label and then share a
 * closing step that prints the account balance in green or red. Dates use the local date-time
 * format from ConstantsManager, and amounts use MainViewModel's current locale with two decimals
 * and " kn".
 */
package hac.mobile.applogic.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import hac.mobile.R;
import hac.mobile.applogic.model.ENCTransactionVM;
import hac.mobile.applogic.model.MainViewModel;
import hac.mobile.applogic.util.ConstantsManager;

import java.text.SimpleDateFormat;

public class ENCTransactionsAdapter extends ArrayAdapter<ENCTransactionVM>{
	private Context context = null;
	private ENCTransactionVM[] items = null;
	
	public ENCTransactionsAdapter(Context context, int textViewResourceId, ENCTransactionVM[] objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
		this.items = objects;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		// The transaction is read before inflation, so position must be a valid index into items.
		ENCTransactionVM transaction = items[position];
		
		if (row == null) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(R.layout.enc_transaction_item, parent, false);
		}

		TextView tvENCTransactionType = (TextView) row.findViewById(R.id.tv_enc_transaction_type_value);
		
		// The literal "ODL" is compared against TransactionType, so TransactionType must not be
		// null. Any other value, including an empty string, takes the refill branch.
		if (transaction.TransactionType.equals("ODL")) {
			// Vrsta transakcije je odljava
			
			LinearLayout ll = (LinearLayout) row.findViewById(R.id.ll_enc_transaction_account_refill_date_value);
			// Every section in both branches gets an explicit visibility, because a recycled row
			// may have been laid out for the other type. Hiding the refill sections and showing
			// the ODL ones restores the correct set.
			ll.setVisibility(View.GONE);
			
			ll = (LinearLayout) row.findViewById(R.id.ll_enc_transaction_account_refill_amount_value);
			ll.setVisibility(View.GONE);
			
			ll = (LinearLayout) row.findViewById(R.id.ll_enc_transaction_start_date_value);
			ll.setVisibility(View.VISIBLE);
			
			ll = (LinearLayout) row.findViewById(R.id.ll_enc_transaction_end_date_value);
			ll.setVisibility(View.VISIBLE);
			
			ll = (LinearLayout) row.findViewById(R.id.ll_enc_transaction_enc_device_number_value);
			ll.setVisibility(View.VISIBLE);
			
			ll = (LinearLayout) row.findViewById(R.id.ll_enc_transaction_cost_value);
			ll.setVisibility(View.VISIBLE);
			
			// ODLJAVA
			TextView tvENCTransactionStartDate = (TextView) row.findViewById(R.id.tv_enc_transaction_start_date_value);
			TextView tvENCTransactionEndDate = (TextView) row.findViewById(R.id.tv_enc_transaction_end_date_value);
			TextView tvENCTransactionDeviceNumber = (TextView) row.findViewById(R.id.tv_enc_transaction_enc_device_number_value);
			TextView tvENCTransactionCost = (TextView) row.findViewById(R.id.tv_enc_transaction_cost_value);
			
			SimpleDateFormat df = ConstantsManager.getInstance().getLocalDateTimeFormat();
			
			// A null date shows "-", and a formatting exception is caught and also shows "-". So a
			// missing date and an unformattable date look the same.
			if (transaction.TransactionStartDate != null) {
				try {
					tvENCTransactionStartDate.setText(df.format(transaction.TransactionStartDate));
				}
				catch (Exception ex) {
					tvENCTransactionStartDate.setText("-");
				}
			}
			else {
				tvENCTransactionStartDate.setText("-");
			}
			
			if (transaction.TransactionEndDate != null) {
				try {
					tvENCTransactionEndDate.setText(df.format(transaction.TransactionEndDate));
				}
				catch (Exception ex) {
					tvENCTransactionEndDate.setText("-");
				}
			}
			else {
				tvENCTransactionEndDate.setText("-");
			}

			tvENCTransactionDeviceNumber.setText(transaction.ENCDeviceNumber);
			
			// TransactionCost is checked for null before formatting. For example, 7.5 prints as
			// "7.50 kn" or "7,50 kn" depending on the current locale.
			if (transaction.TransactionCost != null) {
				tvENCTransactionCost.setText(String.format(MainViewModel.getInstance().getCurrentLocale(), "%.2f kn", transaction.TransactionCost));
			}
			else {
				tvENCTransactionCost.setText("-");
			}
			
			// ODL rows use the transaction's own description as the type label, whereas refill
			// rows use a fixed string resource.
			tvENCTransactionType.setText(transaction.TransactionDescription);
		}
		else {
			// Vrsta transakcije je nadopuna
			
			LinearLayout ll = (LinearLayout) row.findViewById(R.id.ll_enc_transaction_start_date_value);
			ll.setVisibility(View.GONE);
			
			ll = (LinearLayout) row.findViewById(R.id.ll_enc_transaction_end_date_value);
			ll.setVisibility(View.GONE);
			
			ll = (LinearLayout) row.findViewById(R.id.ll_enc_transaction_enc_device_number_value);
			ll.setVisibility(View.GONE);
			
			ll = (LinearLayout) row.findViewById(R.id.ll_enc_transaction_cost_value);
			ll.setVisibility(View.GONE);
			
			ll = (LinearLayout) row.findViewById(R.id.ll_enc_transaction_account_refill_date_value);
			ll.setVisibility(View.VISIBLE);
			
			ll = (LinearLayout) row.findViewById(R.id.ll_enc_transaction_account_refill_amount_value);
			ll.setVisibility(View.VISIBLE);
			
			// NADOPUNA RACUNA
			TextView tvENCTransactionAccountRefillDate = (TextView) row.findViewById(R.id.tv_enc_transaction_account_refill_date_value);
			TextView tvENCTransactionAccountRefillAmount = (TextView) row.findViewById(R.id.tv_enc_transaction_account_refill_amount_value);
			
			SimpleDateFormat df = ConstantsManager.getInstance().getLocalDateTimeFormat();
			
			// The refill date comes from TransactionDate, not from the start and end dates that
			// ODL rows use.
			if (transaction.TransactionDate != null) {
				try {
					tvENCTransactionAccountRefillDate.setText(df.format(transaction.TransactionDate));
				}
				catch (Exception ex) {
					tvENCTransactionAccountRefillDate.setText("-");
				}
			}
			else {
				tvENCTransactionAccountRefillDate.setText("-");
			}
			
			// The refill amount shown is the same TransactionCost field that ODL rows show as
			// cost.
			if (transaction.TransactionCost != null) {
				tvENCTransactionAccountRefillAmount.setText(String.format(MainViewModel.getInstance().getCurrentLocale(), "%.2f kn", transaction.TransactionCost));
			}
			else {
				tvENCTransactionAccountRefillAmount.setText("-");
			}
			
			tvENCTransactionType.setText(context.getResources().getString(R.string.label_nadoplata));
		}
		
		TextView tvENCAccountAmount = (TextView) row.findViewById(R.id.tv_enc_transaction_account_amount_value);
		
		// The balance is shown for both types. Zero counts as non-negative, so 0.0 is green and
		// -0.01 is red.
		if (transaction.AccountState != null) {
			tvENCAccountAmount.setText(String.format(MainViewModel.getInstance().getCurrentLocale(), "%.2f kn", transaction.AccountState));
			
			if (transaction.AccountState >= 0.0) {
				tvENCAccountAmount.setTextColor(context.getResources().getColor(R.color.hacGreen));
			}
			else {
				tvENCAccountAmount.setTextColor(context.getResources().getColor(R.color.hacRed));
			}
		}
		else {
			tvENCAccountAmount.setText("-");
			// With no balance, the text color is copied from the type label's colors. This undoes
			// any green or red that a recycled row still carries.
			tvENCAccountAmount.setTextColor(tvENCTransactionType.getTextColors());
		}
		
		return row;
	}
}
