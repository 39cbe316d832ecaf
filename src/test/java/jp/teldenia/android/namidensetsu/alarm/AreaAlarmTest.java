/*
 * Drives the area wave alarm screen end to end as a paid member. Alarms are refused when
 * incomplete, then added, edited and deleted through the add dialog. Each change is checked both
 * in the on-screen table and in what member/show_mail_conf returns. The test then picks push or
 * mail delivery, waits for the push registration result on EventBus, follows the mail button and
 * checks that an APP_TRIAL member has the mail boxes disabled.
 */
package jp.teldenia.android.namidensetsu.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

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
import jp.teldenia.android.namidensetsu.fragment.ConfirmRegistFragment;
import jp.teldenia.android.namidensetsu.fragment.SettingAlarmAddDialogFragment;
import jp.teldenia.android.namidensetsu.fragment.SmallInformationDialogFragment;
import jp.teldenia.android.namidensetsu.net.NetCommonResponse;

/** Settings → Alarms: the area wave alarms and the wave/typhoon delivery, for a paid member. */
@RunWith(RobolectricTestRunner.class)
public class AreaAlarmTest {

    @Test
    public void areaAlarmIsAddedEditedDeletedAndDeliveryChosen() throws Exception {
        // Set before the activity starts, so the area selection made below is reported after
        // layout, as on a device.
        AlarmHost.realSpinnerSelection();
        ActivityController<MainActivity> c = AppHost.startToMainScreen();
        // Each run gets a fresh account, so the server holds no alarms and the table starts empty.
        AppHost.loginAsPaidMember(c);
        MainActivity a = c.get();
        FragmentManager fm = a.getSupportFragmentManager();
        openAlarms(a);
        assertEquals(View.VISIBLE, a.findViewById(R.id.setting_alarm_no_chart).getVisibility());

        // add: nothing chosen, then flat with any condition, are refused with their messages
        a.findViewById(R.id.setting_alarm_wave_chart_new).performClick();
        Dialog d = addDialog(fm);
        d.findViewById(R.id.setting_alarm_add_subscribe).performClick();
        // The dialog stays open after a refusal and is reused for the next try.
        assertEquals(a.getString(R.string.setting_alarm_add_warning), AlarmHost.message(fm, SmallInformationDialogFragment.class));
        AlarmHost.ok(fm, SmallInformationDialogFragment.class);
        ((DropDownSelectorCustomView) d.findViewById(R.id.setting_alarm_add_area)).setSelection(0);
        d.findViewById(R.id.setting_alarm_add_size_0).performClick();
        d.findViewById(R.id.setting_alarm_add_condition_00).performClick();
        // Lets the spinner's deferred selection land before subscribing.
        AppHost.run(300);
        d.findViewById(R.id.setting_alarm_add_subscribe).performClick();
        assertEquals(a.getString(R.string.setting_alarm_add_warning2), AlarmHost.message(fm, SmallInformationDialogFragment.class));
        AlarmHost.ok(fm, SmallInformationDialogFragment.class);
        d.findViewById(R.id.setting_alarm_add_size_3).performClick();
        d.findViewById(R.id.setting_alarm_add_condition_40).performClick();
        d.findViewById(R.id.setting_alarm_add_subscribe).performClick();
        // Time for the create request to reach the server and for the table to be rebuilt.
        AppHost.run(2000);
        LinearLayout table = a.findViewById(R.id.setting_alarm_chart);
        // Child 0 stays even with no alarms (the count is 1 after the delete), so the new alarm is
        // child 1.
        assertEquals(2, table.getChildCount());
        assertRow(a, table.getChildAt(1), "千葉北", R.string.setting_alarm_size_level3, R.string.setting_alarm_condition_level_40);
        // alarm_type 2 is wave; size_3 is stored as "3" and condition_40 as "19".
        JSONObject alarm = AlarmHost.serverConf(2).getJSONArray("alarm_list").getJSONObject(0);
        assertEquals(1, alarm.getInt("surf_area_id"));
        assertEquals("3", alarm.getString("wave_alarm_size"));
        assertEquals("19", alarm.getString("wave_alarm_condition"));

        // edit: the dialog opens on the alarm's values; a new condition is saved
        table.getChildAt(1).findViewById(R.id.setting_alarm_table_normal_edit).performClick();
        // The edit button reopens the add dialog with the alarm's area and size, so only the
        // condition is changed.
        d = addDialog(fm);
        d.findViewById(R.id.setting_alarm_add_condition_60).performClick();
        d.findViewById(R.id.setting_alarm_add_subscribe).performClick();
        AppHost.run(2000);
        assertRow(a, table.getChildAt(1), "千葉北", R.string.setting_alarm_size_level3, R.string.setting_alarm_condition_level_60);
        // condition_60 is stored as 21, against 19 for condition_40.
        assertEquals("21", AlarmHost.serverConf(2).getJSONArray("alarm_list").getJSONObject(0).getString("wave_alarm_condition"));

        // delete
        table.getChildAt(1).findViewById(R.id.setting_alarm_table_normal_delete).performClick();
        AppHost.run(1000);
        assertEquals(1, table.getChildCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.setting_alarm_no_chart).getVisibility());
        // With no alarms left, the server's alarm_list holds a single "0" entry rather than being
        // empty.
        assertEquals("0", AlarmHost.serverConf(2).getJSONArray("alarm_list").getString(0));

