/*
 * Exercises the ENC voucher top-up through Robolectric. It covers an anonymous top-up from the
 * menu, a signed-in top-up of a device picked from an account, the length checks and a used
 * voucher, the signed-out list of the last five devices, and the search field of the balance list.
 * next() checks and builds the activity from the next intent a screen started. topUp fills both
 * fields and presses the button. rows() flattens the balance list into one string, so a whole
 * screen's state can be compared in one assertion.
 */
package hac.mobile;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import hac.mobile.applogic.model.MainViewModel;
import hac.mobile.gui.activities.ENCAccountStatusListActivity;
import hac.mobile.gui.activities.ENCAccountVoucherPaymentActivity;
import hac.mobile.gui.activities.ENCDeviceListActivity;
import hac.mobile.gui.activities.ENCDeviceRefillStatusActivity;
import hac.mobile.gui.activities.ENCTransactionListFilterActivity;
import hac.mobile.gui.activities.MenuActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VoucherTopUpTest extends AppTestBase {
    /**
     * Consumes the next started intent and checks its target before building, so a wrong screen
     * fails on the class name.
     */
    private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> c) {
        android.content.Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(c, i).setup();
    }

    private static void topUp(Activity pay, String device, String voucher) {
        ((EditText) pay.findViewById(R.id.etENCDeviceNumber)).setText(device);
        ((EditText) pay.findViewById(R.id.etENCCuponNumber)).setText(voucher);
        pay.findViewById(R.id.btnNadoplati).performClick();
    }

    /** The rows of the balance list: "account: device device ..." */
    private static String rows(ENCAccountStatusListActivity list) {
        ViewGroup accounts = list.findViewById(R.id.ll_enc_accounts);
        // The result looks like "21004517 Prepaid: 3001004512* 3001004529(blocked);". The status
        // goes in parentheses only when present, a clickable device row gets '*', and each account
        // ends with ';'.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < accounts.getChildCount(); i++) {
            View acc = accounts.getChildAt(i);
            sb.append(((TextView) acc.findViewById(R.id.tv_enc_account_number)).getText()).append(':');
            ViewGroup devices = acc.findViewById(R.id.ll_enc_devices);
            for (int j = 0; j < devices.getChildCount(); j++) {
                View d = devices.getChildAt(j);
                sb.append(' ').append(((TextView) d.findViewById(R.id.tv_enc_device_number)).getText());
                CharSequence status = ((TextView) d.findViewById(R.id.tv_enc_device_status)).getText();
                if (status.length() > 0) sb.append('(').append(status).append(')');
                if (d.isClickable()) sb.append('*');
            }
            sb.append(';');
        }
        return sb.toString();
    }

    @Test
    public void anonymousTopUpFromTheMenuShowsAmountAndNewBalance() {
        MenuActivity menu = launch(MenuActivity.class);
        // No user is signed in, so only the application token is awaited before the top-up.
        waitFor(() -> MainViewModel.getInstance().CurrentApplicationAuthorizationToken != null);
        menu.findViewById(R.id.mb_nadoplata_racuna).performClick();
        ENCAccountVoucherPaymentActivity pay = next(menu, ENCAccountVoucherPaymentActivity.class).get();

        topUp(pay, "3001004512", "710000123458");
        // peekNextStartedActivity does not consume the intent, so next() can still read it.
        waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
        ENCDeviceRefillStatusActivity status = next(pay, ENCDeviceRefillStatusActivity.class).get();
        assertEquals("3001004512", text(status, R.id.tv_enc_number));
        assertEquals("100.00 kn", text(status, R.id.tv_voucher_amount));
        assertEquals("287.40 kn", text(status, R.id.tv_enc_account_status));
        // The topped-up device becomes the first entry of the last five devices.
        assertEquals("3001004512", MainViewModel.getInstance().getLast5ENCDevices(pay)[0].ENCBroj);
    }

    @Test
    public void signedInTopUpOfADevicePickedFromAnAccountGoesByAccountAndUpdatesTheBalances() {
        ActivityController<ENCAccountVoucherPaymentActivity> c = Robolectric.buildActivity(ENCAccountVoucherPaymentActivity.class);
        // Signing in between create and start means the screen's start and resume already see a
        // signed-in user.
        signIn(c.create().get(), "ivan.horvat", "Cesta2026!");
        ENCAccountVoucherPaymentActivity pay = c.start().resume().visible().get();
        pay.findViewById(R.id.ivAddEncUredjaj).performClick();
        // The payment screen is paused while the device list covers it, and resumed after the
        // pick.
        c.pause();
        ENCDeviceListActivity devices = next(pay, ENCDeviceListActivity.class).get();
        ViewGroup accounts = devices.findViewById(R.id.ll_enc_accounts);
        waitFor(() -> accounts.getChildCount() > 0);
        assertEquals(1, accounts.getChildCount());
        ViewGroup rows = accounts.getChildAt(0).findViewById(R.id.ll_enc_devices);
        // The signed-in user has one account with one device row.
        assertEquals(1, rows.getChildCount());
        rows.getChildAt(0).performClick();
        // Picking a device finishes the list, and the device number appears in the payment field
        // on resume.
        assertTrue(devices.isFinishing());
        c.resume();
        assertEquals("3001004512", text(pay, R.id.etENCDeviceNumber));

        topUp(pay, "3001004512", "710000123465");
        waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
        assertEquals("387.40 kn", text(next(pay, ENCDeviceRefillStatusActivity.class).get(), R.id.tv_enc_account_status));
        // only the request by account loads the user's name and partner id to send
        assertEquals("ivan.horvat", MainViewModel.getInstance().UserInfoModel.KorisnickoIme);

        // The transaction filter spinner and the balance list must both show the balance after the
        // top-up.
        Spinner spinner = launch(ENCTransactionListFilterActivity.class).findViewById(R.id.sp_enc_account);
        waitFor(() -> spinner.getAdapter() != null);
        assertEquals("387.40 kn", ((TextView) spinner.getAdapter().getDropDownView(0, null, spinner).findViewById(R.id.tv_enc_account_state_value)).getText().toString());
        ENCAccountStatusListActivity list = launch(ENCAccountStatusListActivity.class);
        waitFor(() -> rows(list).length() > 0);
        assertEquals("387.40 kn", text(list, R.id.tv_enc_account_amount));
    }

    @Test
    public void wrongLengthsAndAUsedVoucherAreRefusedWithTheirMessages() {
        MenuActivity menu = launch(MenuActivity.class);
        waitFor(() -> MainViewModel.getInstance().CurrentApplicationAuthorizationToken != null);
        ENCAccountVoucherPaymentActivity pay = launch(ENCAccountVoucherPaymentActivity.class);

        // Nine digits for the device and eleven for the voucher are refused on the screen, each
        // with its own message.
        topUp(pay, "300100451", "710000123458");
        assertEquals(pay.getString(R.string.message_invalid_enc_device_number), lastMessage());
        topUp(pay, "3001004512", "71000012345");
        assertEquals(pay.getString(R.string.message_invalid_enc_voucher_number), lastMessage());

        topUp(pay, "3001004512", "710000123496");
        // The service refuses a used voucher, and the test waits for that message.
        waitFor(() -> "The voucher has already been used.".equals(lastMessage()));
        assertNull(shadowOf(pay).getNextStartedActivity());
        // A refused top-up neither opens the status screen nor records the device.
        assertEquals(0, MainViewModel.getInstance().getLast5ENCDevices(pay).length);
    }

    @Test
    public void signedOutDeviceListOffersTheLastFiveNewestFirstAndFillsThePick() {
        ActivityController<ENCAccountVoucherPaymentActivity> c = Robolectric.buildActivity(ENCAccountVoucherPaymentActivity.class).setup();
        ENCAccountVoucherPaymentActivity pay = c.get();
        MainViewModel vm = MainViewModel.getInstance();
        // Seven additions, with 1000000002 added twice. The repeat moves it to the front, and only
        // five remain, so 1000000001 drops out: 06 02 05 04 03.
        for (String d : new String[] {"1000000001", "1000000002", "1000000003", "1000000004", "1000000005", "1000000002", "1000000006"})
            vm.addENCDeviceToLast5ENCDevices(d, pay);

        pay.findViewById(R.id.ivAddEncUredjaj).performClick();
        c.pause();
        ENCDeviceListActivity devices = next(pay, ENCDeviceListActivity.class).get();
        ListView lv = devices.findViewById(R.id.lv_enc_devices);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            shown.append(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.tv_enc_device_number)).getText()).append(' ');
        assertEquals("1000000006 1000000002 1000000005 1000000004 1000000003 ", shown.toString());

        // Row 1 holds 1000000002.
        lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
        assertTrue(devices.isFinishing());
        c.resume();
        assertEquals("1000000002", text(pay, R.id.etENCDeviceNumber));
        // A device picked from this list carries RacunId "-1" rather than an account.
        assertEquals("-1", vm.SelectedENCDevice.RacunId);
    }

    @Test
    public void searchImageShowsAFieldThatFiltersDevicesByPartOfTheirNumber() {
        ActivityController<ENCAccountStatusListActivity> c = Robolectric.buildActivity(ENCAccountStatusListActivity.class);
        signIn(c.create().get(), "ivan.horvat", "Cesta2026!");
        ENCAccountStatusListActivity list = c.start().resume().visible().get();
        waitFor(() -> rows(list).length() > 0);
        // The right title image toggles the search field.
        View search = list.findViewById(R.id.refill_title_bar).findViewById(R.id.title_bar_image_right);

        search.performClick();
        assertTrue(shown(list, R.id.et_search));
        ((EditText) list.findViewById(R.id.et_search)).setText("4536");
        // The filter matches part of the device number, and an account with no matching device is
        // left out.
        assertEquals("21004524 Business: 3001004536;", rows(list));
        ((EditText) list.findViewById(R.id.et_search)).setText("00452");
        // Only 3001004529 contains "00452". The first account is shown with just that device,
        // still blocked.
        assertEquals("21004517 Prepaid: 3001004529(blocked);", rows(list));

        search.performClick();
        assertFalse(shown(list, R.id.et_search));
        // Hiding the field restores the full list. Only 3001004512 is clickable there.
        assertEquals("21004517 Prepaid: 3001004512* 3001004529(blocked);21004524 Business: 3001004536;", rows(list));
        assertEquals("active", text(list, R.id.tv_enc_account_status));
        ViewGroup devices = ((ViewGroup) list.findViewById(R.id.ll_enc_accounts)).getChildAt(0).findViewById(R.id.ll_enc_devices);
        // Tapping the clickable device opens voucher payment with that device number already
        // filled in.
        devices.getChildAt(0).performClick();
        assertEquals("3001004512", text(next(list, ENCAccountVoucherPaymentActivity.class).get(), R.id.etENCDeviceNumber));
    }
}
