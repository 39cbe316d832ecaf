package jp.teldenia.android.namidensetsu.push;

import com.onesignal.OneSignal;
import com.onesignal.notifications.IDisplayableNotification;
import com.onesignal.notifications.INotification;
import com.onesignal.notifications.INotificationClickEvent;
import com.onesignal.notifications.INotificationClickListener;
import com.onesignal.notifications.INotificationWillDisplayEvent;
import com.onesignal.notifications.internal.lifecycle.INotificationLifecycleService;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import jp.teldenia.android.namidensetsu.AppHost;
import jp.teldenia.android.namidensetsu.R;

/**
 * Test support for push notifications. OneSignal and FCM are not here: the tests hand the app's own OneSignal
 * listeners (registered by MainActivity) and its NotificationServiceExtension notification objects, as OneSignal
 * would, and give the device an FCM token as the FCM service would have stored it.
 */
final class Pushes {
    private Pushes() {
    }

    /** OneSignal's foreground path: a notification arrives while the app is shown (its will-display listeners). */
    static void arrive(String title, String body, String action) throws Exception {
        Map<String, Object> answers = new HashMap<>(Map.of("getBody", body, "getAdditionalData", new JSONObject().put("action", action)));
        if (title != null) {
            answers.put("getTitle", title);
        }
        IDisplayableNotification n = fake(IDisplayableNotification.class, answers);
        lifecycle().externalNotificationWillShowInForeground(fake(INotificationWillDisplayEvent.class, Map.of("getNotification", n)));
        AppHost.run(500);
    }

    /** OneSignal's click path: the user taps the notification (its click listeners). */
    @SuppressWarnings("unchecked")
    static void tap(String action) throws Exception {
        INotification n = fake(INotification.class, Map.of("getAdditionalData", new JSONObject().put("action", action)));
        INotificationClickEvent event = fake(INotificationClickEvent.class, Map.of("getNotification", n));
        Object producer = field(lifecycle(), "extOpenedCallback");
        for (Object listener : (List<Object>) field(producer, "subscribers")) {
            ((INotificationClickListener) listener).onClick(event);
        }
    }

    private static INotificationLifecycleService lifecycle() {
        return OneSignal.INSTANCE.getServices().getService(INotificationLifecycleService.class);
    }

    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** An answer computed from the call's arguments. */
    interface Fake {
        Object answer(Object[] args);
    }

    /** A OneSignal interface answering these methods (others: null, 0 or false). */
    @SuppressWarnings("unchecked")
    static <T> T fake(Class<T> type, Map<String, Object> answers) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            Object answer = answers.get(method.getName());
            if (answer instanceof Fake) {
                return ((Fake) answer).answer(args);
            }
            if (answer != null) {
                return answer;
            }
            Class<?> r = method.getReturnType();
            return r == int.class ? 0 : r == long.class ? 0L : r == boolean.class ? false : null;
        });
    }
}
