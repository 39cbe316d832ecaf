package jp.teldenia.android.namidensetsu.myhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import jp.teldenia.android.namidensetsu.AppHost;
import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.MainActivity;
import jp.teldenia.android.namidensetsu.activity.TransitionManager;
import jp.teldenia.android.namidensetsu.customview.TabLikeSelectCustomView;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.data.PointAnalData;
import jp.teldenia.android.namidensetsu.data.PointMsstData;
import jp.teldenia.android.namidensetsu.data.PointRvbData;
import jp.teldenia.android.namidensetsu.db.TideEntity;
import jp.teldenia.android.namidensetsu.fragment.MyHomeFragment_new;
import jp.teldenia.android.namidensetsu.fragment.MyToolsFragment;
import jp.teldenia.android.namidensetsu.fragment.PointDetailFragment;
import jp.teldenia.android.namidensetsu.fragment.SettingEditMyPointContainerFragment;
import jp.teldenia.android.namidensetsu.fragment.SettingEditMyPointFragment;
import jp.teldenia.android.namidensetsu.preferences.PreferencesManager;
import jp.teldenia.android.namidensetsu.util.CalendarUtil;

/**
 * My Home of a paid member whose favourites and tools are kept on the server. Tab 0 shows one card per
 * favourite filled from the point data the app fetches; a card opens Point detail; tab 1 shows the tool tiles,
 * which open Tide tool, Weather and Tide information; the chosen tab is kept; the settings button opens Edit my points
 * on the tab's page, where a tool is deleted and the lists registered.
 */
@RunWith(RobolectricTestRunner.class)
public class MyHomeTest {

