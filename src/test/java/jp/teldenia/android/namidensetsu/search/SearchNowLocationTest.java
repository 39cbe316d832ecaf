package jp.teldenia.android.namidensetsu.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import jp.teldenia.android.namidensetsu.AppHost;
import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.MainActivity;
import jp.teldenia.android.namidensetsu.activity.TransitionManager;
import jp.teldenia.android.namidensetsu.fragment.PointDetailFragment;
import jp.teldenia.android.namidensetsu.fragment.SearchLocationDialogFragment;
import standin.MapsStandIn;

/** Current-location search: the drawer's "Current location" and the on-screen link list the points nearest to where the user is. */
@RunWith(RobolectricTestRunner.class)
public class SearchNowLocationTest {

    @Test
    public void currentLocationListsTheNearestPoints() throws Exception {
        // the user allowed location at the start
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivityController<MainActivity> c = AppHost.startToMainScreen();
        MainActivity a = c.get();
        AppHost.loginAsPaidMember(c);
        AppHost.tapMenu(a, R.string.scene_title_news);

        AppHost.tapMenu(a, R.string.scene_title_search_now_location_in_menu);
        assertEquals(TransitionManager.SCENE.TIDE_SEARCH_POINT, TransitionManager.getInstance().getNowScene());
        AppHost.putDeviceAt(35.309, 139.478); // on the beach at 鵠沼
        assertTrue(AppHost.runUntil(() -> AppHost.dialog(a.getSupportFragmentManager(), SearchLocationDialogFragment.class) == null, 10000));
        assertTrue(AppHost.runUntil(() -> SearchSteps.nearRows(a).size() == 4, 5000));
        assertEquals(Arrays.asList("鵠沼< 神奈川県 >", "辻堂< 神奈川県 >", "茅ヶ崎< 神奈川県 >", "逗子< 神奈川県 >"), SearchSteps.nearRows(a));
        assertEquals(a.getString(R.string.search_point_title_result, 4), SearchSteps.title(a));

        // the user has moved to 御宿: the on-screen link lists the points nearest to the new place
        AppHost.putDeviceAt(35.184, 140.350);
        a.findViewById(R.id.tvMyLocation).performClick();
        assertTrue(AppHost.runUntil(() -> SearchSteps.nearRows(a).size() > 0 && SearchSteps.nearRows(a).get(0).startsWith("御宿"), 10000));

        // a pin on the map, then its info window: the point's detail
        MapsStandIn.tapPin(MapsStandIn.pins().get(0));
        AppHost.run(300);
        MapsStandIn.tapInfoWindow(MapsStandIn.pins().get(0));
        assertTrue(AppHost.runUntil(() -> a.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof PointDetailFragment, 5000));
    }
}
