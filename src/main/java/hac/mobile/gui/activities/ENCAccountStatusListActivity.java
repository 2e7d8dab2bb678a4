/*
 * Lists the user's ENC accounts with their devices, lets the user filter devices by number, and
 * opens the voucher payment screen for a chosen device. Each onResume starts
 * OAuthGetENCAccountsTask. Its callback, the search box watcher and the search toggle all lead
 * into setUpGUI, which rebuilds the whole list from MainViewModel's account data rather than from
 * the callback's map. lastSearchText is the single filter state shared by these paths, and an
 * empty string means no filtering.
 */
package hac.mobile.gui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import hac.mobile.R;
import hac.mobile.applogic.model.ENCAccountVM;
import hac.mobile.applogic.model.ENCDeviceVM;
import hac.mobile.applogic.model.MainViewModel;
import hac.mobile.applogic.network.OAuthGetENCAccountsTask;
import hac.mobile.applogic.network.OnAuthGetENCAccountsTaskCompleted;

import java.util.HashMap;

public class ENCAccountStatusListActivity extends BaseActivity implements OnAuthGetENCAccountsTaskCompleted {


	private LinearLayout llENCAccounts = null;
	private EditText etSearch = null;

	/**
	 * Compared with the search box text so the list is rebuilt only when the text has really
	 * changed.
	 */
	private String lastSearchText = "";
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.enc_account_status_list_activity);

		this.llENCAccounts = (LinearLayout)findViewById(R.id.ll_enc_accounts);
		this.etSearch = (EditText)findViewById(R.id.et_search);
		
		this.etSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Only a real change rebuilds the list, which matters because setText("") in
				// onTitleBarSearchClick also fires this watcher.
				String currentSearchText = etSearch.getText().toString();
				if (!currentSearchText.equals(lastSearchText)){
					lastSearchText =  currentSearchText;
					setUpGUI();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		OAuthGetENCAccountsTask provider = new OAuthGetENCAccountsTask(true, this, this, getResources().getString(R.string.download_data_text));
		provider.execute();
	}

	public void onTitleBarSearchClick(View view){
		if (this.etSearch.getVisibility() == View.VISIBLE){
			this.etSearch.setVisibility(View.GONE);
			this.etSearch.setText("");
			// The setText("") above already runs the watcher, which resets lastSearchText and
			// rebuilds; this check then finds it empty and skips a second rebuild.
			if (!this.lastSearchText.equals("")){
				this.lastSearchText = "";
				this.setUpGUI();
			}
		}
		else {
			this.etSearch.setVisibility(View.VISIBLE);
			this.etSearch.requestFocus();
		}
	}
	
	@Override
	public void onAuthGetENCAccountsTaskCompleted(HashMap<String, ENCAccountVM> accounts) {
		// A null map leaves the list currently on screen unchanged.
		if (accounts != null){
			setUpGUI();
		}
	}

	
	private void setUpGUI(){

		try{
			
			// Keeps the search box shown whenever a filter is active, so an active filter is not
			// hidden after a rebuild.
			if (!this.lastSearchText.equals("")){
				this.etSearch.setVisibility(View.VISIBLE);
			}
			
			// Every call clears the list and inflates all rows again; there is no incremental
			// update.
			this.llENCAccounts.removeAllViews();

			ENCAccountVM[] items = MainViewModel.getInstance().getENCAccountsArray(false);


			Boolean filterResults = !this.lastSearchText.equals("");
			
			for (ENCAccountVM acc : items){
				ENCDeviceVM[] itemsArray = acc.getENCDevicesArray(false);
		
				// The first pass counts matching devices so an account with none is skipped
				// entirely; matching is a case-sensitive substring test, e.g. search "45" keeps
				// device "1234567" and drops "7777".
				if (filterResults){
					int visibleCount = 0;
					for (ENCDeviceVM device : itemsArray){
						if (device.ENCBroj.contains(this.lastSearchText)){
							visibleCount++;
						}
					}
					if (visibleCount==0)
						continue;
				}
		
				LayoutInflater inflater = getLayoutInflater();
				View child = inflater.inflate(R.layout.enc_account_status_with_devices_item, null);
		
				TextView tvAccNumber = (TextView)child.findViewById(R.id.tv_enc_account_number);
				TextView tvAccStatus = (TextView)child.findViewById(R.id.tv_enc_account_status);
				TextView tvAccAmount = (TextView)child.findViewById(R.id.tv_enc_account_amount);
				LinearLayout llENCDevices = (LinearLayout)child.findViewById(R.id.ll_enc_devices);
				llENCDevices.removeAllViews();
				
				tvAccNumber.setText(acc.RacunId + " " + acc.TipRacuna);
				tvAccStatus.setText(acc.getAktivanString(this));
				
				// The balance is printed with two decimals in the current locale plus " kn", e.g.
				// -3.5 gives "-3.50 kn" (or "-3,50 kn" with a decimal-comma locale) in red; zero
				// counts as non-negative and is green.
				tvAccAmount.setText(String.format(MainViewModel.getInstance().getCurrentLocale(),"%.2f kn",acc.Stanje.floatValue()));
				if (acc.Stanje>=0){
					tvAccAmount.setTextColor(getResources().getColor(R.color.hacGreen));	
				}
				else{
					tvAccAmount.setTextColor(getResources().getColor(R.color.hacRed));
				}
				
				for (ENCDeviceVM device : itemsArray){
					// With no filter every device is added; with a filter only the devices that
					// matched in the first pass are added.
					if (!filterResults || (filterResults && device.ENCBroj.contains(this.lastSearchText))){
						View deviceView = inflater.inflate(R.layout.enc_device_status_item, null);
						// Only unblocked devices on an active account get the selector background
						// and a click listener; all other devices are shown but do nothing on tap.
						if (acc.Aktivan && device.Blokiran==false){
							deviceView.setBackgroundResource(R.drawable.list_view_item_selector);
							deviceView.setClickable(true);
							// The device is stored in the view's tag so the listener can recover
							// it; it is handed on through MainViewModel.SelectedENCDevice, which
							// ENCAccountVoucherPaymentActivity reads in onResume and clears in
							// onDestroy.
							deviceView.setTag(device);
							deviceView.setOnClickListener(new View.OnClickListener() {
				
								@Override
								public void onClick(View v) {
									ENCDeviceVM selectedItem = (ENCDeviceVM)v.getTag();
									MainViewModel.getInstance().SelectedENCDevice = selectedItem;
									Intent i = new Intent(ENCAccountStatusListActivity.this, ENCAccountVoucherPaymentActivity.class);
									startActivity(i);  
								}});
						}
						TextView tvENCDeviceNumber = (TextView)deviceView.findViewById(R.id.tv_enc_device_number);
						TextView tvENCDeviceStatus = (TextView)deviceView.findViewById(R.id.tv_enc_device_status);
								
						tvENCDeviceNumber.setText(device.ENCBroj);
						if (device.Blokiran){
							tvENCDeviceStatus.setText(getResources().getString(R.string.label_blokiran));
						}
						else {
							tvENCDeviceStatus.setText("");
						}
						
						llENCDevices.addView(deviceView);

					}
				}
				
				this.llENCAccounts.addView(child);
			}
		}
		catch (Exception ex){
			// Any failure stops the loop and leaves the accounts added so far on screen; it is
			// only logged.
			Log.e("ENCAccountStatusListActivity","setUpGUI - error");
			ex.printStackTrace();
		}
	}

}
