/*
 * Checks whether Google Play services can be used and, when not, shows Play services' own error
 * dialog inside an ErrorDialogFragment. The result code from isGooglePlayServicesAvailable goes to
 * getErrorDialog together with CONNECTION_FAILURE_RESOLUTION_REQUEST, so the result of any
 * resolution activity comes back to the calling activity under that code. The helper is one shared
 * instance with no state.
 */
package hac.mobile.applogic.util;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import hac.mobile.applogic.fragments.ErrorDialogFragment;

/**
 * Checks that Google Play services can be used before a screen relies on them (the map).
 */
public class GooglePlayServcesHelper
{
	// Request code handed to Play services' error dialog, for the result of its resolution activity.
	public static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
	
	/**
	 * Tag under which the error fragment is added to the support fragment manager.
	 */
	private static final String ERROR_DIALOG_TAG = "GooglePlayServicesErrorDialog";
	
	private static GooglePlayServcesHelper _instance = null;
	
	private GooglePlayServcesHelper()
	{
	}
	
	/**
	 * Created lazily on first call, without locking.
	 */
	public static GooglePlayServcesHelper getInstance()
	{
		if (_instance == null)
		{
			_instance = new GooglePlayServcesHelper();
		}
		return _instance;
	}
	
	/**
	 * True when Play services are available. Otherwise shows Play services' own error dialog, through
	 * ErrorDialogFragment on the activity's support fragment manager, and returns false. The activity
	 * must be a FragmentActivity.
	 */
	public boolean servicesConnected(Activity activity)
	{
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
		
		// Any code other than SUCCESS counts as a failure, including codes that can be resolved by
		// updating Play services.
		if (resultCode == ConnectionResult.SUCCESS)
		{
			return true;
		}
		
		// Play services starts its resolution activity for a result, so the activity's
		// onActivityResult receives it with request code 9000.
		Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(resultCode, activity, CONNECTION_FAILURE_RESOLUTION_REQUEST);
		
		// Play services may have no dialog for this code; the check still fails.
		if (errorDialog != null)
		{
			ErrorDialogFragment errorFragment = new ErrorDialogFragment();
			// The fragment takes over the ready dialog and shows it through the fragment manager
			// instead of the dialog being shown directly.
			errorFragment.setDialog(errorDialog);
			// The cast throws ClassCastException for an activity that is not a FragmentActivity.
			errorFragment.show(((FragmentActivity) activity).getSupportFragmentManager(), ERROR_DIALOG_TAG);
		}
		
		return false;
	}
}
