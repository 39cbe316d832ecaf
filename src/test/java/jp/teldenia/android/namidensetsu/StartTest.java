/*
 * Runs a normal guest start against the test servers. The splash comes first, then the main screen
 * on the news scene. The guest login dialog must be shown and the point list downloaded.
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
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.fragment.NativeLoginModalWindowDialogFragment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashThenGuestLandsOnNewsWithLoginDialogAndListsDownloaded() {
        AppHost.createProviders();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        // Right after setup(), before any looper time has run, the splash image is in the view
        // tree.
        assertNotNull(c.get().findViewById(R.id.splash_screen_image_view));

        AppHost.runUntil(() -> TransitionManager.getInstance().getNowScreen() == TransitionManager.SCREEN.MAIN_SCREEN, 60000);
        // Extra looper time after the screen switch lets the login dialog show and the lists
        // arrive.
        AppHost.run(1500);
        assertEquals(TransitionManager.SCENE.NEWS, TransitionManager.getInstance().getNowScene());
        assertNotNull(AppHost.dialog(c.get().getSupportFragmentManager(), NativeLoginModalWindowDialogFragment.class));
        // A known point id must be in DataHolder's point list once the download has landed.
        assertNotNull(DataHolder.getInstance().mPointListData.getPointListEntity("120002"));
    }
}
