/*
 * Checks start-up when the version check tells the app to update. A local HttpServer answers
 * checkappversion with status 5, and the app must show the version-up dialog and stay on the
 * splash. The server is stopped in finally, so its port is freed whether or not the assertions
 * pass.
 */
package jp.teldenia.android.namidensetsu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import jp.teldenia.android.namidensetsu.activity.MainActivity;
import jp.teldenia.android.namidensetsu.activity.TransitionManager;
import jp.teldenia.android.namidensetsu.fragment.RequestVersionUpDialogFragment;

@RunWith(RobolectricTestRunner.class)
public class StartVersionUpTest {

    @Test
    public void versionUpAnswerShowsTheVersionUpDialogAndStopsOnTheSplash() throws Exception {
        // Port 0 lets the system pick a free port, which getAddress() reads back for the route.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path gets the same reply, but only checkappversion is routed here; other requests
        // go to their usual servers.
        server.createContext("/", ex -> {
            byte[] body = "{\"status\":5,\"message\":\"update the app\"}".getBytes(StandardCharsets.UTF_8);
            // The exact body length is passed, so the reply is sent with a fixed Content-Length.
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        try {
            AppHost.routeCheckAppVersionTo("http://127.0.0.1:" + server.getAddress().getPort() + "/api/checkappversion");
            AppHost.createProviders();
            ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
            AppHost.runUntil(() -> AppHost.dialog(c.get().getSupportFragmentManager(), RequestVersionUpDialogFragment.class) != null, 20000);
            assertNotNull(AppHost.dialog(c.get().getSupportFragmentManager(), RequestVersionUpDialogFragment.class));
            // Two more seconds of looper time confirm that the dialog keeps the app from moving on
            // to the main screen.
            AppHost.run(2000);
            assertEquals(TransitionManager.SCREEN.SPLASH_SCREEN, TransitionManager.getInstance().getNowScreen());
        } finally {
            server.stop(0);
        }
    }
}
