/*
 * Lists the transactions for the request that the filter screen left in
 * MainViewModel.ENCTransactionRequest. Each onResume starts OAuthGetTransactionListTask with that
 * request. When the task reports back, the account number is shown and the list is rebuilt from
 * MainViewModel.ENCTransactions. The title-bar sort handler re-sorts the same array the other way
 * and installs a new adapter.
 */
package hac.mobile.gui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import hac.mobile.R;
import hac.mobile.applogic.adapters.ENCTransactionsAdapter;
import hac.mobile.applogic.model.ENCTransactionVM;
import hac.mobile.applogic.model.MainViewModel;
import hac.mobile.applogic.network.OAuthGetTransactionListTask;
import hac.mobile.applogic.network.OnAuthGetTransactionListTaskCompleted;

import java.util.ArrayList;
import java.util.Arrays;

public class ENCTransactionListActivity extends BaseActivity implements OnAuthGetTransactionListTaskCompleted{

    private ListView lvENCTransactions = null;
    private ENCTransactionsAdapter encTransactionsAdapter = null;
    private TextView tvENCAccountNumber = null;

    private enum SortType{
        Ascending,
        Descending
    }

    private SortType sortType = SortType.Ascending;
    private ENCTransactionVM[] itemsArray = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enc_transaction_list_activity);

        lvENCTransactions = (ListView) findViewById(R.id.lv_enc_transactions);
        tvENCAccountNumber = (TextView)findViewById(R.id.tv_enc_account_number);
    }

    @Override
    protected void onResume() {
        // Fetching in onResume rather than onCreate means every return to this screen downloads
        // the list again.
        super.onResume();
        
        // Dohvati transakcije s weba
        OAuthGetTransactionListTask provider = new OAuthGetTransactionListTask(
                    MainViewModel.getInstance().ENCTransactionRequest, 
                    this,
                    this, 
                    getResources().getString(R.string.download_data_text)
            );
        provider.execute();
    }

    /**
     * Does nothing until the first load has filled itemsArray. Each call flips sortType and picks
     * the comparator flag: a fresh load leaves Ascending, so the first click sorts with
     * getComparator(true) and the second with getComparator(false).
     */
    public void onTitleBarSortClick(View view){ 
        if (itemsArray != null) {
            if(sortType == SortType.Ascending){
                sortType = SortType.Descending;
                Arrays.sort(itemsArray, ENCTransactionVM.getComparator(true));
            } else {
                sortType = SortType.Ascending;
                Arrays.sort(itemsArray, ENCTransactionVM.getComparator(false));
            }

            // A new adapter is built over the re-sorted array instead of notifying the old one.
            encTransactionsAdapter = new ENCTransactionsAdapter(ENCTransactionListActivity.this, 0, itemsArray);
            lvENCTransactions.setAdapter(encTransactionsAdapter);
        }
    }

   @Override
    public void onAuthGetTransactionListTaskCompleted(ArrayList<ENCTransactionVM> transactions) {
        // The account number is set even when the fetch returns null; the previous list then stays
        // in place.
        tvENCAccountNumber.setText(MainViewModel.getInstance().ENCTransactionRequest.ENCAccountNumber);
        if (transactions != null){
            // The array is copied from the shared MainViewModel.ENCTransactions list, not from the
            // transactions argument, which only gates this branch.
            itemsArray = MainViewModel.getInstance().ENCTransactions.toArray(new ENCTransactionVM[MainViewModel.getInstance().ENCTransactions.size()]);

            // Sortiraj transakcije
            Arrays.sort(itemsArray, ENCTransactionVM.getComparator(false));
            // Resetting the flag keeps the next sort click consistent with the
            // getComparator(false) order just applied.
            sortType = SortType.Ascending;
            encTransactionsAdapter = new ENCTransactionsAdapter(ENCTransactionListActivity.this, 0, itemsArray);
            lvENCTransactions.setAdapter(encTransactionsAdapter);
        }  
    }
}
