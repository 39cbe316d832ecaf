/*
 * Creates a new member, logs in through the app's dialog and closes the subscription window. It
 * then opens the agreement page from Settings and feeds the page's leave link to the web view
 * client twice. The first confirmation is cancelled and the account stays. The second is accepted,
 * after which the app becomes a guest, shows a success message and returns to News. Each time, the
 * server's side is checked by logging in directly through Screens.asMember and reading the reply's
 * status.
 */
package jp.teldenia.android.namidensetsu.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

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
import jp.teldenia.android.namidensetsu.fragment.SubscriptionModalWindowDialogFragment;

@RunWith(RobolectricTestRunner.class)
public class DeleteAccountTest {
    /**
     * This is the agreement page's redirect with result 11, which the app handles by asking to
     * leave. The same string is followed in both rounds.
     */
    private static final String LEAVE = "https://www.wave-site.example/page/agreement_redirect.html?result=11";

    @Test
    public void leavingFromTheAgreementPageAsksFirstAndDeletesOnlyWhenConfirmed() throws Exception {
        ActivityController<MainActivity> c = AppHost.startToMainScreen();
        String[] account = AppHost.createMember();
        AppHost.loginThroughDialog(c, account[0], account[1]);
        Screens.awaitDialog(c, SubscriptionModalWindowDialogFragment.class).getDialog()
                .findViewById(R.id.subscription_modal_window_close).performClick();
        AppHost.runUntil(() -> TransitionManager.getInstance().getNowScene() == TransitionManager.SCENE.NEWS, 60000);
        // A freshly created member who has not paid is expected to be TEMPORARY_REGISTRATION at
        // this point.
        assertEquals(UserData.USER_TYPE.TEMPORARY_REGISTRATION, DataHolder.getInstance().mUserData.getUserType());
        AppHost.tapMenu(c.get(), R.string.scene_title_setting);
        AppHost.content(c).getView().findViewById(R.id.setting_menu_agreement).performClick();
        AppHost.run(800);
        // The agreement page's view is captured once and reused for both rounds, so the page must
        // still be the content after the cancelled dialog.
        View agreement = AppHost.content(c).getView();

        // the page's leave link asks for confirmation; cancelling keeps the account
        assertTrue(Screens.followLink(agreement, LEAVE));
        AlertDialogFragment confirm = Screens.awaitDialog(c, AlertDialogFragment.class);
        assertEquals(c.get().getString(R.string.alert_dialog_delete_account_message), Screens.message(confirm));
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.run(1500);
        assertNull(AppHost.dialog(c.get().getSupportFragmentManager(), AlertDialogFragment.class));
        assertEquals(UserData.USER_TYPE.TEMPORARY_REGISTRATION, DataHolder.getInstance().mUserData.getUserType());
        // With a null path, asMember returns the login reply itself, so status 0 here means the
        // server still accepts these credentials.
        assertEquals(0, Screens.asMember(account[0], account[1], null, null).getInt("status"));

        // confirming deletes the account on the server, logs out and tells the user, then News
        assertTrue(Screens.followLink(agreement, LEAVE));
        confirm = Screens.awaitDialog(c, AlertDialogFragment.class);
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The user type turning GUEST marks the app-side logout, and only then is the success
        // dialog awaited.
        AppHost.runUntil(() -> DataHolder.getInstance().mUserData.getUserType() == UserData.USER_TYPE.GUEST, 60000);
        AlertDialogFragment done = Screens.awaitDialog(c, AlertDialogFragment.class);
        assertEquals(c.get().getString(R.string.delete_account_dialog_success_message), Screens.message(done));
        ((AlertDialog) done.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.run(1000);
        assertEquals(TransitionManager.SCENE.NEWS, TransitionManager.getInstance().getNowScene());
        // After the deletion, the same direct login is expected to answer status 11 instead of the
        // 0 seen after the cancel.
        assertEquals(11, Screens.asMember(account[0], account[1], null, null).getInt("status"));
    }
}
