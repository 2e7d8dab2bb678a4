/*
 * Main menu. Every time it resumes, it starts an application authorization task and shows or hides
 * the user-only buttons according to the current login state. Public data is refreshed after
 * authorization only when the app was not authorized before this resume; that state is kept in a
 * field that the callback reads. Two one-time flags in MainViewModel steer it. CommingFromLogOut
 * skips the token refresh in onCreate, and TokenInvalid sends the user to the login screen. Each
 * flag is reset when it is read.
 */
package hac.mobile.gui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import hac.mobile.R;
import hac.mobile.applogic.model.MainViewModel;
import hac.mobile.applogic.network.AuthorizationToken;
import hac.mobile.applogic.network.OAuthApplicationAuthorizationTask;
import hac.mobile.applogic.network.OnApplicationAuthorizationTaskCompleted;
import hac.mobile.applogic.network.util.NetworkHelper;
import hac.mobile.applogic.util.DialogHelper;

public class MenuActivity extends BaseActivity implements OnApplicationAuthorizationTaskCompleted {

    /**
     * Set in onResume before the task starts, so the completion callback sees the state from
     * before the authorization.
     */
    private Boolean needRefreshAfterAuthorization = false;
    
    @Override
    public void onCreate(Bundle instance){
        super.onCreate(instance);
        setContentView(R.layout.menu_activity);

        // LoginActivity sets this flag right before opening the menu; it is consumed here, so only
        // that one creation skips the token refresh.
        if (!MainViewModel.getInstance().CommingFromLogOut) {
            NetworkHelper.getInstance().refreshTokens(this);
        } else {
            MainViewModel.getInstance().CommingFromLogOut = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //Public data is refreshed after authorization only if application was not authorized yet
        if (MainViewModel.getInstance().isApplicationAuthorized(this)) {
            needRefreshAfterAuthorization = false;
        } else {
            needRefreshAfterAuthorization = true;
        }
        //Authorize application
        OAuthApplicationAuthorizationTask authAppTask = new OAuthApplicationAuthorizationTask(null, this, this, getResources().getString(R.string.authorizeAction_text));
        authAppTask.execute();

        // Runs straight away, not after the task finishes, so the buttons reflect the login state
        // as it was when the screen resumed.
        setUpGUI();

        // Resetting the flag before opening the login screen makes sure an invalid token redirects
        // only once, not again on every later resume.
        if (MainViewModel.getInstance().TokenInvalid) {
            MainViewModel.getInstance().TokenInvalid = false;

            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        }
    }

    /* Setup GUI depending on user is logged (authenticated) or not */
    public void setUpGUI() {
        // Only the four user-only buttons and the login button are toggled; the other menu buttons
        // stay as the layout defines them.
        if(MainViewModel.getInstance().isUserAuthenticated(this)) {
            //if user is authenticated
            //VISIBLE
            findViewById(R.id.mb_stanje_racuna).setVisibility(View.VISIBLE);
            findViewById(R.id.mb_pregled_prolazaka).setVisibility(View.VISIBLE);
            findViewById(R.id.mb_moji_podaci).setVisibility(View.VISIBLE);
            findViewById(R.id.mb_odjava_korisnika).setVisibility(View.VISIBLE);
            //GONE
            findViewById(R.id.mb_prijava_korisnika).setVisibility(View.GONE);
        } else {
            //if user is not authenticated
            //GONE
            findViewById(R.id.mb_stanje_racuna).setVisibility(View.GONE);
            findViewById(R.id.mb_pregled_prolazaka).setVisibility(View.GONE);
            findViewById(R.id.mb_moji_podaci).setVisibility(View.GONE);
            findViewById(R.id.mb_odjava_korisnika).setVisibility(View.GONE);
            //VISIBLE
            findViewById(R.id.mb_prijava_korisnika).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each known button opens its own screen; the logout button opens no screen and leaves the
     * rest to MainViewModel.logOut, and an unknown id does nothing.
     */
    public void onClick(View view) {
        //go to particular activity depending on user selection
        switch(view.getId()) {
            case R.id.mb_stanje_racuna:
                Intent intent = new Intent(this, ENCAccountStatusListActivity.class);
                startActivity(intent);
                break;
            case R.id.mb_nadoplata_racuna:
                Intent intent2 = new Intent(this, ENCAccountVoucherPaymentActivity.class);
                startActivity(intent2);
                break;
            case R.id.mb_prijava_korisnika:
                Intent intent3 = new Intent(this, LoginActivity.class);
                startActivity(intent3);
                break;
            case R.id.mb_pregled_prolazaka:
                Intent intent4 = new Intent(this, ENCTransactionListFilterActivity.class);
                startActivity(intent4);
                break;
            case R.id.mb_moji_podaci:
                Intent intent5 = new Intent(this, UserInfoActivity.class);
                startActivity(intent5);
                break;
            case R.id.mb_hac_novosti:
                Intent intent6 = new Intent(this, NewsActivity.class);
                startActivity(intent6);
                break;
            case R.id.mb_kontaktirajte_hac:
                Intent intent7 = new Intent(this, ContactActivity.class);
                startActivity(intent7);
                break;
            case R.id.mb_gdje_kupiti_uredjaj:
                Intent intent8 = new Intent(this, POSMapActivity.class);
                startActivity(intent8);
                break;
            case R.id.mb_upute_za_koristenje:
                Intent intent9 = new Intent(this, HelpActivity.class);
                startActivity(intent9);
                break;
            case R.id.mb_odjava_korisnika:
                // setUpGUI is not called here, so the buttons keep their old visibility until the
                // next resume.
                MainViewModel.getInstance().logOut(this);
                break;
        }
    }

    /* SERVER ACTIONS */
    @Override
    public void onApplicationAuthorizationTaskCompleted(AuthorizationToken authorizationToken) {
        // A successful authorization refreshes public data only when the app was not authorized
        // before; a null token always shows the error dialog.
        if (authorizationToken != null) {
            if(needRefreshAfterAuthorization) {
                //refresh public data
                NetworkHelper.getInstance().refreshPublicData(this);
            }
        } else {
            DialogHelper.ShowMessageDialog(this, getResources().getString(R.string.message_authorization_fail), getResources().getString(R.string.message_error));
        }
    }
}
