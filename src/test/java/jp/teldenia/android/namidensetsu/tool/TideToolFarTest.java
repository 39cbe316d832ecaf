/*
 * Drives the weather tool as a paid member under Robolectric, with MapsStandIn supplying the map
 * pins and their taps. The single test follows the offshore tab in order: a buoy's forecast sheet,
 * then the clip button for each buoy, checked through DataHolder by the clipped helper. Next come
 * the weekly map images, compared frame by frame with ToolSteps.assertFrame. Finally the tool is
 * reopened for a prefecture, where the same tab shows rain maps. The clip button acts on the buoy
 * whose pin was tapped last, so the order of taps matters.
 */
package jp.teldenia.android.namidensetsu.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import jp.teldenia.android.namidensetsu.AppHost;
import standin.MapsStandIn;
import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.MainActivity;
import jp.teldenia.android.namidensetsu.activity.TransitionManager;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.db.BuoyListEntity;
import jp.teldenia.android.namidensetsu.db.MyPointEntity;
import jp.teldenia.android.namidensetsu.fragment.ForecastModalWindowDialogFragment;
import jp.teldenia.android.namidensetsu.fragment.TideToolFarWeeklyFragment;
import jp.teldenia.android.namidensetsu.fragment.TideToolFragment;
import jp.teldenia.android.namidensetsu.fragment.TideToolWeeklyForecastRainFragment;
import jp.teldenia.android.namidensetsu.fragment.TideToolWeeklyForecastWindAndTideFragment;
import jp.teldenia.android.namidensetsu.fragment.TideToolWindAndTideFarFragment;
import jp.teldenia.android.namidensetsu.fragment.TideToolWindAndTideNearNewFragment;

/** Tide tool offshore (paid): the buoys' forecast (gfs, mww3) and the weekly maps (mww3, gfs rain). */
@RunWith(RobolectricTestRunner.class)
public class TideToolFarTest {

