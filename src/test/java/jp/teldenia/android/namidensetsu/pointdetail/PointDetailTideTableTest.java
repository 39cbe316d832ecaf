package jp.teldenia.android.namidensetsu.pointdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import jp.teldenia.android.namidensetsu.AppHost;
import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.MainActivity;
import jp.teldenia.android.namidensetsu.customview.PointDetailTideTableCustomView;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.db.TideEntity;
import jp.teldenia.android.namidensetsu.util.CalendarUtil;

/** Point detail: the tide table's calendar moved on to the next month, and a day of that month picked. */
@RunWith(RobolectricTestRunner.class)
public class PointDetailTideTableTest {

    @Test
    public void theCalendarOfTheNextMonthShowsItsTidesAndMoonsAndADayOfItTheTable() throws Exception {
        // the table's station spinner reports its selection after its next layout, as on a device
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        ActivityController<MainActivity> c = DetailHost.open("120004");
        DetailHost.scrollToEnd(c);
        PointDetailTideTableCustomView table = AppHost.find(DetailHost.components(c), PointDetailTideTableCustomView.class);
        table.findViewById(R.id.point_detail_common_expand_button).performClick();
        AppHost.run(2000);

        Calendar month = Calendar.getInstance(TimeZone.getTimeZone("GMT+9"));
        month.set(month.get(Calendar.YEAR), month.get(Calendar.MONTH), 1, 0, 0, 0);
        month.set(Calendar.MILLISECOND, 0);
        month.add(Calendar.MONTH, 1);
        Date first = month.getTime();
        String title = CalendarUtil.getyyyyJMJStringFromDate(first);
        table.findViewById(R.id.calendar_next).performClick();
        assertTrue(AppHost.runUntil(() -> title.equals(AppHost.text(table, R.id.calendar_title)), 15000));
        AppHost.run(1000);

        // each day of the month: its tide name (tide.php by tideid) and its moon (moonphase.php)
        List<TideEntity> tides = DataHolder.getInstance().mTideData.getEntities("T1202", first, month.getActualMaximum(Calendar.DAY_OF_MONTH));
        assertNotNull(tides);
        int cell = CalendarUtil.getDowFromDate(first) - 1; // the 1st's cell: the blanks before it in the week's row
        View firstDay = ((ViewGroup) ((ViewGroup) table.findViewById(R.id.calendar_days)).getChildAt(cell / 7)).getChildAt(cell % 7);
        assertEquals("1", AppHost.text(firstDay, R.id.calendar_element_day));
        assertEquals(tides.get(0).mSeaTide + "潮", AppHost.text(firstDay, R.id.calendar_element_moon));
        assertNotNull(((ImageView) firstDay.findViewById(R.id.calendar_element_image)).getDrawable());

        // picking the 1st shows that day's table
        firstDay.performClick();
        String day = CalendarUtil.getDateTimeFromDate(first);
        assertTrue(AppHost.runUntil(() -> AppHost.text(table, R.id.point_detail_tide_table_brief).startsWith(day), 15000));

        // offline, the month after shows its own days at once, so taps name its dates
        AppHost.routeTo("", "http://127.0.0.1:1/");
        month.add(Calendar.MONTH, 1);
        table.findViewById(R.id.calendar_next).performClick();
        AppHost.run(2000);
        assertEquals(CalendarUtil.getyyyyJMJStringFromDate(month.getTime()), AppHost.text(table, R.id.calendar_title));
        int next = CalendarUtil.getDowFromDate(month.getTime()) - 1;
        View nextFirst = ((ViewGroup) ((ViewGroup) table.findViewById(R.id.calendar_days)).getChildAt(next / 7)).getChildAt(next % 7);
        assertEquals("1", AppHost.text(nextFirst, R.id.calendar_element_day));
    }
}
