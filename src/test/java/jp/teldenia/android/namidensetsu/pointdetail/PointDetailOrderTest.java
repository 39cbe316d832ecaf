/*
 * Opens a point's detail and opens the edit modal from the report part's edit mark. It drags the
 * first row below the second with synthetic touch events on the row's handle and switches off the
 * third row. It then checks the order string saved in the preferences and that the rebuilt detail
 * starts with the condition part, then the report part, with eight parts and no today's summary.
 * The touch helper sends one event at a time and runs the looper after each, so the list's drag
 * handling sees down, move and up as separate steps.
 */
package jp.teldenia.android.namidensetsu.pointdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import jp.teldenia.android.namidensetsu.AppHost;
import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.MainActivity;
import jp.teldenia.android.namidensetsu.customview.PointDetailConditionCustomView;
import jp.teldenia.android.namidensetsu.customview.PointDetailTideInformationCustomView;
import jp.teldenia.android.namidensetsu.customview.PointDetailTodaysSummaryCustomView;
import jp.teldenia.android.namidensetsu.fragment.TideInformationEditModalWindowDialogFragment;
import jp.teldenia.android.namidensetsu.preferences.PreferencesManager;

/** Point detail: the member reorders and hides parts in the edit modal; the detail is rebuilt in that order. */
@RunWith(RobolectricTestRunner.class)
public class PointDetailOrderTest {

    @Test
    public void draggingTheReportBelowTheConditionAndHidingTheSummaryRebuildsTheDetail() throws Exception {
        ActivityController<MainActivity> c = DetailHost.open("120004");
        ViewGroup parts = DetailHost.components(c);
        AppHost.find(parts, PointDetailTideInformationCustomView.class).findViewById(R.id.point_detail_common_edit_mark).performClick();
        assertTrue(AppHost.runUntil(() -> AppHost.dialog(c.get().getSupportFragmentManager(), TideInformationEditModalWindowDialogFragment.class) != null, 5000));
        AppHost.run(500);
        Dialog modal = AppHost.dialog(c.get().getSupportFragmentManager(), TideInformationEditModalWindowDialogFragment.class).getDialog();
        ViewGroup rows = modal.findViewById(R.id.tide_information_edit_list);

        // drag the first row (the live report) by its handle past the second (the condition)
        View first = rows.getChildAt(0), second = rows.getChildAt(1);
        // The list's on-screen position is added to the rows' tops and bottoms, which are relative
        // to the list, to give the Y the events carry.
        int[] at = new int[2];
        rows.getLocationOnScreen(at);
        View handle = first.findViewById(R.id.tide_information_edit_element_anchor);
        // The press lands at the vertical middle of the first row, on its handle.
        touch(handle, MotionEvent.ACTION_DOWN, at[1] + first.getTop() + first.getHeight() / 2f);
        // Moving one pixel past the second row's bottom carries the dragged row beyond it, so it
        // takes second place. The release at the same Y drops it there.
        touch(handle, MotionEvent.ACTION_MOVE, at[1] + second.getBottom() + 1);
        touch(handle, MotionEvent.ACTION_UP, at[1] + second.getBottom() + 1);
        // switch off today's summary, the third row
        rows.getChildAt(2).findViewById(R.id.tide_information_edit_element_switch).performClick();
        // Closing the modal is what commits the edits. The 2000 ms run gives the detail time to
        // rebuild in the new order.
        modal.findViewById(R.id.tide_information_edit_modal_window_close).performClick();
        AppHost.run(2000);

        // This is the exact saved value expected after the drag and the switch-off, read back
        // through PreferencesManager.
        assertEquals("B1A1D0E1F1G1H1I1J1", PreferencesManager.getInstance().getString("PREF_KEY_POINT_DETAIL_WEATHER_INFORMATION_ORDER_TIDE_INFORMATION"));
        DetailHost.scrollToEnd(c);
        List<View> components = new ArrayList<>();
        for (int i = 0; i < parts.getChildCount(); i++) {
            // Only children whose class name begins with PointDetail count as parts, so other
            // views in the container, such as the alert or the advert, stay out of the count and
            // the order checks.
            if (parts.getChildAt(i).getClass().getSimpleName().startsWith("PointDetail")) {
                components.add(parts.getChildAt(i));
            }
        }
        assertTrue(components.get(0) instanceof PointDetailConditionCustomView);
        assertTrue(components.get(1) instanceof PointDetailTideInformationCustomView);
        // Eight parts remain once the summary is switched off, and the summary view must be absent
        // entirely rather than merely hidden.
        assertEquals(8, components.size());
        assertNull(AppHost.find(parts, PointDetailTodaysSummaryCustomView.class));
    }

    private static void touch(View handle, int action, float rawY) {
        long now = SystemClock.uptimeMillis();
        // The x coordinate is the handle's horizontal middle and the meta state is 0. The event is
        // recycled after dispatch, so it must not be kept past this call.
        MotionEvent e = MotionEvent.obtain(now, now, action, handle.getWidth() / 2f, rawY, 0);
        handle.dispatchTouchEvent(e);
        e.recycle();
        AppHost.run(100);
    }
}
