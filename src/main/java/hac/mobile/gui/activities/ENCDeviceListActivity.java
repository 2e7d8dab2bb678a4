/*
 * Lets the user pick one device and hands the choice back through the shared MainViewModel
 * singleton. The layout depends on whether the user is authenticated. Authenticated users get
 * account blocks with clickable device rows inside a scroll view, built once
 * OAuthGetENCAccountsTask reports back. Others get a plain list of the array returned by
 * getLast5ENCDevices. Either way a tap writes the device to MainViewModel.SelectedENCDevice and
 * finishes the activity without setting a result intent.
 */
package hac.mobile.gui.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import hac.mobile.R;
import hac.mobile.applogic.adapters.ENCDeviceAdapter;
import hac.mobile.applogic.model.ENCAccountVM;
import hac.mobile.applogic.model.ENCDeviceVM;
import hac.mobile.applogic.model.MainViewModel;
import hac.mobile.applogic.network.OAuthGetENCAccountsTask;
import hac.mobile.applogic.network.OnAuthGetENCAccountsTaskCompleted;

import java.util.HashMap;

public class ENCDeviceListActivity extends BaseActivity implements OnAuthGetENCAccountsTaskCompleted {

    /**
     * Bound in onCreate; only one layout, the plain list or the account scroll view, is visible at
     * a time, and encDeviceAdapter stays null on the authenticated path.
     */
    private ListView lvENCDevices = null;
    private LinearLayout llENCAccounts = null;
    private ScrollView svENCAccountDevices = null;
    private ENCDeviceAdapter encDeviceAdapter = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enc_device_list_activity);

        lvENCDevices = (ListView) findViewById(R.id.lv_enc_devices);
        llENCAccounts = (LinearLayout) findViewById(R.id.ll_enc_accounts);
        svENCAccountDevices = (ScrollView) findViewById(R.id.sv_enc_account_devices);

        // Only this branch starts a network task, and its rows are built later in
        // onAuthGetENCAccountsTaskCompleted, so the account container stays empty until then.
        if (MainViewModel.getInstance().isUserAuthenticated(this)){
            // Lista UR po racunima (nakon OAuth login)
            lvENCDevices.setVisibility(View.GONE);
            llENCAccounts.setVisibility(View.VISIBLE);
            svENCAccountDevices.setVisibility(View.VISIBLE);

            // Dohvati sve račune s pripadajućim Urima (nakon logina)
            OAuthGetENCAccountsTask provider = new OAuthGetENCAccountsTask(false, this, this, getResources().getString(R.string.download_data_text));
            // The activity is handed to the task and receives the accounts through its
            // OnAuthGetENCAccountsTaskCompleted callback.
            provider.execute();
        }else{
            // Lista UR bez podataka o računima (last five)
            lvENCDevices.setVisibility(View.VISIBLE); 
            llENCAccounts.setVisibility(View.GONE); 
            svENCAccountDevices.setVisibility(View.GONE); 

            // Prikaži zadnjih 5
            final ENCDeviceVM[] itemsArray = MainViewModel.getInstance().getLast5ENCDevices(this);
            encDeviceAdapter = new ENCDeviceAdapter(this, 0, itemsArray);
            lvENCDevices.setAdapter(encDeviceAdapter);
            lvENCDevices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView parent, View v, int position, long id) {
                    // The position indexes the captured array directly, so the adapter must show
                    // items in the same order as itemsArray.
                    ENCDeviceVM selectedItem = itemsArray[position];
                    MainViewModel.getInstance().SelectedENCDevice = selectedItem;
    	            ENCDeviceListActivity.this.finish();
	            }
            });
        } 
    }

    /**
     * Builds the blocks from MainViewModel.getENCAccountsArray(true), not from the passed map,
     * which only gates the work: a null map leaves the container untouched.
     */
    @Override
    public void onAuthGetENCAccountsTaskCompleted(HashMap<String, ENCAccountVM> accounts) {
        if (accounts != null){
            // Clearing llENCAccounts first keeps a repeated callback from stacking a second copy
            // of every account.
            try{
                // Reset scroll-view prikaza
                llENCAccounts.removeAllViews(); 
                // Prikaz računa i ur
                ENCAccountVM[] items = MainViewModel.getInstance().getENCAccountsArray(true);
	            for(final ENCAccountVM acc : items){
                    LayoutInflater inflater = getLayoutInflater();
                    // Each account inflates a fresh block with no parent; it is attached to
                    // llENCAccounts only at the end of its loop pass.
                    View child = inflater.inflate(R.layout.enc_account_with_devices_item, null);

                    TextView tvAccNumber = (TextView)child.findViewById(R.id.tv_enc_account_number);
                    LinearLayout llENCDevices = (LinearLayout)child.findViewById(R.id.ll_enc_devices); 
                    llENCDevices.removeAllViews();
                
                    tvAccNumber.setText(acc.RacunId);
                    ENCDeviceVM[] itemsArray = acc.getENCDevicesArray(true);
                    int deviceCount = 0;

                    for(final ENCDeviceVM device : itemsArray){
                        View deviceView = inflater.inflate(R.layout.enc_device_item_with_divider, null);
                        deviceView.setBackgroundResource(R.drawable.list_view_item_selector);
                        deviceView.setClickable(true);
                        // The device is kept as the row's tag, so the click listener reads it back
                        // from the clicked view.
                        deviceView.setTag(device);
                        deviceView.setOnClickListener(new View.OnClickListener() {
				            @Override
				            public void onClick(View v) {
                                ENCDeviceVM selectedItem = (ENCDeviceVM)v.getTag();
                                MainViewModel.getInstance().SelectedENCDevice = selectedItem;
                                ENCDeviceListActivity.this.finish();
				            }
                        });

                        TextView tvENCDeviceNumber = (TextView)deviceView.findViewById(R.id.tv_enc_device_number);
                        tvENCDeviceNumber.setText(device.ENCBroj);

                        // Zadnji UR nema razdjelnik
                        if (deviceCount >= (itemsArray.length - 1)){
                            // With three devices deviceCount runs 0, 1, 2 and only the row at 2
                            // (length minus one) loses its divider; a lone device at 0 also gets
                            // none.
                            View v = deviceView.findViewById(R.id.v_divider);
                            v.setVisibility(View.GONE);
                        }

                        llENCDevices.addView(deviceView);
                        deviceCount++;
                    }

                    llENCAccounts.addView(child);
                }
            }catch(Exception e){
                // A failure while filling rows is only logged, and the blocks already added stay
                // on screen.
                Log.e("ENCDeviceListActivity", "onAuthGetENCAccountsTaskCompleted - error");
                e.printStackTrace();
            }
        }
        
    }
}
