/*
 * Collects a username and password and runs an authentication task with them. It also stores a
 * "stay logged in" setting through the shared MainViewModel. When a token comes back and the user
 * counts as authenticated, private data is refreshed and MenuActivity is opened with a flag
 * telling it to skip its token refresh once. A null token shows an error dialog.
 */
package hac.mobile.gui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;

import hac.mobile.R;
import hac.mobile.applogic.model.MainViewModel;
import hac.mobile.applogic.network.AuthenticationToken;
import hac.mobile.applogic.network.OAuthUserAuthenticationTask;
import hac.mobile.applogic.network.OnUserAuthenticationTaskCompleted;
import hac.mobile.applogic.network.util.NetworkHelper;
import hac.mobile.applogic.util.DialogHelper;

import org.apache.http.StatusLine;

public class LoginActivity extends BaseActivity implements OnUserAuthenticationTaskCompleted {
	
	/** Username edit text */
	private EditText etUserName = null;

	/** Password edit text */
	private EditText etPassword = null;
	
	/** Stay logged in switch */
	private Switch swSaveUserName = null;
	
	private boolean saveUserNameAndPassword = false;
	
	private String userName = "";
	
	private String password = "";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);

		etUserName = (EditText) findViewById(R.id.etUserName);
		etPassword = (EditText) findViewById(R.id.etPassword);
		swSaveUserName = (Switch) findViewById(R.id.swSaveUserName);

		// The switch starts from the stored "stayLoggedIn" setting, so the user's last choice
		// shows again.
		if(MainViewModel.getInstance().getBoolSettings("stayLoggedIn", this)) {
			swSaveUserName.setChecked(true);
		}
		else {
			swSaveUserName.setChecked(false);
		}
	}

	public void onTitleBarLeftImageClick(View view){

	}

	public void onTitleBarRightImageClick (View view){

	}

	/** Login button click */
	public void onClick(View view) {
		switch(view.getId()) {
		case R.id.btnLogin:
			// The switch state is saved before the request, so it is kept even if the login then
			// fails.
			MainViewModel.getInstance().saveBoolSettings(swSaveUserName.isChecked(), "stayLoggedIn", this);

			OAuthUserAuthenticationTask authUserTask = new OAuthUserAuthenticationTask(etUserName.getText().toString(), etPassword.getText().toString(), this, this, getResources().getString(R.string.authenticateAction_text));
			authUserTask.execute();
			break;
		}
	}
	
	public void onToggleClicked (View view){
		MainViewModel.getInstance().setStayLoggedIn(swSaveUserName.isChecked(), this);
	}
	
	/* SERVER ACTIONS */
	/** When authentication succeeds, private data is refreshed and the menu is shown */
	@Override
	public void onUserAuthenticationTaskCompleted(AuthenticationToken authenticationToken, StatusLine statusLine) {
		// A non-null token whose user MainViewModel still does not count as authenticated leads to
		// neither navigation nor an error message.
		if (authenticationToken != null){
			if(MainViewModel.getInstance().isUserAuthenticated(this)) {
				NetworkHelper.getInstance().refreshPrivateData(this);

				// MenuActivity.onCreate reads CommingFromLogOut; when it is true it skips
				// refreshTokens and resets the flag, so the fresh login is not followed straight
				// away by a token refresh.
				MainViewModel.getInstance().CommingFromLogOut = true;
				MainViewModel.getInstance().CommingFromActivity = true;

				Intent intent = new Intent(this, MenuActivity.class);
				// With CLEAR_TOP, an existing MenuActivity in the back stack is brought forward
				// and the screens above it, including this one, are closed.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		} else {
			DialogHelper.ShowMessageDialog(this, getResources().getString(R.string.message_authentification_fail), getResources().getString(R.string.message_error));
		}
	}
}
