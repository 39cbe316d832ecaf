/*
 * Checks the map bottom sheet where the config enables the map UI for the tests' address. After a
 * paid login, a point detail is opened as a search result tap would open it, and its map button
 * must be visible. Tapping the button expands the sheet from hidden and loads the map page in the
 * WebView. The test then plays the web engine by calling onPageFinished itself. It reads the
 * JavaScript the app evaluates in reply: first to move the map to the point, then, on close, to
 * report that the map is no longer visible.
 */
package jp.teldenia.android.namidensetsu.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import jp.teldenia.android.namidensetsu.AppHost;
import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.MainActivity;
import jp.teldenia.android.namidensetsu.activity.TransitionManager;
import jp.teldenia.android.namidensetsu.fragment.PointDetailFragment;
import jp.teldenia.android.namidensetsu.fragment.PointDetailTideInformationOrder;

/**
 * The map sheet where config.php enables the map UI for the address it sees (stubs/data/config.json lists the
 * tests' 127.0.0.1 among the private targets, which are enabled).
 */
@RunWith(RobolectricTestRunner.class)
public class MapSheetTest {

    @Test
    public void mapButtonOfAPointOpensTheSheetMovedToThePoint() throws Exception {
        ActivityController<MainActivity> c = AppHost.startToMainScreen();
        AppHost.loginAsPaidMember(c);
        // as a tap on a search result does
        TransitionManager.getInstance().openPointDetail(PointDetailTideInformationOrder.DETAIL_TYPE.WEATHER_INFORMATION, "120004",
                PointDetailTideInformationOrder.COMPONENT.DEFAULT);
        assertTrue(AppHost.runUntil(() -> TransitionManager.getInstance().getCurrentFragment() instanceof PointDetailFragment, 10000));
        AppHost.run(1000);
        View button = c.get().findViewById(R.id.point_detail_open_map_ui_button);
        assertEquals(View.VISIBLE, button.getVisibility());

        View sheet = c.get().findViewById(R.id.map_ui_modal_dialog_fragment);
        // The sheet starts hidden; the button's click must take it to STATE_EXPANDED, polled for
        // up to 5000.
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, BottomSheetBehavior.from(sheet).getState());
        button.performClick();
        assertTrue(AppHost.runUntil(() -> BottomSheetBehavior.from(sheet).getState() == BottomSheetBehavior.STATE_EXPANDED, 5000));
        WebView web = c.get().findViewById(R.id.map_ui_web_view);
        // The URL is loaded after the sheet expands, so the test waits for the shadow to record
        // one before checking its query values.
        assertTrue(AppHost.runUntil(() -> shadowOf(web).getLastLoadedUrl() != null, 5000));
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://wxmap.example/?") && url.contains("os=2") && url.contains("pg=2") && url.contains("av=1.3"));
        // the page has loaded (the web engine's part): the app moves the map to 鴨川 at zoom 8
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        // The evaluated script carries the point's latitude, longitude and zoom, each written with
        // six decimals.
        assertEquals("moveMap(35.107000, 140.104000, 8.000000)", shadowOf(web).getLastEvaluatedJavascript());
        assertEquals(View.VISIBLE, web.getVisibility());

        // Closing hides the sheet again, and the last script sent tells the page it is not
        // visible.
        c.get().findViewById(R.id.map_ui_modal_window_close).performClick();
        assertTrue(AppHost.runUntil(() -> BottomSheetBehavior.from(sheet).getState() == BottomSheetBehavior.STATE_HIDDEN, 5000));
        assertEquals("notifyVisibility(false)", shadowOf(web).getLastEvaluatedJavascript());
    }
}
