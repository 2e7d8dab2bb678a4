/*
 * Tests the menu screen against the local service: authorization of the application and the public
 * download at launch, sign-in and sign-out changing the visible entries, a wrong password, the
 * stay-logged-in switch, rejected or expired tokens, and an unreachable service or a missing
 * connection. A click only records the started intent in the shadow, so each next screen is built
 * from that intent. Calling startServer inside a test clears MainViewModel, which makes the app
 * start again with only what it saved in its settings.
 */
package hac.mobile;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.Switch;

import hac.mobile.applogic.model.MainViewModel;
import hac.mobile.applogic.network.AuthenticationToken;
import hac.mobile.applogic.network.AuthorizationToken;
import hac.mobile.applogic.util.ConstantsManager;
import hac.mobile.gui.activities.ContactActivity;
import hac.mobile.gui.activities.ENCAccountStatusListActivity;
import hac.mobile.gui.activities.LoginActivity;
import hac.mobile.gui.activities.MenuActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MenuTest extends AppTestBase {
    /**
     * The model is looked up on every call, because startServer replaces the singleton and a kept
     * reference would point at the old one.
     */
    private final MainViewModel vm() { return MainViewModel.getInstance(); }

    private LoginActivity openLogin(MenuActivity menu) {
        menu.findViewById(R.id.mb_prijava_korisnika).performClick();
        // The intent is only recorded, not started; building the activity from it gives
        // LoginActivity the same extras.
        Intent i = shadowOf(menu).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, i).setup().get();
    }

    private void logIn(LoginActivity login, String user, String password, boolean stay) {
        ((EditText) login.findViewById(R.id.etUserName)).setText(user);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        Switch sw = login.findViewById(R.id.swSaveUserName);
        // Clicking only when the state differs leaves the switch at the wanted value, whichever
        // way it started.
        if (sw.isChecked() != stay) sw.performClick();
        login.findViewById(R.id.btnLogin).performClick();
    }

    @Test
    public void menuAuthorizesTheApplicationAndDownloadsThePublicData() {
        MenuActivity menu = launch(MenuActivity.class);
        // POSItems is filled by the last task of the public chain, so non-null means the whole
        // chain has finished.
        waitFor(() -> vm().POSItems != null);

        assertTrue(vm().isApplicationAuthorized(menu));
        assertNotNull(AuthorizationToken.loadFromSettings(menu));
        // The help address keeps its {0} placeholder as the service sent it.
        assertTrue(vm().ConfigurationModel.UputeAplikacijaUrl.contains("{0}"));
        assertNotNull(vm().ContactModel);
        assertFalse(vm().getHACInfoItemsArray().length == 0);
        // No dialog showing means that no error was reported during start-up.
        assertNull(lastMessage());
        // While signed out, only the login and refill entries are visible.
        assertTrue(shown(menu, R.id.mb_prijava_korisnika));
        assertTrue(shown(menu, R.id.mb_nadoplata_racuna));
        assertFalse(shown(menu, R.id.mb_stanje_racuna));
        assertFalse(shown(menu, R.id.mb_odjava_korisnika));
    }

    @Test
    public void signInShowsTheUsersMenuAndSignOutThePublicOne() {
        MenuActivity menu = launch(MenuActivity.class);
        waitFor(() -> vm().isApplicationAuthorized(menu));
        LoginActivity login = openLogin(menu);
        logIn(login, "ivan.horvat", "Cesta2026!", false);
        // ENCMobilePhones is filled by the last task of the private chain, so waiting for it
        // covers the profile and accounts too.
        waitFor(() -> vm().ENCMobilePhones != null);

        Intent back = shadowOf(login).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), back.getComponent().getClassName());
        // CLEAR_TOP returns to the existing menu and removes the screens above it, including
        // login.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals("ivan.horvat", vm().UserInfoModel.KorisnickoIme);
        // The signed-in user has two ENC accounts in the service data.
        assertEquals(2, vm().getENCAccountsArray(false).length);
        MenuActivity user = Robolectric.buildActivity(MenuActivity.class, back).setup().get();
        assertTrue(shown(user, R.id.mb_stanje_racuna));
        assertTrue(shown(user, R.id.mb_pregled_prolazaka));
        assertTrue(shown(user, R.id.mb_moji_podaci));
        assertTrue(shown(user, R.id.mb_odjava_korisnika));
        assertFalse(shown(user, R.id.mb_prijava_korisnika));

        user.findViewById(R.id.mb_odjava_korisnika).performClick();
        // These are checked right after the click, without waiting, so sign-out clears the user
        // token and the accounts before the click returns.
        assertNull(vm().CurrentUserAuthenticationToken);
        assertNull(vm().ENCAccounts);
        // Sign-out starts a new menu, which is built here to check that the public entries are
        // back.
        MenuActivity signedOut = Robolectric.buildActivity(MenuActivity.class, shadowOf(user).getNextStartedActivity()).setup().get();
        assertTrue(shown(signedOut, R.id.mb_prijava_korisnika));
        assertFalse(shown(signedOut, R.id.mb_stanje_racuna));
    }

    @Test
    public void wrongPasswordIsRefused() {
        MenuActivity menu = launch(MenuActivity.class);
        waitFor(() -> vm().isApplicationAuthorized(menu));
        LoginActivity login = openLogin(menu);
        logIn(login, "ivan.horvat", "wrong", true);
        String fail = login.getString(R.string.message_authentification_fail);
        // The test waits for the failure message instead of a fixed time.
        waitFor(() -> fail.equals(lastMessage()));
        assertFalse(vm().isUserAuthenticated(login));
        // A refused login starts no screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void stayLoggedInKeepsTheTokenForANewStartOnlyWhileOn() throws Exception {
        MenuActivity menu = launch(MenuActivity.class);
        waitFor(() -> vm().isApplicationAuthorized(menu));
        logIn(openLogin(menu), "ivan.horvat", "Cesta2026!", true);
        waitFor(() -> vm().CurrentUserAuthenticationToken != null);
        // This resets the model as a new start would; the user can still count as authenticated
        // only through the token saved in the settings.
        startServer();
        assertTrue("kept across a new start", vm().isUserAuthenticated(menu));

        LoginActivity login = openLogin(menu);
        ((Switch) login.findViewById(R.id.swSaveUserName)).performClick();
        // Turning the switch off deletes the saved token at once, before any new login.
        assertNull(AuthenticationToken.loadFromSettings(login));

        logIn(login, "ana.kovac", "Vozim#55", false);
        // UserID 1002 picks out the second user's token, so the wait cannot end on the token that
        // is still there from the first user.
        waitFor(() -> vm().CurrentUserAuthenticationToken != null && vm().CurrentUserAuthenticationToken.UserID == 1002);
        startServer();
        // With the switch off nothing was saved, so the reset leaves no signed-in user.
        assertFalse("not kept when off", vm().isUserAuthenticated(menu));
    }

    @Test
    public void aRejectedOrExpiredUserTokenLeadsToTheLoginScreen() throws Exception {
        MenuActivity menu = launch(MenuActivity.class);
        signIn(menu, "ivan.horvat", "Cesta2026!");
        // The service refuses this token, so the accounts screen's request fails and sets
        // TokenInvalid.
        vm().CurrentUserAuthenticationToken.AccessToken = "revoked";
        launch(ENCAccountStatusListActivity.class);
        waitFor(() -> vm().TokenInvalid);
        assertNull(vm().CurrentUserAuthenticationToken);
        MenuActivity again = launch(MenuActivity.class);
        // Seeing the flag, the next menu goes straight to the login screen and clears the flag.
        assertEquals(LoginActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertFalse(vm().TokenInvalid);

        // back from the background with expired tokens: the application is authorized again, the user
        // signed out, and the menu opens the login
        signIn(menu, "ivan.horvat", "Cesta2026!");
        ActivityController<ContactActivity> contact = Robolectric.buildActivity(ContactActivity.class).setup();
        // Both tokens expire one millisecond in the past, so isValid is false for each of them.
        vm().CurrentUserAuthenticationToken.ExpiresAt = System.currentTimeMillis() - 1;
        vm().CurrentApplicationAuthorizationToken.ExpiresAt = System.currentTimeMillis() - 1;
        // Takes the contact screen to the background and back, as the user would.
        contact.pause().stop().restart().start().resume();
        // The application is renewed because its token exists but is no longer valid, while the
        // expired user is signed out.
        waitFor(() -> vm().isApplicationAuthorized(contact.get()));
        assertTrue(vm().TokenInvalid);
        assertNull(vm().CurrentUserAuthenticationToken);
        // Signing out from the contact screen starts the menu, which then opens the login.
        assertEquals(MenuActivity.class.getName(), shadowOf(contact.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRefusedApplicationTokenIsRenewedAndTheDownloadRepeated() {
        MenuActivity menu = launch(MenuActivity.class);
        waitFor(() -> vm().POSItems != null);
        // Settling lets the tasks from start-up finish first, so none of them can fill
        // ContactModel again after the next two lines.
        settle();
        // ContactModel is cleared, so that non-null later can only come from a new download.
        vm().ContactModel = null;
        // With the application token refused, the app has to get a new one and then repeat the
        // contact download.
        vm().CurrentApplicationAuthorizationToken.AccessToken = "revoked";
        launch(ContactActivity.class);
        waitFor(() -> vm().ContactModel != null);
        assertFalse("revoked".equals(vm().CurrentApplicationAuthorizationToken.AccessToken));
    }

    @Test
    public void anUnreachableServiceAndAMissingConnectionAreReported() {
        // The service address is replaced by one where the tests expect no service to answer.
        System.setProperty(ConstantsManager.API_URL_PROPERTY, "http://127.0.0.1:1");
        MenuActivity menu = launch(MenuActivity.class);
        String fail = menu.getString(R.string.message_authorization_fail);
        waitFor(() -> fail.equals(lastMessage()));
        // A failed authorization leaves no application token behind.
        assertNull(vm().CurrentApplicationAuthorizationToken);

        // The shadow reports no active network, so isNetworkAvailable returns false.
        shadowOf(menu.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        launch(ContactActivity.class);
        // This is checked without waiting, so the missing connection is reported while the screen
        // opens, before any request is made.
        assertEquals(menu.getString(R.string.noInternetConnection_text), lastMessage());
    }
}
