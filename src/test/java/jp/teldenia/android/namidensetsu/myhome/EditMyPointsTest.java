package jp.teldenia.android.namidensetsu.myhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;


import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import jp.teldenia.android.namidensetsu.AppHost;
import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.MainActivity;
import jp.teldenia.android.namidensetsu.activity.TransitionManager;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.db.PointListEntity;
import jp.teldenia.android.namidensetsu.fragment.SettingEditMyPointContainerFragment;
import jp.teldenia.android.namidensetsu.fragment.SettingMyPoint1Fragment;
import jp.teldenia.android.namidensetsu.fragment.SettingMyPoint2Fragment;
import jp.teldenia.android.namidensetsu.fragment.MyHomeFragment_new;
import jp.teldenia.android.namidensetsu.preferences.PreferencesManager;

/**
 * Edit my points from the first login: a paid member without favourites is sent to the point search, opens Edit my points
 * from My Home, picks areas and points, reorders them, registers, and lands on My Home with one card per point.
 */
@RunWith(RobolectricTestRunner.class)
public class EditMyPointsTest {

    @Test
    public void firstLoginSearchThenEditMyPointsRegistersAndShowsMyHome() throws Exception {
        ActivityController<MainActivity> c = AppHost.startToMainScreen();
        String[] account = AppHost.loginAsPaidMember(c);
        // no favourites yet: My Home sends the first login on to the point search
        assertTrue(AppHost.runUntil(() -> TransitionManager.getInstance().getNowScene() == TransitionManager.SCENE.TIDE_SEARCH_POINT, 60000));

        AppHost.tapMenu(c.get(), R.string.scene_title_myhome);
        AppHost.runUntil(() -> AppHost.content(c) instanceof MyHomeFragment_new, 60000);
        AppHost.content(c).getView().findViewById(R.id.btnSetting).performClick();
        assertTrue(AppHost.runUntil(() -> AppHost.content(c) instanceof SettingEditMyPointContainerFragment, 60000));
        AppHost.run(500);

        AppHost.content(c).getView().findViewById(R.id.setting_edit_mypoint_add).performClick();
        assertTrue(AppHost.runUntil(() -> AppHost.content(c) instanceof SettingMyPoint1Fragment, 60000));
        View areas = AppHost.content(c).getView();
        MyHomeTests.tap(areas, "千葉北");
        MyHomeTests.tap(areas, "湘南");
        areas.findViewById(R.id.setting_mypoint1_next).performClick();
        assertTrue(AppHost.runUntil(() -> AppHost.content(c) instanceof SettingMyPoint2Fragment, 60000));
        View points = AppHost.content(c).getView();
        MyHomeTests.tap(points, "片貝");
        MyHomeTests.tap(points, "鵠沼");
        points.findViewById(R.id.setting_mypoint2_finish).performClick();

        // back on Edit my points with the two chosen points listed; register sends both lists
        assertTrue(AppHost.runUntil(() -> AppHost.content(c) instanceof SettingEditMyPointContainerFragment, 60000));
        AppHost.run(500);
        View edit = AppHost.content(c).getView();
        assertEquals(List.of("片貝", "鵠沼"), AppHost.texts(edit, R.id.setting_edit_element_name));
        // reorder: drag 片貝 by its handle below 鵠沼
        ViewGroup list = edit.findViewById(R.id.setting_edit_mypoint_list1);
        MyHomeTests.drag(list.getChildAt(0).findViewById(R.id.setting_edit_element_change), list.getChildAt(0).getHeight() * 1.2f);
        assertEquals(List.of("鵠沼", "片貝"), AppHost.texts(edit, R.id.setting_edit_element_name));
        edit.findViewById(R.id.setting_edit_mypoint_regist).performClick();

        assertTrue(AppHost.runUntil(() -> AppHost.content(c) instanceof MyHomeFragment_new, 60000));
        assertEquals(TransitionManager.SCENE.MY_HOME, TransitionManager.getInstance().getNowScene());
        assertEquals(0, PreferencesManager.getInstance().getInt("PREF_KEY_LAST_SELECT_MY_HOME"));
        List<String> names = new ArrayList<>();
        for (PointListEntity p : DataHolder.getInstance().mMyPointData.getMyFavouritePoint(1)) {
            names.add(p.mName);
        }
        assertEquals(List.of("鵠沼", "片貝"), names);
        assertEquals(List.of("1:301", "1:201"), MyHomeTests.storedList(account, "MY_POINT", "my_point_list"));

        // the cards of My Home follow, one per favourite
        assertTrue(AppHost.runUntil(() -> AppHost.texts(AppHost.content(c).getView(), R.id.txtPointName).size() == 2, 60000));
        assertEquals(List.of("鵠沼 (神奈川県)", "片貝 (千葉県)"), AppHost.texts(AppHost.content(c).getView(), R.id.txtPointName));
    }
}
