/*
 * Drives one condition alarm on point 120001 through its whole life for a logged-in paid member.
 * The alarm is added from the point detail's alarm button after an empty save is refused, then
 * edited and deleted from the Settings list, and finally push delivery is switched on there. After
 * each save or delete, the test reads the server's stored configuration through
 * AlarmHost.serverConf and compares its fields. The steps share one activity, fragment manager and
 * list view, so each step relies on the state the previous one left. The static helpers editor,
 * tap and text are also used by ConditionAlarmValuesTest, so their waits and casts bind both
 * tests.
 */
package jp.teldenia.android.namidensetsu.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import jp.teldenia.android.namidensetsu.AppHost;
import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.MainActivity;
import jp.teldenia.android.namidensetsu.activity.TransitionManager;
import jp.teldenia.android.namidensetsu.customview.DropDownSelectorCustomView;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.data.UserData;
import jp.teldenia.android.namidensetsu.fragment.ConfirmDialogFragment;
import jp.teldenia.android.namidensetsu.fragment.CustomNumberPickerDialogFragment;
import jp.teldenia.android.namidensetsu.fragment.InfoDialogFragment;
import jp.teldenia.android.namidensetsu.fragment.PointDetailTideInformationOrder;
import jp.teldenia.android.namidensetsu.fragment.SettingWaveAlarmEditDialogFragment;
import jp.teldenia.android.namidensetsu.net.NetCommonResponse;
import jp.teldenia.android.namidensetsu.process.SetPushConfGmoApiProcess;

/** A point's condition alarm: added from the point's alarm button, then listed, edited and deleted in Settings. */
@RunWith(RobolectricTestRunner.class)
public class ConditionAlarmTest {

