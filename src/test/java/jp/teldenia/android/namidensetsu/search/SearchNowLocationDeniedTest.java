/*
 * Starts the app on the main screen and logs in as a paid member without granting the location
 * permission. It then taps the drawer's current-location entry and expects the app's permission
 * dialog to appear and the near-point list to stay empty. The dialog is found by its class in the
 * activity's support fragment manager.
 */
package jp.teldenia.android.namidensetsu.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import jp.teldenia.android.namidensetsu.AppHost;
import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.MainActivity;
import jp.teldenia.android.namidensetsu.fragment.PermissionDialogFragment;

/** Current-location search without the location permission: the app's permission dialog (to the settings), no points listed. */
@RunWith(RobolectricTestRunner.class)
public class SearchNowLocationDeniedTest {

    @Test
    public void currentLocationWithoutPermissionShowsThePermissionDialog() throws Exception {
        ActivityController<MainActivity> c = AppHost.startToMainScreen();
        MainActivity a = c.get();
        AppHost.loginAsPaidMember(c);
        // The dialog must be absent before the tap, so the later wait shows that the tap is what
        // opened it.
        assertNull(AppHost.dialog(a.getSupportFragmentManager(), PermissionDialogFragment.class));
        AppHost.tapMenu(a, R.string.scene_title_search_now_location_in_menu);

        assertTrue(AppHost.runUntil(() -> AppHost.dialog(a.getSupportFragmentManager(), PermissionDialogFragment.class) != null, 5000));
        assertEquals(Arrays.asList(), SearchSteps.nearRows(a));
    }
}
