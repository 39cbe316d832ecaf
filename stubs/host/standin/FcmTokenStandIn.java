package standin;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.UUID;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the part that Google Play services plays on a device: FirebaseMessaging hands out this device's FCM
 * registration token (there are no Play services here to ask, so getToken would fail). The token is made once per
 * run, as a device keeps its own. On in every run through src/test/resources/robolectric.properties.
 */
@Implements(value = FirebaseMessaging.class, isInAndroidSdk = false)
public class FcmTokenStandIn {
    private static final String TOKEN = "standin-" + UUID.randomUUID();

    @Implementation
    public Task<String> getToken() {
        return Tasks.forResult(TOKEN);
    }
}
