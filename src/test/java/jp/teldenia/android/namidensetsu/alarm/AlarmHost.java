package jp.teldenia.android.namidensetsu.alarm;

import android.app.Dialog;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

import jp.teldenia.android.namidensetsu.AppHost;
import jp.teldenia.android.namidensetsu.data.DataHolder;

/** Test support for the alarm screens: the shown dialog's message, and the member's alarms on the stand-in. */
final class AlarmHost {
    private AlarmHost() {
    }

    /** Spinners report a selection after their next layout, as on a device (not at once, Robolectric's default). */
    static void realSpinnerSelection() {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    /** Waits for a dialog of this class and returns its message text (and leaves it shown). */
    static <T extends DialogFragment> String message(FragmentManager fm, Class<T> cls) {
        if (!AppHost.runUntil(() -> AppHost.dialog(fm, cls) != null, 5000)) {
            throw new AssertionError("no " + cls.getSimpleName() + " shown");
        }
        Dialog d = AppHost.dialog(fm, cls).getDialog();
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    /** Closes the shown dialog of this class as its OK button does. */
    static <T extends DialogFragment> void ok(FragmentManager fm, Class<T> cls) {
        ((android.app.AlertDialog) AppHost.dialog(fm, cls).getDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        AppHost.run(300);
    }

    /** show_mail_conf of the logged-in member for alarm_type 1 weather / 2 wave / 3 typhoon, asked by the test. */
    static JSONObject serverConf(int alarmType) throws Exception {
        Map<String, String> form = new LinkedHashMap<>();
        form.put("member_token", DataHolder.getInstance().mUserData.getMemberToken());
        form.put("app_type", "2");
        form.put("alarm_type", String.valueOf(alarmType));
        return AppHost.post(AppHost.MEMBER_API + "member/show_mail_conf", form).getJSONObject("result");
    }
}
