/*
 * Opens two point details through TransitionManager, then checks that the local history, the
 * History screen and the member's recent list on the server all record them. It also checks that
 * reopening a point from History makes it the newest. After each open, openDetail waits until the
 * server list equals the expected one, so each later step starts from a known state. stored wraps
 * the checked exception from storedList in an AssertionError so that it can run inside runUntil's
 * lambdas.
 */
package jp.teldenia.android.namidensetsu.myhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import jp.teldenia.android.namidensetsu.AppHost;
import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.MainActivity;
import jp.teldenia.android.namidensetsu.activity.TransitionManager;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.fragment.HistoryMainFragment;
import jp.teldenia.android.namidensetsu.fragment.PointDetailFragment;
import jp.teldenia.android.namidensetsu.fragment.PointDetailTideInformationOrder;

/** History: each point detail opened is recorded (locally and on the server, type 2) and History lists them newest first. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    @Test
    public void openedPointsAreListedNewestFirstAndReopen() throws Exception {
        ActivityController<MainActivity> c = AppHost.startToMainScreen();
        String[] account = AppHost.loginAsPaidMember(c);

        // the user opens 片貝, then 鵠沼 (as from a search result or a My Home card)
        openDetail(c, account, "120001", List.of("12:201"));
        // The server list is oldest first: 120001 appears as 12:201, and opening 140001 appends
        // 12:301 after it.
        openDetail(c, account, "140001", List.of("12:201", "12:301"));
        // The local history holds the same two points in reverse, newest first.
        assertEquals(List.of("140001", "120001"), DataHolder.getInstance().mPointHistoryData.getHistoryList(20));

        AppHost.tapMenu(c.get(), R.string.scene_title_history);
        assertTrue(AppHost.runUntil(() -> AppHost.content(c) instanceof HistoryMainFragment
                && AppHost.texts(AppHost.content(c).getView(), R.id.tvPointName).size() == 2, 60000));
        View history = AppHost.content(c).getView();
        // Rows read name< prefecture >, newest first.
        assertEquals(List.of("鵠沼< 神奈川県 >", "片貝< 千葉県 >"), AppHost.texts(history, R.id.tvPointName));

        // a tap opens that point again, which makes it the newest
        MyHomeTests.tap(history, "片貝< 千葉県 >");
        // Matching the ARGS_KEY_POINT_ID argument shows that the tapped row opened the detail for
        // 120001, not just any detail.
        assertTrue(AppHost.runUntil(() -> AppHost.content(c) instanceof PointDetailFragment
                && "120001".equals(AppHost.content(c).getArguments().getString("ARGS_KEY_POINT_ID")), 60000));
        // Reopening moves 12:201 to the end instead of adding a second entry, so the list still
        // has two entries.
        assertTrue(AppHost.runUntil(() -> stored(account).equals(List.of("12:301", "12:201")), 60000));
        TransitionManager.getInstance().requestBack();
        // Back returns to History, whose first row is now 片貝.
        assertTrue(AppHost.runUntil(() -> AppHost.content(c) instanceof HistoryMainFragment
                && AppHost.texts(AppHost.content(c).getView(), R.id.tvPointName).get(0).equals("片貝< 千葉県 >"), 60000));
    }

    private static void openDetail(ActivityController<MainActivity> c, String[] account, String pointId, List<String> expected) {
        TransitionManager.getInstance().openPointDetail(PointDetailTideInformationOrder.DETAIL_TYPE.WEATHER_INFORMATION,
                pointId, PointDetailTideInformationOrder.COMPONENT.DEFAULT);
        assertTrue(AppHost.runUntil(() -> AppHost.content(c) instanceof PointDetailFragment, 60000));
        // Each open must reach exactly this server list within the 60000 timeout, or the test
        // fails here.
        assertTrue(AppHost.runUntil(() -> stored(account).equals(expected), 60000));
    }

    /** The member's history on the stand-in (key_code:key_value, oldest first). */
    private static List<String> stored(String[] account) {
        try {
            return MyHomeTests.storedList(account, "RESENT_ENTRY", "my_resent_list");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
