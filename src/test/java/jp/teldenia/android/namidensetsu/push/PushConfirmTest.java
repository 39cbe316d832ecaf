/*
 * Tests the confirmation asked when a push arrives while the app is on screen. Pushes.arrive hands
 * a fake notification to OneSignal's will-display listeners; the app answers with a
 * ConfirmDialogFragment titled and worded from the push, and its positive button acts on the
 * point_id in the push's action. One method runs three cases in a fixed order, because login state
 * carries over from one to the next: a guest is sent to the login dialog, a paid member is taken
 * to the point's detail, and an unknown point brings up an information dialog.
 */
package jp.teldenia.android.namidensetsu.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import jp.teldenia.android.namidensetsu.AppHost;
import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.MainActivity;
import jp.teldenia.android.namidensetsu.activity.TransitionManager;
import jp.teldenia.android.namidensetsu.fragment.ConfirmDialogFragment;
import jp.teldenia.android.namidensetsu.fragment.NativeLoginModalWindowDialogFragment;
import jp.teldenia.android.namidensetsu.fragment.PointDetailFragment;
import jp.teldenia.android.namidensetsu.fragment.SmallInformationDialogFragment;

/** A push arriving while the app is shown: the app asks first (OneSignal is handed notifications as in {@link Pushes}). */
@RunWith(RobolectricTestRunner.class)
public class PushConfirmTest {

    @Test
    public void pushInTheForegroundAsksFirstAndOpensThePointForMembers() throws Exception {
        ActivityController<MainActivity> c = AppHost.startToMainScreen();
        FragmentManager fm = c.get().getSupportFragmentManager();
        // a guest (who closed the login dialog) saying yes is asked to log in
        AppHost.dialog(fm, NativeLoginModalWindowDialogFragment.class).getDialog().findViewById(R.id.native_login_modal_window_close).performClick();
        // Waiting for the start-up login dialog to close means the non-null check after the
        // guest's yes can only be met by a newly shown login dialog.
        assertTrue(AppHost.runUntil(() -> AppHost.dialog(fm, NativeLoginModalWindowDialogFragment.class) == null, 5000));
        Pushes.arrive("波情報", "鴨川の波が上がりました", "action=1&point_id=120004");
        AlertDialog confirm = (AlertDialog) AppHost.dialog(fm, ConfirmDialogFragment.class).getDialog();
        assertEquals("波情報", shadowOf(confirm).getTitle().toString());
        assertEquals("鴨川の波が上がりました", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.runUntil(() -> AppHost.dialog(fm, NativeLoginModalWindowDialogFragment.class) != null, 5000));

        AppHost.loginAsPaidMember(c);
        // This action begins with "?", unlike the guest's push, and still leads to point 120004.
        Pushes.arrive("波情報", "鴨川の波が上がりました", "?action=1&point_id=120004");
        ((AlertDialog) AppHost.dialog(fm, ConfirmDialogFragment.class).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.runUntil(() -> TransitionManager.getInstance().getCurrentFragment() instanceof PointDetailFragment, 10000));
        // The point's detail opens inside the MY_HOME scene rather than switching to another
        // scene.
        assertEquals(TransitionManager.SCENE.MY_HOME, TransitionManager.getInstance().getNowScene());
        assertEquals("鴨川", ((TextView) c.get().findViewById(R.id.title_bar_title)).getText().toString());

        // a point the app does not know: the member is told so
        Pushes.arrive(null, "お知らせ", "action=1&point_id=999999");
        // With a null title, arrive leaves getTitle unanswered, so the fake returns null and the
        // dialog falls back to the app's name.
        AlertDialog unknown = (AlertDialog) AppHost.dialog(fm, ConfirmDialogFragment.class).getDialog();
        assertEquals(c.get().getString(R.string.app_name), shadowOf(unknown).getTitle().toString());
        unknown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // For point 999999, yes shows a SmallInformationDialogFragment instead of opening a detail
        // screen.
        assertTrue(AppHost.runUntil(() -> AppHost.dialog(fm, SmallInformationDialogFragment.class) != null, 5000));
        assertEquals(c.get().getString(R.string.point_id_not_exits),
                shadowOf((AlertDialog) AppHost.dialog(fm, SmallInformationDialogFragment.class).getDialog()).getMessage().toString());
    }
}
