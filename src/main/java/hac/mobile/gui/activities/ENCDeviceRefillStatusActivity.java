/*
 * Shows the outcome of a voucher refill held in MainViewModel.RefillResult: the device number, the
 * amount and the resulting balance. Each amount is formatted with two decimals in the app's
 * current locale plus a " kn" suffix. The result is read once and then cleared, so a later
 * onCreate, for instance after recreation, shows "?" in all three fields.
 */
package hac.mobile.gui.activities;

import android.os.Bundle;
import android.widget.TextView;

import hac.mobile.R;
import hac.mobile.applogic.model.MainViewModel;
import hac.mobile.applogic.model.RefillResultVM;

public class ENCDeviceRefillStatusActivity extends BaseActivity{

    TextView tvENCNumber = null;
    TextView tvVoucherAmount = null;
    TextView tvENCAccountStatus = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enc_account_voucher_payment_status_activity);

        tvENCNumber = (TextView)findViewById(R.id.tv_enc_number);
        tvVoucherAmount = (TextView)findViewById(R.id.tv_voucher_amount);
        tvENCAccountStatus = (TextView)findViewById(R.id.tv_enc_account_status);

        RefillResultVM refillResult = MainViewModel.getInstance().RefillResult;
        if (refillResult != null){
            tvENCNumber.setText(refillResult.ENCDeviceNumber);
            tvVoucherAmount.setText(String.format(MainViewModel.getInstance().getCurrentLocale(), "%.2f kn", refillResult.Iznos));
            tvENCAccountStatus.setText(String.format(MainViewModel.getInstance().getCurrentLocale(), "%.2f kn", refillResult.Stanje));
            MainViewModel.getInstance().RefillResult = null;
        }else{
            tvENCNumber.setText("?");
            tvVoucherAmount.setText("?");
            tvENCAccountStatus.setText("?");
        }
    }

   
}
