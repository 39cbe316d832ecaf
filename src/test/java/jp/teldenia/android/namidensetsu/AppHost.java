package jp.teldenia.android.namidensetsu;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.firebase.provider.FirebaseInitProvider;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import jp.teldenia.android.namidensetsu.activity.MainActivity;
import jp.teldenia.android.namidensetsu.activity.TransitionManager;

/**
 * Test support: does the host's part (what Android does around the app) and drives the main looper
 * while the app talks to the stand-in servers in stubs/.
 */
public final class AppHost {
    private AppHost() {
    }

    /** Android creates the manifest's content providers before any activity; Robolectric leaves it to us. */
    public static void createProviders() {
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "jp.teldenia.android.namidensetsu.firebaseinitprovider");
    }

    /** Starts MainActivity and runs the app until the splash has ended (the main screen is up). */
    public static ActivityController<MainActivity> startToMainScreen() {
        createProviders();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        if (!runUntil(() -> TransitionManager.getInstance().getNowScreen() == TransitionManager.SCREEN.MAIN_SCREEN, 60000)) {
            throw new AssertionError("the splash did not end; scene " + TransitionManager.getInstance().getNowScene());
        }
        run(1500);
        return controller;
    }

    /** Runs the main looper (advancing its clock) until the condition holds; false on time-out. */
    public static boolean runUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /** Runs the main looper for about this long, letting network replies land. */
    public static void run(long ms) {
        runUntil(() -> false, ms);
    }

    /** The shown dialog fragment of this class, or null. */
    public static <T extends DialogFragment> T dialog(FragmentManager fm, Class<T> cls) {
        for (Fragment f : fm.getFragments()) {
            if (cls.isInstance(f) && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing()) {
                return cls.cast(f);
            }
        }
        return null;
    }

    /** Posts a form to a stand-in URL from the test (not through the app) and returns the JSON reply. */
    public static JSONObject post(String url, Map<String, String> form) throws Exception {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> e : form.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            in.transferTo(buf);
            return new JSONObject(buf.toString("UTF-8"));
        }
    }
}
