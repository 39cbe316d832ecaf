/*
 * Drives the already-user login dialog against the member server for a shared unpaid account. It
 * first checks the messages for an empty id, an empty password and a wrong password, then a
 * restore that finds no receipt, then a successful login. The one test keeps a single MainActivity
 * controller and its FragmentManager. tapLogin reuses the same open dialog for every attempt, so
 * the dialog has to stay showing until the right password is entered. After login the subscription
 * offer is closed without a purchase, and the drawer is checked for which rows an unpaid member
 * can use.
 */
package jp.teldenia.android.namidensetsu.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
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
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.data.UserData;
import jp.teldenia.android.namidensetsu.fragment.NativeLoginAlreadyUserModalWindowDialogFragment;
import jp.teldenia.android.namidensetsu.fragment.RestoreUserDialogFragment;
import jp.teldenia.android.namidensetsu.fragment.SubscriptionModalWindowDialogFragment;

/** Login: a guest logs in with id and password as an unpaid member (shared account, not changed). */
@RunWith(RobolectricTestRunner.class)
public class AlreadyUserLoginTest {

    @Test
    public void emptyAndWrongInputGiveMessagesRestoreFindsNoPurchaseUnpaidMemberIsOfferedAPlanAndLandsOnNewsGated() {
        // The controller and its fragment manager are shared by every step below, so the steps
        // depend on running in this order.
        ActivityController<MainActivity> c = AppHost.startToMainScreen();
        FragmentManager fm = c.get().getSupportFragmentManager();

        // With both fields empty, the id message is the one reported, so the id is validated
        // before the password.
        NativeLoginAlreadyUserModalWindowDialogFragment login = AppHost.loginThroughDialog(c, "", "");
        assertEquals(c.get().getString(R.string.native_login_already_validation_failed_id), AppHost.takeMessage(fm));
        // With an id but no password, the password message comes next; the dialog stays open, so
        // the same fragment is reused.
        assertEquals(c.get().getString(R.string.native_login_already_validation_failed_password), tapLogin(login, "surfer@users.example", "", fm));
        // A filled but wrong password gets past the local checks and yields the login-failed
        // message instead.
        assertEquals(c.get().getString(R.string.native_login_already_validation_failed_login), tapLogin(login, "surfer@users.example", "wrong", fm));
        // None of the three failures changes the user type, which is still GUEST.
        assertEquals(UserData.USER_TYPE.GUEST, DataHolder.getInstance().mUserData.getUserType());

        // restore: Play has no store here, so no purchase is found
        login.getDialog().findViewById(R.id.btn_restore).performClick();
        // A short run lets the restore dialog appear and its message be posted before either is
        // checked.
        AppHost.run(200);
        assertNotNull(AppHost.dialog(fm, RestoreUserDialogFragment.class));
        assertEquals(c.get().getString(R.string.setting_restore_fail_no_receipt), AppHost.takeMessage(fm));

        // the account is unpaid (join_status 7): logged in as NO_CHARGING and offered a plan
        tapLogin(login, "surfer@users.example", "wave1234", null);
        // A successful login shows no message to take, so fm is passed as null; the wait is for
        // the subscription offer instead, polled with a 60000 limit.
        assertTrue(AppHost.runUntil(() -> AppHost.dialog(fm, SubscriptionModalWindowDialogFragment.class) != null, 60000));
        assertEquals(UserData.USER_TYPE.NO_CHARGING, DataHolder.getInstance().mUserData.getUserType());
        // After more running time the login dialog must have been dismissed, so it is not left
        // behind under the offer.
        AppHost.run(1000);
        assertNull(AppHost.dialog(fm, NativeLoginAlreadyUserModalWindowDialogFragment.class));

        // buying: no store answers, the offer shows its alert and the member stays unpaid
        SubscriptionModalWindowDialogFragment offer = AppHost.dialog(fm, SubscriptionModalWindowDialogFragment.class);
        // Choosing plan A cannot complete a purchase here, so the test waits for the offer's alert
        // text to turn visible.
        offer.getDialog().findViewById(R.id.ll_subscription_choice_a).performClick();
        TextView alert = offer.getDialog().findViewById(R.id.subscription_alert_text);
        assertTrue(AppHost.runUntil(() -> alert.getVisibility() == View.VISIBLE, 60000));
        assertEquals(c.get().getString(R.string.subscription_select_alert), alert.getText().toString());
        // Closing the offer lands on NEWS and the type is still NO_CHARGING, so closing without
        // buying leaves the membership as it was.
        offer.getDialog().findViewById(R.id.subscription_modal_window_close).performClick();
        AppHost.run(1000);
        assertEquals(TransitionManager.SCENE.NEWS, TransitionManager.getInstance().getNowScene());
        assertEquals(UserData.USER_TYPE.NO_CHARGING, DataHolder.getInstance().mUserData.getUserType());

        // drawer: My Home, Search, History and Current location are greyed and inert; search button disabled
        c.get().findViewById(R.id.title_bar_menu_button).performClick();
        AppHost.run(500);
        ListView rows = c.get().findViewById(R.id.menu_fragment_body);
        // A ListView creates its row views only during layout, so it is measured and laid out at a
        // fixed 800 by 2000 before getChildAt can return rows 0 to 6; with nothing scrolled, the
        // child index equals the row position.
        rows.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 800, 2000);
        // Each gated row must be disabled, and clicking it must leave the scene on NEWS, so a
        // click on a greyed row does nothing.
        for (int i : new int[] {0, 1, 5, 6}) {
            View row = rows.getChildAt(i);
            assertFalse("row " + i, row.isEnabled());
            row.performClick();
            AppHost.run(300);
            assertEquals(TransitionManager.SCENE.NEWS, TransitionManager.getInstance().getNowScene());
        }
        // Row 2 stays enabled, which shows the greying is per row and not applied to the whole
        // list.
        assertTrue(rows.getChildAt(2).isEnabled());
        // The title bar's search button, likewise, must not move the app off NEWS.
        c.get().findViewById(R.id.title_bar_search_button).performClick();
        AppHost.run(500);
        assertEquals(TransitionManager.SCENE.NEWS, TransitionManager.getInstance().getNowScene());
    }

    /** Types id and password into the open dialog, taps login and returns the app's message (none if fm is null). */
    private static String tapLogin(NativeLoginAlreadyUserModalWindowDialogFragment login, String id, String password, FragmentManager fm) {
        ((EditText) login.getDialog().findViewById(R.id.native_login_already_user_modal_window_edit_id)).setText(id);
        ((EditText) login.getDialog().findViewById(R.id.native_login_already_user_modal_window_edit_password)).setText(password);
        login.getDialog().findViewById(R.id.native_login_already_user_modal_window_login).performClick();
        // A caller that expects success passes null to skip takeMessage; otherwise the next
        // message the app shows is taken and returned.
        return fm == null ? null : AppHost.takeMessage(fm);
    }
}
