package hac.mobile.applogic.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Shows a Dialog built elsewhere. setDialog must be called before the fragment is shown, or
 * onCreateDialog returns null.
 */
public class ErrorDialogFragment extends DialogFragment {

    private Dialog mDialog = null;

    public void setDialog(Dialog dialog){
        mDialog = dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        return mDialog;
    }

}