    @Test
    public void cardsFromPointDataToolsTilesKeptTabAndSettings() throws Exception {
        ActivityController<MainActivity> c = AppHost.startToMainScreen();
        String[] account = AppHost.loginAsPaidMember(c);
        // the member's lists as kept on the server (set on another device): 鵠沼, 片貝; three tools, two of them with
        // parameter 1 (prefecture 1, area 1)
        setList(account, 1, "1", "301", "1", "201");
        setList(account, 3, "32", "1", "15", "0", "12", "1");

        AppHost.tapMenu(c.get(), R.string.scene_title_myhome);
        assertTrue(AppHost.runUntil(() -> AppHost.content(c) instanceof MyHomeFragment_new
                && AppHost.texts(AppHost.content(c).getView(), R.id.txtRainFall).stream().filter(t -> t.endsWith("mm/h")).count() == 2, 60000));
        View home = AppHost.content(c).getView();
        assertEquals(List.of("鵠沼 (神奈川県)", "片貝 (千葉県)"), AppHost.texts(home, R.id.txtPointName));
        // what a card shows is what the app stored from point.php and tide.php for that point
        String pointId = "140001";
        TideEntity tide = DataHolder.getInstance().mTideData.getEntitiesWithReadDb("140001",
                CalendarUtil.getDateFromDate(CalendarUtil.getTodaysDateHour(0, 0), 0, 0, 0), 1).get(0);
        assertEquals(PointAnalData.getNewestEntityFromHeaderEntity(DataHolder.getInstance().mPointAnalData.getHeaderEntityWithReadDb(pointId)).mRainLevel + " mm/h",
                AppHost.texts(home, R.id.txtRainFall).get(0));
        assertTrue(AppHost.texts(home, R.id.txtWaveFieldValue).get(0).contains(
                PointRvbData.getNewestEntityFromHeaderEntity(DataHolder.getInstance().mPointRvbData.getHeaderEntityWithReadDb(pointId)).mTideHeight + " m"));
        assertEquals(PointMsstData.getNewestEntityFromHeaderEntity(DataHolder.getInstance().mPointMsstData.getHeaderEntityWithReadDb(pointId)).mTemperature + "°C",
                AppHost.texts(home, R.id.txtSeaTemperatureFieldValue1).get(0));
        assertEquals(c.get().getString(R.string.tide_field_start_value_text, tide.mHighTideTime[0], tide.mHighTideTime[1]), AppHost.texts(home, R.id.txtTideStartTimeValue).get(0));
        assertTrue(AppHost.texts(home, R.id.txtWindFieldValue).get(0).endsWith("m/s"));

        // a card opens Point detail, and the visit is recorded
        ViewGroup cards = home.findViewById(R.id.rvListMyPoint);
        cards.getChildAt(0).findViewById(R.id.layoutRoot).performClick();
        assertTrue(AppHost.runUntil(() -> AppHost.content(c) instanceof PointDetailFragment, 60000));
        assertEquals(List.of(pointId), DataHolder.getInstance().mPointHistoryData.getHistoryList(1));
        TransitionManager.getInstance().requestBack();
        assertTrue(AppHost.runUntil(() -> AppHost.content(c) instanceof MyHomeFragment_new, 60000));

        // tab 1: the tool tiles, each opening its screen
        TabLikeSelectCustomView tabs = AppHost.content(c).getView().findViewById(R.id.my_home_content_selector);
        tabs.getViewFromIndex(1).performClick();
        assertTrue(AppHost.runUntil(() -> AppHost.content(c).getView().findViewById(R.id.my_tools_list) != null
                && ((ViewGroup) AppHost.content(c).getView().findViewById(R.id.my_tools_list)).getChildCount() == 3, 60000));
        assertEquals(1, PreferencesManager.getInstance().getInt("PREF_KEY_LAST_SELECT_MY_HOME"));
        List<String> tiles = AppHost.texts(AppHost.content(c).getView(), R.id.my_tools_element_text);
        // a tile's label carries its place: 32:1 is prefecture 1's wind and waves, 12:1 area 1's latest waves
        assertTrue(tiles.get(0).contains(DataHolder.getInstance().mPrefectureListData.getEntity(1).mName)
                && tiles.get(2).contains(DataHolder.getInstance().mAreaListData.getEntity(1).mName));
        TransitionManager.SCENE[] opens = {TransitionManager.SCENE.TIDE_TOOL, TransitionManager.SCENE.WEATHER, TransitionManager.SCENE.TIDE_INFORMATION};
        for (int i = 0; i < 3; i++) {
            MyHomeTests.tap(AppHost.content(c).getView(), tiles.get(i));
            TransitionManager.SCENE scene = opens[i];
            assertTrue(tiles.get(i), AppHost.runUntil(() -> TransitionManager.getInstance().getNowScene() == scene, 60000));
            TransitionManager.getInstance().requestBack();
            assertTrue(AppHost.runUntil(() -> AppHost.content(c) instanceof MyHomeFragment_new, 60000));
        }

        // My Home opened again keeps the tools tab; its settings button opens Edit my points
        AppHost.tapMenu(c.get(), R.string.scene_title_news);
        AppHost.tapMenu(c.get(), R.string.scene_title_myhome);
        assertTrue(AppHost.runUntil(() -> AppHost.content(c) instanceof MyHomeFragment_new
                && AppHost.content(c).getChildFragmentManager().findFragmentById(R.id.my_home_content) instanceof MyToolsFragment, 60000));
        AppHost.content(c).getView().findViewById(R.id.btnSetting).performClick();
        assertTrue(AppHost.runUntil(() -> AppHost.content(c) instanceof SettingEditMyPointContainerFragment, 60000));
        AppHost.run(500);

        // opened from the tools tab it shows Edit my tools: deleting a tool and registering leaves two tiles
        ViewPager pager = AppHost.content(c).getView().findViewById(R.id.setting_edit_mypoint_container_pager);
        assertEquals(1, pager.getCurrentItem());
        View tools = null;
        for (Fragment f : AppHost.content(c).getChildFragmentManager().getFragments()) {
            if (f instanceof SettingEditMyPointFragment && f.getArguments().getInt("ARGS_KEY_TYPE") == SettingEditMyPointFragment.TYPE.MYTOOL.ordinal()) {
                tools = f.getView();
            }
        }
        ViewGroup rows = tools.findViewById(R.id.setting_edit_mypoint_list1);
        assertEquals(tiles, AppHost.texts(rows, R.id.setting_edit_element_name));
        rows.getChildAt(1).findViewById(R.id.setting_edit_element_delete).performClick();
        tools.findViewById(R.id.setting_edit_mypoint_regist).performClick();
        assertTrue(AppHost.runUntil(() -> AppHost.content(c) instanceof MyHomeFragment_new
                && AppHost.texts(AppHost.content(c).getView(), R.id.my_tools_element_text).size() == 2, 60000));
        assertEquals(List.of(tiles.get(0), tiles.get(2)), AppHost.texts(AppHost.content(c).getView(), R.id.my_tools_element_text));
        assertEquals(List.of("32:1", "12:1"), MyHomeTests.storedList(account, "MY_TOOL", "my_tool_list"));
        assertEquals(List.of("1:301", "1:201"), MyHomeTests.storedList(account, "MY_POINT", "my_point_list"));
    }

    /** Replaces the account's list of this my_point_type on the stand-in with these key_code, key_value pairs. */
    private static void setList(String[] account, int type, String... pairs) throws Exception {
        Map<String, String> form = new LinkedHashMap<>();
        form.put("my_point_type", String.valueOf(type));
        for (int i = 0; i < pairs.length / 2; i++) {
            form.put("mypoint_list[" + i + "][key_code]", pairs[2 * i]);
            form.put("mypoint_list[" + i + "][key_value]", pairs[2 * i + 1]);
        }
        form.put("append", "0");
        MyHomeTests.member(account, "member/set_mypoint", form);
    }
}
