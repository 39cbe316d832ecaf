package jp.teldenia.android.namidensetsu.emergency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import jp.teldenia.android.namidensetsu.AppHost;
import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.MainActivity;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.fragment.EmergencyModalWindowDialogFragment;
import jp.teldenia.android.namidensetsu.net.VolleyManager;

/**
 * The tsunami bar as the background check finds warnings on the stand-in (stubs/data/tsunami.json: warnings
 * issued on 2025-03-10 at 08:52 GMT+9 and lifted during that day). The test asks for those times by adding the
 * stand-in's `date` to the app's tsunami_check.php request, and lets ten minutes pass for the app's next check.
 */
@RunWith(RobolectricTestRunner.class)
public class TsunamiBarTest {
    /** The time the tsunami check asks for (GMT yyyyMMddHHmmss). */
    private static volatile String asked;

    @Test
    public void barShowsTheWarningOpensTheAreasAndGoesWhenLifted() throws Exception {
        asked = "20250310010000"; // 10:00 GMT+9: a warning, advisories and a forecast are in force
        askTsunamiAt();
        ActivityController<MainActivity> c = AppHost.startToMainScreen();
        MainActivity a = c.get();
        LinearLayout bar = a.findViewById(R.id.emergency_bar_layout);
        assertTrue(AppHost.runUntil(() -> bar.getChildCount() == 1, 10000));
        assertEquals(View.VISIBLE, a.findViewById(R.id.emergency_bar).getVisibility());
        assertEquals(a.getString(R.string.emergency_tsunami_keiho),
                ((TextView) bar.findViewById(R.id.emergency_bar_element_message)).getText().toString());

        a.findViewById(R.id.emergency_bar_frame).performClick();
        AppHost.run(500);
        EmergencyModalWindowDialogFragment modal = AppHost.dialog(a.getSupportFragmentManager(), EmergencyModalWindowDialogFragment.class);
        assertNotNull(modal);
        LinearLayout rows = modal.getDialog().findViewById(R.id.emergency_modal_window_list);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            shown.add(((TextView) rows.getChildAt(i).findViewById(R.id.emergency_bar_detail_element_subtitle)).getText() + ": "
                    + ((TextView) rows.getChildAt(i).findViewById(R.id.emergency_bar_detail_element_message)).getText());
        }
        assertEquals(List.of(a.getString(R.string.emergency_detail_subtitle_tsunami_keiho) + ": 北海道太平洋沿岸西部",
                a.getString(R.string.emergency_detail_subtitle_tsunami_chuiho) + ": 千葉県九十九里・外房、静岡県",
                a.getString(R.string.emergency_detail_subtitle_tsunami_yoho) + ": 相模湾・三浦半島"), shown);
        modal.getDialog().findViewById(R.id.emergency_modal_window_close).performClick();

        // ten minutes on, when everything has been lifted: the app's next check finds no warning
        asked = "20250310110000";
        DataHolder.getInstance().mTsunamiCheckData.getHeaderEntity().mLastConfirmTime = new Date(System.currentTimeMillis() - 11 * 60000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11));
        assertTrue(AppHost.runUntil(() -> bar.getChildCount() == 0, 10000));
        assertEquals(0, DataHolder.getInstance().mTsunamiCheckData.getHeaderEntityWithReadDb().mCode);
    }

    /** Adds the asked time to the app's tsunami_check.php requests (its other requests go as they are). */
    private static void askTsunamiAt() throws Exception {
        Field field = VolleyManager.class.getDeclaredField("mRequestQueue");
        field.setAccessible(true);
        ((RequestQueue) field.get(VolleyManager.getInstance())).stop();
        field.set(VolleyManager.getInstance(), Volley.newRequestQueue(RuntimeEnvironment.getApplication(),
                new HurlStack(url -> url.contains("/api/tsunami_check.php?") ? url + "&date=" + asked : url)));
    }
}
