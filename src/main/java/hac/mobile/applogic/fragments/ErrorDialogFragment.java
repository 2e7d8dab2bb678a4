package hac.mobile.applogic.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Shows a Dialog built elsewhere. setDialog must be called before the fragment is shown. A fragment
 * re-created without its dialog, after the activity was re-created, removes itself.
 */
public class ErrorDialogFragment extends DialogFragment {

    private Dialog mDialog = null;

    public void setDialog(Dialog dialog){
        mDialog = dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (mDialog == null) {
            setShowsDialog(false);
            dismiss();
        }
        return mDialog;
    }

}
