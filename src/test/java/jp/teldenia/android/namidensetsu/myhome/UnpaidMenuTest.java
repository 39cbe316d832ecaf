/*
 * Logs in an unpaid member through the login dialog, then checks the drawer rows for My Home and
 * History against the News row. It also confirms that tapping My Home or History leaves the scene
 * unchanged.
 */
package jp.teldenia.android.namidensetsu.myhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import jp.teldenia.android.namidensetsu.AppHost;
import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.MainActivity;
import jp.teldenia.android.namidensetsu.activity.TransitionManager;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.data.UserData;

/** An unpaid member (NO_CHARGING) sees My Home and History greyed in the drawer, and tapping them opens nothing. */
@RunWith(RobolectricTestRunner.class)
public class UnpaidMenuTest {

    @Test
    public void myHomeAndHistoryRowsAreGreyedAndInert() {
        ActivityController<MainActivity> c = AppHost.startToMainScreen();
        AppHost.loginThroughDialog(c, "beginner@users.example", "board5678");
        // Waits until the user type reads NO_CHARGING, then runs a further 1500 ms before reading
        // the scene that login left current, which must be NEWS.
        assertTrue(AppHost.runUntil(() -> DataHolder.getInstance().mUserData.getUserType() == UserData.USER_TYPE.NO_CHARGING, 60000));
        AppHost.run(1500);
        TransitionManager.SCENE before = TransitionManager.getInstance().getNowScene();
        assertEquals(TransitionManager.SCENE.NEWS, before);

        // menuRow reads a row of the drawer's ListView by its position.
        ListView menu = c.get().findViewById(R.id.menu_fragment_body);
        int grey = c.get().getColor(R.color.font_gray_color);
        // Rows 0 and 5 must be disabled and drawn in font_gray_color.
        for (int row : new int[] {0, 5}) { // MY_HOME, HISTORY
            assertFalse(AppHost.menuRow(menu, row).isEnabled());
            assertEquals(grey, ((TextView) AppHost.menuRow(menu, row).findViewById(R.id.menu_element_title)).getCurrentTextColor());
        }
        assertTrue(AppHost.menuRow(menu, 4).isEnabled()); // NEWS stays open to them

        // Both taps are made, and the scene must still be the NEWS scene captured before them.
        AppHost.tapMenu(c.get(), R.string.scene_title_myhome);
        AppHost.tapMenu(c.get(), R.string.scene_title_history);
        assertEquals(before, TransitionManager.getInstance().getNowScene());
    }
}
