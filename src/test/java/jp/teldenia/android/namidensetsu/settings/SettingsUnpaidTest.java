/*
 * Stores a design choice on the device, then logs a fixed unpaid account in through the app. It
 * checks that the default look stays and that Settings enables only profile, agreement and
 * restore. It also checks that the profile and agreement pages load with account parameters in
 * their URLs. It then drives three redirects of the agreement page through its web view client: 1
 * opens the subscription window, 2 starts an activity for the store's subscription settings, and
 * 99 logs out to News.
 */
package jp.teldenia.android.namidensetsu.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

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
import jp.teldenia.android.namidensetsu.fragment.ConfirmAgreementFragment;
import jp.teldenia.android.namidensetsu.fragment.ConfirmRegistFragment;
import jp.teldenia.android.namidensetsu.fragment.SubscriptionModalWindowDialogFragment;
import jp.teldenia.android.namidensetsu.preferences.PreferencesManager;

@RunWith(RobolectricTestRunner.class)
public class SettingsUnpaidTest {
    /**
     * The base of the agreement page's redirect links; each case appends its result number.
     */
    private static final String REDIRECT = "https://www.wave-site.example/page/agreement_redirect.html?result=";

    @Test
    public void unpaidMemberGetsAccountAgreementAndRestoreOnlyAndTheDefaultDesign() {
        ActivityController<MainActivity> c = AppHost.startToMainScreen();
        // a design chosen on this device earlier does not apply while the account is unpaid
        PreferencesManager.getInstance().edit().putString("PREF_KEY_DESIGN", "sunset").commit();
        AppHost.loginThroughDialog(c, "surfer@users.example", "wave1234");
        Screens.awaitDialog(c, SubscriptionModalWindowDialogFragment.class).getDialog()
                .findViewById(R.id.subscription_modal_window_close).performClick();
        AppHost.runUntil(() -> TransitionManager.getInstance().getNowScene() == TransitionManager.SCENE.NEWS, 60000);
        // An existing account without payment is expected to be NO_CHARGING after the subscription
        // window is closed.
        assertEquals(UserData.USER_TYPE.NO_CHARGING, DataHolder.getInstance().mUserData.getUserType());
        assertEquals(Color.WHITE, ((TextView) c.get().findViewById(R.id.title_bar_title)).getCurrentTextColor());
        assertNull(((ImageView) c.get().findViewById(R.id.wallpaper)).getDrawable());

        AppHost.tapMenu(c.get(), R.string.scene_title_setting);
        View settings = AppHost.content(c).getView();
        // The screen gets 1.5 s to update before enabledItems reads the item states.
        AppHost.run(1500);
        assertEquals(List.of(R.id.setting_menu_profile, R.id.setting_menu_agreement, R.id.setting_menu_restore),
                Screens.enabledItems(settings));
        assertEquals("波乗 太郎", ((TextView) settings.findViewById(R.id.setting_user_name)).getText().toString());

        // profile registration (800) tells the page the account's join status
        settings.findViewById(R.id.setting_menu_profile).performClick();
        AppHost.run(800);
        String profile = Screens.loadedUrl(((ConfirmRegistFragment) AppHost.content(c)).getView());
        // The profile URL must carry the member token currently held in DataHolder, the one set by
        // this login.
        assertTrue(profile, profile.startsWith("https://www.wave-site.example/page/800?webview=1&device_name=")
                && profile.contains("&member_token=" + DataHolder.getInstance().mUserData.getMemberToken())
                && profile.endsWith("&join_status=7"));

        // the agreement page (810) with the account's state and the leave button
        AppHost.tapMenu(c.get(), R.string.scene_title_setting);
        AppHost.content(c).getView().findViewById(R.id.setting_menu_agreement).performClick();
        AppHost.run(800);
        String agreement = Screens.loadedUrl(((ConfirmAgreementFragment) AppHost.content(c)).getView());
        assertTrue(agreement, agreement.startsWith("https://www.wave-site.example/page/810?webview=1&device_name=")
                && agreement.contains("join_status=7&registration_date=") && agreement.contains("is_super_live=false&version=87"));

        // its redirects: 1 opens the subscription window over it, 2 the store's subscription settings, 99 logs out to News
        View page = AppHost.content(c).getView();
        assertTrue(Screens.followLink(page, REDIRECT + "1"));
        Screens.awaitDialog(c, SubscriptionModalWindowDialogFragment.class).getDialog()
                .findViewById(R.id.subscription_modal_window_close).performClick();
        AppHost.run(800);
        // The agreement page must still be the content, so redirect 1 opens the window over the
        // page without navigating away.
        assertTrue(AppHost.content(c) instanceof ConfirmAgreementFragment);
        assertTrue(Screens.followLink(page, REDIRECT + "2"));
        AppHost.run(500);
        // getNextStartedActivity returns the intent the app started for redirect 2. Its data
        // string must hold this package name and the subscription id.
        assertEquals("http://play.google.com/store/account/subscriptions?package=" + c.get().getPackageName()
                + "&sku=jp.co.teldenia.android.umikaisei_300", shadowOf(c.get()).getNextStartedActivity().getDataString());
        assertTrue(Screens.followLink(page, REDIRECT + "99"));
        AppHost.run(1000);
        // Redirect 99 asks for no confirmation: after 1 s the user is GUEST and the scene is News.
        assertEquals(UserData.USER_TYPE.GUEST, DataHolder.getInstance().mUserData.getUserType());
        assertEquals(TransitionManager.SCENE.NEWS, TransitionManager.getInstance().getNowScene());
    }
}
