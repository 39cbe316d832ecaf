package jp.teldenia.android.namidensetsu.search;

import android.app.AlertDialog;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.util.ReflectionHelpers;

import jp.teldenia.android.namidensetsu.AppHost;
import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.MainActivity;
import jp.teldenia.android.namidensetsu.dialog.AlertDialogFragment;
import jp.teldenia.android.namidensetsu.fragment.SearchLocationDialogFragment;
import jp.teldenia.android.namidensetsu.location.LocationHelper;

/** What the user does and reads on the point search screen (SearchPointFragment). */
final class SearchSteps {
    private SearchSteps() {
    }

    /** Texts of the rows under the map (the near-point list). */
    static List<String> nearRows(MainActivity a) {
        return texts(a.findViewById(R.id.lnListNearPoint), new ArrayList<>());
    }

    /** Texts of the keyword result list (header and rows, as its adapter draws them), empty while it is hidden. */
    static List<String> resultRows(MainActivity a) {
        RecyclerView list = a.findViewById(R.id.rvListSearchResultPoint);
        List<String> out = new ArrayList<>();
        if (list.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                texts(resultRow(list, i).itemView, out);
            }
        }
        return out;
    }

    /** Taps the row of the keyword result list at this position (scrolled into view first, as the user does). */
    static void tapResult(MainActivity a, int position) {
        RecyclerView list = a.findViewById(R.id.rvListSearchResultPoint);
        list.scrollToPosition(position);
        AppHost.run(300);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        AppHost.run(500);
    }

    @SuppressWarnings("unchecked")
    private static RecyclerView.ViewHolder resultRow(RecyclerView list, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(row, position);
        return row;
    }

    static String title(MainActivity a) {
        return ((TextView) a.findViewById(R.id.tvSearchPointTitle)).getText().toString();
    }

    /** Types the keyword into the search field and taps the search icon. */
    static void search(MainActivity a, String keyword) {
        ((EditText) a.findViewById(R.id.edt_search_point)).setText(keyword);
        a.findViewById(R.id.imvSearchPoint).performClick();
        AppHost.run(500);
    }

    /** Taps the row (of the result list or the near list) showing this text. */
    static void tapRow(View list, String text) {
        for (View row : rowViews(list, new ArrayList<>())) {
            if (((TextView) row.findViewById(R.id.tvPointName)).getText().toString().equals(text)) {
                row.performClick();
                AppHost.run(500);
                return;
            }
        }
        throw new AssertionError("no row " + text + " in " + texts(list, new ArrayList<>()));
    }

    static void tapTab(TabLayout tabs, String name) {
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (name.equals(String.valueOf(tabs.getTabAt(i).getText()))) {
                tabs.getTabAt(i).view.performClick();
                AppHost.run(100); // less than the map's 1 s pause before it searches where the camera went
                return;
            }
        }
        throw new AssertionError("no tab " + name);
    }

    static List<String> tabNames(TabLayout tabs) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            names.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        return names;
    }

    /** Taps the drawer row with this title. */
    static void drawer(MainActivity a, int titleRes) {
        ListView menu = a.findViewById(R.id.menu_fragment_body);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            View row = menu.getAdapter().getView(i, null, menu);
            if (((TextView) row.findViewById(R.id.menu_element_title)).getText().toString().equals(a.getString(titleRes))) {
                row.performClick();
                AppHost.run(1000);
                return;
            }
        }
        throw new AssertionError("no drawer row " + a.getString(titleRes));
    }

    /** The app's one-button message (AlertDialogFragment): taps OK and returns its text; null if none shows in 8 s. */
    static String takeMessage(MainActivity a) {
        if (!AppHost.runUntil(() -> AppHost.dialog(a.getSupportFragmentManager(), AlertDialogFragment.class) != null, 8000)) {
            return null;
        }
        AlertDialog alert = (AlertDialog) AppHost.dialog(a.getSupportFragmentManager(), AlertDialogFragment.class).getDialog();
        String text = ((TextView) alert.findViewById(android.R.id.message)).getText().toString();
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.run(300);
        return text;
    }

    /**
     * Waits for the "getting your location" dialog and hands its LocationHelper a fix, as the fused location
     * client would (Play services are absent here, so the client itself delivers nothing).
     */
    static void handInLocation(MainActivity a, double latitude, double longitude) {
        if (!AppHost.runUntil(() -> AppHost.dialog(a.getSupportFragmentManager(), SearchLocationDialogFragment.class) != null, 10000)) {
            throw new AssertionError("no location dialog");
        }
        Location fix = new Location("fused");
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(8);
        fix.setTime(System.currentTimeMillis());
        LocationHelper helper = ReflectionHelpers.getField(AppHost.dialog(a.getSupportFragmentManager(), SearchLocationDialogFragment.class),
                "mLocationHelper");
        helper.onLocationChanged(fix);
        AppHost.run(1500);
    }

    private static List<View> rowViews(View v, List<View> out) {
        if (v.getId() == R.id.lnRoot && v.findViewById(R.id.tvPointName) != null) {
            out.add(v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                rowViews(((ViewGroup) v).getChildAt(i), out);
            }
        }
        return out;
    }

    private static List<String> texts(View v, List<String> out) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            out.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
        return out;
    }
}
