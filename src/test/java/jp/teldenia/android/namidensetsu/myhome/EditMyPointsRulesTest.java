/*
 * Drives the whole app under Robolectric, from startup and a paid login to the area and point
 * pickers of Edit my points. It checks the pickers' rules from what the screens show and from what
 * the member API stores. Each step waits in AppHost.runUntil for the expected fragment to become
 * the content before it touches that fragment's view, so the clicks follow the order of the
 * screens. The box helper finds the clickable row around a label so that its enabled state can be
 * read.
 */
package jp.teldenia.android.namidensetsu.myhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import jp.teldenia.android.namidensetsu.AppHost;
import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.MainActivity;
import jp.teldenia.android.namidensetsu.activity.TransitionManager;
import jp.teldenia.android.namidensetsu.fragment.ConfirmDialogFragment;
import jp.teldenia.android.namidensetsu.fragment.MyHomeFragment_new;
import jp.teldenia.android.namidensetsu.fragment.SettingEditMyPointContainerFragment;
import jp.teldenia.android.namidensetsu.fragment.SettingMyPoint1Fragment;
import jp.teldenia.android.namidensetsu.fragment.SettingMyPoint2Fragment;

/**
 * The rules of Edit my points: Next needs an area, at most three areas, an area's header box checks all its points,
 * and leaving with changes not registered asks first and stores nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class EditMyPointsRulesTest {

    @Test
    public void areaChoiceLimitsHeaderBoxAndUnsavedChangesAsk() throws Exception {
        ActivityController<MainActivity> c = AppHost.startToMainScreen();
        String[] account = AppHost.loginAsPaidMember(c);
        // A first login lands on the point search, so the My Home menu is tapped only once that
        // scene is current.
        AppHost.runUntil(() -> TransitionManager.getInstance().getNowScene() == TransitionManager.SCENE.TIDE_SEARCH_POINT, 60000);
        AppHost.tapMenu(c.get(), R.string.scene_title_myhome);
        AppHost.runUntil(() -> AppHost.content(c) instanceof MyHomeFragment_new, 60000);
        AppHost.content(c).getView().findViewById(R.id.btnSetting).performClick();
        assertTrue(AppHost.runUntil(() -> AppHost.content(c) instanceof SettingEditMyPointContainerFragment, 60000));
        AppHost.run(500);
        AppHost.content(c).getView().findViewById(R.id.setting_edit_mypoint_add).performClick();
        assertTrue(AppHost.runUntil(() -> AppHost.content(c) instanceof SettingMyPoint1Fragment, 60000));

        // Next with no area stays here
        View areas = AppHost.content(c).getView();
        // Clicking Next before any area is checked must leave SettingMyPoint1Fragment as the
        // content after a further 500 ms of run time.
        areas.findViewById(R.id.setting_mypoint1_next).performClick();
        AppHost.run(500);
        assertTrue(AppHost.content(c) instanceof SettingMyPoint1Fragment);

        // three areas at most: the others are disabled until one is unchecked
        MyHomeTests.tap(areas, "北海道太平洋側");
        MyHomeTests.tap(areas, "千葉南");
        MyHomeTests.tap(areas, "湘南");
        // Three checked areas reach the limit. An unchecked area such as 静岡 becomes disabled,
        // while a checked one such as 湘南 stays enabled so it can be unchecked. Unchecking 北海道太平洋側
        // leaves two checked and enables 静岡 again.
        assertFalse(box(areas, "静岡").isEnabled());
        assertTrue(box(areas, "湘南").isEnabled());
        MyHomeTests.tap(areas, "北海道太平洋側");
        assertTrue(box(areas, "静岡").isEnabled());

        // the area's header box checks every point of that area
        areas.findViewById(R.id.setting_mypoint1_next).performClick();
        // Next now carries 千葉南 and 湘南 on to the point picker.
        assertTrue(AppHost.runUntil(() -> AppHost.content(c) instanceof SettingMyPoint2Fragment, 60000));
        View points = AppHost.content(c).getView();
        ((CheckBox) MyHomeTests.withText(points, c.get().getString(R.string.setting_mypoint2_element_title_format, "千葉南"))).performClick();
        points.findViewById(R.id.setting_mypoint2_finish).performClick();
        assertTrue(AppHost.runUntil(() -> AppHost.content(c) instanceof SettingEditMyPointContainerFragment, 60000));
        AppHost.run(500);
        // Only 千葉南's header box was clicked, so the list after Finish holds that area's two points
        // in this order and nothing from 湘南.
        assertEquals(List.of("御宿", "鴨川"), AppHost.texts(AppHost.content(c).getView(), R.id.setting_edit_element_name));

        // leaving without registering asks first, and nothing was stored
        AppHost.tapMenu(c.get(), R.string.scene_title_news);
        // Tapping News with changes not registered must show a ConfirmDialogFragment and keep the
        // edit screen as the content. The server's MY_POINT list is still empty because Register
        // was never clicked.
        assertNotNull(AppHost.dialog(c.get().getSupportFragmentManager(), ConfirmDialogFragment.class));
        assertTrue(AppHost.content(c) instanceof SettingEditMyPointContainerFragment);
        assertEquals(List.of(), MyHomeTests.storedList(account, "MY_POINT", "my_point_list"));
    }

    /** The check box (row) that shows this text. */
    private static View box(View root, String text) {
        // Climbs from the label to its first ancestor with a click listener, which is the row
        // whose enabled state the picker changes. If the label is absent, withText returns null
        // and the loop throws NullPointerException.
        View v = MyHomeTests.withText(root, text);
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        return v;
    }
}