    @Test
    public void buoyForecastAndWeeklyMaps() throws Exception {
        ActivityController<MainActivity> c = AppHost.startToMainScreen();
        AppHost.loginAsPaidMember(c);
        AppHost.tapMenu(c.get(), R.string.scene_title_weaher_tool);
        // The drawer opens the tool on the offshore tab with its buoy map.
        View tool = ToolSteps.await(TideToolWindAndTideNearNewFragment.class).getView();
        // Index 1 of this selector must be checked when the tool opens, so the offshore page is
        // the default.
        assertEquals(1, ToolSteps.checked(tool, R.id.tide_tool_wind_and_tide_near_new_selector));
        ToolSteps.await(TideToolWindAndTideFarFragment.class);
        // This is an exact list, so an extra or missing buoy, or a changed order, fails the test.
        assertEquals(List.of("苫小牧沖", "鹿島灘", "石廊崎沖"), MapsStandIn.pins());

        ToolSteps.tapPin("鹿島灘");
        ForecastModalWindowDialogFragment forecast = AppHost.dialog(c.get().getSupportFragmentManager(), ForecastModalWindowDialogFragment.class);
        View sheet = forecast.getDialog().getWindow().getDecorView();
        assertEquals("鹿島灘", AppHost.text(sheet, R.id.forecast_modal_window_title));
        // Three-hourly rows over the days of the buoy's forecast.
        assertTrue(AppHost.runUntil(() -> AppHost.texts(sheet, R.id.table_chart_type_far_date_date).size() >= 3, 15000));
        List<String> hours = AppHost.texts(sheet, R.id.table_chart_type_far_normal_date);
        // Each of the first eight hour cells must be three hours after the one before it, wrapping
        // at midnight: 21 is followed by (21+3)%24 = 0. This needs at least eight cells.
        for (int i = 1; i < 8; i++) {
            assertEquals((Integer.parseInt(hours.get(i - 1)) + 3) % 24, Integer.parseInt(hours.get(i)));
        }
        forecast.dismiss();
        // The sheet is closed and the app run briefly so that ToolSteps.shown can find the weekly
        // fragment as visible.
        AppHost.run(500);

        // The clip button keeps each buoy's own state: 鹿島灘 is clipped, then 苫小牧沖 (not clipped yet) is clipped too.
        View far = ToolSteps.shown(TideToolFarWeeklyFragment.class).getView();
        far.findViewById(R.id.tide_tool_far_weekly_favorite).performClick();
        assertTrue(clipped("鹿島灘"));
        ToolSteps.tapPin("苫小牧沖");
        // Tapping the pin opens the sheet again. It is closed at once so the clip button below can
        // be tapped for this buoy.
        AppHost.dialog(c.get().getSupportFragmentManager(), ForecastModalWindowDialogFragment.class).dismiss();
        AppHost.run(500);
        far.findViewById(R.id.tide_tool_far_weekly_favorite).performClick();
        assertTrue(clipped("苫小牧沖"));
        // Checking the first buoy again shows that clipping the second did not replace it.
        assertTrue(clipped("鹿島灘"));

        // The weekly chart: the mww3 maps every 3 hours.
        ToolSteps.select(far, R.id.tide_tool_far_weekly_selector, 0);
        View weekly = ToolSteps.await(TideToolWeeklyForecastWindAndTideFragment.class).getView();
        // The fixed wait lets the map images download before they are compared.
        AppHost.run(4000);
        assertEquals(c.get().getString(R.string.tide_tool_top_weekly_forecast_title), AppHost.text(far, R.id.tide_tool_far_weekly_title));
        // The slider's label is turned back into a Date so each image can be checked against the
        // frame named for that time.
        Date shown = ToolSteps.label(weekly);
        ToolSteps.assertFrame(weekly, R.id.weather_data_image1, "00000000/mww3/w", shown);
        ToolSteps.assertFrame(weekly, R.id.weather_data_image2, "00000000/mww3/h", shown);
        ToolSteps.select(weekly, R.id.weather_data_selector2, 1);
        // Tab 1 of the second selector changes only image2's field, from h to p, at the same time.
        ToolSteps.assertFrame(weekly, R.id.weather_data_image2, "00000000/mww3/p", shown);
        weekly.findViewById(R.id.time_slider_control_forward).performClick();
        AppHost.run(1500);
        // One forward step moves the slider 3 hours, 3 × 3,600,000 = 10,800,000 ms.
        assertEquals(shown.getTime() + 3 * 3600000L, ToolSteps.label(weekly).getTime());
        // The label is read again, so image1 must now show the frame of the new time.
        ToolSteps.assertFrame(weekly, R.id.weather_data_image1, "00000000/mww3/w", ToolSteps.label(weekly));

        // Opened for a prefecture (the search's "near" button), the offshore tab shows the weekly rain maps (gfs).
        TransitionManager.getInstance().openScene(TransitionManager.SCENE.TIDE_TOOL,
                TideToolFragment.getPrefectureParameter(TideToolFragment.TYPE.WIND_AND_TIDE_NEAR, 14), true);
        // Opening the scene again brings up a new tool fragment, so its view is fetched anew and
        // the offshore tab chosen explicitly.
        tool = ToolSteps.await(TideToolWindAndTideNearNewFragment.class).getView();
        ToolSteps.select(tool, R.id.tide_tool_wind_and_tide_near_new_selector, 1);
        View rain = ToolSteps.await(TideToolWeeklyForecastRainFragment.class).getView();
        AppHost.run(4000);
        ToolSteps.assertFrame(rain, R.id.weather_data_image1, "00000000/gfs/p", ToolSteps.label(rain));
    }

    /** Whether the buoy with this name is among the member's tools (the offshore tool of that buoy). */
    private static boolean clipped(String buoyName) {
        // The buoy is matched by exact name. Its tool is then the far tide gauge type keyed by the
        // buoy's tool id as a string.
        for (BuoyListEntity buoy : DataHolder.getInstance().mBuoyListData.getHeaderEntity().mList) {
            if (buoy.mName.equals(buoyName)) {
                MyPointEntity.Tool tool = new MyPointEntity.Tool(MyPointEntity.TOOL_ID.TIDE_GAUGE_FAR, Integer.toString(buoy.mBuoyToolId));
                return DataHolder.getInstance().mMyPointData.isFavoriteInMyTool(tool, 3);
            }
        }
        // An unknown name fails the test instead of returning false, so a misspelt buoy cannot
        // pass as not clipped.
        throw new AssertionError("no buoy " + buoyName);
    }
}
