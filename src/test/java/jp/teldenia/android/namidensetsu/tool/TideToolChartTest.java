package jp.teldenia.android.namidensetsu.tool;

import static org.junit.Assert.assertEquals;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import jp.teldenia.android.namidensetsu.AppHost;
import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.MainActivity;
import jp.teldenia.android.namidensetsu.fragment.DatePickerDialogFragment;
import jp.teldenia.android.namidensetsu.fragment.TideToolWindAndTideNearChartFragment;
import jp.teldenia.android.namidensetsu.fragment.TideToolWindAndTideNearNewFragment;

/** Tide tool, wind and waves chart (paid): the map animations of map.php / map_history.php and their frames. */
@RunWith(RobolectricTestRunner.class)
public class TideToolChartTest {

    @Test
    public void chartAnimatesTheMapFramesAcrossTheDateLineAndForAPastDay() throws Exception {
        ActivityController<MainActivity> c = AppHost.startToMainScreen();
        AppHost.loginAsPaidMember(c);
        ToolSteps.tapMenu(c.get(), R.string.scene_title_weaher_tool);
        View tool = ToolSteps.await(TideToolWindAndTideNearNewFragment.class).getView();
        ToolSteps.select(tool, R.id.tide_tool_wind_and_tide_near_new_selector, 0);
        ToolSteps.select(tool, R.id.tide_tool_wind_and_tide_near_selector, 0);
        View chart = ToolSteps.await(TideToolWindAndTideNearChartFragment.class).getView();
        AppHost.run(5000);
        assertEquals("全国", ToolSteps.text(tool, R.id.tide_tool_top_wind_and_tide_near_title));

        // Each step shows the frame of the time it names (JST); the frames are named in GMT, whose date differs
        // from 0 to 9 h JST: step on across midnight.
        Date shown = ToolSteps.label(chart);
        ToolSteps.assertFrame(chart, R.id.weather_data_image1, "00000000/wrfr01/w", shown);
        for (int i = 0; i < 24 && !ToolSteps.hourOf(shown).equals("00"); i++) {
            chart.findViewById(R.id.time_slider_control_forward).performClick();
            AppHost.run(300);
            assertEquals(shown.getTime() + 3600000L, ToolSteps.label(chart).getTime());
            shown = ToolSteps.label(chart);
        }
        assertEquals("00", ToolSteps.hourOf(shown));
        AppHost.run(1500);
        ToolSteps.assertFrame(chart, R.id.weather_data_image1, "00000000/wrfr01/w", shown);
        ToolSteps.assertFrame(chart, R.id.weather_data_image2, "00000000/swanr01/h", shown);
        ToolSteps.select(chart, R.id.weather_data_selector2, 1);
        AppHost.run(1500);
        ToolSteps.assertFrame(chart, R.id.weather_data_image2, "00000000/swanr01/p", shown);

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
        ToolSteps.assertFrame(chart, R.id.weather_data_image1, "00000000/jma-qma/w", day.getTime());
        ToolSteps.assertFrame(chart, R.id.weather_data_image2, "00000000/rvb/p", day.getTime()); // the period tab stays chosen

        // Another prefecture: its own map (prefecture_map) on the same day.
        ToolSteps.pickPrefecture(c.get(), tool.findViewById(R.id.tide_tool_wind_and_tide_near_prefecture_select), "神奈川県");
        AppHost.run(4000);
        assertEquals("神奈川県", ToolSteps.text(tool, R.id.tide_tool_top_wind_and_tide_near_title));
        assertEquals(day.getTime(), ToolSteps.label(chart));
        ToolSteps.assertFrame(chart, R.id.weather_data_image1, "pref14/jma-qma/w", day.getTime());
    }
}
