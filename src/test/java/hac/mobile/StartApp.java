/*
 * The system property is set before MenuActivity is built, so the app's requests go to the local
 * ApiServer's base URL. The menu is read only after the authorization token and POSItems are
 * present, so it shows its state after the startup calls. Native graphics mode makes root.draw
 * render real pixels, so the PNG shows the screen as laid out.
 */
package hac.mobile;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import api.ApiServer;

import hac.mobile.applogic.model.MainViewModel;
import hac.mobile.applogic.util.ConstantsManager;
import hac.mobile.gui.activities.MenuActivity;
import hac.mobile.gui.views.MenuButton;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): runs the web service stand-in with stubs/api/data.json on a free loopback
 * port, launches the launcher activity against it, prints what the menu shows once the
 * application is authorized and writes target/menu.png. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        // Port 0 lets the server pick a free port. The JSON file is read as UTF-8.
        ApiServer server = ApiServer.start(0, new String(Files.readAllBytes(Paths.get("stubs/api/data.json")), StandardCharsets.UTF_8));
        System.setProperty(ConstantsManager.API_URL_PROPERTY, server.getBaseUrl());
        System.out.println("Web service stand-in at " + server.getBaseUrl());

        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        AppTestBase.waitFor(() -> MainViewModel.getInstance().CurrentApplicationAuthorizationToken != null);
        AppTestBase.waitFor(() -> MainViewModel.getInstance().POSItems != null);

        System.out.println("Menu:");
        // The parent of one menu button is the container that holds all of them.
        ViewGroup buttons = (ViewGroup) menu.findViewById(R.id.mb_stanje_racuna).getParent();
        for (int i = 0; i < buttons.getChildCount(); i++) {
            View b = buttons.getChildAt(i);
            // Only visible MenuButtons are printed, so buttons hidden in the current state are
            // skipped.
            if (b instanceof MenuButton && b.getVisibility() == View.VISIBLE) {
                System.out.println("  " + ((TextView) b.findViewById(R.id.menu_button_text)).getText());
            }
        }

        // lastMessage gives null when no dialog showed a message.
        String dialog = AppTestBase.lastMessage();
        System.out.println(dialog == null ? "No error dialog" : "Dialog: " + dialog);

        View root = menu.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which setup() has already established.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/menu.png")) {
            // PNG is lossless, so the quality value 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/menu.png");
        server.stop();
    }
}
