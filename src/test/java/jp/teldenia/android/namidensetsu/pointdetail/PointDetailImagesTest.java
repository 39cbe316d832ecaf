/*
 * Opens one point's detail as a paid member, opens the forecast modal from the forecast part and
 * checks that its table has a date. It then switches to the images tab and waits for both map
 * images of the first weekly-forecast page to show frames loaded through Picasso. DetailHost does
 * the opening and scrolling. The loaded helper is polled through AppHost.runUntil for up to 30 s
 * because the frames arrive asynchronously.
 */
package jp.teldenia.android.namidensetsu.pointdetail;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import jp.teldenia.android.namidensetsu.AppHost;
import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.MainActivity;
import jp.teldenia.android.namidensetsu.customview.PointDetailForecastCustomView;
import jp.teldenia.android.namidensetsu.customview.WeatherDataCustomView;
import jp.teldenia.android.namidensetsu.fragment.ForecastModalWindowDialogFragment;

/** Point detail: the forecast modal, and the wind and wave map animation of the images tab. */
@RunWith(RobolectricTestRunner.class)
public class PointDetailImagesTest {

    @Test
    public void theForecastModalShowsItsTableAndTheImagesTabItsMapFrames() throws Exception {
        ActivityController<MainActivity> c = DetailHost.open("120004");
        ViewGroup parts = DetailHost.components(c);
        // Lower parts are built only as the detail is scrolled, so the forecast part can be found
        // only after scrollToEnd.
        DetailHost.scrollToEnd(c);
        AppHost.find(parts, PointDetailForecastCustomView.class).findViewById(R.id.point_detail_forecast_open_detail).performClick();
        assertTrue(AppHost.runUntil(() -> AppHost.dialog(c.get().getSupportFragmentManager(), ForecastModalWindowDialogFragment.class) != null, 5000));
        Dialog modal = AppHost.dialog(c.get().getSupportFragmentManager(), ForecastModalWindowDialogFragment.class).getDialog();
        // The table's rows are built after the dialog appears, so the wait is for the date cell
        // itself, for up to 15 s.
        assertTrue(AppHost.runUntil(() -> modal.findViewById(R.id.table_chart_type_tide_and_wind_normal_date_date) != null, 15000));
        assertFalse(AppHost.text(modal.getWindow().getDecorView(), R.id.table_chart_type_tide_and_wind_normal_date_date).isEmpty());
        modal.findViewById(R.id.forecast_modal_window_close).performClick();
        AppHost.run(500);

        // the images tab, then its first page: the prefecture's wind and wave maps (map.php and its frames)
        ((TabLayout) c.get().findViewById(R.id.point_detail_tab)).getTabAt(1).select();
        // The 2000 ms run lets the images tab's content and its page selector be built before the
        // selector is looked up.
        AppHost.run(2000);
        ViewGroup selector = c.get().findViewById(R.id.wind_wave_prefecture_weekly_forecast_selector);
        // The selector's first child opens the first page, the prefecture's wind and wave maps.
        selector.getChildAt(0).performClick();
        View page = c.get().findViewById(R.id.wind_wave_prefecture_weekly_forecast_content);
        assertTrue(AppHost.runUntil(() -> loaded(page, R.id.weather_data_image1) && loaded(page, R.id.weather_data_image2), 30000));
    }

    /** The page's map image of this id shows a frame the stand-in drew (a Picasso load, not the no-data picture). */
    private static boolean loaded(View page, int id) {
        WeatherDataCustomView maps = AppHost.find(page, WeatherDataCustomView.class);
        ImageView image = maps == null ? null : maps.findViewById(id);
        // A missing maps view or image means the page is not built yet, and a drawable of another
        // class means no frame yet. Both return false, so the poll keeps waiting rather than
        // failing at once.
        return image != null && image.getDrawable() != null && image.getDrawable().getClass().getSimpleName().equals("PicassoDrawable");
    }
}
