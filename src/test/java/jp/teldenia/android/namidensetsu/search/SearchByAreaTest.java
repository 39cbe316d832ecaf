/*
 * Runs point search by area for a paid member, from start to finish. An area tab fills the
 * prefecture tabs and moves the map camera; a prefecture tab moves the camera again and fills the
 * rows under the map and the map's pins; the full-list link opens a dialog, and a row picked there
 * opens that point's detail and records it in the history. The steps depend on one another, since
 * each tap changes what the next one reads, and PointListData.MAX_NEAR_POINT is a static that
 * stays changed once the test has set it.
 */
package jp.teldenia.android.namidensetsu.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.tabs.TabLayout;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import jp.teldenia.android.namidensetsu.AppHost;
import standin.MapsStandIn;
import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.MainActivity;
import jp.teldenia.android.namidensetsu.activity.TransitionManager;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.data.PointListData;
import jp.teldenia.android.namidensetsu.fragment.PointDetailFragment;

/** Point search: area tab → prefecture tab → the prefecture's points, the "all results" dialog, a point's detail. */
@RunWith(RobolectricTestRunner.class)
public class SearchByAreaTest {

    @Test
    public void areaThenPrefectureListsItsPointsAndAChosenPointOpensItsDetail() throws Exception {
        // The data set has 4 points per prefecture at most, fewer than the app's cap of 16 rows under the map, which
        // is where the link to the full list appears; the cap (a public static of the app) is lowered to 4 here.
        PointListData.MAX_NEAR_POINT = 4;
        ActivityController<MainActivity> c = AppHost.startToMainScreen();
        MainActivity a = c.get();
        AppHost.loginAsPaidMember(c);
        // After a paid member logs in, the app lands on the point search scene.
        assertEquals(TransitionManager.SCENE.TIDE_SEARCH_POINT, TransitionManager.getInstance().getNowScene());

        TabLayout areas = a.findViewById(R.id.state_tab);
        TabLayout prefectures = a.findViewById(R.id.city_tab);
        // The area tabs come from the data set, with 全国 first.
        assertEquals(Arrays.asList("全国", "北海道", "関東", "東海"), SearchSteps.tabNames(areas));
        SearchSteps.tapTab(areas, "北海道");
        // 北海道 has a single prefecture, so it gets a single prefecture tab.
        assertEquals(Arrays.asList("道央"), SearchSteps.tabNames(prefectures));
        SearchSteps.tapTab(areas, "関東");
        assertEquals(new LatLng(35.55, 139.90), MapsStandIn.cameraTarget()); // res/raw/prefecture_master 関東
        assertEquals(View.VISIBLE, prefectures.getVisibility());
        assertEquals(Arrays.asList("千葉", "神奈川"), SearchSteps.tabNames(prefectures));

        SearchSteps.tapTab(prefectures, "神奈川");
        assertEquals(new LatLng(35.35, 139.35), MapsStandIn.cameraTarget());
        // The rows load in the background, so the test polls until all four have appeared.
        assertTrue(AppHost.runUntil(() -> SearchSteps.nearRows(a).size() == 4, 10000));
        // The rows are compared as sets, so the test leaves their order open.
        assertEquals(new HashSet<>(Arrays.asList("鵠沼< 神奈川県 >", "辻堂< 神奈川県 >", "茅ヶ崎< 神奈川県 >", "逗子< 神奈川県 >")),
                new HashSet<>(SearchSteps.nearRows(a)));
        // The title is the result string with the row count filled in, here 4.
        assertEquals(a.getString(R.string.search_point_title_result, 4), SearchSteps.title(a));
        // There is one map pin for each of the four rows.
        assertEquals(4, MapsStandIn.pins().size());

        TextView all = a.findViewById(R.id.tvExpandable);
        // With 4 rows and the cap set to 4, the rows reach the cap, so the link is visible.
        assertEquals(View.VISIBLE, all.getVisibility());
        assertEquals(a.getString(R.string.search_point_show_all_results), all.getText().toString());
        all.performClick();
        AppHost.run(500);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(a.getString(R.string.search_point_title_result, 4), ((TextView) dialog.findViewById(R.id.dialog_search_result_all_title)).getText().toString());
        // In an area search, a row in the full list opens its point straight away, with no
        // confirmation step.
        SearchSteps.tapRow(dialog.findViewById(R.id.dialog_search_result_all_list), "鵠沼< 神奈川県 >");

        // Picking a row closes the dialog before the detail fragment replaces the main content.
        assertFalse(dialog.isShowing());
        assertTrue(AppHost.runUntil(() -> a.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof PointDetailFragment, 5000));
        List<String> history = DataHolder.getInstance().mPointHistoryData.getHistoryList(1);
        // The opened point, 鵠沼, is stored under its id 140001, and it is the only entry returned.
        assertEquals(Arrays.asList("140001"), history);
    }
}
