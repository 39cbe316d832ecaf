/*
 * Stores a condition alarm directly through the member API's set_mail_conf and then opens it in
 * the Settings editor. The stored alarm has an empty wind value, an empty swell period, and wave
 * and temperature values outside the pickers' ranges. The test checks the raw text each field
 * shows, the value each picker opens on, and what the server holds after saving without changes.
 * Helpers editor, tap and text come from ConditionAlarmTest, and picker here waits for the
 * number-picker dialog and fetches one of its pickers by id.
 */
package jp.teldenia.android.namidensetsu.alarm;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.NumberPicker;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import jp.teldenia.android.namidensetsu.AppHost;
import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.MainActivity;
import jp.teldenia.android.namidensetsu.activity.TransitionManager;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.fragment.CustomNumberPickerDialogFragment;
import jp.teldenia.android.namidensetsu.fragment.InfoDialogFragment;

/**
 * The condition-alarm editor with an empty or out-of-range stored value: its pickers open on a value in range. An
 * ordinary value after an empty one shows as stored, and its picker opens on that value's digits.
 */
@RunWith(RobolectricTestRunner.class)
public class ConditionAlarmValuesTest {

    @Test
    public void emptyAndOutOfRangeValuesOpenThePickersInRange() throws Exception {
        ActivityController<MainActivity> c = AppHost.startToMainScreen();
        AppHost.loginAsPaidMember(c);
        MainActivity a = c.get();
        FragmentManager fm = a.getSupportFragmentManager();
        // an alarm set elsewhere (another device, the web) with no wind speed or swell period, 12.5 m waves, -120 °C and 1.1 mm rain
        Map<String, String> form = new LinkedHashMap<>();
        // The token comes from the member just logged in, so the alarm belongs to the account
        // whose list is opened below.
        form.put("member_token", DataHolder.getInstance().mUserData.getMemberToken());
        form.put("app_type", "2");
        form.put("alarm_type", "1");
        form.put("condition_status", "1");
        form.put("pin_point", "120001");
        form.put("wind_use", "1");
        // An empty string, not an absent field, is sent for the wind value, and the editor is
        // expected to show it as empty.
        form.put("wind_value", "");
        form.put("wave_use", "1");
        form.put("wave_high_value", "12.5");
        form.put("temperature_use", "1");
        form.put("temperature_value", "-120");
        form.put("undulation_value", "");
        form.put("precipitation_use", "1");
        form.put("precipitation_value", "1.1");
        // The API must answer status 0 before the Settings screens are opened, otherwise there is
        // no alarm to edit.
        assertEquals(0, AppHost.post(AppHost.MEMBER_API + "member/set_mail_conf", form).getInt("status"));

        TransitionManager.getInstance().openScene(TransitionManager.SCENE.SETTING, null);
        AppHost.runUntil(() -> a.findViewById(R.id.setting_menu_wave_alarm) != null, 5000);
        a.findViewById(R.id.setting_menu_wave_alarm).performClick();
        AppHost.runUntil(() -> a.findViewById(R.id.rvListSettingPoint) != null, 5000);
        RecyclerView list = a.findViewById(R.id.rvListSettingPoint);
        // This wait is not asserted; if the row never appears, getChildAt(0) returns null and the
        // next line throws NullPointerException.
        AppHost.runUntil(() -> list.getChildCount() == 1, 5000);
        list.getChildAt(0).findViewById(R.id.btnEdit).performClick();
        Dialog d = ConditionAlarmTest.editor(fm);
        // Stored values are shown as they are, even empty or out of range, until a picker is
        // opened.
        assertEquals("", ConditionAlarmTest.text(d, R.id.txtWindValue));
        assertEquals("12.5", ConditionAlarmTest.text(d, R.id.txtWaveHighValue));
        assertEquals("-120", ConditionAlarmTest.text(d, R.id.txtTemperatureValue));
        assertEquals("1.1", ConditionAlarmTest.text(d, R.id.txtRainValue)); // the empty swell period before it does not zero it

        // empty → the picker's minimum; 12.5 → 9 and .5; -120 → -99
        ConditionAlarmTest.tap(d, R.id.txtWindValue);
        // An empty value opens the single picker on 0, its minimum; OK then writes 0 back, which
        // is why the server later holds "0".
        assertEquals(0, picker(fm, R.id.npicker1).getValue());
        AlarmHost.ok(fm, CustomNumberPickerDialogFragment.class);
        ConditionAlarmTest.tap(d, R.id.txtWaveHighValue);
        // For 12.5 the whole part is clamped to the first picker's top of 9, while the second
        // picker keeps the decimal digit 5, so saving stores 9.5.
        assertEquals(9, picker(fm, R.id.npicker1).getValue());
        assertEquals(5, picker(fm, R.id.npicker2).getValue());
        AlarmHost.ok(fm, CustomNumberPickerDialogFragment.class);
        ConditionAlarmTest.tap(d, R.id.txtTemperatureValue);
        assertEquals(0, picker(fm, R.id.npicker1).getValue()); // the lowest of -99..99, shifted to start at 0
        AlarmHost.ok(fm, CustomNumberPickerDialogFragment.class);
        // OK on the shifted picker at 0 writes back the lowest temperature, so the field now reads
        // -99 instead of -120.
        assertEquals("-99", ConditionAlarmTest.text(d, R.id.txtTemperatureValue));
        ConditionAlarmTest.tap(d, R.id.txtRainValue);
        // An in-range 1.1 opens on 1 and 1, split into its whole and decimal digits.
        assertEquals(1, picker(fm, R.id.npicker1).getValue());
        assertEquals(1, picker(fm, R.id.npicker2).getValue()); // 1.1, not 1.2
        AlarmHost.ok(fm, CustomNumberPickerDialogFragment.class);

        // Saving without further edits still sends the values the pickers wrote back, so the
        // server record shows the clamped ones.
        ConditionAlarmTest.tap(d, R.id.btnContinue);
        ConditionAlarmTest.tap(d, R.id.btnSave);
        assertEquals(a.getString(R.string.wave_alarm_setting_update_success), AlarmHost.message(fm, InfoDialogFragment.class));
        JSONObject alarm = AlarmHost.serverConf(1).getJSONArray("alarm_list").getJSONObject(0);
        assertEquals("0", alarm.getString("wind_value"));
        assertEquals("9.5", alarm.getString("wave_high_value"));
        assertEquals("-99", alarm.getString("temperature_value"));
    }

    /**
     * Waits up to 5 s for the number-picker dialog; if it never opens, getDialog is called on null
     * and throws NullPointerException.
     */
    static NumberPicker picker(FragmentManager fm, int id) {
        AppHost.runUntil(() -> AppHost.dialog(fm, CustomNumberPickerDialogFragment.class) != null, 5000);
        return (NumberPicker) AppHost.dialog(fm, CustomNumberPickerDialogFragment.class).getDialog().findViewById(id);
    }
}
