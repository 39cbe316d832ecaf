package jp.teldenia.android.namidensetsu.search;

import static org.junit.Assert.assertEquals;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import jp.teldenia.android.namidensetsu.AppHost;
import jp.teldenia.android.namidensetsu.MapsStandIn;
import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.MainActivity;
import jp.teldenia.android.namidensetsu.dialog.AlertDialogFragment;
import jp.teldenia.android.namidensetsu.activity.TransitionManager;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.data.PointListData;
import jp.teldenia.android.namidensetsu.fragment.PointDetailFragment;
import jp.teldenia.android.namidensetsu.fragment.PrefectureSelectDialogFragment;

/**
 * Job #3: category search (a condition group, its check boxes, the prefectures that have such points), and the
 * search screen restoring the last category search when it is opened again from the title bar.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MapsStandIn.ShadowMapView.class)
public class SearchByCategoryTest {

    @Test
    public void categoryThenPrefectureListsItsPointsAndTheScreenKeepsTheSearch() throws Exception {
        // fewer points than the app's cap of 16 rows, where the link to the full list appears: the cap is lowered to 2
        PointListData.MAX_NEAR_POINT = 2;
        ActivityController<MainActivity> c = AppHost.startToMainScreen();
        MainActivity a = c.get();
        AppHost.loginAsPaidMember(c);

        View level = ((ViewGroup) ((ViewGroup) a.findViewById(R.id.lnConditionSearch)).getChildAt(0)).getChildAt(0);
        assertEquals("レベル", ((TextView) level.findViewById(R.id.tvCategoryHeader)).getText().toString());
        level.findViewById(R.id.lnRoot).performClick();
        AppHost.run(500);

        // nothing checked
        level.findViewById(R.id.btnSearch).performClick();
        assertEquals("Please select a category.", AppHost.takeMessage(a.getSupportFragmentManager(), AlertDialogFragment.class, 8000));

        CheckBox beginners = level.findViewById(R.id.cbCategoryName);
        assertEquals("初心者向け", beginners.getText().toString());
        beginners.setPressed(true); // a touch, as the box records only pressed changes
        beginners.performClick();
        beginners.setPressed(false);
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
        list.expandGroup(0);
        AppHost.run(300);
        int row = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0));
        list.performItemClick(list.getChildAt(row), row, 0);
        AppHost.run(1000);

        assertEquals(Arrays.asList("片貝< 千葉県 >", "御宿< 千葉県 >"), SearchSteps.nearRows(a));
        assertEquals("レベル: 2 points", SearchSteps.title(a));
        assertEquals(Arrays.asList("片貝 千葉県 ", "御宿 千葉県 "), MapsStandIn.pins());

        // elsewhere and back through the title bar's search button: the last category search is shown again
        AppHost.tapMenu(a, R.string.scene_title_news);
        assertEquals(TransitionManager.SCENE.NEWS, TransitionManager.getInstance().getNowScene());
        a.findViewById(R.id.title_bar_search_button).performClick();
        assertTrue(AppHost.runUntil(() -> SearchSteps.nearRows(a).size() == 2, 10000));
        assertEquals(TransitionManager.SCENE.TIDE_SEARCH_POINT, TransitionManager.getInstance().getNowScene());
        assertEquals(Arrays.asList("片貝< 千葉県 >", "御宿< 千葉県 >"), SearchSteps.nearRows(a));
        assertEquals("レベル: 2 points", SearchSteps.title(a));

        // the full list of a category search asks before it opens a point
        a.findViewById(R.id.tvExpandable).performClick();
        AppHost.run(500);
        Dialog all = ShadowDialog.getLatestDialog();
        SearchSteps.tapRow(all.findViewById(R.id.dialog_search_result_all_list), "御宿< 千葉県 >");
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Show the details of 御宿< 千葉県 >?", ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.runUntil(() -> a.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof PointDetailFragment, 5000));
        assertEquals(Arrays.asList("120003"), DataHolder.getInstance().mPointHistoryData.getHistoryList(1));
    }
}
