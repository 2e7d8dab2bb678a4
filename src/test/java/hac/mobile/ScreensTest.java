/*
 * Smoke-tests every activity in the manifest. It signs in, loads the public and the private data,
 * and sets the view-model selections that some screens read when created. It then builds each
 * activity with no intent extras, settles, and asserts that each one has a window and did not
 * finish.
 */
package hac.mobile;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import hac.mobile.applogic.model.ENCTransactionsRequestParams;
import hac.mobile.applogic.model.MainViewModel;
import hac.mobile.applogic.network.util.NetworkHelper;
import hac.mobile.gui.activities.MenuActivity;

import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

public class ScreensTest extends AppTestBase {
    @Test
    public void everyActivityOfTheManifestOpensWithTheDataItsCallerSetsUp() throws Exception {
        MenuActivity menu = launch(MenuActivity.class);
        signIn(menu, "ivan.horvat", "Cesta2026!");
        MainViewModel vm = MainViewModel.getInstance();
        // Both refreshes run explicitly and are awaited, because several screens read POSItems or
        // ENCMobilePhones as soon as they are created.
        NetworkHelper.getInstance().refreshPublicData(menu);
        waitFor(() -> vm.POSItems != null);
        NetworkHelper.getInstance().refreshPrivateData(menu);
        waitFor(() -> vm.ENCMobilePhones != null);

        // These current items take the place of the selections that callers make before starting
        // detail and transaction screens.
        vm.CurrentHACInfoItem = vm.getHACInfoItemsArray()[0];
        vm.CurrentENCMobilePhone = vm.getENCMobilePhonesArray()[0];
        ENCTransactionsRequestParams request = new ENCTransactionsRequestParams();
        // 200L keeps the arithmetic in long: 200 days is 17,280,000,000 ms, which overflows an
        // int.
        request.DateFrom = new Date(System.currentTimeMillis() - 200L * 24 * 3600 * 1000);
        request.DateTo = new Date();
        request.ENCAccountNumber = "21004517";
        vm.ENCTransactionRequest = request;

        // The activities are read from the package's own manifest, so each new declaration is
        // covered without editing the test.
        ActivityInfo[] activities = menu.getPackageManager().getPackageInfo("hac.mobile", PackageManager.GET_ACTIVITIES).activities;
        // The count pins the manifest, so adding or removing an activity fails here first.
        assertEquals(19, activities.length);
        for (ActivityInfo info : activities) {
            // Each screen is built without extras, relying only on the view-model state set above.
            Activity a = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class)).setup().get();
            settle();
            assertNotNull(info.name, a.getWindow().getDecorView());
            // A screen that finishes itself at start, for example for lack of data, fails here
            // under its class name.
            assertFalse(info.name, a.isFinishing());
        }
    }
}
