package jp.teldenia.android.namidensetsu.myhome;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import jp.teldenia.android.namidensetsu.AppHost;

/** Test support for My Home, my points and history: what a user taps and reads, and the member's state on the stand-in. */
final class MyHomeTests {
    private MyHomeTests() {
    }

    /** The first view under root whose text is this, or null. */
    static View withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the text as a user does: the click lands on the nearest view around it that takes clicks. */
    static void tap(View root, String text) {
        View v = withText(root, text);
        if (v == null) {
            throw new AssertionError("no \"" + text + "\" on screen");
        }
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        AppHost.run(200);
    }

    /** Drags by this view (a drag handle) vertically by dy pixels, as a finger does: down, a few moves, up. */
    static void drag(View handle, float dy) {
        int[] at = new int[2];
        handle.getLocationOnScreen(at);
        float x = at[0] + handle.getWidth() / 2f, y = at[1] + handle.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        handle.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++) {
            handle.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20 * i, android.view.MotionEvent.ACTION_MOVE, x, y + dy * i / 4, 0));
        }
        handle.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, x, y + dy, 0));
        AppHost.run(300);
    }

    /** Posts to the member API as this account (logging in from the test) and returns the reply's "result". */
    static JSONObject member(String[] account, String path, Map<String, String> form) throws Exception {
        Map<String, String> login = new LinkedHashMap<>();
        login.put("login_id", account[0]);
        login.put("password", account[1]);
        login.put("app_type", "2");
        String token = AppHost.post(AppHost.MEMBER_API + "auth/login", login).getJSONObject("result").getString("member_token");
        Map<String, String> f = new LinkedHashMap<>(form);
        f.put("member_token", token);
        f.put("app_type", "2");
        JSONObject reply = AppHost.post(AppHost.MEMBER_API + path, f);
        if (reply.getInt("status") != 0) {
            throw new AssertionError(path + ": " + reply);
        }
        return reply.optJSONObject("result");
    }

    /** The key_value of each entry of the account's list on the stand-in (MY_POINT, RESENT_ENTRY or MY_TOOL). */
    static List<String> storedList(String[] account, String target, String key) throws Exception {
        JSONArray list = member(account, "member/show_info", Map.of("target_type", target)).getJSONArray(key);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            out.add(list.getJSONObject(i).getInt("key_code") + ":" + list.getJSONObject(i).getString("key_value"));
        }
        return out;
    }
}
