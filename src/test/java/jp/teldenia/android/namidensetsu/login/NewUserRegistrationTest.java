/*
 * Follows sign-up from the first login modal. The new-user button opens a dialog whose WebView
 * shows a bundled page, and its register button creates a temporary member and brings up the
 * subscription offer. The test then reads the stored user row and asks the member server for that
 * token's join status. Next it tries to buy plan A and closes the offer. Finally it checks the
 * server status again, so a purchase that no store completes is shown to leave the registration
 * unchanged.
 */
package jp.teldenia.android.namidensetsu.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import jp.teldenia.android.namidensetsu.AppHost;
import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.MainActivity;
import jp.teldenia.android.namidensetsu.activity.TransitionManager;
import jp.teldenia.android.namidensetsu.data.UserData;
import jp.teldenia.android.namidensetsu.fragment.NativeLoginModalWindowDialogFragment;
import jp.teldenia.android.namidensetsu.fragment.NativeLoginNewUserModalWindowDialogFragment;
import jp.teldenia.android.namidensetsu.fragment.SubscriptionModalWindowDialogFragment;

/** Sign-up: "new user" makes a temporary registration and offers the subscription; no store, so it stays unpaid. */
@RunWith(RobolectricTestRunner.class)
public class NewUserRegistrationTest {

    @Test
    public void newUserRegistersTemporarilyAndIsOfferedASubscriptionThatNoStoreCanSell() throws Exception {
        ActivityController<MainActivity> c = AppHost.startToMainScreen();
        FragmentManager fm = c.get().getSupportFragmentManager();
        // The login modal is expected to be showing right after start, so it is looked up without
        // waiting.
        AppHost.dialog(fm, NativeLoginModalWindowDialogFragment.class).getDialog()
                .findViewById(R.id.native_login_modal_window_new_user).performClick();
        assertTrue(AppHost.runUntil(() -> AppHost.dialog(fm, NativeLoginNewUserModalWindowDialogFragment.class) != null, 60000));
        NativeLoginNewUserModalWindowDialogFragment newUser = AppHost.dialog(fm, NativeLoginNewUserModalWindowDialogFragment.class);
        // The page is not rendered; Robolectric's shadow records the last URL the WebView was told
        // to load, and that is what is compared.
        WebView page = newUser.getDialog().findViewById(R.id.native_login_new_user_modal_window_information);
        assertEquals("file:///android_asset/nami_android.html", shadowOf(page).getLastLoadedUrl());

        newUser.getDialog().findViewById(R.id.native_login_new_user_modal_window_new).performClick();
        assertTrue(AppHost.runUntil(() -> AppHost.dialog(fm, SubscriptionModalWindowDialogFragment.class) != null, 60000));
        // the temporary member is kept in user row 1 with its token; the server knows it as join_status 5
        UserData temporary = new UserData();
        // A fresh UserData, not the DataHolder one, is filled from user row 1, so the check proves
        // the registration was written to the database.
        temporary.initialize(null);
        temporary.readFromDb(1);
        assertEquals(UserData.USER_TYPE.TEMPORARY_REGISTRATION, temporary.getUserType());
        // The server is asked directly with the stored token; the same form is sent again at the
        // end for comparison.
        JSONObject status = AppHost.post(AppHost.MEMBER_API + "billing/show_status",
                Map.of("app_type", "2", "member_token", temporary.getMemberToken()));
        assertEquals(5, status.getJSONObject("result").getInt("join_status"));

        SubscriptionModalWindowDialogFragment offer = AppHost.dialog(fm, SubscriptionModalWindowDialogFragment.class);
        // Picking plan A gets no purchase through, so the offer shows its select alert, polled
        // until visible.
        offer.getDialog().findViewById(R.id.ll_subscription_choice_a).performClick();
        TextView alert = offer.getDialog().findViewById(R.id.subscription_alert_text);
        assertTrue(AppHost.runUntil(() -> alert.getVisibility() == View.VISIBLE, 60000));
        assertEquals(c.get().getString(R.string.subscription_select_alert), alert.getText().toString());
        // Closing the offer returns the app to NEWS.
        offer.getDialog().findViewById(R.id.subscription_modal_window_close).performClick();
        AppHost.run(1000);
        assertEquals(TransitionManager.SCENE.NEWS, TransitionManager.getInstance().getNowScene());
        // The join status is still 5 after the attempt, so the purchase that did not complete left
        // the server record as a temporary registration.
        assertEquals(5, AppHost.post(AppHost.MEMBER_API + "billing/show_status",
                Map.of("app_type", "2", "member_token", temporary.getMemberToken())).getJSONObject("result").getInt("join_status"));
    }
}
