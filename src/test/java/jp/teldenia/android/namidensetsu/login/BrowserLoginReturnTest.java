package jp.teldenia.android.namidensetsu.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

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
import jp.teldenia.android.namidensetsu.dialog.AlertDialogFragment;
import jp.teldenia.android.namidensetsu.fragment.NativeLoginAlreadyUserModalWindowDialogFragment;
import jp.teldenia.android.namidensetsu.fragment.SubscriptionModalWindowDialogFragment;

/**
 * Carrier login in the browser. The test plays the browser and the carrier site: it takes the address the
 * app opened and returns through the app's scheme with the code and a member token (shared account, not changed).
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserLoginReturnTest {

    @Test
    public void returnWithTheCodeLogsInOnlyWithAKnownTokenAndTheAppsOwnCode() throws Exception {
        ActivityController<MainActivity> c = AppHost.startToMainScreen();
        FragmentManager fm = c.get().getSupportFragmentManager();
        NativeLoginAlreadyUserModalWindowDialogFragment login = AppHost.loginThroughDialog(c, "", "");
        AppHost.takeMessage(fm);

        // a token the server does not know: the app's failure message, then News
        String code = tapCarrier(c, login);
        returnFromBrowser(c, back(code, "0123456789abcdef"));
        assertTrue(AppHost.runUntil(() -> AppHost.dialog(fm, AlertDialogFragment.class) != null, 60000));
        AlertDialog failure = (AlertDialog) AppHost.dialog(fm, AlertDialogFragment.class).getDialog();
        assertEquals(c.get().getString(R.string.token_failure), ((TextView) failure.findViewById(android.R.id.message)).getText().toString());
        failure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.run(1000);
        assertEquals(TransitionManager.SCENE.NEWS, TransitionManager.getInstance().getNowScene());

        // the carrier site logs the member in; a return with another code is ignored, the app's own code logs in
        login = AppHost.loginThroughDialog(c, "", "");
        AppHost.takeMessage(fm);
        code = tapCarrier(c, login);
        String token = AppHost.post(AppHost.MEMBER_API + "auth/login", Map.of("login_id", "beginner@users.example",
                "password", "board5678", "app_type", "2")).getJSONObject("result").getString("member_token");
        returnFromBrowser(c, back(code + "1", token));
        AppHost.run(2000);
        assertFalse(DataHolder.getInstance().mUserData.isLogin());
        c.pause().stop();
        returnFromBrowser(c, back(code, token));
        assertTrue(AppHost.runUntil(() -> AppHost.dialog(fm, SubscriptionModalWindowDialogFragment.class) != null, 60000));
        assertEquals(UserData.USER_TYPE.NO_CHARGING, DataHolder.getInstance().mUserData.getUserType());
        assertEquals(token, DataHolder.getInstance().mUserData.getMemberToken());
    }

    /** Taps the au login button and returns the code the app put in the address it opened; the browser comes to the front. */
    private static String tapCarrier(ActivityController<MainActivity> c, NativeLoginAlreadyUserModalWindowDialogFragment login) {
        login.getDialog().findViewById(R.id.btn_login_au).performClick();
        Intent browser = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        Uri address = browser.getData();
        assertEquals("/page/210", address.getPath());
        assertEquals("namidensetsu", address.getQueryParameter("scheme"));
        c.pause().stop();
        return address.getQueryParameter("code");
    }

    /** The browser opens the app's scheme: the stopped app comes back and receives the link (singleTask). */
    private static void returnFromBrowser(ActivityController<MainActivity> c, Intent link) {
        c.restart();
        c.newIntent(link);
        c.resume();
    }

    private static Intent back(String code, String token) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("namidensetsu://login?code=" + code + "&member_token=" + token));
    }
}
