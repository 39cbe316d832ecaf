/*
 * Opens the movie and area-guide scenes directly through TransitionManager.openScene. It checks
 * that each scene's pager has one page per area in DataHolder's area list, in the same order, and
 * that the title bar is set for the scene. On the movie pager it also checks that back returns to
 * the first tab after a move to the third. On the area guide it checks the URL loaded by the first
 * page's WebView.
 */
package jp.teldenia.android.namidensetsu.back;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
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
import jp.teldenia.android.namidensetsu.db.AreaListEntity;

/** The scenes no menu row opens (SCENE.MOVIE, SCENE.AREA_GUIDE), opened as TransitionManager.openScene opens any scene. */
@RunWith(RobolectricTestRunner.class)
public class MovieAndAreaGuideScenesTest {

    @Test
    public void movieAndAreaGuideScenesShowAPagePerArea() throws Exception {
        ActivityController<MainActivity> c = AppHost.startToMainScreen();
        MainActivity a = c.get();
        // The expected page titles are the names from the app's own area list, taken once before
        // either scene opens.
        List<String> areas = new ArrayList<>();
        for (AreaListEntity area : DataHolder.getInstance().mAreaListData.getEntityList()) {
            areas.add(area.mName);
        }
        TextView title = a.findViewById(R.id.title_bar_title);

        TransitionManager.getInstance().openScene(TransitionManager.SCENE.MOVIE, null);
        AppHost.run(2000);
        assertEquals(a.getString(R.string.scene_title_movie), title.getText().toString());
        ViewPager movies = a.findViewById(R.id.movie_list_pager);
        // The whole list is compared, so the pages must match the areas in count and order.
        assertEquals(areas, titles(movies));
        assertEquals(areas.get(0), ((TextView) movies.getChildAt(0).findViewById(R.id.movie_list_content_title)).getText().toString());
        // another area's tab, and back to the one before
        movies.setCurrentItem(2);
        AppHost.run(1000);
        a.onBackPressed();
        AppHost.run(500);
        // From the third tab, back goes straight to index 0, the tab shown before the move.
        assertEquals(0, movies.getCurrentItem());

        TransitionManager.getInstance().openScene(TransitionManager.SCENE.AREA_GUIDE, null);
        AppHost.run(2000);
        // The area-guide title is built from the first area's name.
        assertEquals(a.getString(R.string.area_guide_title, areas.get(0)), title.getText().toString());
        ViewPager guides = a.findViewById(R.id.area_guide_pager);
        assertEquals(areas, titles(guides));
        WebView page = guides.getChildAt(0).findViewById(R.id.web_component_web_view);
        // the area guide page (webview id 2000 of getwebviewaddress) for the first area
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://www.wave-site.example/page/2000?"));
        // The area id is formatted to two digits with a leading zero, so an id of 3 gives
        // "surf_gaikyo_area=03" at the end of the URL.
        assertTrue(url, url.endsWith(String.format("surf_gaikyo_area=%02d", DataHolder.getInstance().mAreaListData.getEntityList().get(0).mAreaId)));
    }

    /**
     * Titles are read through the adapter, so pages whose views are not yet created still count; a
     * null page title throws NullPointerException.
     */
    private static List<String> titles(ViewPager pager) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            out.add(pager.getAdapter().getPageTitle(i).toString());
        }
        return out;
    }
}
