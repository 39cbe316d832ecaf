package jp.teldenia.android.namidensetsu.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;


import com.google.android.gms.maps.model.LatLng;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import jp.teldenia.android.namidensetsu.AppHost;
import standin.MapsStandIn;
import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.MainActivity;
import jp.teldenia.android.namidensetsu.fragment.DatePickerDialogFragment;
import jp.teldenia.android.namidensetsu.fragment.ForecastModalWindowDialogFragment;
import jp.teldenia.android.namidensetsu.fragment.TideToolWindAndTideNearChartFragment;
import jp.teldenia.android.namidensetsu.fragment.TideToolWindAndTideNearNewFragment;
import jp.teldenia.android.namidensetsu.fragment.TideToolWindAndTideNearNumericFragment;

/** Tide tool near shore (paid): prefecture choice, a coast's forecast table, the place search, the map animations. */
@RunWith(RobolectricTestRunner.class)
public class TideToolNearTest {

    @Test
    public void tableShowsACoastForecastFollowsPrefectureAndPlaceAndChartShowsEachFrame() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivityController<MainActivity> c = AppHost.startToMainScreen();
        AppHost.loginAsPaidMember(c);
        AppHost.tapMenu(c.get(), R.string.scene_title_weaher_tool);
        View tool = ToolSteps.await(TideToolWindAndTideNearNewFragment.class).getView();
        ToolSteps.select(tool, R.id.tide_tool_wind_and_tide_near_new_selector, 0);
        ToolSteps.await(TideToolWindAndTideNearNumericFragment.class);
        assertEquals(1, ToolSteps.checked(tool, R.id.tide_tool_wind_and_tide_near_selector));
        assertEquals("全国", AppHost.text(tool, R.id.tide_tool_top_wind_and_tide_near_title));

        ToolSteps.pickPrefecture(c.get(), tool.findViewById(R.id.tide_tool_wind_and_tide_near_prefecture_select), "神奈川");
        assertEquals("神奈川", AppHost.text(tool, R.id.tide_tool_top_wind_and_tide_near_title));
        assertEquals(new LatLng(35.447753, 139.642514), MapsStandIn.cameraTarget()); // table/PrefectureTable 神奈川
        String coast = c.get().getString(R.string.forecast_title_location, 35.29, 139.45); // the coast pin of 神奈川
        assertEquals(List.of(coast), MapsStandIn.pins());

        // The coast's pin: the favourite clip appears, and its info window opens the forecast table of its meshes.
        assertEquals(View.GONE, tool.findViewById(R.id.tide_tool_top_wind_and_tide_near_favorite).getVisibility());
        ToolSteps.tapPin(coast);
        assertEquals(View.VISIBLE, tool.findViewById(R.id.tide_tool_top_wind_and_tide_near_favorite).getVisibility());
        ForecastModalWindowDialogFragment forecast = AppHost.dialog(c.get().getSupportFragmentManager(), ForecastModalWindowDialogFragment.class);
        View sheet = forecast.getDialog().getWindow().getDecorView();
        assertEquals(coast, AppHost.text(sheet, R.id.forecast_modal_window_title));
        // Speeds and heights of the four models (wrf, msm, swan, cwm): a day of hourly rows at least.
        assertTrue(AppHost.runUntil(() -> AppHost.texts(sheet, R.id.table_chart_complex_sel_text_c).stream()
                .filter(v -> v.matches("\\d+\\.\\d")).count() >= 4 * 24, 15000));
        forecast.dismiss();
        AppHost.run(500);

        // The place search: the nearest point's prefecture (一宮, 千葉).
        AppHost.putDeviceAt(35.372, 140.399);
        tool.findViewById(R.id.search_location_frame).performClick();
        AppHost.run(2000);
        assertEquals("千葉", AppHost.text(tool, R.id.tide_tool_top_wind_and_tide_near_title));
        assertEquals("千葉", AppHost.text(tool, R.id.drop_down_selector_title_text));

        // The chart: the prefecture's map animations (map.php) from the first frame of the model run.
        ToolSteps.select(tool, R.id.tide_tool_wind_and_tide_near_selector, 0);
        View chart = ToolSteps.await(TideToolWindAndTideNearChartFragment.class).getView();
        AppHost.run(5000);
        // Each step shows the frame of the time it names (JST); the frames are named in GMT, whose date differs
        // from 0 to 9 h JST: step on across midnight.
        Date shown = ToolSteps.label(chart);
        ToolSteps.assertFrame(chart, R.id.weather_data_image1, "pref12/wrfr01/w", shown);
        for (int i = 0; i < 24 && !ToolSteps.hourOf(shown).equals("00"); i++) {
            chart.findViewById(R.id.time_slider_control_forward).performClick();
            AppHost.run(300);
            assertEquals(shown.getTime() + 3600000L, ToolSteps.label(chart).getTime());
            shown = ToolSteps.label(chart);
        }
        assertEquals("00", ToolSteps.hourOf(shown));
        AppHost.run(1500);
        ToolSteps.assertFrame(chart, R.id.weather_data_image1, "pref12/wrfr01/w", shown);
        ToolSteps.assertFrame(chart, R.id.weather_data_image2, "pref12/swanr01/h", shown);
        ToolSteps.select(chart, R.id.weather_data_selector2, 1);
        AppHost.run(1500);
        ToolSteps.assertFrame(chart, R.id.weather_data_image2, "pref12/swanr01/p", shown);

        // A past day: the observed maps (map_history.php) from that day's 00:00.
        chart.findViewById(R.id.date_selector_frame).performClick();
        AppHost.run(500);
        DatePickerDialogFragment picker = AppHost.dialog(c.get().getSupportFragmentManager(), DatePickerDialogFragment.class);
        Calendar day = Calendar.getInstance(TimeZone.getTimeZone("GMT+9"));
        day.add(Calendar.DATE, -2);
        DatePickerDialog dialog = (DatePickerDialog) picker.getDialog();
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.run(6000);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        assertEquals(day.getTime(), ToolSteps.label(chart));
        ToolSteps.assertFrame(chart, R.id.weather_data_image1, "pref12/jma-qma/w", day.getTime());
        ToolSteps.assertFrame(chart, R.id.weather_data_image2, "pref12/rvb/p", day.getTime()); // the period tab stays chosen

        // Another prefecture: its own map (prefecture_map) on the same day.
        ToolSteps.pickPrefecture(c.get(), tool.findViewById(R.id.tide_tool_wind_and_tide_near_prefecture_select), "神奈川");
        AppHost.run(4000);
        assertEquals("神奈川", AppHost.text(tool, R.id.tide_tool_top_wind_and_tide_near_title));
        assertEquals(day.getTime(), ToolSteps.label(chart));
        ToolSteps.assertFrame(chart, R.id.weather_data_image1, "pref14/jma-qma/w", day.getTime());
    }
}
