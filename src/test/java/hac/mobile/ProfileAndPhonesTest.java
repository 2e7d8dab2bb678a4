/*
 * Covers the signed-in profile screen and its mobile phones through Robolectric. It checks saving
 * profile edits and the validation order, saving after recreation, adding and deleting a phone,
 * the refusals from the phone rules and the service, and editing a tapped phone. openProfile sets
 * the shared profile controller and list field. details() builds the phone screen from the last
 * intent. message() returns the text of the dialog that answers an action, so outcomes are
 * compared with string resources or with the service's own texts. Afterwards each test reads
 * MainViewModel to confirm what was actually stored.
 */
package hac.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import hac.mobile.applogic.model.MainViewModel;
import hac.mobile.gui.activities.MenuActivity;
import hac.mobile.gui.activities.MobilePhoneDetailsActivity;
import hac.mobile.gui.activities.UserInfoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class ProfileAndPhonesTest extends AppTestBase {
    /**
     * Controller of the profile activity. Tests call pause().resume() on it to make the phone list
     * reload.
     */
    private ActivityController<UserInfoActivity> profile;
    /**
     * The phone list of the profile screen, set by openProfile and read by the tests.
     */
    private ListView list;

    /** Signs in and opens the profile from the menu, with the profile and the phone list loaded. */
    private UserInfoActivity openProfile() {
        MenuActivity menu = launch(MenuActivity.class);
        // Signs in first, so the profile button opens the user's own data.
        signIn(menu, "ivan.horvat", "Cesta2026!");
        menu.findViewById(R.id.mb_moji_podaci).performClick();
        profile = Robolectric.buildActivity(UserInfoActivity.class, shadowOf(menu).getNextStartedActivity()).setup();
        UserInfoActivity a = profile.get();
        list = a.findViewById(R.id.lvMobilePhones);
        // The profile and the phone list arrive asynchronously. The wait ends only when the first
        // name is shown and the list has an adapter.
        waitFor(() -> text(a, R.id.etIme).equals("Ivan") && list.getAdapter() != null);
        return a;
    }

    private static void clickTitle(Activity a, int titleBar, int image) {
        a.findViewById(titleBar).findViewById(image).performClick();
    }

    private static MobilePhoneDetailsActivity details(Activity from) {
        MobilePhoneDetailsActivity d = Robolectric.buildActivity(MobilePhoneDetailsActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        // Settling lets the new screen finish loading its spinners before a test selects from
        // them.
        settle();
        return d;
    }

    /** Picks a spinner item; accounts and devices are listed sorted by number. */
    private static void select(Activity a, int spinner, int position) {
        ((Spinner) a.findViewById(spinner)).setSelection(position);
        // Settling lets the selection listener run before the next step reads or saves.
        settle();
    }

    /** Closes the showing dialog, runs the action and gives the message of the next dialog shown. */
    private static String message(Runnable action) {
        Dialog old = ShadowDialog.getLatestDialog();
        // The dialog already showing is dismissed first, so it cannot be taken for the answer to
        // this action.
        if (old != null) old.dismiss();
        action.run();
        // A ProgressDialog shown during the request also counts as a dialog. The wait goes on
        // until a dialog of another kind carries the message.
        waitFor(() -> lastMessage() != null && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        return lastMessage();
    }

    private static String save(MobilePhoneDetailsActivity d, String number) {
        ((EditText) d.findViewById(R.id.etMobitel)).setText(number);
        // The right image of the details title bar saves the phone.
        return message(() -> clickTitle(d, R.id.mobile_phone_details_title_bar, R.id.title_bar_image_right));
    }

    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static int mark(View row, int id) {
        // getCreatedFromResId gives the drawable resource the background came from, so it can be
        // compared with R.drawable ids.
        return shadowOf(row.findViewById(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void profileEditIsSavedAndShownAsTheServiceNowHoldsIt() {
        UserInfoActivity a = openProfile();
        // The email comes from the loaded profile, before any edit.
        assertEquals("ivan.horvat@mail.example", text(a, R.id.etEmail));
        ((EditText) a.findViewById(R.id.etPrezime)).setText("Horvatić");
        ((EditText) a.findViewById(R.id.etPostanskiBroj)).setText("21000");
        ((EditText) a.findViewById(R.id.etGrad)).setText("Split");
        assertEquals(str(R.string.save_data_success),
                message(() -> clickTitle(a, R.id.user_info_title_bar, R.id.title_bar_image_right)));
        assertEquals("Horvatić", MainViewModel.getInstance().UserInfoModel.Prezime);
        // The postal code typed as "21000" is stored as the Integer 21000.
        assertEquals(Integer.valueOf(21000), MainViewModel.getInstance().UserInfoModel.PostanskiBroj);
        // The screen shows the city as the service now holds it after the save.
        assertEquals("Split", text(a, R.id.etGrad));
    }

    @Test
    public void profileEditIsSavedAfterTheScreenIsRecreated() {
        openProfile();
        profile.recreate();
        UserInfoActivity a = profile.get();
        // The recreated activity loads the profile again, so the test waits for the first name
        // before editing.
        waitFor(() -> text(a, R.id.etIme).equals("Ivan"));
        ((EditText) a.findViewById(R.id.etPrezime)).setText("Horvatić");
        assertEquals(str(R.string.save_data_success),
                message(() -> clickTitle(a, R.id.user_info_title_bar, R.id.title_bar_image_right)));
        assertEquals("Horvatić", MainViewModel.getInstance().UserInfoModel.Prezime);
    }

    @Test
    public void profileSaveChecksRequiredFieldsThenEmailAndSendsNothing() {
        UserInfoActivity a = openProfile();
        ((EditText) a.findViewById(R.id.etIme)).setText("  ");
        clickTitle(a, R.id.user_info_title_bar, R.id.title_bar_image_right);
        assertEquals(str(R.string.message_incomplete_data), lastMessage());
        ((EditText) a.findViewById(R.id.etIme)).setText("Ivan");
        ((EditText) a.findViewById(R.id.etEmail)).setText("ivan.horvat@");
        clickTitle(a, R.id.user_info_title_bar, R.id.title_bar_image_right);
        assertEquals(str(R.string.message_invalid_email), lastMessage());
        // Settling makes sure no request was still pending before the test checks that the stored
        // email is unchanged.
        settle();
        assertEquals("ivan.horvat@mail.example", MainViewModel.getInstance().UserInfoModel.Email);
    }

    @Test
    public void phoneIsAddedThenDeletedThroughTheScreens() {
        UserInfoActivity a = openProfile();
        a.findViewById(R.id.btnMobilePhones).performClick();
        // The profile starts with two phones.
        assertEquals(2, list.getAdapter().getCount());
        // With the phone list showing, the right title image opens an empty details screen for a
        // new phone.
        clickTitle(a, R.id.user_info_title_bar, R.id.title_bar_image_right);
        MobilePhoneDetailsActivity d = details(a);
        assertEquals("", text(d, R.id.etMobitel));
        select(d, R.id.sp_enc_account, 0);    // 21004517
        select(d, R.id.sp_enc_device, 1);     // 3001004529
        assertEquals(str(R.string.save_data_success), save(d, "+385917778889"));
        // The id of the stored phone is kept so the deletion can be checked later.
        Integer id = MainViewModel.getInstance().CurrentENCMobilePhone.MobitelId;

        profile.pause().resume();    // as on coming back: the list shows the stored phone
        assertEquals(3, list.getAdapter().getCount());
        View row = list.getAdapter().getView(2, null, list);
        // The number entered as "+385917778889" is listed without the plus sign.
        assertEquals("385917778889", ((TextView) row.findViewById(R.id.tvMobitelValue)).getText().toString());
        assertEquals("21004517", ((TextView) row.findViewById(R.id.tv_enc_account_number_value)).getText().toString());
        assertEquals("3001004529", ((TextView) row.findViewById(R.id.tv_enc_device_number)).getText().toString());
        // For the new phone, one symbol view shows the enabled drawable and the other the disabled
        // one.
        assertEquals(R.drawable.enabled_symbol, mark(row, R.id.ivProvjeraStanjaRacunaValue));
        assertEquals(R.drawable.disabled_symbol, mark(row, R.id.ivNadoplataKreditnomKarticomValue));

        // The left title image deletes the phone, but it first shows a confirmation with this
        // text.
        assertEquals(str(R.string.delete_mobile_phone_text),
                message(() -> clickTitle(d, R.id.mobile_phone_details_title_bar, R.id.title_bar_image_left)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The details screen finishes only after the deletion is done.
        waitFor(d::isFinishing);
        assertNull(MainViewModel.getInstance().ENCMobilePhones.get(id));
        profile.pause().resume();
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void phoneIsRefusedWhenShortWithoutAccountDuplicateOrThirdOnADevice() {
        UserInfoActivity a = openProfile();
        a.findViewById(R.id.btnMobilePhones).performClick();
        clickTitle(a, R.id.user_info_title_bar, R.id.title_bar_image_right);
        MobilePhoneDetailsActivity d = details(a);
        // The checks run in this order: a too-short number is refused before the missing account
        // is noticed, and the account is checked before the service is asked.
        assertEquals(str(R.string.message_invalid_mobile_phone), save(d, "+38591"));
        assertEquals(str(R.string.message_incomplete_data), save(d, "385917778889"));
        select(d, R.id.sp_enc_account, 0);    // 21004517
        select(d, R.id.sp_enc_device, 1);     // 3001004529
        // The service refuses a number already on another device, and its message is shown as it
        // comes.
        assertEquals("Mobile phone 385987654321 is already tied to ENC device 3001004512.", save(d, "+385987654321"));
        select(d, R.id.sp_enc_device, 0);     // 3001004512, which holds phones 1 and 2
        // This device already holds phones 1 and 2, so a third one is refused.
        assertEquals("ENC device 3001004512 already has two mobile phones.", save(d, "385917778889"));
        settle();
        // None of the refused saves stored a phone.
        assertEquals(2, MainViewModel.getInstance().ENCMobilePhones.size());
    }

    @Test
    public void tappedPhoneIsEditedAndANumberOfAnotherAccountNamesThatAccount() {
        UserInfoActivity a = openProfile();
        // Row 1 is phone 2, which the next lines read back from ENCMobilePhones by id 2.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        MobilePhoneDetailsActivity d = details(a);
        assertEquals("385987654321", text(d, R.id.etMobitel));
        // phone 2 shares its device with phone 1 only, so the two-phones rule lets it be saved
        assertEquals(str(R.string.save_data_success), save(d, "385987650000"));
        assertEquals("385987650000", MainViewModel.getInstance().ENCMobilePhones.get(2).Mobitel);
        assertEquals(2, MainViewModel.getInstance().ENCMobilePhones.size());

        // another user's number: the service answers error code 2 with that phone's account
        assertEquals("The mobile phone is already tied to ENC account 21007731.", save(d, "385951112233"));
        // After a refusal the screen stays open, and the stored number keeps its last saved value.
        assertFalse(d.isFinishing());
        assertEquals("385987650000", MainViewModel.getInstance().ENCMobilePhones.get(2).Mobitel);
    }
}
