package jp.teldenia.android.namidensetsu.tool;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import jp.teldenia.android.namidensetsu.AppHost;
import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.MainActivity;
import jp.teldenia.android.namidensetsu.activity.TransitionManager;

@RunWith(RobolectricTestRunner.class)
public class TideToolGuestTest {

    @Test
    public void explore() {
        ActivityController<MainActivity> c = AppHost.startToMainScreen();
        MainActivity a = c.get();
        ListView menu = a.findViewById(R.id.menu_fragment_body);
        System.out.println("menu children " + menu.getChildCount());
        for (int i = 0; i < menu.getChildCount(); i++) {
            TextView t = menu.getChildAt(i).findViewById(R.id.menu_element_title);
            System.out.println(" row " + t.getText());
            if (t.getText().toString().equals(a.getString(R.string.scene_title_weaher_tool))) {
                menu.getChildAt(i).performClick();
            }
        }
        AppHost.run(3000);
        System.out.println("scene " + TransitionManager.getInstance().getNowScene());
        ViewPager pager = a.findViewById(R.id.tide_tool_pager);
        System.out.println("pager item " + pager.getCurrentItem() + " count " + pager.getAdapter().getCount());
        Fragment f = TransitionManager.getInstance().getCurrentFragment();
        for (Fragment ch : f.getChildFragmentManager().getFragments()) {
            System.out.println(" child " + ch + " view " + ch.getView());
            if (ch.getView() != null) {
                WebView w = find(ch.getView(), WebView.class);
                if (w != null) System.out.println("   url " + shadowOf(w).getLastLoadedUrl());
            }
        }
    }

    static <T extends View> T find(View v, Class<T> cls) {
        if (cls.isInstance(v)) return cls.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), cls);
                if (t != null) return t;
            }
        }
        return null;
    }
}
