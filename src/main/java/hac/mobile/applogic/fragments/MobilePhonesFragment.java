/*
 * Shows a list of mobile phones. Creating the view starts a background task. When that task
 * reports a non-null result, the list is filled from the array held by the shared MainViewModel
 * instance, not from the map the callback receives. Tapping a row stores that phone as the model's
 * current phone and opens the details screen.
 */
package hac.mobile.applogic.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import hac.mobile.R;
import hac.mobile.applogic.adapters.ENCMobitelAdapter;
import hac.mobile.applogic.model.ENCMobilePhoneVM;
import hac.mobile.applogic.model.MainViewModel;
import hac.mobile.applogic.network.OAuthGetENCMobilePhonesTask;
import hac.mobile.applogic.network.OnAuthGetENCMobilePhonesTaskCompleted;
import hac.mobile.gui.activities.MobilePhoneDetailsActivity;

import java.util.HashMap;

public class MobilePhonesFragment
        extends Fragment implements OnAuthGetENCMobilePhonesTaskCompleted {

    private View fragmentView = null;
    private ListView lvMobilePhones = null;
    private ENCMobitelAdapter encMobitelAdapter = null;

    /**
     * Stays false until a non-null result arrives, and refreshENCMobilePhoneList does nothing
     * while it is false, so calling it early is harmless.
     */
    private Boolean dataRetreived = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.mobile_phones_fragment, container, false);

        lvMobilePhones = (ListView) fragmentView.findViewById(R.id.lvMobilePhones);

        //load mobile phones
        OAuthGetENCMobilePhonesTask provider = new OAuthGetENCMobilePhonesTask(true,
                getActivity(),
                this,
                getResources().getString(R.string.download_data_text));
        // Only starts the task: the view is returned at once and the list stays empty until the
        // completion callback runs.
        provider.execute();

        return fragmentView;
    }

    @Override
    public void onAuthGetENCMobilePhonesTaskCompleted(HashMap<Integer, ENCMobilePhoneVM> mobilePhones) {
        if(mobilePhones != null) {
            dataRetreived = true;
            refreshENCMobilePhoneList();
        }
    }

    public void refreshENCMobilePhoneList() {

        if (dataRetreived) {

            try {
                final ENCMobilePhoneVM[] itemsArray = MainViewModel.getInstance().getENCMobilePhonesArray();

                // The listener and the adapter share itemsArray, so a row's position is its index
                // in that array.
                lvMobilePhones.setOnItemClickListener( new android.widget.AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView parent, View v, int position, long id) {
                        ENCMobilePhoneVM selectedItem = itemsArray[position];

                        // The current phone is set before the details activity is started, so it
                        // is already stored when that activity is launched.
                        MainViewModel.getInstance().CurrentENCMobilePhone = selectedItem;
                        Intent i = new Intent(getActivity(), MobilePhoneDetailsActivity.class);
                        getActivity().startActivity(i);
                    }
                });

                encMobitelAdapter = new ENCMobitelAdapter(getActivity(), 0, itemsArray);
                lvMobilePhones.setAdapter(encMobitelAdapter);

            } catch (Exception ex) {
                // Any failure here is only logged and is not passed on to the caller.
                Log.e("MobilePhonesFragment", "refreshENCMobilePhoneList - error");
                ex.printStackTrace();
            }
        }

    }
}
