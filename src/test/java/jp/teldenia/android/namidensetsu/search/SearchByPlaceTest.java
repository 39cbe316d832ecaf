package jp.teldenia.android.namidensetsu.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.view.View;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import jp.teldenia.android.namidensetsu.AppHost;
import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.MainActivity;
import jp.teldenia.android.namidensetsu.dialog.AlertDialogFragment;

/**
 * Point search: a keyword that names no point goes to the place search (net.YahooPlaceAPI, answered by the stand-in
 * from stubs/data/places.json); choosing a place lists the points around it. No place, no point: the message.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchByPlaceTest {

    @Test
    public void placeNameListsThePointsAroundTheChosenPlace() throws Exception {
        // location services are off: the search sorts by the distance from the map's centre and asks for no location
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        ActivityController<MainActivity> c = AppHost.startToMainScreen();
        MainActivity a = c.get();
        AppHost.loginAsPaidMember(c);

        // more places than the list shows at first: the last row opens the rest
        SearchSteps.search(a, "駅");
        assertTrue(AppHost.runUntil(() -> SearchSteps.resultRows(a).contains("藤沢駅"), 10000));
        assertEquals(Arrays.asList(a.getString(R.string.search_result_yahoo_title), "藤沢駅", "鎌倉駅", "逗子駅", "上総一ノ宮駅", "安房鴨川駅", "苫小牧駅", "伊豆急下田駅", "辻堂駅",
                "片瀬江ノ島駅", a.getString(R.string.search_point_popup_more_result, 4)), SearchSteps.resultRows(a));
        SearchSteps.tapResult(a, 10);
        assertEquals(13, SearchSteps.resultRows(a).size());
        assertEquals("東京駅", SearchSteps.resultRows(a).get(12));

        SearchSteps.search(a, "藤沢");
        assertTrue(AppHost.runUntil(() -> SearchSteps.resultRows(a).contains("藤沢市役所"), 10000));
        assertEquals(Arrays.asList(a.getString(R.string.search_result_yahoo_title), "藤沢駅", "藤沢市役所"), SearchSteps.resultRows(a));
        SearchSteps.tapResult(a, 1); // 藤沢駅
        a.findViewById(R.id.lnRootScroll).performClick();
        AppHost.run(500);
        assertEquals(Arrays.asList("鵠沼< 神奈川県 >", "辻堂< 神奈川県 >", "茅ヶ崎< 神奈川県 >", "逗子< 神奈川県 >"), SearchSteps.nearRows(a));
        assertEquals(a.getString(R.string.search_point_title_result, 4), SearchSteps.title(a));

        // a place with no point within 10 km
        SearchSteps.search(a, "シンチトセ");
        assertTrue(AppHost.runUntil(() -> SearchSteps.resultRows(a).contains("新千歳空港"), 10000));
        SearchSteps.tapResult(a, 1); // 新千歳空港
        a.findViewById(R.id.lnRootScroll).performClick();
        AppHost.run(500);
        assertEquals(Arrays.asList(), SearchSteps.nearRows(a));
        assertEquals(a.getString(R.string.search_point_title_result, 0), SearchSteps.title(a));
        assertEquals(View.VISIBLE, a.findViewById(R.id.lnNoSearchResult).getVisibility());

        // neither a point nor a place
        SearchSteps.search(a, "zzz");
        assertEquals(a.getString(R.string.search_point_popup_no_result), AppHost.takeMessage(a.getSupportFragmentManager(), AlertDialogFragment.class, 8000));
        assertEquals(Arrays.asList(), SearchSteps.resultRows(a));
    }
}
