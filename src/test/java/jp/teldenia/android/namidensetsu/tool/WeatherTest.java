/*
 * Drives the weather scene in Robolectric through three routes and checks each by its pager
 * position, the address its content web view loads and ToolSteps.pageTitle of that address. The
 * routes are opening the scene from the drawer menu, clicking the second tab, and reopening the
 * scene with a type and a query.
 */
package jp.teldenia.android.namidensetsu.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.teldenia.android.namidensetsu.AppHost;
import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.MainActivity;
import jp.teldenia.android.namidensetsu.activity.TransitionManager;
import jp.teldenia.android.namidensetsu.fragment.WeatherInformationContentFragment;
import jp.teldenia.android.namidensetsu.fragment.WeatherInformationFragment;

/** Weather: a guest opens it from the drawer; the tiles and links open it on a page of their own. */
@RunWith(RobolectricTestRunner.class)
public class WeatherTest {

    @Test
    public void guestReadsTheForecastAndOverviewPagesAndATypeOpensItsOwnPage() throws Exception {
        MainActivity a = AppHost.startToMainScreen().get();
        AppHost.tapMenu(a, R.string.scene_title_weather);
        // The menu tap must both make WEATHER TransitionManager's current scene and put the
        // scene's title string into the title bar.
        assertEquals(TransitionManager.SCENE.WEATHER, TransitionManager.getInstance().getNowScene());
        assertEquals(a.getString(R.string.scene_title_weather), AppHost.text(a.findViewById(R.id.title_bar), R.id.title_bar_title));

        // The drawer opens it without a type: the forecast page.
        ViewPager pager = a.findViewById(R.id.weather_information_pager);
        // Opened from the drawer with no type, the pager must rest on item 0, whose page loads the
        // forecast address that carries a device_name parameter.
        assertEquals(0, pager.getCurrentItem());
        String forecast = ToolSteps.url(ToolSteps.await(WeatherInformationContentFragment.class).getView());
        assertTrue(forecast, forecast.startsWith("https://www.wave-site.example/page/1010?webview=1&device_name="));
        assertEquals("天気予報", ToolSteps.pageTitle(forecast));

        // A TabLayout's first child holds the tab views, so child 1 of it is the second tab, and
        // clicking it must move the pager to item 1.
        TabLayout tabs = a.findViewById(R.id.weather_information_tab);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(1).performClick();
        AppHost.run(1000);
        assertEquals(1, pager.getCurrentItem());
        String overview = ToolSteps.url(ToolSteps.shown(WeatherInformationContentFragment.class).getView());
        assertTrue(overview, overview.startsWith("https://www.wave-site.example/page/1080?webview=1"));
        assertEquals("天気概況", ToolSteps.pageTitle(overview));

        // A tile or link names a type: its page opens on that type's address, with the query.
        TransitionManager.getInstance().openScene(TransitionManager.SCENE.WEATHER,
                WeatherInformationFragment.getParameter(WeatherInformationFragment.TYPE.OVERVIEW_1, "area=2"), true);
        AppHost.run(1500);
        pager = a.findViewById(R.id.weather_information_pager);
        // OVERVIEW_1 lands on pager item 1, the same item the overview tab reached, but its page
        // loads a different address (1081 rather than 1080). The "area=2" query passed to
        // getParameter must come last in that address, after "&".
        assertEquals(1, pager.getCurrentItem());
        String detail = ToolSteps.url(ToolSteps.await(WeatherInformationContentFragment.class).getView());
        assertTrue(detail, detail.startsWith("https://www.wave-site.example/page/1081?webview=1") && detail.endsWith("&area=2"));
        assertEquals("天気概況 詳細", ToolSteps.pageTitle(detail));
    }
}
