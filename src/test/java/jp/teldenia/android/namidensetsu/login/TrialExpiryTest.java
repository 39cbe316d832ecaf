/*
 * Checks how the already-user login handling treats trial accounts whose trial has run out,
 * without a network login. trialLogin builds a LoginData with a member token, a join status and a
 * registration date some days back, and the test hands it straight to the static processLogin. A
 * status 6 reply registered 10 days ago turns the user NO_CHARGING with the web-trial message and
 * opens the agreement page; one registered 1 day ago stays WEB_TRIAL. A status 8 reply from 10
 * days back logs the user out to NEWS with the login dialog. The token comes from a member the
 * test creates, so each reply refers to a real account.
 */
package jp.teldenia.android.namidensetsu.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentManager;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import jp.teldenia.android.namidensetsu.AppHost;
import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.MainActivity;
import jp.teldenia.android.namidensetsu.activity.TransitionManager;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.data.LoginData;
import jp.teldenia.android.namidensetsu.data.UserData;
import jp.teldenia.android.namidensetsu.fragment.ConfirmAgreementFragment;
import jp.teldenia.android.namidensetsu.fragment.NativeLoginAlreadyUserModalWindowDialogFragment;
import jp.teldenia.android.namidensetsu.fragment.NativeLoginModalWindowDialogFragment;

/**
 * Job §D "app-trial expiry": the stand-in grants no trial, so the test hands the app's login handling a login
 * reply of a trial account (its own account's token) registered 10 days ago, past the 9 days of the trial.
 */
@RunWith(RobolectricTestRunner.class)
public class TrialExpiryTest {

    @Test
    public void anExpiredWebTrialBecomesUnpaidAndOpensTheAgreementAnExpiredAppTrialIsLoggedOut() throws Exception {
        ActivityController<MainActivity> c = AppHost.startToMainScreen();
        FragmentManager fm = c.get().getSupportFragmentManager();
        // createMember returns an array whose index 2 holds the new member's token.
        String token = AppHost.createMember()[2];

        // Ten days back exceeds the nine-day trial, so the reply is downgraded at once; the type
        // and message are checked without running the app further.
        NativeLoginAlreadyUserModalWindowDialogFragment.processLogin(trialLogin(token, 6, 10), false, null, null);
        assertEquals(UserData.USER_TYPE.NO_CHARGING, DataHolder.getInstance().mUserData.getUserType());
        assertEquals(c.get().getString(R.string.user_data_logout_web_trial_limit_message), AppHost.takeMessage(fm));
        // (the agreement page checks the session again, and the server's state of the account then applies)
        assertTrue(AppHost.runUntil(() -> c.get().getSupportFragmentManager().findFragmentById(R.id.main_content)
                instanceof ConfirmAgreementFragment, 60000));

        // a trial still running is left as it is
        NativeLoginAlreadyUserModalWindowDialogFragment.processLogin(trialLogin(token, 6, 1), false, null, null);
        // A short run lets any posted work finish before checking that a registration 1 day old is
        // left as WEB_TRIAL.
        AppHost.run(500);
        assertEquals(UserData.USER_TYPE.WEB_TRIAL, DataHolder.getInstance().mUserData.getUserType());

        // Same age but status 8: the message is the same, but this time the user is logged out
        // instead of kept as unpaid.
        NativeLoginAlreadyUserModalWindowDialogFragment.processLogin(trialLogin(token, 8, 10), false, null, null);
        assertEquals(c.get().getString(R.string.user_data_logout_web_trial_limit_message), AppHost.takeMessage(fm));
        assertFalse(DataHolder.getInstance().mUserData.isLogin());
        assertEquals(TransitionManager.SCENE.NEWS, TransitionManager.getInstance().getNowScene());
        // After the forced logout the first login modal comes back on its own.
        assertTrue(AppHost.runUntil(() -> AppHost.dialog(fm, NativeLoginModalWindowDialogFragment.class) != null, 60000));
    }

    private static LoginData trialLogin(String token, int joinStatus, int daysAgo) {
        LoginData login = new LoginData();
        login.mMemberToken = token;
        login.mJoinStatus = joinStatus;
        // The date is today in UTC+9 minus daysAgo, written as eight digits for year, month and
        // day with no separators; counting in that offset keeps the host's own zone from shifting
        // the age by a day near midnight.
        login.mRegistrationDate = LocalDate.now(ZoneOffset.ofHours(9)).minusDays(daysAgo).format(DateTimeFormatter.BASIC_ISO_DATE);
        return login;
    }
}