    @Test
    public void pointAlarmIsAddedFromThePointThenListedEditedDeletedAndPushChosen() throws Exception {
        AlarmHost.realSpinnerSelection();
        ActivityController<MainActivity> c = AppHost.startToMainScreen();
        AppHost.loginAsPaidMember(c);
        MainActivity a = c.get();
        FragmentManager fm = a.getSupportFragmentManager();

        // the point's alarm button opens the editor on a new alarm
        TextView button = pointAlarmButton(a);
        button.performClick();
        Dialog d = editor(fm);

        // no condition chosen: refused
        tap(d, R.id.btnContinue);
        // With no condition checked, Continue shows an info dialog with the please-input message
        // instead of the confirmation layout, and that dialog is dismissed before any other tap.
        assertEquals(a.getString(R.string.wave_alarm_please_input_value_text), AlarmHost.message(fm, InfoDialogFragment.class));
        AlarmHost.ok(fm, InfoDialogFragment.class);

        // wind 12 m/s or less, sent at 7:00
        d.findViewById(R.id.chkWindUse).performClick();
        tap(d, R.id.txtWindValue);
        // The value is set through the picker dialog, so the editor's text only changes once that
        // dialog's OK is pressed.
        pick(fm, 12);
        assertEquals("12", text(d, R.id.txtWindValue));
        ((DropDownSelectorCustomView) d.findViewById(R.id.drop_down_selector_wind_more_less)).setSelection(2);
        d.findViewById(R.id.chkAm7).performClick();
        // Gives the editor a moment after the drop-down and time checkbox changes before Continue
        // reads them.
        AppHost.run(300);
        tap(d, R.id.btnContinue);
        assertEquals(View.VISIBLE, d.findViewById(R.id.confirmLayout).getVisibility());
        assertEquals(a.getString(R.string.wind_speed_setting_text, "12", a.getResources().getStringArray(R.array.value_more_less)[2]), text(d, R.id.txtConfirmWindSpeedValue));
        tap(d, R.id.btnSave);
        assertEquals(a.getString(R.string.wave_alarm_setting_add_success), AlarmHost.message(fm, InfoDialogFragment.class));
        AlarmHost.ok(fm, InfoDialogFragment.class);
        // The editor only goes away after the success dialog's OK, so the test waits up to 5 s for
        // the fragment to be gone before checking the point screen.
        assertTrue(AppHost.runUntil(() -> AppHost.dialog(fm, SettingWaveAlarmEditDialogFragment.class) == null, 5000));
        AppHost.run(1000);
        // The same button now reads as an existing alarm, so the point screen picks up the saved
        // alarm without being reopened.
        assertEquals(a.getString(R.string.setting_wave_alarm_exists), button.getText().toString());
        JSONObject alarm = AlarmHost.serverConf(1).getJSONArray("alarm_list").getJSONObject(0);
        assertEquals("120001", alarm.getString("pin_point_master"));
        assertEquals("12", alarm.getString("wind_value"));
        assertEquals(2, alarm.getInt("wind_more_less"));
        // The wave condition was never touched, yet the stored record is asserted to carry 1 in
        // its more/less field.
        assertEquals(1, alarm.getInt("wave_high_more_less"));
        assertEquals(1, alarm.getInt("am_7_send"));

        // Settings → Condition alarms lists it; editing adds rain
        TransitionManager.getInstance().openScene(TransitionManager.SCENE.SETTING, null);
        // Each screen in Settings appears asynchronously, so every findViewById is polled for up
        // to 5 s before it is clicked.
        AppHost.runUntil(() -> a.findViewById(R.id.setting_menu_wave_alarm) != null, 5000);
        a.findViewById(R.id.setting_menu_wave_alarm).performClick();
        AppHost.runUntil(() -> a.findViewById(R.id.rvListSettingPoint) != null, 5000);
        RecyclerView list = a.findViewById(R.id.rvListSettingPoint);
        // Exactly one row is expected: the alarm saved above.
        assertTrue(AppHost.runUntil(() -> list.getChildCount() == 1, 5000));
        assertEquals(View.GONE, a.findViewById(R.id.txtNoSettingData).getVisibility());
        // Only a prefix of the point name is compared.
        assertTrue(text(list.getChildAt(0), R.id.txtPointName).startsWith("片貝"));
        list.getChildAt(0).findViewById(R.id.btnEdit).performClick();
        d = editor(fm);
        // The editor reopens on the stored alarm, showing the wind value saved earlier.
        assertEquals("12", text(d, R.id.txtWindValue));
        // Rain is switched on without picking a value, and the server is then expected to hold
        // precipitation_use 1.
        d.findViewById(R.id.chkRainUse).performClick();
        tap(d, R.id.btnContinue);
        tap(d, R.id.btnSave);
        assertEquals(a.getString(R.string.wave_alarm_setting_update_success), AlarmHost.message(fm, InfoDialogFragment.class));
        AlarmHost.ok(fm, InfoDialogFragment.class);
        assertEquals(1, AlarmHost.serverConf(1).getJSONArray("alarm_list").getJSONObject(0).getInt("precipitation_use"));

        // delete, after the confirmation
        list.getChildAt(0).findViewById(R.id.btnDelete).performClick();
        AppHost.runUntil(() -> AppHost.dialog(fm, ConfirmDialogFragment.class) != null, 5000);
        AlarmHost.ok(fm, ConfirmDialogFragment.class);
        // Deleting the only alarm brings back the no-data text, which is polled for up to 5 s.
        assertTrue(AppHost.runUntil(() -> a.findViewById(R.id.txtNoSettingData).getVisibility() == View.VISIBLE, 5000));
        // After deletion, the first entry of alarm_list is expected to be the string "0" rather
        // than an alarm object.
        assertEquals("0", AlarmHost.serverConf(1).getJSONArray("alarm_list").getString(0));

        // push delivery: the delivery target and the device's push registration (set_push_conf)
        PushResults push = new PushResults();
        // Registered before the checkbox tap so the finished event from the push registration
        // cannot be missed, and unregistered once it has been checked.
        EventBus.getDefault().register(push);
        ((CheckBox) a.findViewById(R.id.cbSendPush)).performClick();
        assertTrue(AppHost.runUntil(() -> !push.results.isEmpty(), 5000));
        assertEquals(NetCommonResponse.Result.SUCCEEDED, push.results.get(0));
        // The delivery target stored on the server changes as well as the device registration.
        assertEquals(2, AlarmHost.serverConf(1).getInt("target"));
        EventBus.getDefault().unregister(push);

        // an app-trial member gets push only: mail is disabled
        DataHolder.getInstance().mUserData.setUserType(UserData.USER_TYPE.APP_TRIAL);
        TransitionManager.getInstance().openSettingWaveAlarm();
        AppHost.run(1000);
        assertFalse(a.findViewById(R.id.cbSendMail).isEnabled());
    }

