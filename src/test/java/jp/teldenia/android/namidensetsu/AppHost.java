package jp.teldenia.android.namidensetsu;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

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
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import jp.teldenia.android.namidensetsu.activity.MainActivity;
import jp.teldenia.android.namidensetsu.activity.TransitionManager;
import jp.teldenia.android.namidensetsu.net.VolleyManager;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.data.UserData;
import jp.teldenia.android.namidensetsu.fragment.NativeLoginAlreadyUserModalWindowDialogFragment;
import jp.teldenia.android.namidensetsu.fragment.NativeLoginModalWindowDialogFragment;
import jp.teldenia.android.namidensetsu.fragment.SmallInformationDialogFragment;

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
        if (!runUntil(() -> TransitionManager.getInstance().getNowScreen() == TransitionManager.SCREEN.MAIN_SCREEN, 180000)) {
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

    /** Sends the app's checkappversion request to this URL instead of the stand-in (the others still go there). */
    public static void routeCheckAppVersionTo(String target) throws Exception {
        routeTo("/api/checkappversion", target);
    }

    /** Sends each request whose URL ends with this text ("" for all) to this URL instead of the stand-in. */
    public static void routeTo(String ending, String target) throws Exception {
        Field field = VolleyManager.class.getDeclaredField("mRequestQueue");
        field.setAccessible(true);
        ((RequestQueue) field.get(VolleyManager.getInstance())).stop();
        field.set(VolleyManager.getInstance(), Volley.newRequestQueue(RuntimeEnvironment.getApplication(),
                new HurlStack(url -> url.endsWith(ending) ? target : url)));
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

    /** The member API of the stand-in (every host is an alias; this is the one member/create uses). */
    public static final String MEMBER_API = "https://api3.api-host.example/gmo-api/v1/";

    /**
     * Makes a fresh account of the test's own on the stand-in and makes it paid (NORMAL) by posting
     * billing/set_status from the test; then logs in as it through the app's own login dialogs (guest's login
     * modal → "already a user" → id/password → login) and runs the app until it has landed on My Home as a
     * NORMAL member (a fresh account has no favourites yet, so My Home goes on to the point search as at any
     * first login; the app may still be on its way there when this returns). Needs the app on its main screen as a guest (e.g. after {@link #startToMainScreen()}).
     * Returns the account's {login_id, password}.
     */
    public static String[] loginAsPaidMember(ActivityController<MainActivity> controller) throws Exception {
        String[] account = createMember();
        Map<String, String> form = new LinkedHashMap<>();
        form.put("member_token", account[2]);
        form.put("app_type", "2");
        form.put("kind_index", "1");
        form.put("billing_release_status", "0");
        form.put("carrier_type", "8");
        form.put("receipt_id", "test-receipt-" + UUID.randomUUID());
        form.put("token", form.get("receipt_id"));
        form.put("package_name", controller.get().getPackageName());
        form.put("subscription_id", "jp.co.teldenia.android.umikaisei_300");
        JSONObject reply = post(MEMBER_API + "billing/set_status", form);
        if (reply.getInt("status") != 0) {
            throw new AssertionError("billing/set_status: " + reply);
        }
        loginThroughDialog(controller, account[0], account[1]);
        if (!runUntil(() -> DataHolder.getInstance().mUserData.getUserType() == UserData.USER_TYPE.NORMAL
                && (TransitionManager.getInstance().getNowScene() == TransitionManager.SCENE.MY_HOME
                        || TransitionManager.getInstance().getNowScene() == TransitionManager.SCENE.TIDE_SEARCH_POINT)
                && dialog(controller.get().getSupportFragmentManager(), NativeLoginAlreadyUserModalWindowDialogFragment.class) == null, 60000)) {
            throw new AssertionError("did not land as a paid member; type " + DataHolder.getInstance().mUserData.getUserType()
                    + ", scene " + TransitionManager.getInstance().getNowScene());
        }
        run(1500);
        return new String[] {account[0], account[1]};
    }

    /**
     * A fresh temporary registration (join_status 5, unpaid) made by the test through member/create:
     * {login_id, password, member_token}.
     */
    public static String[] createMember() throws Exception {
        String loginId = "test-" + UUID.randomUUID() + "@users.example";
        String password = "pw-" + UUID.randomUUID().toString().substring(0, 8);
        Map<String, String> form = new LinkedHashMap<>();
        form.put("app_type", "2");
        form.put("join_status", "5");
        form.put("carrier_type_code", "5");
        form.put("login_id", loginId);
        form.put("password", password);
        form.put("device_name", "test");
        form.put("name", "");
        form.put("namekana", "");
        form.put("platform_type", "2");
        JSONObject reply = post(MEMBER_API + "member/create", form);
        if (reply.getInt("status") != 0) {
            throw new AssertionError("member/create: " + reply);
        }
        return new String[] {loginId, password, reply.getJSONObject("result").getString("member_token")};
    }

    /**
     * As a user does: in the guest's login modal (opened if not shown) taps "already a user", types the id
     * and password and taps login. Returns once the login request is sent; the caller runs the app on.
     */
    public static NativeLoginAlreadyUserModalWindowDialogFragment loginThroughDialog(ActivityController<MainActivity> controller,
            String loginId, String password) {
        FragmentManager fm = controller.get().getSupportFragmentManager();
        if (dialog(fm, NativeLoginModalWindowDialogFragment.class) == null) {
            TransitionManager.getInstance().openLoginModalWindow();
            runUntil(() -> dialog(fm, NativeLoginModalWindowDialogFragment.class) != null, 60000);
        }
        dialog(fm, NativeLoginModalWindowDialogFragment.class).getDialog()
                .findViewById(R.id.native_login_modal_window_already_user).performClick();
        if (!runUntil(() -> dialog(fm, NativeLoginAlreadyUserModalWindowDialogFragment.class) != null, 60000)) {
            throw new AssertionError("the already-user login dialog did not open");
        }
        NativeLoginAlreadyUserModalWindowDialogFragment login = dialog(fm, NativeLoginAlreadyUserModalWindowDialogFragment.class);
        ((EditText) login.getDialog().findViewById(R.id.native_login_already_user_modal_window_edit_id)).setText(loginId);
        ((EditText) login.getDialog().findViewById(R.id.native_login_already_user_modal_window_edit_password)).setText(password);
        login.getDialog().findViewById(R.id.native_login_already_user_modal_window_login).performClick();
        return login;
    }

    /**
     * Waits for the app's one-button message (SmallInformationDialogFragment), taps its button as the user does
     * and returns its text; null when none shows within 60 s.
     */
    public static String takeMessage(FragmentManager fm) {
        return takeMessage(fm, SmallInformationDialogFragment.class, 60000);
    }

    /** As {@link #takeMessage(FragmentManager)}, for a one-button message of this class, waiting up to waitMs. */
    public static String takeMessage(FragmentManager fm, Class<? extends DialogFragment> cls, long waitMs) {
        if (!runUntil(() -> dialog(fm, cls) != null, waitMs)) {
            return null;
        }
        android.app.AlertDialog alert = (android.app.AlertDialog) dialog(fm, cls).getDialog();
        String text = String.valueOf(((android.widget.TextView) alert.findViewById(android.R.id.message)).getText());
        alert.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        run(300);
        return text;
    }

    /** The fragment shown in the main content area. */
    public static Fragment content(ActivityController<MainActivity> c) {
        return c.get().getSupportFragmentManager().findFragmentById(R.id.main_content);
    }

    /** Taps the drawer row with this title (the row a user taps in the menu) and lets the scene come up. */
    public static void tapMenu(MainActivity a, int titleRes) {
        ListView menu = a.findViewById(R.id.menu_fragment_body);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            View row = menuRow(menu, i);
            if (text(row, R.id.menu_element_title).equals(a.getString(titleRes))) {
                row.performClick();
                run(1500);
                return;
            }
        }
        throw new AssertionError("no drawer row " + a.getString(titleRes));
    }

    /** The drawer's row view as shown (laid out), else as the list's adapter makes it. */
    public static View menuRow(ListView list, int row) {
        View shown = list.getChildAt(row - list.getFirstVisiblePosition());
        return shown != null ? shown : list.getAdapter().getView(row, null, list);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Texts of the TextViews with this id under the view, in order. */
    public static List<String> texts(View v, int id) {
        List<String> out = new ArrayList<>();
        if (v.getId() == id && v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            out.addAll(texts(((ViewGroup) v).getChildAt(i), id));
        }
        return out;
    }

    /** The first view of this class under v (depth first, v included), or null. */
    public static <T extends View> T find(View v, Class<T> cls) {
        T found = cls.isInstance(v) ? cls.cast(v) : null;
        for (int i = 0; found == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            found = find(((ViewGroup) v).getChildAt(i), cls);
        }
        return found;
    }

    /**
     * The device is at this place: the host's location (Robolectric's LocationManager) gets a GPS fix there, which the
     * fused location stand-in hands the app now and to each later request.
     */
    public static void putDeviceAt(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(8);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        run(1500);
    }
}
