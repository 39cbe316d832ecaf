package jp.teldenia.android.namidensetsu.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentCallbacks2;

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
import jp.teldenia.android.namidensetsu.fragment.NativeLoginModalWindowDialogFragment;
import jp.teldenia.android.namidensetsu.fragment.SubscriptionModalWindowDialogFragment;

/**
 * Job §D "server session validity": each resume asks auth/login_user_state. The account is the test's own; the
 * test changes it on the server as the service would (subscription ended, session ended, account deleted).
 */
@RunWith(RobolectricTestRunner.class)
public class SessionCheckTest {

    @Test
    public void resumeFollowsAChangedTypeAndLogsOutOnAnEndedSessionOrADeletedAccount() throws Exception {
        ActivityController<MainActivity> c = AppHost.startToMainScreen();
        FragmentManager fm = c.get().getSupportFragmentManager();
        String[] account = AppHost.loginAsPaidMember(c);

        // the subscription ends while the app is in the background: back as NO_CHARGING, offered a plan
        assertEquals(0, serverCall("billing/set_status", Map.of("member_token", token(), "app_type", "2", "kind_index", "1",
                "billing_release_status", "1", "carrier_type", "8", "receipt_id", "ended")));
        c.pause().stop();
        c.get().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        c.restart().resume();
        assertTrue(AppHost.runUntil(() -> AppHost.dialog(fm, SubscriptionModalWindowDialogFragment.class) != null, 60000));
        assertEquals(UserData.USER_TYPE.NO_CHARGING, DataHolder.getInstance().mUserData.getUserType());
        AppHost.dialog(fm, SubscriptionModalWindowDialogFragment.class).getDialog().findViewById(R.id.subscription_modal_window_close).performClick();
        AppHost.run(1000);

        // the session is ended on the server (status 20): forced out to News with the login dialog
        assertEquals(0, serverCall("auth/logout", Map.of("member_token", token(), "app_type", "2")));
        c.pause().resume();
        assertTrue(AppHost.runUntil(() -> !DataHolder.getInstance().mUserData.isLogin(), 60000));
        assertTrue(AppHost.runUntil(() -> AppHost.dialog(fm, NativeLoginModalWindowDialogFragment.class) != null, 60000));
        assertEquals(TransitionManager.SCENE.NEWS, TransitionManager.getInstance().getNowScene());

        // logged in again, the account is deleted (valid=false): forced out with the app's message
        AppHost.loginThroughDialog(c, account[0], account[1]);
        assertTrue(AppHost.runUntil(() -> AppHost.dialog(fm, SubscriptionModalWindowDialogFragment.class) != null, 60000));
        AppHost.dialog(fm, SubscriptionModalWindowDialogFragment.class).getDialog().findViewById(R.id.subscription_modal_window_close).performClick();
        AppHost.run(1000);
        assertEquals(0, serverCall("member/set_delete_member", Map.of("member_token", token(), "app_type", "2")));
        c.pause().resume();
        assertEquals(c.get().getString(R.string.user_data_logout_message), AppHost.takeMessage(fm));
        assertEquals(UserData.USER_TYPE.GUEST, DataHolder.getInstance().mUserData.getUserType());
        assertEquals(TransitionManager.SCENE.NEWS, TransitionManager.getInstance().getNowScene());
    }

    private static String token() {
        return DataHolder.getInstance().mUserData.getMemberToken();
    }

    private static int serverCall(String path, Map<String, String> form) throws Exception {
        return AppHost.post(AppHost.MEMBER_API + path, form).getInt("status");
    }
}
