/*
 * Drives the app to its main screen under Robolectric and checks the news container: the category
 * tabs fetched from the server, the categories stored in DataHolder, the address each tab's page
 * loads, and whether the typhoon alert shows. AppHost starts the activity and runs the main looper
 * for set times or until a condition holds, and Screens reads the address a page's web view
 * loaded. The private page helper finds a tab's fragment by the tag a fragment pager adapter gives
 * it, so a page can be checked only once the pager has created it.
 */
package jp.teldenia.android.namidensetsu.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import jp.teldenia.android.namidensetsu.AppHost;
import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.MainActivity;
import jp.teldenia.android.namidensetsu.activity.TransitionManager;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.db.NewsCategoryEntity;
import jp.teldenia.android.namidensetsu.fragment.NewsContainerFragment;
import jp.teldenia.android.namidensetsu.settings.Screens;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    @Test
    public void categoriesBecomeTabsEachLoadingItsPageAndTheTyphoonViewFollowsTheServer() throws Exception {
        ActivityController<MainActivity> c = AppHost.startToMainScreen();
        assertEquals(TransitionManager.SCENE.NEWS, TransitionManager.getInstance().getNowScene());
        NewsContainerFragment news = (NewsContainerFragment) AppHost.content(c);
        TabLayout tabs = news.getView().findViewById(R.id.news_container_tab);
        // the categories come from the 5900 address, fetched with the Basic authentication the stand-in checks
        AppHost.runUntil(() -> tabs.getTabCount() == 4, 60000);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        // The first title comes from a string resource, so its expected text is read from the
        // activity's resources rather than written as a literal.
        assertEquals(List.of(c.get().getString(R.string.scene_title_news_category_new), "サーフィン", "イベント", "お知らせ"), titles);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        List<String> stored = new ArrayList<>();
        // The stored entities leave out the fixed first tab. They are three name=url pairs, in the
        // same order as the tabs that follow it.
        for (NewsCategoryEntity e : DataHolder.getInstance().mNewsCategoryData.getHeaderEntity().mList) {
            stored.add(e.mName + "=" + e.mUrl);
        }
        assertEquals(List.of("サーフィン=surfing", "イベント=event", "お知らせ=info"), stored);

        // the first tab is the news page (5000); a category tab loads its page under the 5901 address
        assertTrue(Screens.loadedUrl(page(news, 0).getView()).startsWith("https://www.wave-site.example/page/5000?webview=1&device_name="));
        // Selecting a tab only starts the pager's switch. Running the looper for 800 ms lets the
        // third page fragment be created and its web view start loading before page(news, 2) looks
        // it up.
        tabs.getTabAt(2).select();
        AppHost.run(800);
        assertTrue(Screens.loadedUrl(page(news, 2).getView()).startsWith("https://www.wave-site.example/news/event?webview=1&device_name="));

        // the typhoon alert shows exactly when typhoon.php reports typhoons in force
        JSONObject typhoons;
        // The expected state is fetched at test time rather than fixed, so the test passes whether
        // or not a typhoon is reported, as long as the views agree. A response with an "at" key
        // means VISIBLE; without one, GONE.
        try (InputStream in = new URL("https://api1.forecast.example/api/typhoon.php?os=Android&pg=2&av=1.0&token=99999999").openStream()) {
            typhoons = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        View alert = news.getView().findViewById(R.id.alert_frame);
        // The top spacer must follow the alert frame exactly, so both are compared with the same
        // expected value.
        View space = news.getView().findViewById(R.id.typhoon_top_space);
        int expected = typhoons.has("at") ? View.VISIBLE : View.GONE;
        assertEquals(expected, alert.getVisibility());
        assertEquals(expected, space.getVisibility());
    }

    /** The news page fragment of this tab. */
    private static Fragment page(NewsContainerFragment news, int tab) {
        // Pager adapters tag each page "android:switcher:<pager id>:<position>", so tab 0 is the
        // first page. If that page has not been created yet, the lookup returns null.
        return news.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.news_container_pager + ":" + tab);
    }
}
