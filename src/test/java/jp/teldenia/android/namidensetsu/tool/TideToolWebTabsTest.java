package jp.teldenia.android.namidensetsu.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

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
import jp.teldenia.android.namidensetsu.fragment.TideToolFragment;
import jp.teldenia.android.namidensetsu.fragment.WeatherInformationContentFragment;

/** Tide tool unpaid: the web tabs only (the wind-and-waves tab is for paying members); typhoon links and pushes. */
@RunWith(RobolectricTestRunner.class)
public class TideToolWebTabsTest {

    @Test
    public void guestSeesTheWebTabsAndTyphoonLinksAndPushesOpenTheTyphoonTab() throws Exception {
        ActivityController<MainActivity> c = AppHost.startToMainScreen();
        MainActivity a = c.get();
        AppHost.tapMenu(a, R.string.scene_title_weaher_tool);
        assertEquals(TransitionManager.SCENE.TIDE_TOOL, TransitionManager.getInstance().getNowScene());
        TabLayout tabs = a.findViewById(R.id.tide_tool_tab);
        assertEquals(5, tabs.getTabCount());
        assertEquals(a.getString(R.string.weather_information_sub_title_weather_map), tabs.getTabAt(0).getText());
        String map = ToolSteps.url(ToolSteps.await(WeatherInformationContentFragment.class).getView());
        assertTrue(map, map.startsWith("https://www.wave-site.example/page/1000?webview=1&device_name="));
        assertEquals("天気図", ToolSteps.pageTitle(map));

        // Each tab loads its page when the user turns to it.
        String[] titles = {"台風情報", "雨の予報", "アメダス", "潮位グラフ"};
        for (int i = 1; i < 5; i++) {
            ((ViewGroup) tabs.getChildAt(0)).getChildAt(i).performClick();
            AppHost.run(1000);
            assertEquals(titles[i - 1], ToolSteps.pageTitle(ToolSteps.url(ToolSteps.shown(WeatherInformationContentFragment.class).getView())));
        }

        // The typhoon view's link names the typhoon tab; with the first tab hidden it is the guest's second tab.
        TransitionManager.getInstance().openScene(TransitionManager.SCENE.TIDE_TOOL,
                TideToolFragment.getParameter(TideToolFragment.TYPE.TYPHOON, ""), true);
        AppHost.run(1500);
        assertEquals(1, ((ViewPager) a.findViewById(R.id.tide_tool_pager)).getCurrentItem());
        assertEquals("台風情報", ToolSteps.pageTitle(ToolSteps.url(ToolSteps.await(WeatherInformationContentFragment.class).getView())));

        // A tool tile's type puts its own page, with the tile's query, on its tab (AMeDAS wind on the AMeDAS tab).
        TransitionManager.getInstance().openScene(TransitionManager.SCENE.TIDE_TOOL,
                TideToolFragment.getParameter(TideToolFragment.TYPE.AMEDAS_WIND, "prefecture=14"), true);
        AppHost.run(1500);
        assertEquals(3, ((ViewPager) a.findViewById(R.id.tide_tool_pager)).getCurrentItem());
        String wind = ToolSteps.url(ToolSteps.await(WeatherInformationContentFragment.class).getView());
        assertTrue(wind, wind.startsWith("https://www.wave-site.example/page/1061?webview=1") && wind.endsWith("&prefecture=14"));
        assertEquals("アメダス 風", ToolSteps.pageTitle(wind));

        // Push actions 2 and 3 (typhoon) open the typhoon tab, for members only.
        TransitionManager.getInstance().openScene(TransitionManager.SCENE.NEWS, null);
        // What the notification's click listener hands on.
        TransitionManager.getInstance().execPushRequest("action=2");
        AppHost.run(1500);
        assertEquals(TransitionManager.SCENE.NEWS, TransitionManager.getInstance().getNowScene());

        String[] account = AppHost.createMember();
        AppHost.loginThroughDialog(c, account[0], account[1]);
        AppHost.runUntil(() -> DataHolder.getInstance().mUserData.getUserType() == UserData.USER_TYPE.TEMPORARY_REGISTRATION, 20000);
        AppHost.run(2000);

        TransitionManager.getInstance().execPushRequest("action=3");
        AppHost.run(1500);
        assertEquals(TransitionManager.SCENE.TIDE_TOOL, TransitionManager.getInstance().getNowScene());
        // An unpaid member has no wind-and-waves tab, so the typhoon tab is the second.
        assertEquals(1, ((ViewPager) a.findViewById(R.id.tide_tool_pager)).getCurrentItem());
        assertEquals("台風情報", ToolSteps.pageTitle(ToolSteps.url(ToolSteps.await(WeatherInformationContentFragment.class).getView())));
    }
}
