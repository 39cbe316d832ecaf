package jp.teldenia.android.namidensetsu.search;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import jp.teldenia.android.namidensetsu.AppHost;
import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.MainActivity;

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