    /** Records the app's set_push_conf results. */
    public static class PushResults {
        /**
         * Filled by the event handler and read by the test's polling, which is how the test waits
         * for the asynchronous result.
         */
        final List<NetCommonResponse.Result> results = new ArrayList<>();

        /**
         * EventBus finds this handler by its onEventMainThread name and delivers the event on the
         * main thread, so each result is appended where the test reads it.
         */
        public void onEventMainThread(SetPushConfGmoApiProcess.SetPushConfGmoApiProcessFinishedEvent event) {
            results.add(event.mResult);
        }
    }

    /** The alarm button at the foot of point 120001's detail (scrolled down to, as a user does). */
    static TextView pointAlarmButton(MainActivity a) {
        TransitionManager.getInstance().openPointDetail(PointDetailTideInformationOrder.DETAIL_TYPE.WEATHER_INFORMATION, "120001",
                PointDetailTideInformationOrder.COMPONENT.DEFAULT);
        // Each poll scrolls the detail's scroll view down by its content's height, so the button
        // at the foot is reached while the content is still loading; the wait lasts up to 30 s.
        AppHost.runUntil(() -> {
            View scroll = a.findViewById(R.id.point_detail_tide_information_scroll_view);
            if (scroll != null) {
                scroll.scrollTo(0, ((ViewGroup) scroll).getChildAt(0).getHeight());
            }
            return a.findViewById(R.id.point_detail_setting_wave_alarm) != null;
        }, 30000);
        // Lets the detail settle after the button appears, before its text is read.
        AppHost.run(1500);
        TextView button = a.findViewById(R.id.point_detail_setting_wave_alarm);
        assertEquals(a.getString(R.string.setting_wave_alarm_not_exists), button.getText().toString());
        return button;
    }

    /**
     * Waits up to 5 s for the edit dialog fragment, gives it 300 ms more, and returns its Dialog;
     * if the fragment never appears, getDialog is called on null and throws NullPointerException.
     */
    static Dialog editor(FragmentManager fm) {
        AppHost.runUntil(() -> AppHost.dialog(fm, SettingWaveAlarmEditDialogFragment.class) != null, 5000);
        AppHost.run(300);
        return AppHost.dialog(fm, SettingWaveAlarmEditDialogFragment.class).getDialog();
    }

    /** In the number picker that is open, picks this value and taps OK. */
    static void pick(FragmentManager fm, int value) {
        // The value is set directly on the first picker rather than by scrolling it, so it has to
        // fall inside that picker's range.
        AppHost.runUntil(() -> AppHost.dialog(fm, CustomNumberPickerDialogFragment.class) != null, 5000);
        ((NumberPicker) AppHost.dialog(fm, CustomNumberPickerDialogFragment.class).getDialog().findViewById(R.id.npicker1)).setValue(value);
        AlarmHost.ok(fm, CustomNumberPickerDialogFragment.class);
    }

    /** A tap, then a moment for the app (its buttons ignore a second tap in the same moment). */
    static void tap(Dialog d, int id) {
        d.findViewById(id).performClick();
        AppHost.run(300);
    }

    /**
     * Takes either a Dialog or a View because a Dialog is not a View; any other root throws
     * ClassCastException, and the view found must be a TextView.
     */
    static String text(Object root, int id) {
        View v = root instanceof Dialog ? ((Dialog) root).findViewById(id) : ((View) root).findViewById(id);
        return ((TextView) v).getText().toString();
    }
}
