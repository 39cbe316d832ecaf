package jp.teldenia.android.namidensetsu.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import jp.teldenia.android.namidensetsu.AppHost;
import standin.MapsStandIn;
import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.MainActivity;
import jp.teldenia.android.namidensetsu.dialog.AlertDialogFragment;
import jp.teldenia.android.namidensetsu.activity.TransitionManager;
import jp.teldenia.android.namidensetsu.data.CategoryPointSearchData;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.data.PointListData;
import jp.teldenia.android.namidensetsu.fragment.PointDetailFragment;
import jp.teldenia.android.namidensetsu.fragment.PrefectureSelectDialogFragment;

/**
 * Point search: category search (a condition group, its check boxes, the prefectures that have such points), and the
 * search screen restoring the last category search when it is opened again from the title bar.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchByCategoryTest {

    @Test
    public void categoryThenPrefectureListsItsPointsAndTheScreenKeepsTheSearch() throws Exception {
        // fewer points than the app's cap of 16 rows, where the link to the full list appears: the cap is lowered to 2
        PointListData.MAX_NEAR_POINT = 2;
        ActivityController<MainActivity> c = AppHost.startToMainScreen();
        MainActivity a = c.get();
        AppHost.loginAsPaidMember(c);
        // the downloaded category points are stored with the time of the download
        CategoryPointSearchData stored = new CategoryPointSearchData();
        stored.readFromDb();
        assertNotNull(stored.getHeaderEntity().mLastConfirmTime);

        View level = ((ViewGroup) ((ViewGroup) a.findViewById(R.id.lnConditionSearch)).getChildAt(0)).getChildAt(0);
        assertEquals("レベル", ((TextView) level.findViewById(R.id.tvCategoryHeader)).getText().toString());
        level.findViewById(R.id.lnRoot).performClick();
        AppHost.run(500);

        // nothing checked
        level.findViewById(R.id.btnSearch).performClick();
        assertEquals(a.getString(R.string.search_point_category_no_selection), AppHost.takeMessage(a.getSupportFragmentManager(), AlertDialogFragment.class, 8000));

        CheckBox beginners = level.findViewById(R.id.cbCategoryName);
        assertEquals("初心者向け", beginners.getText().toString());
        touch(beginners);
        level.findViewById(R.id.btnSearch).performClick();
        AppHost.run(500);

        PrefectureSelectDialogFragment select = AppHost.dialog(a.getSupportFragmentManager(), PrefectureSelectDialogFragment.class);
        ExpandableListView list = select.getDialog().findViewById(R.id.prefecture_select_list);
        ExpandableListAdapter groups = list.getExpandableListAdapter();
        List<String> shown = new ArrayList<>();
        for (int g = 0; g < groups.getGroupCount(); g++) {
            shown.add(((Map<?, ?>) groups.getGroup(g)).values().iterator().next().toString());
            for (int ch = 0; ch < groups.getChildrenCount(g); ch++) {
                shown.add(" " + ((Map<?, ?>) groups.getChild(g, ch)).values().iterator().next());
            }
        }
        assertEquals(Arrays.asList("関東", " 千葉", " 神奈川", "東海", " 静岡"), shown);
        pickFirstPrefecture(a, 0);

        assertEquals(Arrays.asList("片貝< 千葉県 >", "御宿< 千葉県 >"), SearchSteps.nearRows(a));
        assertEquals(a.getString(R.string.search_point_category_title_result, "レベル", 2), SearchSteps.title(a));
        assertEquals(Arrays.asList("片貝 千葉県 ", "御宿 千葉県 "), MapsStandIn.pins());

        // elsewhere and back through the title bar's search button: the last category search is shown again
        AppHost.tapMenu(a, R.string.scene_title_news);
        assertEquals(TransitionManager.SCENE.NEWS, TransitionManager.getInstance().getNowScene());
        a.findViewById(R.id.title_bar_search_button).performClick();
        assertTrue(AppHost.runUntil(() -> SearchSteps.nearRows(a).size() == 2, 10000));
        assertEquals(TransitionManager.SCENE.TIDE_SEARCH_POINT, TransitionManager.getInstance().getNowScene());
        assertEquals(Arrays.asList("片貝< 千葉県 >", "御宿< 千葉県 >"), SearchSteps.nearRows(a));
        assertEquals(a.getString(R.string.search_point_category_title_result, "レベル", 2), SearchSteps.title(a));

        // the full list of a category search asks before it opens a point
        a.findViewById(R.id.tvExpandable).performClick();
        AppHost.run(500);
        Dialog all = ShadowDialog.getLatestDialog();
        SearchSteps.tapRow(all.findViewById(R.id.dialog_search_result_all_list), "御宿< 千葉県 >");
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.dialog_search_result_all_confirm_message, "御宿< 千葉県 >"), ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.runUntil(() -> a.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof PointDetailFragment, 5000));
        assertEquals(Arrays.asList("120003"), DataHolder.getInstance().mPointHistoryData.getHistoryList(1));

        // back on the search screen, a search by another group clears the ticks of the earlier one
        a.findViewById(R.id.title_bar_search_button).performClick();
        assertTrue(AppHost.runUntil(() -> SearchSteps.nearRows(a).size() == 2, 10000));
        ViewGroup conditions = (ViewGroup) ((ViewGroup) a.findViewById(R.id.lnConditionSearch)).getChildAt(0);
        CheckBox restored = conditions.getChildAt(0).findViewById(R.id.cbCategoryName);
        assertTrue(restored.isChecked());
        View facilities = conditions.getChildAt(1);
        facilities.findViewById(R.id.lnRoot).performClick();
        AppHost.run(500);
        CheckBox parking = facilities.findViewById(R.id.cbCategoryName);
        touch(parking);
        facilities.findViewById(R.id.btnSearch).performClick();
        AppHost.run(500);
        pickFirstPrefecture(a, 0);
        assertTrue(SearchSteps.title(a).startsWith("設備"));
        assertFalse(restored.isChecked());

        // a box shown unticked counts no more: 中級者向け alone gives its 2 points in 千葉県
        level = conditions.getChildAt(0);
        level.findViewById(R.id.lnRoot).performClick();
        AppHost.run(500);
        CheckBox intermediate = ((ViewGroup) ((ViewGroup) level.findViewById(R.id.lnSearchCondition)).getChildAt(0)).getChildAt(1).findViewById(R.id.cbCategoryName);
        assertEquals("中級者向け", intermediate.getText().toString());
        touch(intermediate);
        level.findViewById(R.id.btnSearch).performClick();
        AppHost.run(500);
        pickFirstPrefecture(a, 1); // 関東 (北海道 is first)
        assertEquals(a.getString(R.string.search_point_category_title_result, "レベル", 2), SearchSteps.title(a));
        assertEquals(Arrays.asList("一宮< 千葉県 >", "鴨川< 千葉県 >"), SearchSteps.nearRows(a));

        // the prefecture's plain list, all its points, is not titled with the category
        SearchSteps.tapTab(a.findViewById(R.id.state_tab), "関東");
        SearchSteps.tapTab(a.findViewById(R.id.city_tab), "千葉");
        AppHost.runUntil(() -> SearchSteps.title(a).equals(a.getString(R.string.search_point_title_result, 4)), 10000);
        assertEquals(a.getString(R.string.search_point_title_result, 4), SearchSteps.title(a));
    }

    /** A touch on the box, as the box records only pressed changes. */
    private static void touch(CheckBox box) {
        box.setPressed(true);
        box.performClick();
        box.setPressed(false);
    }

    /** In the open prefecture dialog, the first prefecture of this area group. */
    private static void pickFirstPrefecture(MainActivity a, int group) {
        ExpandableListView list = AppHost.dialog(a.getSupportFragmentManager(), PrefectureSelectDialogFragment.class)
                .getDialog().findViewById(R.id.prefecture_select_list);
        list.expandGroup(group);
        AppHost.run(300);
        int row = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, 0));
        list.performItemClick(list.getChildAt(row), row, 0);
        AppHost.run(1000);
    }
}
