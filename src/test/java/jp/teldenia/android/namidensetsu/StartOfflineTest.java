/*
 * Checks that a start with no active network skips the version check. The check is routed to an
 * address that fails, yet the splash must still end on the main screen with no network error
 * dialog.
 */
package jp.teldenia.android.namidensetsu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import jp.teldenia.android.namidensetsu.activity.MainActivity;
import jp.teldenia.android.namidensetsu.activity.TransitionManager;
import jp.teldenia.android.namidensetsu.fragment.NetworkErrorDialogFragment;

@RunWith(RobolectricTestRunner.class)
public class StartOfflineTest {

    @Test
    public void offlineStartGoesOnWithoutTheVersionCheck() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With null active network info the device looks offline to ConnectivityManager; this is
        // set before the activity exists so start-up sees it.
        shadowOf(cm).setActiveNetworkInfo(null);
        // If the app sent the check anyway, this route would make it fail, so a missing error
        // dialog shows it was skipped.
        AppHost.routeCheckAppVersionTo("http://127.0.0.1:1/api/checkappversion");
        AppHost.createProviders();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        // On time-out the assertion below fails and names the screen reached.
        AppHost.runUntil(() -> TransitionManager.getInstance().getNowScreen() == TransitionManager.SCREEN.MAIN_SCREEN, 30000);
        assertEquals(TransitionManager.SCREEN.MAIN_SCREEN, TransitionManager.getInstance().getNowScreen());
        assertNull(AppHost.dialog(c.get().getSupportFragmentManager(), NetworkErrorDialogFragment.class));
    }
}
