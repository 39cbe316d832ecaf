package jp.teldenia.android.namidensetsu.alarm;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part that Google Play services plays on a device: FirebaseMessaging hands out this device's
 * FCM registration token (Robolectric has no Play services to ask). Use with
 * {@code @Config(shadows = FcmTokenShadow.class, instrumentedPackages = "com.google.firebase.messaging")}.
 */
@Implements(value = FirebaseMessaging.class, isInAndroidSdk = false)
public class FcmTokenShadow {
    static final String TOKEN = "fcm-token-of-the-test-device";

    @Implementation
    public Task<String> getToken() {
        return Tasks.forResult(TOKEN);
    }
}
