/*
 * Opens a point's detail and expands its report part. For yesterday and for four days back, it
 * picks the day in the date selector's picker dialog and checks that the shown date, time and tide
 * description match the last report stored for that day. Days start at midnight in GMT+9. For the
 * older day the test also calls the swipe layout's refresh listener before checking, and
 * DetailHost.report then looks the expected report up in DataHolder.
 */
package jp.teldenia.android.namidensetsu.pointdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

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
    public void pickingAnEarlierDayShowsThatDaysLastReport() throws Exception {
        ActivityController<MainActivity> c = DetailHost.open("120004");
        PointDetailTideInformationCustomView report = AppHost.find(DetailHost.components(c), PointDetailTideInformationCustomView.class);
        report.findViewById(R.id.point_detail_common_expand_button).performClick();
        AppHost.run(1000);

        // Today is truncated to midnight in GMT+9 once. Each pass clones it before subtracting
        // days, so the loop never shifts today itself.
        Calendar today = Calendar.getInstance(TimeZone.getTimeZone("GMT+9"));
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        // yesterday is among the reports downloaded with the point; 4 days back is asked for (past_date) by a pull
        for (int back : new int[] {1, 4}) {
            // The picker dialog is reopened on each pass, so the wait below finds a fresh dialog
            // for each day.
            report.findViewById(R.id.date_selector_frame).performClick();
            assertTrue(AppHost.runUntil(() -> AppHost.dialog(c.get().getSupportFragmentManager(), DatePickerDialogFragment.class) != null, 5000));
            Calendar day = (Calendar) today.clone();
            day.add(Calendar.DATE, -back);
            DatePickerDialog picker = (DatePickerDialog) AppHost.dialog(c.get().getSupportFragmentManager(), DatePickerDialogFragment.class).getDialog();
            // Calendar.MONTH and DatePickerDialog both count months from zero, so the value passes
            // straight through.
            picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppHost.run(3000);
            if (back == 4) { // beyond the downloaded reports: the user pulls to refresh
                SwipeRefreshLayout pull = AppHost.find(c.get().getWindow().getDecorView(), SwipeRefreshLayout.class);
                // The private mListener field of SwipeRefreshLayout is read by reflection, and its
                // onRefresh is called directly. That is the callback a completed pull reaches,
                // without simulating the gesture.
                ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(pull, "mListener").onRefresh();
                AppHost.run(3000);
            }

            // The bound is the day's last millisecond. For a day starting at T it is T +
            // 86,399,999 ms, so report() returns the newest report at or before the day's end.
            GetPointWeatherInformationEntity last = DetailHost.report("120004", day.getTimeInMillis() + 86400000L - 1);
            // The lower check requires that report to lie on the picked day itself, not on an
            // earlier day that happens to be the newest before the bound.
            assertTrue(last != null && last.mMeasurementDate.getTime() >= day.getTimeInMillis());
            assertEquals(CalendarUtil.getDateStringFromCalendar(day), AppHost.text(report, R.id.date_selector_selected_date_text));
            assertEquals(CalendarUtil.getMinimizeDateTimeStringFromDate(last.mMeasurementDate), AppHost.text(report, R.id.time_slider_time_text));
            assertEquals(TideHeightTable.getText(last.mTideHeightId), AppHost.text(report, R.id.point_detail_tide_information_condition_description));
        }
    }
}
