/*
 * Shows the outcome of the last voucher refill, read once from MainViewModel.RefillResult: the
 * device number, the voucher amount and the resulting balance. Each amount is formatted with two
 * decimals in the current locale and a " kn" suffix. The shared result is cleared after it is
 * shown, and when there is no result every field shows "?".
 */
package hac.mobile.gui.activities;

import android.os.Bundle;
import android.widget.TextView;

import hac.mobile.R;
import hac.mobile.applogic.model.MainViewModel;
import hac.mobile.applogic.model.RefillResultVM;

public class ENCAccountVoucherPaymentStatusActivity extends BaseActivity {

	TextView tvENCNumber = null;
	TextView tvVoucherAmount = null;
	TextView tvENCAccountStatus = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.enc_account_voucher_payment_status_activity);

		this.tvENCNumber = (TextView)findViewById(R.id.tv_enc_number);
		this.tvVoucherAmount = (TextView)findViewById(R.id.tv_voucher_amount);
		this.tvENCAccountStatus = (TextView)findViewById(R.id.tv_enc_account_status);

	    // Get last refill result
		RefillResultVM refillResult = MainViewModel.getInstance().RefillResult;
		
		if (refillResult != null){
			this.tvENCNumber.setText(refillResult.ENCDeviceNumber);
			this.tvVoucherAmount.setText(String.format(MainViewModel.getInstance().getCurrentLocale(),"%.2f kn",refillResult.Iznos));
			this.tvENCAccountStatus.setText(String.format(MainViewModel.getInstance().getCurrentLocale(),"%.2f kn",refillResult.Stanje));
			// Because the result is cleared here, a re-created instance of this screen finds null
			// and shows "?".
			MainViewModel.getInstance().RefillResult = null;
		}
		else{
			this.tvENCNumber.setText("?");
			this.tvVoucherAmount.setText("?");
			this.tvENCAccountStatus.setText("?");
		}
	}
}
