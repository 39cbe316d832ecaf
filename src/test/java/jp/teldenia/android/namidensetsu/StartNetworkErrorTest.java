/*
 * Checks start-up when the app-version check fails while a network is up. The checkappversion
 * request is rerouted before the activity is built, and the looper runs until the network error
 * dialog shows. The app must then still be on the splash screen.
 */
package jp.teldenia.android.namidensetsu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import jp.teldenia.android.namidensetsu.activity.MainActivity;
import jp.teldenia.android.namidensetsu.activity.TransitionManager;
import jp.teldenia.android.namidensetsu.fragment.NetworkErrorDialogFragment;

@RunWith(RobolectricTestRunner.class)
public class StartNetworkErrorTest {

    @Test
    public void failedCheckWhileOnlineShowsTheNetworkErrorDialog() throws Exception {
        // Routing comes before setup(), so the check sent during start-up already goes through the
        // new queue; port 1 on loopback makes it fail.
        AppHost.routeCheckAppVersionTo("http://127.0.0.1:1/api/checkappversion");
        AppHost.createProviders();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        // The time-out result is ignored; the assertion below reports a missing dialog.
        AppHost.runUntil(() -> AppHost.dialog(c.get().getSupportFragmentManager(), NetworkErrorDialogFragment.class) != null, 20000);
        assertNotNull(AppHost.dialog(c.get().getSupportFragmentManager(), NetworkErrorDialogFragment.class));
        // Two more seconds of looper time show that the dialog holds the app on the splash.
        AppHost.run(2000);
        assertEquals(TransitionManager.SCREEN.SPLASH_SCREEN, TransitionManager.getInstance().getNowScreen());
    }
}