        // delivery: wave alarms by push (target 2, and the device's push registration), typhoon alarm by mail (target 1)
        ConditionAlarmTest.PushResults push = new ConditionAlarmTest.PushResults();
        // Registering before the taps catches the push registration result posted on EventBus,
        // using ConditionAlarmTest's collector.
        EventBus.getDefault().register(push);
        a.findViewById(R.id.setting_alarm_wave_delivery_push).performClick();
        a.findViewById(R.id.setting_alarm_typhoon_delivery_mail).performClick();
        AppHost.run(1000);
        // Targets are read back per alarm type: 2 for push and 1 for mail, for type 2 wave and
        // type 3 typhoon.
        assertEquals(2, AlarmHost.serverConf(2).getInt("target"));
        assertEquals(1, AlarmHost.serverConf(3).getInt("target"));
        // The push result arrives asynchronously, so the looper runs up to 5 s until one is
        // recorded.
        assertTrue(AppHost.runUntil(() -> !push.results.isEmpty(), 5000));
        assertEquals(NetCommonResponse.Result.SUCCEEDED, push.results.get(0));
        // Unregistered so the collector does not outlive this test on the default bus.
        EventBus.getDefault().unregister(push);

        // the mail button (shown to members who may use mail) opens the mail address registration
        assertTrue(a.findViewById(R.id.setting_alarm_mail_wave_button).getWidth() > 0);
        // Tapping replaces the main content with the mail address registration fragment.
        a.findViewById(R.id.setting_alarm_mail_wave_button).performClick();
        AppHost.run(1000);
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof ConfirmRegistFragment);

        // an app-trial member gets push only: the mail boxes are disabled
        DataHolder.getInstance().mUserData.setUserType(UserData.USER_TYPE.APP_TRIAL);
        // Only the local user type changes, so the alarm screen is reopened to redraw for
        // APP_TRIAL.
        TransitionManager.getInstance().openSettingAlarm();
        AppHost.run(1000);
        assertFalse(a.findViewById(R.id.setting_alarm_wave_delivery_mail).isEnabled());
        assertFalse(a.findViewById(R.id.setting_alarm_typhoon_delivery_mail).isEnabled());
    }

    /** Settings (the drawer row's scene) → Alarms, with the settings the stand-in holds loaded. */
    static void openAlarms(MainActivity a) {
        // Each wait lasts up to 5 s and its result is ignored; a view that never appears makes the
        // following performClick throw.
        TransitionManager.getInstance().openScene(TransitionManager.SCENE.SETTING, null);
        AppHost.runUntil(() -> a.findViewById(R.id.setting_menu_alarm) != null, 5000);
        a.findViewById(R.id.setting_menu_alarm).performClick();
        AppHost.runUntil(() -> a.findViewById(R.id.setting_alarm_chart) != null, 5000);
        // Extra time lets the settings load from the server and fill the table.
        AppHost.run(1500);
    }

    /**
     * If the dialog never shows within 5 s, dialog() returns null and getDialog() throws.
     */
    static Dialog addDialog(FragmentManager fm) {
        AppHost.runUntil(() -> AppHost.dialog(fm, SettingAlarmAddDialogFragment.class) != null, 5000);
        return AppHost.dialog(fm, SettingAlarmAddDialogFragment.class).getDialog();
    }

    /**
     * Size and condition are string resource ids, resolved through the activity before comparing
     * them with the row's texts.
     */
    static void assertRow(MainActivity a, View row, String area, int size, int condition) {
        assertEquals(area, ((TextView) row.findViewById(R.id.setting_alarm_table_normal_area)).getText().toString());
        assertEquals(a.getString(size), ((TextView) row.findViewById(R.id.setting_alarm_table_normal_size)).getText().toString());
        assertEquals(a.getString(condition), ((TextView) row.findViewById(R.id.setting_alarm_table_normal_condition)).getText().toString());
    }
}
