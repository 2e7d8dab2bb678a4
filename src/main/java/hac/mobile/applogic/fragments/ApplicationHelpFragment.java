/*
 * Only inflates application_help_fragment without attaching it to the container. The fragment
 * manager adds the returned view; nothing is loaded into the page here.
 */
package hac.mobile.applogic.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import hac.mobile.R;

/**
 * First help page: a WebView (wvContent) that HelpActivity loads with the application help.
 */
public class ApplicationHelpFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.application_help_fragment, container, false);
    }
}
