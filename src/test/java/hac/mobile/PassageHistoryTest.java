/*
 * Tests the passage history: the filter screen with its account and device spinners, bounded date
 * pickers and a range of at most one year, the list it opens, and how list rows are filled. Tests
 * sign in through the app's tasks, wait until the device spinner has an adapter, and drive
 * spinners and dialogs while idling the main looper so that their callbacks run. The list tests
 * put an ENCTransactionsRequestParams into MainViewModel directly and launch the list screen,
 * which downloads the transactions for that request.
 */
package hac.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import api.ApiServer;

import hac.mobile.applogic.model.ENCTransactionVM;
import hac.mobile.applogic.model.ENCTransactionsRequestParams;
import hac.mobile.applogic.model.MainViewModel;
import hac.mobile.applogic.util.ConstantsManager;
import hac.mobile.gui.activities.ENCTransactionListActivity;
import hac.mobile.gui.activities.ENCTransactionListFilterActivity;
import hac.mobile.gui.activities.MenuActivity;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PassageHistoryTest extends AppTestBase {
    /**
     * Same pattern as ConstantsManager's local date format, in the default locale, so dates can be
     * compared with the button texts.
     */
    private static final SimpleDateFormat DAY = new SimpleDateFormat("dd.MM.yyyy.");
    /**
     * View ids of the type text and the balance value inside a list row.
     */
    private static final int TYPE = R.id.tv_enc_transaction_type_value, BALANCE = R.id.tv_enc_transaction_account_amount_value;

    @Test
    public void filterOpensTheListOfTheChosenAccountsPassagesAndRefills() {
        MenuActivity menu = launch(MenuActivity.class);
        signIn(menu, "ivan.horvat", "Cesta2026!");
        menu.findViewById(R.id.mb_pregled_prolazaka).performClick();
        ENCTransactionListFilterActivity f = filter(shadowOf(menu).getNextStartedActivity());
        // The filter opens with From one month back and To today.
        assertEquals(DAY.format(shifted(Calendar.MONTH, -1).getTime()), text(f, R.id.btn_date_from));
        assertEquals(DAY.format(new java.util.Date()), text(f, R.id.btn_date_to));

        select(f.findViewById(R.id.sp_enc_account), 0);
        // After the first account is chosen, its device spinner holds two entries.
        assertEquals(2, ((Spinner) f.findViewById(R.id.sp_enc_device)).getAdapter().getCount());
        // Calendar months count from zero, so 8 is the ninth month, shown as 09 in the button
        // text.
        choose(open(f, R.id.btn_date_from), new GregorianCalendar(2026, 8, 1));
        assertEquals("01.09.2026.", text(f, R.id.btn_date_from));

        f.findViewById(R.id.btn_search).performClick();
        // The search click only records the intent, so the list screen is built from it.
        Activity list = Robolectric.buildActivity(ENCTransactionListActivity.class, shadowOf(f).getNextStartedActivity()).setup().get();
        ListView lv = list.findViewById(R.id.lv_enc_transactions);
        waitFor(() -> lv.getAdapter() != null);
        assertEquals("21004517", text(list, R.id.tv_enc_account_number));
        // The list shows all six transactions of the account in that range, a refill first and the
        // passage Rijeka - Zagreb last.
        assertEquals(6, lv.getAdapter().getCount());
        assertEquals("Top-up", rowText(lv, 0, TYPE));
        assertEquals("Rijeka - Zagreb", rowText(lv, 5, TYPE));
    }

    @Test
    public void datePickersAreBoundedAndTheRangeStaysWithinOneYear() {
        ENCTransactionListFilterActivity f = signedInFilter("ivan.horvat", "Cesta2026!");
        // yearAgo is where To must land after From moves two years back, since To may be at most
        // one year after From.
        String today = DAY.format(new java.util.Date()), yearAgo = DAY.format(shifted(Calendar.YEAR, -1).getTime());
        Calendar twoYearsAgo = shifted(Calendar.YEAR, -2);

        DatePickerDialog from = open(f, R.id.btn_date_from);
        // The From picker cannot go past today.
        assertEquals(today, DAY.format(from.getDatePicker().getMaxDate()));
        choose(from, twoYearsAgo);    // To is pulled back to a year after From
        assertEquals(yearAgo, text(f, R.id.btn_date_to));

        DatePickerDialog to = open(f, R.id.btn_date_to);
        // The To picker's minimum follows the From date chosen just before.
        assertEquals(DAY.format(twoYearsAgo.getTime()), DAY.format(to.getDatePicker().getMinDate()));
        choose(to, Calendar.getInstance());    // From is pulled up to a year before To
        assertEquals(yearAgo, text(f, R.id.btn_date_from));
        assertEquals(today, text(f, R.id.btn_date_to));

        Calendar monthsAgo = shifted(Calendar.MONTH, -3);
        choose(open(f, R.id.btn_date_from), monthsAgo);    // within the year To stays
        assertEquals(DAY.format(monthsAgo.getTime()), text(f, R.id.btn_date_from));
        assertEquals(today, text(f, R.id.btn_date_to));
    }

    @Test
    public void searchNeedsAnAccountAndAnotherAccountDropsTheChosenDevice() {
        ENCTransactionListFilterActivity f = signedInFilter("ivan.horvat", "Cesta2026!");
        f.findViewById(R.id.btn_search).performClick();
        // Without an account, the search shows the incomplete-data message and opens no screen.
        assertEquals(f.getString(R.string.message_incomplete_data), lastMessage());
        assertNull(shadowOf(f).getNextStartedActivity());

        Spinner devices = f.findViewById(R.id.sp_enc_device);
        select(f.findViewById(R.id.sp_enc_account), 0);
        // A device is chosen for the first account, so the next step can show that changing the
        // account drops it.
        select(devices, 1);
        select(f.findViewById(R.id.sp_enc_account), 1);
        // The second account's device spinner is rebuilt with a single entry, and the earlier
        // device is no longer chosen.
        assertEquals(1, devices.getAdapter().getCount());
        f.findViewById(R.id.btn_search).performClick();
        assertNotNull(shadowOf(f).getNextStartedActivity());
        assertEquals("21004524", MainViewModel.getInstance().ENCTransactionRequest.ENCAccountNumber);
        // With no device chosen, the request asks for all devices of the account.
        assertNull(MainViewModel.getInstance().ENCTransactionRequest.ENCDeviceNumber);
    }

    @Test
    public void aSingleAccountAndDeviceArePreselected() {
        ENCTransactionListFilterActivity f = signedInFilter("ana.kovac", "Vozim#55");
        Spinner devices = f.findViewById(R.id.sp_enc_device);
        // With one account and one device, both are selected without a tap; the wait covers the
        // selection callbacks the spinners post.
        waitFor(() -> devices.getSelectedItemPosition() == 0);
        assertEquals(0, ((Spinner) f.findViewById(R.id.sp_enc_account)).getSelectedItemPosition());
        f.findViewById(R.id.btn_search).performClick();
        assertEquals("21007731", MainViewModel.getInstance().ENCTransactionRequest.ENCAccountNumber);
        // The preselected device goes into the request without the user touching the device
        // spinner.
        assertEquals("3001007745", MainViewModel.getInstance().ENCTransactionRequest.ENCDeviceNumber);
    }

    @Test
    public void sortImageFlipsTheDateOrder() {
        ListView lv = list();
        assertEquals("Top-up", rowText(lv, 0, TYPE));
        // The title bar's right image works as the sort toggle.
        View sort = ((Activity) lv.getContext()).findViewById(R.id.title_bar_image_right);
        sort.performClick();
        // One click reverses the order, so the last row comes first; a second click restores it.
        assertEquals("Rijeka - Zagreb", rowText(lv, 0, TYPE));
        sort.performClick();
        assertEquals("Top-up", rowText(lv, 0, TYPE));
        // two entries without any date are equal both ways
        assertEquals(0, ENCTransactionVM.getComparator(true).compare(new ENCTransactionVM(), new ENCTransactionVM()));
    }

    @Test
    public void passageAndRefillRowsShowTheirOwnFieldsAndTheBalanceColour() throws Exception {
        // The server is restarted before list() signs in, because every request goes to the
        // address in the property.
        server.stop();
        String data = new String(Files.readAllBytes(Paths.get("stubs/api/data.json")), "UTF-8");
        // String.replace changes every match of the text; this turns the new balance negative to
        // check the red colour. If the text were missing, the data would stay as it is and the red
        // check below would fail.
        server = ApiServer.start(0, data.replace("\"NovoStanje\": 186.50", "\"NovoStanje\": -4.50"));
        System.setProperty(ConstantsManager.API_URL_PROPERTY, server.getBaseUrl());
        ListView lv = list();

        View refill = lv.getAdapter().getView(0, null, lv);
        assertEquals("Top-up", rowText(refill, TYPE));
        assertEquals("04.09.2026. 10:15", rowText(refill, R.id.tv_enc_transaction_account_refill_date_value));
        // Amounts are shown with two decimals followed by kn.
        assertEquals("200.00 kn", rowText(refill, R.id.tv_enc_transaction_account_refill_amount_value));
        // Refill rows hide the whole passage group, which is the parent of the start-date value.
        assertFalse(groupShown(refill, R.id.tv_enc_transaction_start_date_value));
        // A balance that is not negative is shown in green.
        assertEquals(lv.getContext().getColor(R.color.hacGreen), ((TextView) refill.findViewById(BALANCE)).getCurrentTextColor());

        // Passing the refill row as convertView checks that a reused row is reset: the passage
        // group is shown again and the refill group hidden.
        View passage = lv.getAdapter().getView(1, refill, lv);    // a recycled refill row
        assertEquals("Zagreb - Karlovac", rowText(passage, TYPE));
        assertEquals("20.09.2026. 08:02", rowText(passage, R.id.tv_enc_transaction_start_date_value));
        assertEquals("20.09.2026. 08:47", rowText(passage, R.id.tv_enc_transaction_end_date_value));
        assertEquals("3001004512", rowText(passage, R.id.tv_enc_transaction_enc_device_number_value));
        assertEquals("28.50 kn", rowText(passage, R.id.tv_enc_transaction_cost_value));
        assertTrue(groupShown(passage, R.id.tv_enc_transaction_start_date_value));
        assertFalse(groupShown(passage, R.id.tv_enc_transaction_account_refill_amount_value));
        assertEquals("-4.50 kn", rowText(passage, BALANCE));
        // The balance changed to -4.50 appears on this row and is shown in red.
        assertEquals(lv.getContext().getColor(R.color.hacRed), ((TextView) passage.findViewById(BALANCE)).getCurrentTextColor());
    }

    private ENCTransactionListFilterActivity signedInFilter(String user, String password) {
        signIn(launch(MenuActivity.class), user, password);
        // A null intent builds the filter screen as if it were started without extras.
        return filter(null);
    }

    private static ENCTransactionListFilterActivity filter(Intent intent) {
        ENCTransactionListFilterActivity f = Robolectric.buildActivity(ENCTransactionListFilterActivity.class, intent).setup().get();
        // The tests start choosing only once the device spinner has an adapter.
        waitFor(() -> ((Spinner) f.findViewById(R.id.sp_enc_device)).getAdapter() != null);
        return f;
    }

    private ListView list() {
        signIn(launch(MenuActivity.class), "ivan.horvat", "Cesta2026!");
        ENCTransactionsRequestParams request = new ENCTransactionsRequestParams();
        // Months 8 and 11 are September and December in Calendar's zero-based months, a range that
        // holds the service's transactions for this account.
        request.DateFrom = new GregorianCalendar(2026, 8, 1).getTime();
        request.DateTo = new GregorianCalendar(2026, 11, 31).getTime();
        request.ENCAccountNumber = "21004517";
        MainViewModel.getInstance().ENCTransactionRequest = request;
        // The list screen reads its request from MainViewModel, so no intent is needed.
        ListView lv = launch(ENCTransactionListActivity.class).findViewById(R.id.lv_enc_transactions);
        waitFor(() -> lv.getAdapter() != null);
        return lv;
    }

    private static void select(Spinner s, int position) {
        s.setSelection(position);
        // Spinner posts its selection callback, so the looper must be idled before the caller
        // checks what changed.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static DatePickerDialog open(Activity f, int button) {
        f.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The cast fails if the newest dialog is anything other than the date picker the click
        // opened.
        return (DatePickerDialog) ShadowDialog.getLatestDialog();
    }

    private static void choose(DatePickerDialog d, Calendar c) {
        d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        // Clicking the positive button delivers the date the same way a user's choice would.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Calendar shifted(int field, int amount) {
        Calendar c = Calendar.getInstance();
        // add carries over into earlier months and years; for example, MONTH -1 in January gives
        // December of the year before.
        c.add(field, amount);
        return c;
    }

    private static String rowText(ListView lv, int position, int id) {
        return rowText(lv.getAdapter().getView(position, null, lv), id);
    }

    private static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static boolean groupShown(View row, int id) {
        // Rows show or hide a group of label and value together, so the value's parent decides
        // whether it is shown.
        return ((View) row.findViewById(id).getParent()).getVisibility() == View.VISIBLE;
    }
}
