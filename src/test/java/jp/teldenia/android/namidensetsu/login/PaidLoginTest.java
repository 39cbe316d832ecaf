package jp.teldenia.android.namidensetsu.login;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import jp.teldenia.android.namidensetsu.AppHost;
import jp.teldenia.android.namidensetsu.activity.MainActivity;
import jp.teldenia.android.namidensetsu.activity.TransitionManager;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.data.UserData;

@RunWith(RobolectricTestRunner.class)
public class PaidLoginTest {

    @Test
    public void paidMemberLogsInThroughTheDialogAndLandsOnMyHome() throws Exception {
        ActivityController<MainActivity> c = AppHost.startToMainScreen();
        AppHost.loginAsPaidMember(c);
        assertEquals(UserData.USER_TYPE.NORMAL, DataHolder.getInstance().mUserData.getUserType());
        AppHost.run(3000);
        assertEquals(TransitionManager.SCENE.TIDE_SEARCH_POINT, TransitionManager.getInstance().getNowScene());
    }
}
