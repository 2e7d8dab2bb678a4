/*
 * Shared Robolectric setup for the app tests. Before each test it starts an ApiServer on a port
 * the system picks, serving the JSON in stubs/api/data.json, points the property read by
 * ConstantsManager at it, and clears the MainViewModel singleton through reflection. After each
 * test it lets the background tasks still running finish before it stops the server. Wait helpers
 * pump the main looper, because the app's AsyncTasks deliver their results there; the other
 * helpers launch activities, sign in through the app's own tasks and read dialog and view state.
 */
package hac.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import api.ApiServer;

import hac.mobile.applogic.model.MainViewModel;
import hac.mobile.applogic.network.OAuthApplicationAuthorizationTask;
import hac.mobile.applogic.network.OAuthUserAuthenticationTask;
import hac.mobile.applogic.util.ConstantsManager;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the web service stand-in on a free loopback port with the data of stubs/api, points the
 * app at it, and gives the app a fresh MainViewModel for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected ApiServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, and getBaseUrl then reports the address that
        // was actually bound.
        server = ApiServer.start(0, new String(Files.readAllBytes(Paths.get("stubs/api/data.json")), StandardCharsets.UTF_8));
        // The property is set only after the server is up, so the address carries the chosen port.
        System.setProperty(ConstantsManager.API_URL_PROPERTY, server.getBaseUrl());
        // Setting _instance to null makes the next getInstance build a new model, so tokens and
        // downloaded data never pass from one test to the next. Tests call startServer again in
        // the middle of a test to stand for a new app start.
        Field instance = MainViewModel.class.getDeclaredField("_instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void stopServer() {
        // the app's tasks left running finish against this server, not a stopped one
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // The loop ends only after 20 checks in a row, about 200 ms, find no active pool thread.
        // Any active task resets the count to 0; for example, activity at check 15 starts the
        // count again. There is no overall time limit.
        for (int quiet = 0; quiet < 20; quiet = tasks.getActiveCount() == 0 ? quiet + 1 : 0) {
            // Idling lets finished tasks run onPostExecute, which may start the next task of a
            // chain and so make the pool active again.
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        server.stop();
    }

    /** Runs the main looper until the condition holds, as the app's tasks post their results there. */
    public static void waitFor(BooleanSupplier condition) {
        // Allows 30 seconds; after that the assertion fails the test with "timed out".
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        // This last idle runs anything the final result posted after the condition was first seen
        // true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until no background work is left, for cases where the app shows nothing new. */
    public static void settle() {
        // Always pumps for a fixed 1.5 s, whatever the app is doing, because there is no visible
        // condition to wait on.
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    public static <T extends Activity> T launch(Class<T> c) {
        // setup() takes the activity through create, start and resume, so any work it begins in
        // those callbacks has already started.
        return Robolectric.buildActivity(c).setup().get();
    }

    /** Authorizes the application and signs the user in through the app's own tasks. */
    public void signIn(Activity a, String user, String password) {
        // The application is authorized first, and its token is waited for before the user
        // authentication task starts, so the two tasks never run at the same time.
        new OAuthApplicationAuthorizationTask(null, a, null, null).execute();
        waitFor(() -> MainViewModel.getInstance().CurrentApplicationAuthorizationToken != null);
        new OAuthUserAuthenticationTask(user, password, a, null, null).execute();
        waitFor(() -> MainViewModel.getInstance().CurrentUserAuthenticationToken != null);
    }

    /** The message of the newest dialog that shows one, or null. */
    public static String lastMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns null when the newest dialog is not an AlertDialog, such as a date picker, or is
        // no longer showing; older dialogs that are still open are ignored.
        if (!(d instanceof AlertDialog) || !d.isShowing()) return null;
        TextView tv = d.findViewById(android.R.id.message);
        // Null when the dialog has no standard message view.
        return tv == null ? null : tv.getText().toString();
    }

    public static String text(Activity a, int id) {
        // Throws ClassCastException when the view is not a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static boolean shown(Activity a, int id) {
        // INVISIBLE and GONE both count as not shown.
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
