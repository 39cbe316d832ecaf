/*
 * Drives the app under Robolectric as a paid member and checks the tide information scene. It
 * first stores one tool on the server through the member API's login and set_mypoint calls. It
 * then opens that tool from the home screen's tile and walks the area tabs in order: the chosen
 * area's summary, outlook and reports, then the first tab's outlook and the second tab's reports.
 * Views fill in after each tap, so every check first waits with AppHost.runUntil or a fixed
 * AppHost.run.
 */
package jp.teldenia.android.namidensetsu.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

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
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.fragment.TideInformationContentFragment;

/** Tide information (paid): opened from its my-tool tile, an area's newest, outlook and report tabs. */
@RunWith(RobolectricTestRunner.class)
public class TideInformationTest {

    @Test
    public void newestToolTileOpensTheAreaSummaryOutlookAndPointLists() throws Exception {
        ActivityController<MainActivity> c = AppHost.startToMainScreen();
        // The returned array holds the login id at index 0 and the password at index 1, which the
        // member API login below needs.
        String[] account = AppHost.loginAsPaidMember(c);
        // The member's tools as kept on the server: "newest waves" (tool 12) of area 3 (千葉南).
        Map<String, String> login = new LinkedHashMap<>();
        login.put("login_id", account[0]);
        login.put("password", account[1]);
        login.put("app_type", "2");
        Map<String, String> form = new LinkedHashMap<>();
        // A fresh login supplies the member_token from result, and set_mypoint needs it, so the
        // login call must come first.
        form.put("member_token", AppHost.post(AppHost.MEMBER_API + "auth/login", login).getJSONObject("result").getString("member_token"));
        form.put("app_type", "2");
        form.put("my_point_type", "3");
        form.put("mypoint_list[0][key_code]", "12");
        form.put("mypoint_list[0][key_value]", "3");
        // Only status 0 counts as success, so the test fails here, before the UI is touched, if
        // the tool was not stored.
        assertEquals(0, AppHost.post(AppHost.MEMBER_API + "member/set_mypoint", form).getInt("status"));

        AppHost.tapMenu(c.get(), R.string.scene_title_myhome);
        View home = TransitionManager.getInstance().getCurrentFragment().getView();
        // Index 1 of the home selector shows the tool tiles. Waiting for exactly one tile proves
        // the list stored by set_mypoint reached the app.
        ToolSteps.select(home, R.id.my_home_content_selector, 1);
        assertTrue(AppHost.runUntil(() -> AppHost.texts(home, R.id.my_tools_element_text).size() == 1, 10000));
        View tile = (View) home.findViewById(R.id.my_tools_element_text).getParent();
        // The text view has no click listener itself, so this climbs its ancestors until it
        // reaches the one that has one, the tile that opens the tool.
        while (!tile.hasOnClickListeners()) {
            tile = (View) tile.getParent();
        }
        tile.performClick();
        assertTrue(AppHost.runUntil(() -> TransitionManager.getInstance().getNowScene() == TransitionManager.SCENE.TIDE_INFORMATION, 5000));
        // The fixed wait lets the pager settle before its current item is read.
        AppHost.run(2000);
        TabLayout areas = c.get().findViewById(R.id.tide_information_tab);
        // The pager's current tab must be the area stored on the server, which shows that the
        // tile's area value picks the page.
        assertEquals("千葉南", areas.getTabAt(((ViewPager) c.get().findViewById(R.id.tide_information_pager)).getCurrentItem()).getText());

        // Newest: the area's summary of today (getwavegeneralsituation).
        View area = ToolSteps.await(TideInformationContentFragment.class).getView();
        // A non-empty title marks the summary as loaded, so the author is checked only after it.
        assertTrue(AppHost.runUntil(() -> !AppHost.text(area, R.id.todays_summary_document_title).isEmpty(), 10000));
        assertTrue(!AppHost.text(area, R.id.todays_summary_document_author).isEmpty());
        assertEquals("更新予定 6:00 / 12:00 / 15:00", AppHost.text(area, R.id.tide_information_update_schedule_text));

        // Outlook: the days ahead with their stars.
        ToolSteps.select(area, R.id.tide_information_content_selector2, 1);
        // At least five dated rows are required rather than an exact count, because the number of
        // days ahead depends on the data served.
        assertTrue(AppHost.runUntil(() -> AppHost.texts(area, R.id.scored_weather_date).size() >= 5, 10000));
        assertEquals("千葉南の今後の波", AppHost.text(area, R.id.future_tide_document_title));

        // The reports: the area's points (getpointweatherinformation), its tide gauges (point.php rvb), the clips (movie.php).
        ToolSteps.select(area, R.id.tide_information_content_selector1, 0);
        // All three conditions are polled together because the point list, the gauge tile and the
        // scores load separately. A non-empty first score shows the rows have been filled in, not
        // just created.
        assertTrue(AppHost.runUntil(() -> AppHost.texts(area, R.id.point_brief_point_name).size() == 2
                && AppHost.texts(area, R.id.tide_gauge_and_movie_wind_and_tide).size() == 1
                && !AppHost.texts(area, R.id.point_brief_condition_score).get(0).isEmpty(), 15000));
        assertEquals(List.of("御宿", "鴨川"), AppHost.texts(area, R.id.point_brief_point_name));
        assertEquals(List.of("勝浦"), AppHost.texts(area, R.id.tide_gauge_and_movie_point_name));
        // Wind and waves each need one decimal place, e.g. "風 北 3.2 m/s 波 南 1.5 m 8.0秒".
        assertTrue(AppHost.texts(area, R.id.tide_gauge_and_movie_wind_and_tide).get(0)
                .matches("風 \\S+ \\d+\\.\\d m/s 波 \\S+ \\d+\\.\\d m \\d+\\.\\d秒"));
        // the tile reads the gauge's newest row: its wind speed, wave height and period
        assertEquals(DataHolder.getInstance().mPointRvbData.getHeaderEntity("120005").mList.stream()
                        .max((x, y) -> x.mDate.compareTo(y.mDate)).map(r -> r.mWindSpeed + " " + r.mTideHeight + " " + r.mTideCycle).get(),
                AppHost.texts(area, R.id.tide_gauge_and_movie_wind_and_tide).get(0).replaceAll("[^0-9.]+", " ").trim());
        // Only the presence of an entry at index 0 for the camera is checked, not its content.
        assertNotNull(DataHolder.getInstance().mMovieData.getEntity("cam120004", 0));

        // The whole country (area 1) leads the tabs; its outlook is the weekly forecast (area 21) of every point.
        assertEquals("全国", areas.getTabAt(0).getText());
        // Selecting a tab brings up another page fragment, so the view is fetched again after a
        // wait rather than reused.
        areas.getTabAt(0).select();
        AppHost.run(2000);
        View country = ToolSteps.await(TideInformationContentFragment.class).getView();
        ToolSteps.select(country, R.id.tide_information_content_selector2, 1);
        assertTrue(AppHost.runUntil(() -> AppHost.texts(country, R.id.scored_weather_date).size() >= 5, 10000));
        assertEquals("全国の今後の波", AppHost.text(country, R.id.future_tide_document_title));

        // 北海道太平洋側: 鵡川 has no reporter, so no reports to list; the app lists the points it holds reports of
        // (苫小牧) and keeps running.
        areas.getTabAt(1).select();
        AppHost.run(2000);
        View hokkaido = ToolSteps.await(TideInformationContentFragment.class).getView();
        ToolSteps.select(hokkaido, R.id.tide_information_content_selector1, 0);
        assertTrue(AppHost.runUntil(() -> !AppHost.texts(hokkaido, R.id.point_brief_condition_score).isEmpty()
                && !AppHost.texts(hokkaido, R.id.point_brief_condition_score).get(0).isEmpty(), 15000));
        // The extra wait lets any later rows arrive, so the exact one-name list below also proves
        // no row appears for the point without reports.
        AppHost.run(2000);
        assertEquals(List.of("苫小牧"), AppHost.texts(hokkaido, R.id.point_brief_point_name));
    }
}
