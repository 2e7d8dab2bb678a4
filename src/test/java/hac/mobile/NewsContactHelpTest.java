/*
 * Tests the news list, contact and help screens opened from the menu, with data from the local
 * service. Each test launches the menu, waits for the public download chain, taps an entry and
 * builds the next screen from the intent the menu recorded. Taps that leave the app, such as
 * dialing, browsing and mail, are checked in their recorded intents and not followed. WebView
 * loads are read from the shadow's last loaded URL.
 */
package hac.mobile;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import hac.mobile.applogic.model.MainViewModel;
import hac.mobile.gui.activities.ContactActivity;
import hac.mobile.gui.activities.HelpActivity;
import hac.mobile.gui.activities.MenuActivity;
import hac.mobile.gui.activities.NewsActivity;
import hac.mobile.gui.activities.NewsDetailsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NewsContactHelpTest extends AppTestBase {

    /** Opens the menu, waits for its download of the public data and taps the given menu entry. */
    private <T extends Activity> T open(int menuEntry, Class<T> c) {
        MenuActivity menu = launch(MenuActivity.class);
        // POSItems is filled by the last task of the public chain, so the screens open with
        // configuration, contact and info items already downloaded.
        waitFor(() -> MainViewModel.getInstance().POSItems != null);
        menu.findViewById(menuEntry).performClick();
        return next(menu, c);
    }

    private static <T extends Activity> T next(Activity from, Class<T> c) {
        // If nothing was started, the intent is null, and the next line fails the test with a
        // NullPointerException.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(c, i).setup().get();
    }

    private static String loaded(WebView wv) {
        // Null until the view has been asked to load something, which lets waitFor use it as a
        // condition.
        return shadowOf(wv).getLastLoadedUrl();
    }

    @Test
    public void newsListsItemsByIdAndOpensTheTappedOne() {
        NewsActivity news = open(R.id.mb_hac_novosti, NewsActivity.class);
        ListView lv = news.findViewById(R.id.lvHACInfoItems);
        // The service sends three info items, so a count of 3 means the list holds them all.
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 3);
        String[] rows = new String[3];
        // A null convertView makes the adapter build a new row, whose root view is a TextView.
        for (int i = 0; i < 3; i++) rows[i] = ((TextView) lv.getAdapter().getView(i, null, lv)).getText().toString();
        assertArrayEquals(new String[] {"Toll prices", "ENC device terms of use", "Traffic conditions"}, rows);

        // The service sends Id 3 first: the tapped row, not the service's first item, must open.
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        NewsDetailsActivity details = next(news, NewsDetailsActivity.class);
        assertEquals("Toll prices", text(details, R.id.title_bar_title));
        // The details screen loads the address of the item that was tapped.
        assertEquals("https://www.tollroads.example/en/prices", loaded(details.findViewById(R.id.wvContent)));
    }

    @Test
    public void contactShowsServiceDataAndDialsBrowsesAndMails() {
        ContactActivity contact = open(R.id.mb_kontaktirajte_hac, ContactActivity.class);
        // An empty name means the contact data has not arrived yet.
        waitFor(() -> !text(contact, R.id.tv_contact_name).isEmpty());
        assertEquals("Tollroads Example d.o.o.", text(contact, R.id.tv_contact_name));
        // The address keeps its line break between the two lines.
        assertEquals("Primjerna ulica 10\n10000 Zagreb", text(contact, R.id.tv_contact_adr1));
        assertEquals("Tel: 01 4694 444, 01 4694 445", text(contact, R.id.tv_contact_phone));

        contact.findViewById(R.id.tv_contact_free_phone).performClick();
        Intent dial = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // ACTION_DIAL only puts the number into the dialer; it does not place the call.
        assertEquals("tel:08001234", dial.getDataString());

        contact.findViewById(R.id.tv_contact_web).performClick();
        Intent web = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://www.tollroads.example", web.getDataString());

        contact.findViewById(R.id.tv_contact_email).performClick();
        Intent chooser = shadowOf(contact).getNextStartedActivity();
        // The mail intent is wrapped in a chooser, so the user picks the mail app; the wrapped
        // intent is carried in EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[] {"info@tollroads.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void helpLoadsBothPagesInTheLanguageAndSwitchesPages() {
        HelpActivity help = open(R.id.mb_upute_za_koristenje, HelpActivity.class);
        ViewPager pager = help.findViewById(R.id.help_viewpager);
        // Both pages can be read, because a ViewPager keeps the page next to the current one
        // created by default.
        WebView app = pager.getChildAt(0).findViewById(R.id.wvContent);
        WebView refill = pager.getChildAt(1).findViewById(R.id.wvContent);
        // The test waits on the second page, and the first page's address is checked right after.
        waitFor(() -> loaded(refill) != null);
        assertEquals("https://help.tollroads.example/app_en.html", loaded(app));
        assertEquals("https://help.tollroads.example/refill_en.html", loaded(refill));

        // The button moves the pager to page 1 and also changes the title and which button is
        // selected.
        help.findViewById(R.id.help_btnRef).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Top-up help", text(help, R.id.title_bar_title));
        assertTrue(help.findViewById(R.id.help_btnRef).isSelected());

        // setCurrentItem fires the same page-change callback that ends a swipe, so the title and
        // buttons follow here too.
        pager.setCurrentItem(0);  // as a swipe back ends
        assertEquals("Application help", text(help, R.id.title_bar_title));
        assertTrue(help.findViewById(R.id.help_btnApp).isSelected());
        assertFalse(help.findViewById(R.id.help_btnRef).isSelected());
    }
}
