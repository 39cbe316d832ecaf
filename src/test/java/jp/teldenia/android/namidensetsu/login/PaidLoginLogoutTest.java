/*
 * Logs a paid member in with an account from the AppHost helper, then follows the path from the
 * point search to My Home and on to logout. The drawer's list is laid out by hand so its rows
 * exist. The logout the user asks for is confirmed through its dialog. The test then checks that
 * the user is a guest on NEWS with the header's login button shown, and asks the member server
 * about the old token to prove the session ended there as well.
 */
package jp.teldenia.android.namidensetsu.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.FragmentManager;

import java.util.Map;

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
import jp.teldenia.android.namidensetsu.fragment.ConfirmLogoutDialogFragment;
import jp.teldenia.android.namidensetsu.fragment.NativeLoginModalWindowDialogFragment;

/** Login: a paid member (an account of the test's own) logs in, uses the drawer, and logs out from its header. */
@RunWith(RobolectricTestRunner.class)
public class PaidLoginLogoutTest {

    @Test
    public void paidMemberLandsWithTheDrawerOpenThenLogsOutToNewsAsGuest() throws Exception {
        ActivityController<MainActivity> c = AppHost.startToMainScreen();
        FragmentManager fm = c.get().getSupportFragmentManager();
        // The credentials it returns are not needed here; only the logged-in state matters.
        AppHost.loginAsPaidMember(c);
        // first login of an account without favourites: the app goes on to the point search
        assertTrue(AppHost.runUntil(() -> TransitionManager.getInstance().getNowScene() == TransitionManager.SCENE.TIDE_SEARCH_POINT, 60000));
        assertEquals(UserData.USER_TYPE.NORMAL, DataHolder.getInstance().mUserData.getUserType());

        // Laid out at a fixed 800 by 2000 so ListView creates its row views; child indexes then
        // match row positions.
        ListView rows = c.get().findViewById(R.id.menu_fragment_body);
        rows.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 800, 2000);
        // Row 5 is enabled for a paid member, unlike for the unpaid member in
        // AlreadyUserLoginTest, where it is greyed.
        assertTrue(rows.getChildAt(5).isEnabled());
        // Row 0 leads to MY_HOME.
        rows.getChildAt(0).performClick();
        assertTrue(AppHost.runUntil(() -> TransitionManager.getInstance().getNowScene() == TransitionManager.SCENE.MY_HOME, 60000));

        // The token is read before logout, while it still belongs to the member, so the server can
        // be asked about this session at the end.
        String token = DataHolder.getInstance().mUserData.getMemberToken();
        c.get().findViewById(R.id.menu_header_element_logout).performClick();
        assertTrue(AppHost.runUntil(() -> AppHost.dialog(fm, ConfirmLogoutDialogFragment.class) != null, 60000));
        ((AlertDialog) AppHost.dialog(fm, ConfirmLogoutDialogFragment.class).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The confirm dialog's positive button starts the logout; the wait ends once isLogin turns
        // false, and a further run lets the scene change settle.
        assertTrue(AppHost.runUntil(() -> !DataHolder.getInstance().mUserData.isLogin(), 60000));
        AppHost.run(1000);
        assertEquals(UserData.USER_TYPE.GUEST, DataHolder.getInstance().mUserData.getUserType());
        assertEquals(TransitionManager.SCENE.NEWS, TransitionManager.getInstance().getNowScene());
        // a logout the user asked for opens no dialog by itself; the drawer header offers login again
        View loginButton = c.get().findViewById(R.id.menu_header_element_login);
        // The header's login button is visible again, and tapping it opens the first login modal.
        assertEquals(View.VISIBLE, loginButton.getVisibility());
        loginButton.performClick();
        assertTrue(AppHost.runUntil(() -> AppHost.dialog(fm, NativeLoginModalWindowDialogFragment.class) != null, 60000));
        // the server has ended the session
        assertEquals(20, AppHost.post(AppHost.MEMBER_API + "auth/login_user_state",
                Map.of("member_token", token, "app_type", "2", "state_type", "1")).getInt("status"));
    }
}
