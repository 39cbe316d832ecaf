package jp.teldenia.android.namidensetsu.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.EditText;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import jp.teldenia.android.namidensetsu.AppHost;
import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.MainActivity;
import jp.teldenia.android.namidensetsu.dialog.AlertDialogFragment;
import jp.teldenia.android.namidensetsu.fragment.SearchLocationDialogFragment;

/** Point search: keyword search over point names, readings and romaji; the search history; an empty keyword. */
@RunWith(RobolectricTestRunner.class)
public class SearchByKeywordTest {

    @Test
    public void keywordFindsPointsByNameKanaAndRomajiNearestFirst() throws Exception {
        // the user allowed location at the start; location services are on
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivityController<MainActivity> c = AppHost.startToMainScreen();
        MainActivity a = c.get();
        AppHost.loginAsPaidMember(c);

        // The first search asks for the location (the results are sorted by the distance from it): at 辻堂.
        AppHost.putDeviceAt(35.317, 139.447);
        SearchSteps.search(a, "クゲ");
        assertTrue(AppHost.runUntil(() -> AppHost.dialog(a.getSupportFragmentManager(), SearchLocationDialogFragment.class) == null, 10000));
        assertEquals(Arrays.asList(a.getString(R.string.search_result_local_title), "鵠沼< 神奈川県 >"), SearchSteps.resultRows(a));

        SearchSteps.search(a, "CHIGA");
        assertNull(AppHost.dialog(a.getSupportFragmentManager(), SearchLocationDialogFragment.class));
        assertEquals(Arrays.asList(a.getString(R.string.search_result_local_title), "茅ヶ崎< 神奈川県 >"), SearchSteps.resultRows(a));

        SearchSteps.search(a, "御");
        assertEquals(Arrays.asList(a.getString(R.string.search_result_local_title), "御宿< 千葉県 >", "御前崎< 静岡県 >"), SearchSteps.resultRows(a));

        // Choosing a result searches around it and keeps it in the search history.
        SearchSteps.tapResult(a, 1); // 御宿
        a.findViewById(R.id.lnRootScroll).performClick();
        AppHost.run(500);
        assertEquals(Arrays.asList(), SearchSteps.resultRows(a));
        assertEquals(Arrays.asList("御宿< 千葉県 >"), SearchSteps.nearRows(a));
        assertEquals(a.getString(R.string.search_point_title_result, 1), SearchSteps.title(a));
        assertEquals("御宿", ((EditText) a.findViewById(R.id.edt_search_point)).getText().toString());

        // An empty keyword searches nothing and says nothing; tapping the empty field shows the history.
        SearchSteps.search(a, "");
        assertNull(AppHost.takeMessage(a.getSupportFragmentManager(), AlertDialogFragment.class, 8000));
        assertEquals(Arrays.asList("御宿< 千葉 >"), SearchSteps.resultRows(a)); // the history names the prefecture list's
        a.findViewById(R.id.edt_search_point).performClick();
        AppHost.run(500);
        assertEquals(Arrays.asList("御宿< 千葉 >"), SearchSteps.resultRows(a));
    }
}
