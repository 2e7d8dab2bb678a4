/*
 * Collects a transaction query (account, device and date range) in one
 * ENCTransactionsRequestParams object and, once it validates, hands it to
 * ENCTransactionListActivity through MainViewModel. The range starts as the last month, and
 * onDateSelected keeps its two ends at most a year apart. Each onResume refetches the accounts.
 * The callback then fills the account spinner and the device spinner for the chosen account,
 * restoring any earlier choice kept in requestParams.
 */
package hac.mobile.gui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;

import hac.mobile.R;
import hac.mobile.applogic.adapters.ENCAccountSpinnerAdapter;
import hac.mobile.applogic.adapters.ENCDeviceSpinnerAdapter;
import hac.mobile.applogic.fragments.DatePickerFragment;
import hac.mobile.applogic.fragments.DatePickerFragmentListener;
import hac.mobile.applogic.model.ENCAccountVM;
import hac.mobile.applogic.model.ENCDeviceVM;
import hac.mobile.applogic.model.ENCTransactionsRequestParams;
import hac.mobile.applogic.model.MainViewModel;
import hac.mobile.applogic.network.OAuthGetENCAccountsTask;
import hac.mobile.applogic.network.OnAuthGetENCAccountsTaskCompleted;
import hac.mobile.applogic.util.ConstantsManager;
import hac.mobile.applogic.util.DialogHelper;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class ENCTransactionListFilterActivity extends BaseActivity implements 
    AdapterView.OnItemSelectedListener, 
    View.OnClickListener, 
    DatePickerFragmentListener, 
    OnAuthGetENCAccountsTaskCompleted{

    private Spinner encRacunSpinner = null;
    private ENCAccountSpinnerAdapter encAccountSpinnerAdapter = null;

    private Spinner encUredjajSpinner = null;
    private ENCDeviceSpinnerAdapter encDeviceSpinnerAdapter = null;

    /**
     * Created once in onCreate and kept across resumes, so earlier choices survive the refetch.
     * After a successful doSearch, MainViewModel holds this same object, so later edits here also
     * change the stored request.
     */
    private ENCTransactionsRequestParams requestParams = null;
    private Button btnDateFrom = null;
    private Button btnDateTo = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enc_transaction_list_filter_activity);

        // Default parametri za transakcijski upit
        requestParams = new ENCTransactionsRequestParams();
        
        // Defaultni raspon je zadnjih mjesec dana
        Calendar c = Calendar.getInstance();
        requestParams.DateTo = c.getTime(); // danas
        // Calendar.add with a negative month moves back one calendar month and clamps the day when
        // the earlier month is shorter.
        c.add(Calendar.MONTH, -1);
        requestParams.DateFrom = c.getTime(); // prošli mjesec

        btnDateFrom = (Button)findViewById(R.id.btn_date_from);
        btnDateTo = (Button)findViewById(R.id.btn_date_to);

        // Only the date buttons are filled here; the spinners wait for the account fetch started
        // in onResume.
        setUpGUI();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Dohvati sve račune s pripadajućim Urima
        OAuthGetENCAccountsTask provider = new OAuthGetENCAccountsTask(
                    false, 
                    this,
                    this, 
                    getResources().getString(R.string.download_data_text)
            );
        // Because this runs on every resume, both spinners are rebuilt each time the user returns
        // from the list screen.
        provider.execute();
    }

    /**
     * Writes the range onto the two buttons in the format from ConstantsManager; a null end leaves
     * its button text unchanged.
     */
    private void setUpGUI(){
        if (requestParams != null){
            DateFormat df = ConstantsManager.getInstance().getLocalDateFormat();
            if (requestParams.DateFrom != null){
                btnDateFrom.setText(df.format(requestParams.DateFrom));
            }
            if (requestParams.DateTo != null){
                btnDateTo.setText(df.format(requestParams.DateTo));
            }
        }
    }

    /**
     * Nothing is sent unless requestParams.validate() passes; otherwise an incomplete-data error
     * dialog is shown and the user stays here.
     */
    private void doSearch(){
        if (!requestParams.validate()){
            DialogHelper.ShowMessageDialog(
                this,
                getResources().getString(R.string.message_incomplete_data),
                getResources().getString(R.string.message_error)
            );
        }else{

            // The list screen reads this field in its onResume, so it must be set before that
            // activity starts.
            MainViewModel.getInstance().ENCTransactionRequest = requestParams;

            // Idi na listu transakcija
            Intent i = new Intent(ENCTransactionListFilterActivity.this, ENCTransactionListActivity.class);
	        startActivity(i);
        }
    }

	@Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	    // One listener serves both spinners, so the spinner's view id picks the handler; other ids
	    // are ignored.
	    switch(parent.getId()){
            case R.id.sp_enc_account:
                onENCAccountSpinnerItemSelected(parent, view, position, id);
                break;
            case R.id.sp_enc_device:
                onENCDeviceSpinnerItemSelected(parent, view, position, id);
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    private void onENCAccountSpinnerItemSelected(AdapterView<?> parent, View view,  
            int position, long id) {

        if (position < parent.getAdapter().getCount()){
            ENCAccountVM selectedItem = (ENCAccountVM)parent.getAdapter().getItem(position);
            // Prikazi samo UR-ove koji pripadaju racunu
            ENCDeviceVM[] itemsArrayUredjaji = selectedItem.getENCDevicesArray(false);

            // The device spinner gets a new adapter and listener on every account selection, which
            // in turn fires onENCDeviceSpinnerItemSelected.
            encDeviceSpinnerAdapter = new ENCDeviceSpinnerAdapter(this, 0, itemsArrayUredjaji);
            encUredjajSpinner.setAdapter(encDeviceSpinnerAdapter);
            encUredjajSpinner.setOnItemSelectedListener(this);

            encUredjajSpinner.setSelection(itemsArrayUredjaji.length);
            
            // Napuni request model (ako vec nije bilo definirano)
            if (requestParams != null && (requestParams.ENCAccountNumber == null || (!requestParams.ENCAccountNumber.equals(selectedItem.RacunId)))){
                // A different account, or none stored yet, replaces the account number and drops
                // the device number, since that device belongs to another account.
                requestParams.ENCAccountNumber = selectedItem.RacunId;
                requestParams.ENCDeviceNumber = null;
            }else if (requestParams != null && requestParams.ENCDeviceNumber != null){
                // When the account is unchanged, the stored device is looked up in its device map
                // and re-selected, so the earlier choice survives the rebuilt spinner.
                ENCDeviceVM selectedDevice = selectedItem.ENCDevices.get(requestParams.ENCDeviceNumber);
                int pos = encDeviceSpinnerAdapter.getPosition(selectedDevice);
                encUredjajSpinner.setSelection(pos);
            }
        } 
    }

    /**
     * Stores the picked device number only when the stored account is found and the position lies
     * within its device count; an exception is printed and leaves the request as it was.
     */
    private void onENCDeviceSpinnerItemSelected(AdapterView<?> parent, View view,  
            int position, long id) {
       try{
            ENCAccountVM acc = MainViewModel.getInstance().ENCAccounts.get(requestParams.ENCAccountNumber);
            if (acc != null && position < acc.ENCDevices.size()){
                ENCDeviceVM selectedItem = (ENCDeviceVM)parent.getAdapter().getItem(position); 
                // Napuni request model
                requestParams.ENCDeviceNumber = selectedItem.ENCBroj;
            }
       }catch(Exception e){
            e.printStackTrace();
       }
    }

    /**
     * Both pickers take bounds from the current range. The from-picker has no lower bound and
     * reaches up to the to-date, or to now when no to-date is set; the to-picker runs from the
     * from-date up to now.
     */
    public void onClick(View v) {

        Date minDate = requestParams.DateFrom;
        Date maxDate = requestParams.DateTo;

        if (maxDate == null){
            maxDate = Calendar.getInstance().getTime();
        }
        
        switch (v.getId()) {
            case R.id.btn_date_from:
                DialogFragment dateFragment = new DatePickerFragment(this, requestParams.DateFrom, null, maxDate);
                dateFragment.show(getSupportFragmentManager(), "dateFromPicker");
                break;
            case R.id.btn_date_to:
                DialogFragment dateFragment2 = new DatePickerFragment(this, requestParams.DateTo, minDate, Calendar.getInstance().getTime());
                dateFragment2.show(getSupportFragmentManager(), "dateToPicker");
                break;
            case R.id.btn_search:
                doSearch();
                break;
        }
    }

    /**
     * Calendar.set keeps the current time of day, so only the date part comes from the picker.
     * Moving either end then drags the other to keep the span within one year.
     */
    public void onDateSelected(String tag, int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.set(year, month, day);
        Date date = c.getTime();
        if (tag == "dateFromPicker"){
            requestParams.DateFrom = date;
            
            // DateTo ne smije biti više od 1 godine
            if (requestParams.DateTo != null){
                // Example: a from-date 14 months before the to-date gives a limit 12 months after
                // it, still before the to-date, so the to-date is pulled back to that limit; a
                // from-date 2 months back leaves it alone.
                Calendar c1 = Calendar.getInstance();
                c1.setTime(requestParams.DateFrom);
                c1.add(Calendar.YEAR, 1);

                // Ako je odabrani DateTo veci od dozvoljenog
                if (c1.getTime().before(requestParams.DateTo)){
                    requestParams.DateTo = c1.getTime();
                }
            }
        }else if (tag == "dateToPicker"){
            requestParams.DateTo = date;
            // DateFrom ne smije biti manji od 1 godine
            if (requestParams.DateFrom != null){
                // Mirror case: a to-date more than a year after the from-date moves the from-date
                // up to exactly one year before it.
                Calendar c1 = Calendar.getInstance();
                c1.setTime(requestParams.DateTo);
                c1.add(Calendar.YEAR, -1);
                // Ako je odabrani DateFrom manji od dozvojenog
                if (c1.getTime().after(requestParams.DateFrom)){
                    requestParams.DateFrom = c1.getTime();
                }
            }
        }
        setUpGUI();
    }

    /**
     * Runs after each account fetch and fills the account spinner from
     * MainViewModel.getENCAccountsArray(false), not from the passed map. A lone account, and later
     * a lone device, is written straight into the request as if chosen.
     */
    @Override
    public void onAuthGetENCAccountsTaskCompleted(HashMap<String, ENCAccountVM> accounts) {
        
        try{
            // Prikaz racuna
            encRacunSpinner = (Spinner) findViewById(R.id.sp_enc_account);
            ENCAccountVM[] itemsArrayRacuni = MainViewModel.getInstance().getENCAccountsArray(false);

            encAccountSpinnerAdapter = new ENCAccountSpinnerAdapter(
                this, 
                0,
                itemsArrayRacuni
            );

            encRacunSpinner.setAdapter(encAccountSpinnerAdapter);
            encRacunSpinner.setOnItemSelectedListener(this);
           
            // Ako postoji samo jedan racun onda ga odmah predselektiraj
            if (itemsArrayRacuni != null && itemsArrayRacuni.length == 1){
                // Napuni request model
                requestParams.ENCAccountNumber = itemsArrayRacuni[0].RacunId;
            }

            // Ako je prethodno selektiran ucitaj ga iz Request modela
            ENCAccountVM selectedItem = null;
            // An account number, stored earlier or set just above, is looked up in
            // MainViewModel.ENCAccounts and its adapter position is selected.
            if (requestParams != null && requestParams.ENCAccountNumber != null){
                
                selectedItem = MainViewModel.getInstance().ENCAccounts.get(requestParams.ENCAccountNumber);
                int position = encAccountSpinnerAdapter.getPosition(selectedItem);
                encRacunSpinner.setSelection(position);
            }else{
                encRacunSpinner.setSelection(itemsArrayRacuni.length);
            }

            // Uredjaji u selektiranom racunu
            ENCDeviceVM[] itemsArrayUredjaji;
            // Only a resolved account supplies devices; otherwise the device spinner gets an empty
            // array.
            if (selectedItem != null){
                // Prikazi samo UR-ove koji pripadaju izabranom racunu
                itemsArrayUredjaji = selectedItem.getENCDevicesArray(false);
            }else{
                // Nema izabranog racuna, lista UR-ova je prazna
                itemsArrayUredjaji = new ENCDeviceVM[0];
            }

            // Prikaz UR-ova
            encUredjajSpinner = (Spinner) findViewById(R.id.sp_enc_device);
            encDeviceSpinnerAdapter = new ENCDeviceSpinnerAdapter(
                this,
                0,
                itemsArrayUredjaji
            );
            encUredjajSpinner.setAdapter(encDeviceSpinnerAdapter);
            encUredjajSpinner.setOnItemSelectedListener(this);

            // Ako postoji samo jedan UR onda ga odmah predselektiraj
            if (itemsArrayUredjaji != null && itemsArrayUredjaji.length == 1){
                // Napuni request model
                requestParams.ENCDeviceNumber = itemsArrayUredjaji[0].ENCBroj;
            }

            // Ako je prethodno selektiran ucitaj ga iz Request modela
            if (requestParams != null && requestParams.ENCDeviceNumber != null && selectedItem != null){
                // The device is restored only when both its number and its account are known,
                // looked up by number in that account's map.
                ENCDeviceVM selectedDevice = selectedItem.ENCDevices.get(requestParams.ENCDeviceNumber);
                int position = encDeviceSpinnerAdapter.getPosition(selectedDevice);
                encUredjajSpinner.setSelection(position);
            }else{
                encUredjajSpinner.setSelection(itemsArrayUredjaji.length);
            } 
        }catch(Exception e){
            // Any failure stops the remaining setup and is only printed, so later spinners may
            // keep their old state.
            e.printStackTrace();
        }
    

    }
}
