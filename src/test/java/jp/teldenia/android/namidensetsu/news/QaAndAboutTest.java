/*
 * Walks a guest through the Q&A menu entry and through the About screen reached from the drawer
 * footer. It checks the address each web page loads, the version line, and that each of the About
 * screen's three modal windows opens and then closes. The open helper taps a row, waits for the
 * named dialog fragment, reads its web view's address and closes it again, so the three calls run
 * one after another against the same About fragment. The test ends by reading the bundled
 * licenses.html asset and requiring each listed library name to appear in it.
 */
package jp.teldenia.android.namidensetsu.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import jp.teldenia.android.namidensetsu.AppHost;
import jp.teldenia.android.namidensetsu.BuildConfig;
import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.MainActivity;
import jp.teldenia.android.namidensetsu.activity.TransitionManager;
import jp.teldenia.android.namidensetsu.fragment.CopyrightNoticeModalWindowDialogFragment;
import jp.teldenia.android.namidensetsu.fragment.PrivacyPolicyModalWindowDialogFragment;
import jp.teldenia.android.namidensetsu.fragment.QaAndInquiryFragment;
import jp.teldenia.android.namidensetsu.fragment.TermsOfUseModalWindowDialogFragment;
import jp.teldenia.android.namidensetsu.settings.Screens;

@RunWith(RobolectricTestRunner.class)
public class QaAndAboutTest {
    /**
     * This is the common prefix of the web pages. Each check appends a page number and the fixed
     * query start, then compares only the beginning of the loaded address.
     */
    private static final String PAGE = "https://www.wave-site.example/page/";

    @Test
    public void qaAndInquiryPagesAndTheAboutScreensModalWindows() throws Exception {
        ActivityController<MainActivity> c = AppHost.startToMainScreen();

        // Q&A (8000) and, for a guest, the inquiry page (8500) marked as not a member
        AppHost.tapMenu(c.get(), R.string.scene_title_qa);
        // AppHost.content returns the fragment now shown in the main content area, which after the
        // Q&A menu tap must be the Q&A and inquiry fragment.
        QaAndInquiryFragment qa = (QaAndInquiryFragment) AppHost.content(c);
        assertTrue(Screens.loadedUrl(tab(qa, 0).getView()).startsWith(PAGE + "8000?webview=1&device_name="));
        ((TabLayout) qa.getView().findViewById(R.id.qa_and_inquiry_tab)).getTabAt(1).select();
        // The 800 ms run lets the second page fragment exist before tab(qa, 1) looks it up by its
        // pager tag.
        AppHost.run(800);
        String inquiry = Screens.loadedUrl(tab(qa, 1).getView());
        // Only the prefix and the &notuser=true suffix are fixed, so whatever sits between them is
        // not checked. The address is also the failure message, so a mismatch shows what was
        // loaded.
        assertTrue(inquiry, inquiry.startsWith(PAGE + "8500?webview=1&device_name=") && inquiry.endsWith("&notuser=true"));

        // the drawer footer opens About, which opens terms of use (9000), privacy policy (9010) and the copyright notice
        c.get().findViewById(R.id.menu_fragment_footer).performClick();
        AppHost.run(800);
        // The footer tap must have moved the scene to About before the content fragment is treated
        // as the About screen.
        assertEquals(TransitionManager.SCENE.ABOUT_NAMIDENSETSU, TransitionManager.getInstance().getNowScene());
        Fragment about = AppHost.content(c);
        // The expected line formats the version string resource with BuildConfig.VERSION_NAME, so
        // it follows the build's version instead of a literal.
        assertEquals(c.get().getString(R.string.about_namidensetsu_version, BuildConfig.VERSION_NAME),
                ((TextView) about.getView().findViewById(R.id.about_namidensetsu_version)).getText().toString());
        // The rows are opened one at a time. Each open call returns only after its modal has been
        // closed and confirmed gone, so the next row's dialog cannot be confused with the last
        // one.
        assertTrue(open(c, about, R.id.about_namidensetsu_terms_of_use, TermsOfUseModalWindowDialogFragment.class,
                R.id.terms_of_use_modal_window_close).startsWith(PAGE + "9000?webview=1&device_name="));
        assertTrue(open(c, about, R.id.about_namidensetsu_privacy_policy, PrivacyPolicyModalWindowDialogFragment.class,
                R.id.privacy_policy_modal_window_close).startsWith(PAGE + "9010?webview=1&device_name="));
        assertEquals("file:///android_asset/licenses.html", open(c, about, R.id.about_namidensetsu_copyright_notice,
                CopyrightNoticeModalWindowDialogFragment.class, R.id.copyright_notice_modal_window_close));

        // the notice ships with the app and names the libraries the build uses
        String licenses;
        try (InputStream in = c.get().getAssets().open("licenses.html")) {
            licenses = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Each name is checked separately, with the name as the message, so a failure tells which
        // library is absent from the notice.
        for (String library : new String[] {"AndroidX", "Material Components", "Google Play services", "Firebase",
                "Google Play Billing", "OneSignal", "Volley", "OkHttp", "Picasso", "EventBus", "Butter Knife",
                "ORMLite", "Gson", "RxJava", "RxAndroid", "Kotlin"}) {
            assertTrue(library, licenses.contains(library));
        }
    }

    /** Taps an About row, returns the address its modal window loaded, and closes it with its close button. */
    private static String open(ActivityController<MainActivity> c, Fragment about, int row,
            Class<? extends DialogFragment> modal, int close) {
        about.getView().findViewById(row).performClick();
        // The modal's web view lives in the dialog's own window, not the activity's, so the
        // dialog's decor view is searched below.
        DialogFragment d = Screens.awaitDialog(c, modal);
        String url = Screens.loadedUrl(d.getDialog().getWindow().getDecorView());
        d.getDialog().findViewById(close).performClick();
        // Running the looper for 300 ms lets the dismissal take effect. The assertNull then proves
        // the fragment has left the manager before the caller opens the next row.
        AppHost.run(300);
        assertNull(AppHost.dialog(c.get().getSupportFragmentManager(), modal));
        return url;
    }

    private static Fragment tab(QaAndInquiryFragment qa, int tab) {
        // This uses the same pager tag convention as the news test: "android:switcher:<pager
        // id>:<position>".
        return qa.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.qa_and_inquiry_pager + ":" + tab);
    }
}
