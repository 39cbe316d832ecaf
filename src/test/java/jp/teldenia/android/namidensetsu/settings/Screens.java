package jp.teldenia.android.namidensetsu.settings;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.robolectric.android.controller.ActivityController;

import jp.teldenia.android.namidensetsu.AppHost;
import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.MainActivity;

/** Test support for the news, Q&A, about and settings screens: what a user taps and reads. */
public final class Screens {
    /** The settings items whose enabled state follows the user type. */
    static final int[] SETTING_ITEMS = {R.id.setting_menu_myhome, R.id.setting_menu_alarm, R.id.setting_menu_wave_alarm,
            R.id.setting_menu_design, R.id.setting_menu_profile, R.id.setting_menu_agreement, R.id.setting_menu_restore};

    private Screens() {
    }

    /** The address last loaded into the web view under this view (Robolectric's web view renders nothing). */
    public static String loadedUrl(View root) {
        return shadowOf((WebView) root.findViewById(R.id.web_component_web_view)).getLastLoadedUrl();
    }

    /** Follows a link of the page shown under this view, as the web view does when the user taps it; true: the app took it. */
    public static boolean followLink(View root, String url) {
        WebView web = root.findViewById(R.id.web_component_web_view);
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    }

    /** Runs the app until a dialog of this class shows, and returns it. */
    public static <T extends DialogFragment> T awaitDialog(ActivityController<MainActivity> c, Class<T> cls) {
        if (!AppHost.runUntil(() -> AppHost.dialog(c.get().getSupportFragmentManager(), cls) != null, 60000)) {
            throw new AssertionError(cls.getSimpleName() + " did not show");
        }
        return AppHost.dialog(c.get().getSupportFragmentManager(), cls);
    }

    /** The message text of an alert-style dialog. */
    public static String message(DialogFragment d) {
        return ((TextView) d.getDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** The settings items a user can tap now, by id. */
    static List<Integer> enabledItems(View settings) {
        List<Integer> out = new ArrayList<>();
        for (int id : SETTING_ITEMS) {
            if (settings.findViewById(id).isEnabled()) {
                out.add(id);
            }
        }
        return out;
    }

    /** Logs in from the test (not through the app) and posts to the member API as that account; the reply. */
    static JSONObject asMember(String loginId, String password, String path, Map<String, String> form) throws Exception {
        JSONObject login = AppHost.post(AppHost.MEMBER_API + "auth/login",
                Map.of("login_id", loginId, "password", password, "app_type", "2"));
        if (path == null || login.getInt("status") != 0) {
            return login;
        }
        Map<String, String> f = new LinkedHashMap<>(form);
        f.put("member_token", login.getJSONObject("result").getString("member_token"));
        f.put("app_type", "2");
        return AppHost.post(AppHost.MEMBER_API + path, f);
    }
}
