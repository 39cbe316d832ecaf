package jp.teldenia.android.namidensetsu.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.location.Location;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import jp.teldenia.android.namidensetsu.AppHost;
import jp.teldenia.android.namidensetsu.MapsStandIn;
import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.MainActivity;
import jp.teldenia.android.namidensetsu.fragment.ForecastModalWindowDialogFragment;
import jp.teldenia.android.namidensetsu.fragment.SearchLocationDialogFragment;
import jp.teldenia.android.namidensetsu.fragment.TideToolWindAndTideNearFragment;
import jp.teldenia.android.namidensetsu.fragment.TideToolWindAndTideNearNewFragment;
import jp.teldenia.android.namidensetsu.fragment.TideToolWindAndTideNearNumericFragment;
import jp.teldenia.android.namidensetsu.location.LocationHelper;

/** Tide tool, near-shore table (paid): prefecture choice, a coast's forecast table, the place search. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MapsStandIn.ShadowMapView.class)
public class TideToolNearTest {

    @Test
    public void nearShoreTableShowsACoastForecastAndFollowsPrefectureAndPlace() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivityController<MainActivity> c = AppHost.startToMainScreen();
        AppHost.loginAsPaidMember(c);
        ToolSteps.tapMenu(c.get(), R.string.scene_title_weaher_tool);
        View tool = ToolSteps.await(TideToolWindAndTideNearNewFragment.class).getView();
        ToolSteps.select(tool, R.id.tide_tool_wind_and_tide_near_new_selector, 0);
        View table = ToolSteps.await(TideToolWindAndTideNearNumericFragment.class).getView();
        assertEquals(1, ToolSteps.checked(tool, R.id.tide_tool_wind_and_tide_near_selector));
        assertEquals("全国", ToolSteps.text(tool, R.id.tide_tool_top_wind_and_tide_near_title));

        ToolSteps.pickPrefecture(c.get(), tool.findViewById(R.id.tide_tool_wind_and_tide_near_prefecture_select), "神奈川県");
        assertEquals("神奈川県", ToolSteps.text(tool, R.id.tide_tool_top_wind_and_tide_near_title));
        assertEquals(List.of("Lat 35.29 / Lon 139.45"), MapsStandIn.pins());

        // The coast's pin: the favourite clip appears, and its info window opens the forecast table of its meshes.
        assertEquals(View.GONE, tool.findViewById(R.id.tide_tool_top_wind_and_tide_near_favorite).getVisibility());
        ToolSteps.tapPin(table, "c1401");
        assertEquals(View.VISIBLE, tool.findViewById(R.id.tide_tool_top_wind_and_tide_near_favorite).getVisibility());
        ForecastModalWindowDialogFragment forecast = AppHost.dialog(c.get().getSupportFragmentManager(), ForecastModalWindowDialogFragment.class);
        View sheet = forecast.getDialog().getWindow().getDecorView();
        assertEquals("Lat 35.29 / Lon 139.45", ToolSteps.text(sheet, R.id.forecast_modal_window_title));
        // Speeds and heights of the four models (wrf, msm, swan, cwm): a day of hourly rows at least.
        assertTrue(AppHost.runUntil(() -> ToolSteps.texts(sheet, R.id.table_chart_complex_sel_text_c).stream()
                .filter(v -> v.matches("\\d+\\.\\d")).count() >= 4 * 24, 15000));
        forecast.dismiss();
        AppHost.run(500);

        // The place search: the nearest point's prefecture (一宮, 千葉県).
        tool.findViewById(R.id.search_location_frame).performClick();
        FragmentManager near = ToolSteps.shown(TideToolWindAndTideNearFragment.class).getChildFragmentManager();
        assertTrue(AppHost.runUntil(() -> AppHost.dialog(near, SearchLocationDialogFragment.class) != null, 10000));
        Location fix = new Location("fused");
        fix.setLatitude(35.372);
        fix.setLongitude(140.399);
        fix.setAccuracy(8);
        fix.setTime(System.currentTimeMillis());
        // What the fused location client would deliver (Play services are absent here).
        ReflectionHelpers.<LocationHelper>getField(AppHost.dialog(near, SearchLocationDialogFragment.class),
                "mLocationHelper").onLocationChanged(fix);
        AppHost.run(2000);
        jp.teldenia.android.namidensetsu.db.PointListEntity pe = jp.teldenia.android.namidensetsu.data.DataHolder.getInstance().mPointListData.getPointListEntity(35.372, 140.399);
        assertEquals("千葉県", ToolSteps.text(tool, R.id.tide_tool_top_wind_and_tide_near_title));
        assertEquals("千葉県", ToolSteps.text(tool, R.id.drop_down_selector_title_text));
    }
}
