/*
 * Drives the points-of-sale map screen through Robolectric, starting from the menu once its
 * download has filled POSItems. The tests check where the markers stand and how the camera starts,
 * how the city filter narrows the markers and the list, the selection rules of the city filter,
 * the map-type dialog, the title-bar buttons before the map is ready, the dropping of the Play
 * services error dialog on recreation, and the info window of a tapped marker. openMap sets the
 * shared mapScreen and map fields. started() takes the next intent the map sent and pauses
 * mapScreen, so a test calls mapScreen.resume() to come back and then waits for the map to reflect
 * the choice.
 */
package hac.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import hac.mobile.applogic.fragments.ErrorDialogFragment;
import hac.mobile.applogic.model.MainViewModel;
import hac.mobile.gui.activities.CityFilterActivity;
import hac.mobile.gui.activities.MapTypeDialogActivity;
import hac.mobile.gui.activities.MenuActivity;
import hac.mobile.gui.activities.POSListActivity;
import hac.mobile.gui.activities.POSMapActivity;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PosMapTest extends AppTestBase {
    /**
     * Controller of the map activity. openMap sets it, or a test sets it directly. started()
     * pauses it, and the tests resume it to simulate returning from the screen the map opened.
     */
    private ActivityController<POSMapActivity> mapScreen;
    /**
     * The map from the fragment with id R.id.map. Only openMap sets it, so helpers reading it need
     * openMap to have run first.
     */
    private GoogleMap map;

    /** Opens the map from the menu, after the menu's own download, and waits for the markers. */
    private POSMapActivity openMap() throws Exception {
        MenuActivity menu = launch(MenuActivity.class);
        // The menu starts the public download itself. Waiting for POSItems means the map has
        // points to place by the time it opens.
        waitFor(() -> MainViewModel.getInstance().POSItems != null);
        // In Robolectric the click only records an intent, and the map activity is built from that
        // intent on the next lines.
        menu.findViewById(R.id.mb_gdje_kupiti_uredjaj).performClick();
        Intent i = shadowOf(menu).getNextStartedActivity();
        assertEquals(POSMapActivity.class.getName(), i.getComponent().getClassName());
        mapScreen = Robolectric.buildActivity(POSMapActivity.class, i).setup();
        map = ((MapFragment) mapScreen.get().getFragmentManager().findFragmentById(R.id.map)).getMap();
        // The tests expect five markers, one for each point of sale that the assertions below
        // list.
        waitFor(() -> map.getMarkers().size() == 5);
        return mapScreen.get();
    }

    /** Follows an activity the map started, builds it and returns it. */
    private <T extends Activity> T started(Class<T> c) {
        Intent i = shadowOf(mapScreen.get()).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        // The map is paused before the next screen is built, as happens when one activity covers
        // another. The matching resume() in the test is where the chosen filter or map type
        // reaches the map.
        mapScreen.pause();
        return Robolectric.buildActivity(c, i).setup().get();
    }

    private static View titleImage(Activity a, int image) {
        return a.findViewById(R.id.posList_titleBar).findViewById(image);
    }

    private static void tap(ListView lv, int pos) {
        // Idling the main looper lets the list lay out its rows first. Without it, getChildAt
        // could return null before the first layout.
        shadowOf(Looper.getMainLooper()).idle();
        // The row position is passed as the item id too.
        lv.performItemClick(lv.getChildAt(pos), pos, pos);
    }

    private static Set<String> at(GoogleMap map) {
        Set<String> s = new HashSet<>();
        // Each marker becomes a "lat,lng" key built with Double's text form, for example
        // "45.7651,15.8763", so two sets compare equal whatever the marker order.
        for (Marker m : map.getMarkers()) s.add(m.getPosition().latitude + "," + m.getPosition().longitude);
        return s;
    }

    /** The check marks the rows on screen show, "+" for a checked row. */
    private static String marks(ListView lv) {
        // Idling first applies the visibility changes made by the last tap.
        shadowOf(Looper.getMainLooper()).idle();
        String s = "";
        for (int i = 0; i < lv.getChildCount(); i++)
            s += lv.getChildAt(i).findViewById(R.id.iv_city_selected).getVisibility() == View.VISIBLE ? "+" : "-";
        return s;
    }

    @Test
    public void markersStandAtThePointsOfSaleAndTheCityFilterNarrowsThemAndTheList() throws Exception {
        POSMapActivity pos = openMap();
        assertEquals(new HashSet<>(Arrays.asList("45.7651,15.8763", "45.8131,15.9775", "45.3402,14.4694",
                "45.3271,14.4422", "45.4929,15.5553")), at(map));
        // The camera starts at this target with zoom 8 before any filter is applied.
        assertEquals(new LatLng(45.8150, 15.9819), map.getCameraPosition().target);
        assertEquals(8f, map.getCameraPosition().zoom, 0f);

        titleImage(pos, R.id.title_bar_image_right).performClick();
        CityFilterActivity filter = started(CityFilterActivity.class);
        tap(filter.findViewById(R.id.lv_cities), 2);  // All cities, Karlovac, Rijeka, Zagreb
        // The right title image confirms the choice and finishes the filter screen.
        titleImage(filter, R.id.title_bar_image_right).performClick();
        assertTrue(filter.isFinishing());
        mapScreen.resume();
        // The markers are redrawn after the resume rather than at once, so the test waits for the
        // count to drop to two.
        waitFor(() -> map.getMarkers().size() == 2);
        assertEquals(new HashSet<>(Arrays.asList("45.3402,14.4694", "45.3271,14.4422")), at(map));

        // The list opened from the filtered map shows the same two points, so the filter applies
        // to both views.
        pos.findViewById(R.id.pos_list_btnList).performClick();
        POSListActivity list = started(POSListActivity.class);
        assertEquals(2, ((ListView) list.findViewById(R.id.lv_pos_items)).getAdapter().getCount());
    }

    @Test
    public void allCitiesAndSingleCitiesExcludeEachOtherAndOneStaysSelected() throws Exception {
        titleImage(openMap(), R.id.title_bar_image_right).performClick();
        CityFilterActivity filter = started(CityFilterActivity.class);
        ListView lv = filter.findViewById(R.id.lv_cities);
        // When the filter opens, only the first row, all cities, is checked.
        assertEquals("+---", marks(lv));
        tap(lv, 0);  // already selected: stays
        assertEquals("+---", marks(lv));
        // Checking two single cities clears all cities, and both stay checked together.
        tap(lv, 2);
        tap(lv, 3);
        assertEquals("--++", marks(lv));
        tap(lv, 2);
        assertEquals("---+", marks(lv));
        tap(lv, 3);  // the last city off: all cities again
        assertEquals("+---", marks(lv));
        tap(lv, 1);
        tap(lv, 0);  // all cities clears the single ones
        assertEquals("+---", marks(lv));
    }

    @Test
    public void chosenMapTypeIsAppliedOnReturn() throws Exception {
        POSMapActivity pos = openMap();
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
        titleImage(pos, R.id.title_bar_image_left).performClick();
        MapTypeDialogActivity dialog = started(MapTypeDialogActivity.class);
        assertTrue(dialog.findViewById(R.id.btnMap).isSelected());
        dialog.findViewById(R.id.btnHybrid).performClick();
        assertTrue(dialog.isFinishing());
        mapScreen.resume();
        waitFor(() -> map.getMapType() == GoogleMap.MAP_TYPE_HYBRID);
    }

    @Test
    public void listFilterAndMapTypeOpenBeforeTheMapIsReady() {
        // Built without resume and without downloaded data, so the map is not ready yet. The three
        // buttons must still start their screens.
        POSMapActivity pos = Robolectric.buildActivity(POSMapActivity.class).create().start().get();
        pos.findViewById(R.id.pos_list_btnList).performClick();
        // getNextStartedActivity consumes each intent, so every assertion sees only the intent
        // from its own click.
        assertEquals(POSListActivity.class.getName(), shadowOf(pos).getNextStartedActivity().getComponent().getClassName());
        titleImage(pos, R.id.title_bar_image_left).performClick();
        assertEquals(MapTypeDialogActivity.class.getName(), shadowOf(pos).getNextStartedActivity().getComponent().getClassName());
        titleImage(pos, R.id.title_bar_image_right).performClick();
        assertEquals(CityFilterActivity.class.getName(), shadowOf(pos).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void playServicesErrorDialogIsDroppedWhenTheScreenIsRecreated() {
        mapScreen = Robolectric.buildActivity(POSMapActivity.class).setup();
        ErrorDialogFragment error = new ErrorDialogFragment();
        // setDialog hands the fragment the dialog it will show, here a plain AlertDialog.
        error.setDialog(new AlertDialog.Builder(mapScreen.get()).setMessage("Google Play services").create());
        error.show(mapScreen.get().getSupportFragmentManager(), "GooglePlayServicesErrorDialog");
        // Idling commits the fragment transaction, so the fragment is really attached under its
        // tag before the recreation.
        shadowOf(Looper.getMainLooper()).idle();
        mapScreen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // After recreate(), the new activity must not find the fragment under that tag.
        assertNull(mapScreen.get().getSupportFragmentManager().findFragmentByTag("GooglePlayServicesErrorDialog"));
    }

    @Test
    public void tappedMarkerGivesItsPointsDetailsAndHidesABlankPostalCode() throws Exception {
        openMap();
        Marker lucko = null;
        // Picks the marker by its exact latitude. If no marker matches, lucko stays null.
        for (Marker m : map.getMarkers()) if (m.getPosition().latitude == 45.7651) lucko = m;
        // clickMarker returns the info window view for that marker, and the assertions read its
        // text fields.
        View window = map.clickMarker(lucko);
        assertEquals("Prodajno mjesto Lučko", text(window, R.id.tv_pos_name));
        assertEquals("01 6531 100", text(window, R.id.tv_pos_tel));
        assertEquals("10000", text(window, R.id.tv_pos_pbr));
        assertEquals(View.VISIBLE, window.findViewById(R.id.tv_pos_pbr).getVisibility());

        // A postal code made only of a space counts as blank, so the window hides that field
        // instead of showing the space.
        MainViewModel.getInstance().POSItems.get(0).PostanskiBroj = " ";  // Lučko, first of the service
        window = map.clickMarker(lucko);
        assertEquals(View.GONE, window.findViewById(R.id.tv_pos_pbr).getVisibility());
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
