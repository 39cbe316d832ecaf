/*
 * Walks the back key through its stages on the main activity. The drawer opened from the title bar
 * closes first, and then, with a paid member logged in, a point detail's second tab returns to the
 * first and the detail returns to the search screen. At the root, back opens the finish
 * confirmation, where the negative button keeps the activity and the positive one finishes it.
 * Each stage waits on the state the previous one leaves, so the steps can't be reordered.
 */
package jp.teldenia.android.namidensetsu.back;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Gravity;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import jp.teldenia.android.namidensetsu.AppHost;
import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.MainActivity;
import jp.teldenia.android.namidensetsu.activity.TransitionManager;
import jp.teldenia.android.namidensetsu.fragment.ConfirmFinishDialogFragment;
import jp.teldenia.android.namidensetsu.fragment.NativeLoginModalWindowDialogFragment;
import jp.teldenia.android.namidensetsu.fragment.PointDetailFragment;
import jp.teldenia.android.namidensetsu.fragment.PointDetailTideInformationOrder;
import jp.teldenia.android.namidensetsu.fragment.SearchPointFragment;

/** The back key: the drawer first, then the tabs visited, then the screens opened on top, then asking to exit. */
@RunWith(RobolectricTestRunner.class)
public class BackTest {

    @Test
    public void backClosesTheDrawerStepsBackThroughTabsAndScreensThenAsksToExit() throws Exception {
        ActivityController<MainActivity> c = AppHost.startToMainScreen();
        MainActivity a = c.get();
        FragmentManager fm = a.getSupportFragmentManager();
        // A guest sees the login modal at start, and it is closed before the title bar is tapped;
        // if it is absent, this line throws NullPointerException.
        AppHost.dialog(fm, NativeLoginModalWindowDialogFragment.class).getDialog().findViewById(R.id.native_login_modal_window_close).performClick();
        AppHost.run(500);
        a.findViewById(R.id.title_bar_menu_button).performClick();
        DrawerLayout drawer = a.findViewById(R.id.drawer_layout);
        // frame sits first in the && and returns true, so every poll advances the drawer's slide
        // before its state is read.
        assertTrue(AppHost.runUntil(() -> frame(drawer) && drawer.isDrawerOpen(Gravity.START), 3000));
        a.onBackPressed();
        // isDrawerVisible false means the drawer has fully slid away, which is stricter than
        // isDrawerOpen turning false.
        assertTrue(AppHost.runUntil(() -> frame(drawer) && !drawer.isDrawerVisible(Gravity.START), 3000));

        // Login happens after the drawer check and ends on the search screen, which becomes the
        // root that back later returns to.
        AppHost.loginAsPaidMember(c);
        assertTrue(AppHost.runUntil(() -> TransitionManager.getInstance().getCurrentFragment() instanceof SearchPointFragment, 20000));

        // a point opened from the search, and its second tab
        TransitionManager.getInstance().openPointDetail(PointDetailTideInformationOrder.DETAIL_TYPE.WEATHER_INFORMATION, "120004",
                PointDetailTideInformationOrder.COMPONENT.DEFAULT);
        assertTrue(AppHost.runUntil(() -> TransitionManager.getInstance().getCurrentFragment() instanceof PointDetailFragment, 10000));
        ViewPager tabs = a.findViewById(R.id.point_detail_pager);
        tabs.setCurrentItem(1);
        AppHost.run(1000);

        a.onBackPressed();
        AppHost.run(500);
        // The first back only changes the tab, and the detail screen stays current.
        assertEquals(0, tabs.getCurrentItem());
        assertTrue(TransitionManager.getInstance().getCurrentFragment() instanceof PointDetailFragment);

        a.onBackPressed();
        assertTrue(AppHost.runUntil(() -> TransitionManager.getInstance().getCurrentFragment() instanceof SearchPointFragment, 5000));
        // The second back pops the detail, leaving an empty back stack, so the next back reaches
        // the exit stage.
        assertEquals(0, fm.getBackStackEntryCount());

        // at the root: asked; "no" stays, "yes" ends the app
        a.onBackPressed();
        AppHost.run(500);
        // The confirmation's Dialog is an AlertDialog, whose message and buttons are read through
        // the Robolectric shadow.
        AlertDialog ask = (AlertDialog) AppHost.dialog(fm, ConfirmFinishDialogFragment.class).getDialog();
        assertEquals(a.getString(R.string.confirm_finish_dialog_text), shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.run(500);
        // The negative button dismisses the fragment without finishing, so back at the root asks
        // again.
        assertNull(AppHost.dialog(fm, ConfirmFinishDialogFragment.class));
        assertFalse(a.isFinishing());

        a.onBackPressed();
        AppHost.run(500);
        assertNotNull(AppHost.dialog(fm, ConfirmFinishDialogFragment.class));
        ((AlertDialog) AppHost.dialog(fm, ConfirmFinishDialogFragment.class).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button finishes the activity, which is polled for up to 3 s.
        assertTrue(AppHost.runUntil(a::isFinishing, 3000));
    }

    /** The screen's part while the drawer slides: one animation frame (Robolectric draws none). */
    private static boolean frame(DrawerLayout drawer) {
        // computeScroll advances the drawer's slide by one step each time it is called.
        drawer.computeScroll();
        return true;
    }
}
