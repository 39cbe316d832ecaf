package jp.teldenia.android.namidensetsu.back;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentManager;

import com.google.gson.Gson;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import jp.teldenia.android.namidensetsu.AppHost;
import jp.teldenia.android.namidensetsu.activity.MainActivity;
import jp.teldenia.android.namidensetsu.activity.TransitionManager;
import jp.teldenia.android.namidensetsu.data.HistoryReview;
import jp.teldenia.android.namidensetsu.fragment.UpdateAppDialogFragment;
import jp.teldenia.android.namidensetsu.preferences.PreferencesManager;

/** Play's in-app update and review, with no Play store here: the tasks fail and the app goes on. */
@RunWith(RobolectricTestRunner.class)
public class ReviewAndUpdateTest {

    @Test
    public void updateAndReviewFailQuietlyAndTheReviewRecordWaits() throws Exception {
        ActivityController<MainActivity> c = AppHost.startToMainScreen();
        FragmentManager fm = c.get().getSupportFragmentManager();
        // the update check at start found no update (no store): no update dialog, the app went on
        assertNull(AppHost.dialog(fm, UpdateAppDialogFragment.class));
        assertEquals(TransitionManager.SCENE.NEWS, TransitionManager.getInstance().getNowScene());

        // back to the main screen from elsewhere: the first visit is recorded, no review is asked for yet
        c.pause().resume();
        AppHost.run(1000);
        HistoryReview record = stored();
        assertTrue(record.isInited);
        assertEquals(0, record.openTimes);

        // a week on (7 days since the record): the review is due and asked of Play, which is not here
        long weekAgo = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(8);
        record.date = weekAgo;
        PreferencesManager.getInstance().edit().putString("PREF_KEY_REVIEW", new Gson().toJson(record)).commit();
        c.pause().resume();
        assertTrue(TransitionManager.getInstance().mIsStartReview);
        assertTrue(AppHost.runUntil(() -> !TransitionManager.getInstance().mIsStartReview, 5000));
        // no review was shown, so the record still waits for one; the app stays where it was
        assertEquals(weekAgo, stored().date);
        assertEquals(0, stored().openTimes);
        assertEquals(TransitionManager.SCENE.NEWS, TransitionManager.getInstance().getNowScene());
    }

    private static HistoryReview stored() {
        HistoryReview record = new HistoryReview();
        record.onLoad();
        return record;
    }
}
