package jp.teldenia.android.namidensetsu.pointdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import jp.teldenia.android.namidensetsu.AppHost;
import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.MainActivity;
import jp.teldenia.android.namidensetsu.customview.PointDetailTideInformationCustomView;
import jp.teldenia.android.namidensetsu.db.GetPointWeatherInformationEntity;
import jp.teldenia.android.namidensetsu.fragment.DatePickerDialogFragment;
import jp.teldenia.android.namidensetsu.table.TideHeightTable;
import jp.teldenia.android.namidensetsu.util.CalendarUtil;

/** Point detail: the live report of an earlier day picked in the report's date selector. */
@RunWith(RobolectricTestRunner.class)
public class PointDetailPastDateTest {

    @Test
    public void pickingYesterdayShowsYesterdaysLastReport() throws Exception {
        ActivityController<MainActivity> c = DetailHost.open("120004");
        PointDetailTideInformationCustomView report = AppHost.find(DetailHost.components(c), PointDetailTideInformationCustomView.class);
        report.findViewById(R.id.point_detail_common_expand_button).performClick();
        AppHost.run(1000);
        report.findViewById(R.id.date_selector_frame).performClick();
        assertTrue(AppHost.runUntil(() -> AppHost.dialog(c.get().getSupportFragmentManager(), DatePickerDialogFragment.class) != null, 5000));

        Calendar today = Calendar.getInstance(TimeZone.getTimeZone("GMT+9"));
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        Calendar yesterday = (Calendar) today.clone();
        yesterday.add(Calendar.DATE, -1);
        DatePickerDialog picker = (DatePickerDialog) AppHost.dialog(c.get().getSupportFragmentManager(), DatePickerDialogFragment.class).getDialog();
        picker.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DATE));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.run(3000);

        GetPointWeatherInformationEntity last = DetailHost.report("120004", today.getTimeInMillis() - 1);
        assertNotNull(last);
        assertEquals(CalendarUtil.getDateStringFromCalendar(yesterday), AppHost.text(report, R.id.date_selector_selected_date_text));
        assertEquals(CalendarUtil.getMinimizeDateTimeStringFromDate(last.mMeasurementDate), AppHost.text(report, R.id.time_slider_time_text));
        assertEquals(TideHeightTable.getText(last.mTideHeightId), AppHost.text(report, R.id.point_detail_tide_information_condition_description));
    }
}
