package jp.teldenia.android.namidensetsu.tool;

import static org.junit.Assert.assertEquals;

import androidx.viewpager.widget.ViewPager;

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
import jp.teldenia.android.namidensetsu.fragment.WeatherInformationContentFragment;

/** Push actions 2 and 3 (typhoon) open the Tide tool on its typhoon tab, for members only. */
@RunWith(RobolectricTestRunner.class)
public class TideToolPushTest {

    @Test
    public void typhoonPushIsIgnoredForAGuestAndOpensTheTyphoonTabForAMember() throws Exception {
        ActivityController<MainActivity> c = AppHost.startToMainScreen();
        // What the notification's click listener hands on.
        TransitionManager.getInstance().execPushRequest("action=2");
        AppHost.run(1500);
        assertEquals(TransitionManager.SCENE.NEWS, TransitionManager.getInstance().getNowScene());

        String[] account = AppHost.createMember();
        AppHost.loginThroughDialog(c, account[0], account[1]);
        AppHost.runUntil(() -> DataHolder.getInstance().mUserData.getUserType() == UserData.USER_TYPE.TEMPORARY_REGISTRATION, 20000);
        AppHost.run(2000);
        System.out.println("after login scene " + TransitionManager.getInstance().getNowScene() + " " + c.get().getSupportFragmentManager().getFragments());

        TransitionManager.getInstance().execPushRequest("action=3");
        AppHost.run(1500);
        assertEquals(TransitionManager.SCENE.TIDE_TOOL, TransitionManager.getInstance().getNowScene());
        // An unpaid member has no wind-and-waves tab, so the typhoon tab is the second.
        assertEquals(1, ((ViewPager) c.get().findViewById(R.id.tide_tool_pager)).getCurrentItem());
        assertEquals("台風情報", ToolSteps.pageTitle(ToolSteps.url(ToolSteps.await(WeatherInformationContentFragment.class).getView())));
    }
}
