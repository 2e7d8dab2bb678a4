/*
 * Lets the user top up an ENC device with a voucher code and reports the outcome. The device
 * number is pre-filled from MainViewModel.SelectedENCDevice, which the account list sets and
 * onDestroy clears. The pay button validates both field lengths, then starts
 * OAuthENCAccountVoucherPaymentTask unless a request is already pending. The task calls
 * onAuthENCAccountVoucherPaymentTaskCompleted, which releases the pending flag and either shows an
 * error dialog or records the device and opens the refill status screen.
 */
package hac.mobile.gui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import hac.mobile.R;
import hac.mobile.applogic.model.MainViewModel;
import hac.mobile.applogic.model.RefillResultVM;
import hac.mobile.applogic.network.OAuthENCAccountVoucherPaymentTask;
import hac.mobile.applogic.network.OnAuthENCAccountVoucherPaymentTaskCompleted;
import hac.mobile.applogic.util.ConstantsManager;
import hac.mobile.applogic.util.DialogHelper;

public class ENCAccountVoucherPaymentActivity extends BaseActivity implements View.OnClickListener, OnAuthENCAccountVoucherPaymentTaskCompleted{

	private ImageView ivAddEncUredjaj = null;
	private Button btnNadoplati = null;
	private EditText etENCDeviceNumber = null;
	private EditText etENCCuponNumber = null;
	
	/**
	 * Blocks a second payment request while one is pending; VoucherPayment sets it, and both the
	 * task callback and every onResume clear it.
	 */
	private boolean voucherPayementInProgress = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.enc_account_voucher_payment_activity);
		
		this.etENCDeviceNumber = (EditText)findViewById(R.id.etENCDeviceNumber);
		this.etENCCuponNumber = (EditText)findViewById(R.id.etENCCuponNumber);
		
		this.ivAddEncUredjaj = (ImageView)findViewById(R.id.ivAddEncUredjaj);
		this.ivAddEncUredjaj.setOnClickListener(this);
		
		this.btnNadoplati = (Button)findViewById(R.id.btnNadoplati);
		this.btnNadoplati.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Runs on each resume, so any device stored in SelectedENCDevice at that point overwrites
		// the number the user typed.
		if (MainViewModel.getInstance().SelectedENCDevice != null)
			this.etENCDeviceNumber.setText(MainViewModel.getInstance().SelectedENCDevice.ENCBroj);
		
		Log.e("VoucherPayment", "END - onResume");
		// Resetting here allows payment again whenever the screen returns to the foreground, even
		// if no callback has arrived.
		this.voucherPayementInProgress = false;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		// Clears the shared selection so a later visit to this screen does not start with this
		// device pre-filled.
		MainViewModel.getInstance().SelectedENCDevice = null;
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.ivAddEncUredjaj:
				// The animation starts and the list activity launches at once, because
				// startAnimation does not wait for the animation to finish.
				v.startAnimation(AnimationUtils.loadAnimation(this,R.anim.button_animation));
				Intent i = new Intent(this, ENCDeviceListActivity.class);
				startActivity(i);  
				break;
			case R.id.btnNadoplati:
				VoucherPayment();
			break;
		}
	}

	public void onTitleBarHelpClick(View view){
		Intent i = new Intent(this, HelpActivity.class);
		startActivity(i);
	}

	private void VoucherPayment() {
		// && short-circuits, so an invalid device number shows only one dialog and the voucher
		// length is not checked; both lengths must equal the ConstantsManager values exactly.
		if (ValidateENCDeviceNumber(this.etENCDeviceNumber.getText().toString()) && ValidateENCCuponNumber(this.etENCCuponNumber.getText().toString())){
			// Check if voucher payment is in progress
			// If response of previous voucher payment request is received we can init another voucher payment request
			if (!this.voucherPayementInProgress){
				this.voucherPayementInProgress = true;
				
				Log.e("VoucherPayment", "START");
				OAuthENCAccountVoucherPaymentTask provider;
				
				// A selected device whose RacunId is not "-1" sends that id with false; otherwise,
				// including when no device is selected, the typed device number is sent with true.
				if (MainViewModel.getInstance().SelectedENCDevice!=null && MainViewModel.getInstance().SelectedENCDevice.RacunId.equals("-1") == false){
					provider = new OAuthENCAccountVoucherPaymentTask(MainViewModel.getInstance().SelectedENCDevice.RacunId,this.etENCCuponNumber.getText().toString(), false, this, this, getResources().getString(R.string.refill_enc_device_progress_text));
				}
				else{
					provider = new OAuthENCAccountVoucherPaymentTask(this.etENCDeviceNumber.getText().toString(),this.etENCCuponNumber.getText().toString(),true, this, this, getResources().getString(R.string.refill_enc_device_progress_text));
				}
				provider.execute();
			}
			else{
				Log.e("VoucherPayment", "Voucher payement in progress!!!");
			}
		}
	}
	
	/**
	 * Only the length is checked, not the characters; a mismatch shows an error dialog and returns
	 * false.
	 */
	private Boolean ValidateENCDeviceNumber(String encDeviceNumber){
		Boolean b = true;
		if (encDeviceNumber.length() != ConstantsManager.ENC_DEVICE_NUMBER_LENGTH){
			DialogHelper.ShowMessageDialog(this, getResources().getString(R.string.message_invalid_enc_device_number), getResources().getString(R.string.message_error));
			b = false;
		}
		return b;
	}
	
	
	private Boolean ValidateENCCuponNumber(String encCuponNumber){
		Boolean b = true;
		if (encCuponNumber.length() != ConstantsManager.ENC_CUPON_NUMBER_LENGTH){
			DialogHelper.ShowMessageDialog(this, getResources().getString(R.string.message_invalid_enc_voucher_number), getResources().getString(R.string.message_error));
			b = false;
		}
		return b;
	}

	@Override
	public void onAuthENCAccountVoucherPaymentTaskCompleted(RefillResultVM refillResult) {
		Log.e("VoucherPayment", "END - onAuthENCAccountVoucherPaymentTaskCompleted");
		
		// The flag is released before any branch so the user can try again after an error.
		this.voucherPayementInProgress = false;
		
		// A null result gets the generic failure message; an error result shows the server's
		// message unless it is null or only whitespace.
		if (refillResult == null){
			DialogHelper.ShowMessageDialog(this, getResources().getString(R.string.refill_fail_message), getResources().getString(R.string.message_error));
		}
		else if (refillResult.IsError){
			if (refillResult.ErrorMessage != null && !refillResult.ErrorMessage.trim().equals("")){
				DialogHelper.ShowMessageDialog(this, refillResult.ErrorMessage,getResources().getString(R.string.message_error));
			}
			else {
				DialogHelper.ShowMessageDialog(this, getResources().getString(R.string.refill_fail_message), getResources().getString(R.string.message_error));
			}
		}
		else{
			// Remember current enc device number among the last used enc devices.
			MainViewModel.getInstance().addENCDeviceToLast5ENCDevices(this.etENCDeviceNumber.getText().toString(), this);
			
			// The status screen reads the device number from MainViewModel.RefillResult, so it is
			// stored there before that screen is started.
			MainViewModel.getInstance().RefillResult.ENCDeviceNumber = this.etENCDeviceNumber.getText().toString();
			// Launch activity to show refill status.
			Intent i = new Intent(this, ENCDeviceRefillStatusActivity.class);
			startActivity(i);  
		}
	}
}
