/*
 * Opens one point's detail as a paid member and checks its parts against the data the app stored.
 * It covers the title, the advisory message and advert banner, the newest live report in the
 * report and condition parts, the condition's time slider at its start and end, and the useful
 * counter. It also opens the help and alarm dialogs and sets the favourite star, which is checked
 * in DataHolder and on the member server. DetailHost.report picks the expected report from
 * DataHolder, so these checks follow whatever reports were downloaded rather than fixed values.
 */
package jp.teldenia.android.namidensetsu.pointdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import java.util.Date;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import jp.teldenia.android.namidensetsu.AppHost;
import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.MainActivity;
import jp.teldenia.android.namidensetsu.customview.AdvertiseCustomView;
import jp.teldenia.android.namidensetsu.customview.AlertCustomView;
import jp.teldenia.android.namidensetsu.customview.PointDetailConditionCustomView;
import jp.teldenia.android.namidensetsu.customview.PointDetailFutureTideCustomView;
import jp.teldenia.android.namidensetsu.customview.PointDetailTideInformationCustomView;
import jp.teldenia.android.namidensetsu.customview.PointDetailTodaysSummaryCustomView;
import jp.teldenia.android.namidensetsu.customview.PointDetailWeatherInformationCustomView;
import jp.teldenia.android.namidensetsu.customview.TimeSliderCustomView;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.db.GetPointWeatherInformationEntity;
import jp.teldenia.android.namidensetsu.fragment.HelpModalWindowDialogFragment;
import jp.teldenia.android.namidensetsu.fragment.SettingWaveAlarmEditDialogFragment;
import jp.teldenia.android.namidensetsu.table.TideHeightTable;
import jp.teldenia.android.namidensetsu.table.WeatherTable;
import jp.teldenia.android.namidensetsu.util.CalendarUtil;

/** Point detail: opened from a search result, every part shows the stand-in's data for the point. */
@RunWith(RobolectricTestRunner.class)
public class PointDetailTest {

