package hac.mobile.gui.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import hac.mobile.applogic.model.MainViewModel;
import hac.mobile.applogic.network.util.NetworkHelper;

/**
 * Base activity class. All activities are derived from this class to support universal application behavior.
 */
public class BaseActivity extends FragmentActivity {

	// Tracks some initialization work which must be done only when new instance of activity is created.
	protected Boolean isNewPageInstance = false;

	/**
	 * Whenever new instance of activity is created this method is called by Android system.
	 * Normally activity lifecycle is like this: <br>
	 *  1) onCreate(...) is called, when new activity instance is created
	 *  2) onResume() is called, when activity goes on screen
	 *  3) onPause() is called, when some other activity or dialog goes on screen
	 *  4) onResume() or onStop() is called, when some other activity or dialog goes off screen
	 *  5) onDestroy() is called, when activity in not needed any more
	 *  
	 * In this method we just set flag isNewPageInstance to true and leave rest of initialization work to onResume method.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The flag is set before super.onCreate. The following onResume then only clears
		// CommingFromActivity and skips refreshTokens, because a freshly created activity has not
		// come back from the background.
		this.isNewPageInstance = true;
		super.onCreate(savedInstanceState);
	}

	/**
	 * This method is called by Android system whenever activity is becomes visible to user.
	 * 
	 * <br>Method has two main tasks:
	 *  1) To update global variable CommingFromActivity to reflect new visibility status (and make sure 
	 *  that this variable is set to false)
	 *  2) To call method for refreshing tokens NetworkHelper.getInstance().refreshTokens, if needed. 
	 */
	@Override
	protected void onResume() {
		// When new instance of activity is created we must only reset global variable CommingFromActivity and
		// leave refreshing (if needed, refreshTokens method will decide whether refreshing is needed or not) to
		// be perfomed in next step. 
		if (this.isNewPageInstance){
			this.isNewPageInstance = false;
			MainViewModel.getInstance().CommingFromActivity = false;
		}
		else {
			// If application is interrupted by other dialog or activity we only reset global variable CommingFromActivity and
			// leave refreshing (if needed, refreshTokens method will decide whether refreshing is needed or not) to
			// be perfomed in next step. 
			if (MainViewModel.getInstance().CommingFromActivity){
				// The flag was set by finish or onBackPressed of another activity in this app, so
				// this resume is a return within the app and tokens are not refreshed. Only a
				// resume that no such call preceded reaches refreshTokens.
				MainViewModel.getInstance().CommingFromActivity = false;
			}
			// If application is not interrupted by own activity (e.g. it returns from background)
			else {
				// Method checks whether tokens needs to be refreshed and will perform refreshing if needed.
				NetworkHelper.getInstance().refreshTokens(this);
			}
		}
		super.onResume();

	}

	/**
	 * This method is called by Android system when BACK button is pressed by user.
	 * @see BaseActivity#finish()
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The flag is set after the activity has been closed, so the activity resumed next sees
		// the return as coming from within the app. Default back handling also calls finish, which
		// sets the same value again.
		MainViewModel.getInstance().CommingFromActivity = true;
	}

	/**
	 * This method is called by Android system when user close activity 
	 * @see BaseActivity#onBackPressed() 
	 */
	@Override
	public void finish() {
		super.finish();
		MainViewModel.getInstance().CommingFromActivity = true;
	}
}
