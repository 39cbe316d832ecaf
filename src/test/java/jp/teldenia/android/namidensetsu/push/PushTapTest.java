package jp.teldenia.android.namidensetsu.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.messaging.FirebaseMessaging;
import com.onesignal.notifications.IDisplayableMutableNotification;
import com.onesignal.notifications.INotificationReceivedEvent;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import jp.teldenia.android.namidensetsu.AppHost;
import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.MainActivity;
import jp.teldenia.android.namidensetsu.activity.TransitionManager;
import jp.teldenia.android.namidensetsu.fragment.PointDetailFragment;
import jp.teldenia.android.namidensetsu.preferences.PreferencesManager;

/** A tapped push, the device token sent at login, and the notification the system shows (see {@link Pushes}). */
@RunWith(RobolectricTestRunner.class)
public class PushTapTest {

    @Test
    public void tappedPushOpensItsScreenForMembersAndWaitsWhileTheAppIsAway() throws Exception {
        ActivityController<MainActivity> c = AppHost.startToMainScreen();
        Pushes.tap("action=2");
        AppHost.run(1000);
        assertEquals(TransitionManager.SCENE.NEWS, TransitionManager.getInstance().getNowScene()); // guests: nothing opens

        AppHost.loginAsPaidMember(c);
        // at login the device's FCM token goes to the member's push settings (member/set_push_conf) and is kept
        String token = FirebaseMessaging.getInstance().getToken().getResult(); // this device's
        assertTrue(AppHost.runUntil(() -> token.equals(
                PreferencesManager.getInstance().getString("PREF_KEY_LOCAL_PUSH_TOKEN")), 10000));

        Pushes.tap("action=2");
        assertTrue(AppHost.runUntil(() -> TransitionManager.getInstance().getNowScene() == TransitionManager.SCENE.TIDE_TOOL, 5000));
        AppHost.run(1000);
        ViewPager pager = c.get().findViewById(R.id.tide_tool_pager);
        assertEquals(c.get().getString(R.string.tide_tool_typhoon), pager.getAdapter().getPageTitle(pager.getCurrentItem()).toString());

        // tapped while the app is in the background: held until it comes back (action 4 takes the area id as the point)
        c.pause();
        Pushes.tap("action=4&area_id=140001");
        AppHost.run(1000);
        assertEquals(TransitionManager.SCENE.TIDE_TOOL, TransitionManager.getInstance().getNowScene());
        c.resume();
        assertTrue(AppHost.runUntil(() -> TransitionManager.getInstance().getCurrentFragment() instanceof PointDetailFragment, 10000));
        assertEquals("鵠沼", ((TextView) c.get().findViewById(R.id.title_bar_title)).getText().toString());

        // shown by the system (not in the app): titled with the app's name when the push has no title
        NotificationCompat.Extender[] extender = {null};
        IDisplayableMutableNotification n = Pushes.fake(IDisplayableMutableNotification.class, Map.of("setExtender", (Pushes.Fake) args -> extender[0] = (NotificationCompat.Extender) args[0]));
        new NotificationServiceExtension().onNotificationReceived(Pushes.fake(INotificationReceivedEvent.class,
                Map.of("getNotification", n, "getContext", c.get().getApplicationContext())));
        NotificationCompat.Builder builder = new NotificationCompat.Builder(c.get(), "push");
        extender[0].extend(builder);
        assertEquals(c.get().getString(R.string.app_name), builder.build().extras.getCharSequence(NotificationCompat.EXTRA_TITLE).toString());
    }
}