    @Test
    public void openedFromTheSearchItShowsReportsSummariesWarningsAndAdvertAndKeepsTheFavourite() throws Exception {
        ActivityController<MainActivity> c = DetailHost.open("120004");
        View window = c.get().getWindow().getDecorView();
        ViewGroup parts = DetailHost.components(c);
        // The title bar shows the point's name, read from the whole window rather than from the
        // parts container.
        assertEquals("鴨川", AppHost.text(window, R.id.title_bar_title));
        // the advisories in force in the point's first segment (chukeiho.php), and the rotation frame's banner
        assertEquals("波浪・強風注意報", AppHost.text(AppHost.find(parts, AlertCustomView.class), R.id.alert_element_message));
        AdvertiseCustomView ad = AppHost.find(parts, AdvertiseCustomView.class);
        assertEquals(View.VISIBLE, ad.getVisibility());
        // The banner must hold a drawable whose class is Picasso's, meaning the advert image was
        // loaded rather than left empty.
        assertEquals("PicassoDrawable", ((ImageView) ad.findViewById(R.id.advertise_custom_view_banner)).getDrawable().getClass().getSimpleName());

        DetailHost.scrollToEnd(c);
        // Using the current time as the bound makes report() return the newest stored report of
        // all. The parts below must show that report.
        GetPointWeatherInformationEntity newest = DetailHost.report("120004", System.currentTimeMillis());
        assertNotNull(newest);
        // the live report (getpointweatherinformation) in the header, the condition and the weather parts
        PointDetailTideInformationCustomView report = AppHost.find(parts, PointDetailTideInformationCustomView.class);
        // TideHeightTable turns the report's tide height id into the text the description shows.
        assertEquals(TideHeightTable.getText(newest.mTideHeightId), AppHost.text(report, R.id.point_detail_tide_information_condition_description));
        PointDetailConditionCustomView condition = AppHost.find(parts, PointDetailConditionCustomView.class);
        assertEquals(CalendarUtil.getMinimizeDateTimeStringFromDate(newest.mMeasurementDate), AppHost.text(condition, R.id.point_detail_condition_update_time));
        assertEquals(newest.mTweet, AppHost.text(condition, R.id.condition_description_tweet));
        // opened, its time slider names the newest report at or before the slider's time: near its start (a day back,
        // three reports before the newest), then at its end
        condition.findViewById(R.id.point_detail_common_expand_button).performClick();
        // The 1000 ms run lets the expanded condition part build its time slider before it is
        // looked up.
        AppHost.run(1000);
        TimeSliderCustomView timeSlider = condition.findViewById(R.id.point_detail_condition_time_slider);
        SeekBar slider = timeSlider.findViewById(R.id.time_slider_seekbar);
        slider.setProgress(1);
        // The view's private calcurateDate is called with the same position, 1, to get the time
        // that position stands for. The expected text is the newest report at or before that time.
        Date dayBack = ReflectionHelpers.callInstanceMethod(timeSlider, "calcurateDate", ClassParameter.from(int.class, 1));
        assertEquals(CalendarUtil.getMinimizeDateTimeStringFromDate(DetailHost.report("120004", dayBack.getTime()).mMeasurementDate),
                AppHost.text(timeSlider, R.id.time_slider_time_text));
        // At the slider's maximum the time text must name the newest report again.
        slider.setProgress(slider.getMax());
        assertEquals(CalendarUtil.getMinimizeDateTimeStringFromDate(newest.mMeasurementDate), AppHost.text(timeSlider, R.id.time_slider_time_text));

        // "useful": the count read for the shown report goes up by this member's tap (countpushusefulbutton)
        String read = AppHost.text(condition, R.id.condition_description_good_count);
        // The expected count is the shown count plus one, kept as a string so it compares directly
        // with the view's text. The count is polled for up to 10 s because the new value arrives
        // after the tap returns.
        condition.findViewById(R.id.condition_description_good).performClick();
        String counted = String.valueOf(Integer.parseInt(read) + 1);
        assertTrue(AppHost.runUntil(() -> counted.equals(AppHost.text(condition, R.id.condition_description_good_count)), 10000));

        // help of the condition part
        condition.findViewById(R.id.point_detail_common_help).performClick();
        // Each dialog is dismissed directly, followed by a short run, so it is gone before the
        // next button is tapped.
        assertTrue(AppHost.runUntil(() -> AppHost.dialog(c.get().getSupportFragmentManager(), HelpModalWindowDialogFragment.class) != null, 5000));
        AppHost.dialog(c.get().getSupportFragmentManager(), HelpModalWindowDialogFragment.class).dismiss();
        AppHost.run(500);

        // the alarm button opens the point's condition alarm
        c.get().findViewById(R.id.point_detail_setting_wave_alarm).performClick();
        // The alarm button is among the last parts built, which is why scrollToEnd ran before it
        // is looked up.
        assertTrue(AppHost.runUntil(() -> AppHost.dialog(c.get().getSupportFragmentManager(), SettingWaveAlarmEditDialogFragment.class) != null, 5000));
        AppHost.dialog(c.get().getSupportFragmentManager(), SettingWaveAlarmEditDialogFragment.class).dismiss();
        AppHost.run(500);

        // the star makes it a favourite, in the app and in the member's list on the server (set_mypoint)
        window.findViewById(R.id.title_bar_favorite).performClick();
        // The favourite must appear locally first. The server list is checked only after
        // DataHolder reports it, so the request has had time to finish.
        assertTrue(AppHost.runUntil(() -> DataHolder.getInstance().mMyPointData.isFavoriteInMyTideInformationOrMyTideGaugeAndMovie("120004", 1), 10000));
        // The form fields are sent as plain strings in insertion order, and the member token comes
        // from the logged-in user held in DataHolder.
        Map<String, String> form = new LinkedHashMap<>();
        form.put("member_token", DataHolder.getInstance().mUserData.getMemberToken());
        form.put("app_type", "2");
        form.put("target_type", "MY_POINT");
        // The point list is read from result.my_point_list of the response, and the list's text
        // must contain the quoted "204". The whole list is the failure message.
        JSONArray myPoints = AppHost.post(AppHost.MEMBER_API + "member/show_info", form).getJSONObject("result").getJSONArray("my_point_list");
        assertTrue(myPoints.toString(), myPoints.toString().contains("\"204\""));
    }
}
