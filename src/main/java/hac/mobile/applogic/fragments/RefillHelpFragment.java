/*
 * Only inflates refill_help_fragment without attaching it to the container; the fragment manager
 * adds the returned view.
 */
package hac.mobile.applogic.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import hac.mobile.R;

/**
 * Second help page: a WebView (wvContent) that HelpActivity loads with the refill help.
 */
public class RefillHelpFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.refill_help_fragment, container, false);
    }
}
