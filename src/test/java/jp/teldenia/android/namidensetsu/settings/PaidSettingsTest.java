/*
 * Makes a fixed account paid by posting a billing status straight to the member API, then logs in
 * through the app. It checks, in order, that every settings item is enabled and that the
 * won-present message opens the present page in a dialog whose URL carries account parameters.
 * Finally it checks that choosing the last design in the list stores it in preferences, recolours
 * the title bar and sets a wallpaper. Each step waits through AppHost.run or AppHost.runUntil
 * before reading views, because the screens fill in only as the app's queued work runs.
 */
package jp.teldenia.android.namidensetsu.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import jp.teldenia.android.namidensetsu.AppHost;
import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.MainActivity;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.data.UserData;
import jp.teldenia.android.namidensetsu.fragment.PresentConfirmModalWindowDialogFragment;
import jp.teldenia.android.namidensetsu.fragment.SettingDesignFragment;
import jp.teldenia.android.namidensetsu.preferences.PreferencesManager;

@RunWith(RobolectricTestRunner.class)
public class PaidSettingsTest {
    /** The stand-in's account kept for this test (stubs/data/members.json; presents.json has it winning in 2025-11). */
    private static final String ID = "present@users.example", PASSWORD = "gift2468";

    @Test
    public void paidMemberGetsEveryItemSeesThePresentWonAndChoosesADesign() throws Exception {
        ActivityController<MainActivity> c = AppHost.startToMainScreen();
        // the account becomes paid as a purchase the app reports would make it
        String receipt = "test-receipt-" + UUID.randomUUID();
        // asMember logs in first, then posts this form with the member token and app_type added.
        // Status 0 is the server accepting the billing status. The random receipt string is sent
        // as both receipt_id and token, so each run posts a receipt not used before.
        assertEquals(0, Screens.asMember(ID, PASSWORD, "billing/set_status", Map.of("kind_index", "1",
                "billing_release_status", "0", "carrier_type", "8", "receipt_id", receipt, "token", receipt,
                "package_name", c.get().getPackageName(), "subscription_id", "jp.co.teldenia.android.umikaisei_300")).getInt("status"));
        AppHost.loginThroughDialog(c, ID, PASSWORD);
        // Waits for the NORMAL user type, the type this test expects the paid account to get. The
        // extra 2 s run lets the rest of the login work proceed before Settings opens.
        AppHost.runUntil(() -> DataHolder.getInstance().mUserData.getUserType() == UserData.USER_TYPE.NORMAL, 60000);
        AppHost.run(2000);

        AppHost.tapMenu(c.get(), R.string.scene_title_setting);
        View settings = AppHost.content(c).getView();
        // The present frame turning visible is what the test waits on before reading the settings
        // screen, since the item and name checks below come after it.
        AppHost.runUntil(() -> settings.findViewById(R.id.setting_present_confirmation_frame).getVisibility() == View.VISIBLE, 60000);
        // SETTING_ITEMS is copied in declaration order, because enabledItems returns ids in that
        // same order and assertEquals compares the lists element by element.
        List<Integer> all = new ArrayList<>();
        for (int id : Screens.SETTING_ITEMS) {
            all.add(id);
        }
        assertEquals(all, Screens.enabledItems(settings));
        assertEquals("浜辺 健", ((TextView) settings.findViewById(R.id.setting_user_name)).getText().toString());

        // the present won for the month shown opens the present page (700) for this member
        assertEquals(c.get().getString(R.string.setting_present_winning_message, 11),
                ((TextView) settings.findViewById(R.id.setting_present_winning_message)).getText().toString());
        settings.findViewById(R.id.setting_present_winning_confirmation).performClick();
        // The present page loads into a web view inside the dialog's own window, so its URL is
        // read from the dialog's decor view rather than from the settings view.
        DialogFragment present = Screens.awaitDialog(c, PresentConfirmModalWindowDialogFragment.class);
        String url = Screens.loadedUrl(present.getDialog().getWindow().getDecorView());
        assertTrue(url, url.startsWith("https://www.wave-site.example/page/700?webview=1&device_name=")
                && url.endsWith("&join_status=1&registration_date=20250520&is_super_live=false"));
        present.getDialog().findViewById(R.id.present_confirm_modal_window_close).performClick();
        AppHost.run(300);

        // the design list: the default and the shipped package with its sample pictures; choosing recolours the header
        settings.findViewById(R.id.setting_menu_design).performClick();
        AppHost.run(800);
        ViewGroup list = ((SettingDesignFragment) AppHost.content(c)).getView().findViewById(R.id.setting_design_list);
        // The first row is the default design and the last is the shipped package, so the test
        // does not depend on how many rows lie between them.
        View standard = list.getChildAt(0), sunset = list.getChildAt(list.getChildCount() - 1);
        assertEquals(c.get().getString(R.string.setting_design_default_design_title), title(standard));
        assertEquals("夕焼け", title(sunset));
        assertEquals(View.VISIBLE, standard.findViewById(R.id.setting_design_element_now_setting).getVisibility());
        ImageView sample1 = sunset.findViewById(R.id.setting_design_element_sample_image1);
        ImageView sample2 = sunset.findViewById(R.id.setting_design_element_sample_image2);
        // Both sample pictures load later, so the test waits for both drawables before tapping
        // choose.
        assertTrue(AppHost.runUntil(() -> sample1.getDrawable() != null && sample2.getDrawable() != null, 60000));
        sunset.findViewById(R.id.setting_design_element_choice).performClick();
        AppHost.run(1000);
        // Choosing stores the key "sunset" under PREF_KEY_DESIGN. The rows then swap states: the
        // chosen row shows now-setting, and the default row offers its choice button again.
        assertEquals("sunset", PreferencesManager.getInstance().getString("PREF_KEY_DESIGN"));
        assertEquals(View.VISIBLE, sunset.findViewById(R.id.setting_design_element_now_setting).getVisibility());
        assertEquals(View.VISIBLE, standard.findViewById(R.id.setting_design_element_choice).getVisibility());
        // The title text and background colours are read from the activity's title bar, outside
        // the settings fragment, to show the design applies app-wide.
        assertEquals(0xFF3E2723, ((TextView) c.get().findViewById(R.id.title_bar_title)).getCurrentTextColor());
        assertEquals(0xFFFF8F00, ((ColorDrawable) c.get().findViewById(R.id.title_bar_background).getBackground()).getColor());
        ImageView wallpaper = c.get().findViewById(R.id.wallpaper);
        assertTrue(AppHost.runUntil(() -> wallpaper.getDrawable() != null, 60000));
    }

    /**
     * Reads a design row's title text; used for both the first and the last row.
     */
    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.setting_design_element_title)).getText().toString();
    }
}
