/*
 * Opens Settings without logging in. It checks that only restore is enabled and that the user name
 * and present frame are hidden. It then taps restore and expects the no-receipt message while the
 * user stays a guest.
 */
package jp.teldenia.android.namidensetsu.settings;

import static org.junit.Assert.assertEquals;

import android.view.View;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import jp.teldenia.android.namidensetsu.AppHost;
import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.MainActivity;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.data.UserData;
import jp.teldenia.android.namidensetsu.fragment.SettingFragment;
import jp.teldenia.android.namidensetsu.fragment.SmallInformationDialogFragment;

@RunWith(RobolectricTestRunner.class)
public class SettingsGuestTest {

    @Test
    public void guestCanOnlyRestoreAndPlayHasNoPurchaseToRestore() {
        ActivityController<MainActivity> c = AppHost.startToMainScreen();
        AppHost.tapMenu(c.get(), R.string.scene_title_setting);
        View settings = ((SettingFragment) AppHost.content(c)).getView();
        // enabledItems walks SETTING_ITEMS in order, so if any other item were enabled, this
        // one-element list would not match.
        assertEquals(List.of(R.id.setting_menu_restore), Screens.enabledItems(settings));
        assertEquals(View.GONE, settings.findViewById(R.id.setting_user_name).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.setting_present_confirmation_frame).getVisibility());

        // restore asks Play Billing for a subscription; an unpaid device has none
        settings.findViewById(R.id.setting_menu_restore).performClick();
        SmallInformationDialogFragment info = Screens.awaitDialog(c, SmallInformationDialogFragment.class);
        assertEquals(c.get().getString(R.string.setting_restore_fail_no_receipt), Screens.message(info));
        // Checked after the message, so a restore with no receipt must leave the user type at
        // GUEST.
        assertEquals(UserData.USER_TYPE.GUEST, DataHolder.getInstance().mUserData.getUserType());
    }
}
