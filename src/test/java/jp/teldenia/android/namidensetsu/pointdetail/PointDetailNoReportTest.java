package jp.teldenia.android.namidensetsu.pointdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import jp.teldenia.android.namidensetsu.AppHost;
import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.MainActivity;
import jp.teldenia.android.namidensetsu.customview.AlertCustomView;
import jp.teldenia.android.namidensetsu.customview.PointDetailConditionCustomView;
import jp.teldenia.android.namidensetsu.customview.PointDetailForecastCustomView;
import jp.teldenia.android.namidensetsu.customview.PointDetailTideInformationCustomView;
import jp.teldenia.android.namidensetsu.customview.PointDetailWeatherInformationCustomView;
import jp.teldenia.android.namidensetsu.data.DataHolder;

/**
 * Point detail of a point no reporter covers (鵡川: its update_info names no times) and with no warning in force:
 * the report series is missing, its parts say so or stay blank, and the forecasts still show.
 */
@RunWith(RobolectricTestRunner.class)
public class PointDetailNoReportTest {

    @Test
    public void withoutReportsTheReportPartsAreEmptyAndTheForecastsShow() throws Exception {
        ActivityController<MainActivity> c = DetailHost.open("010002");
        DetailHost.scrollToEnd(c);
        ViewGroup parts = DetailHost.components(c);

        assertNull(DataHolder.getInstance().mGetPointWeatherInformationData.getHeaderEntity("010002"));
        assertEquals(c.get().getString(R.string.point_detail_weather_information_no_data),
                AppHost.text(AppHost.find(parts, PointDetailWeatherInformationCustomView.class), R.id.point_detail_weather_information_detail));
        assertEquals("", AppHost.text(AppHost.find(parts, PointDetailTideInformationCustomView.class), R.id.point_detail_tide_information_condition_description));
        assertEquals("", AppHost.text(AppHost.find(parts, PointDetailConditionCustomView.class), R.id.point_detail_condition_update_time));
        // no advisory in force: "00" only, so no alert
        assertEquals(View.GONE, AppHost.find(parts, AlertCustomView.class).findViewById(R.id.alert_frame).getVisibility());
        // the forecast table still has its days (point.php)
        assertFalse(AppHost.text(AppHost.find(parts, PointDetailForecastCustomView.class), R.id.point_detail_forecast_update_time).isEmpty());
        assertFalse(AppHost.text(parts, R.id.table_chart_type_tide_and_wind_normal_date_date).isEmpty());
    }
}
