package jp.teldenia.android.namidensetsu.tool;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.maps.MapView;

import de.greenrobot.event.EventBus;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.teldenia.android.namidensetsu.AppHost;
import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.MainActivity;
import jp.teldenia.android.namidensetsu.activity.TransitionManager;
import jp.teldenia.android.namidensetsu.customview.GoogleMapViewCustomView;
import jp.teldenia.android.namidensetsu.customview.TabLikeSelectCustomView;
import jp.teldenia.android.namidensetsu.fragment.PrefectureSelectDialogFragment;
/** Steps of the tool tests: what the user taps and what they see. */
final class ToolSteps {
    private ToolSteps() {
    }

    /** Taps the drawer row with this title and lets the scene come up. */
    static void tapMenu(MainActivity a, int titleRes) {
        ListView list = a.findViewById(R.id.menu_fragment_body);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.menu_element_title);
            if (title.getText().toString().equals(a.getString(titleRes))) {
                list.getChildAt(i).performClick();
                AppHost.run(1500);
                return;
            }
        }
        throw new AssertionError("no drawer row " + a.getString(titleRes));
    }

    /** The shown fragment of this class anywhere under the scene's fragment, or null. */
    static <T extends Fragment> T shown(Class<T> cls) {
        return find(TransitionManager.getInstance().getCurrentFragment().getChildFragmentManager(), cls);
    }

    private static <T extends Fragment> T find(FragmentManager fm, Class<T> cls) {
        for (Fragment f : fm.getFragments()) {
            if (!f.isVisible() || !f.getUserVisibleHint()) {
                continue; // not on screen, or a pager page beside the current one
            }
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
            T inner = find(f.getChildFragmentManager(), cls);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /** Runs the app until a fragment of this class is shown, and returns it. */
    static <T extends Fragment> T await(Class<T> cls) {
        if (!AppHost.runUntil(() -> shown(cls) != null, 15000)) {
            throw new AssertionError(cls.getSimpleName() + " is not shown");
        }
        return shown(cls);
    }

    /** The address the web view under this view loaded last. */
    static String url(View root) {
        return shadowOf((WebView) root.findViewById(R.id.web_component_web_view)).getLastLoadedUrl();
    }

    /** The host's part: fetches the page as the web view would and returns its title. */
    static String pageTitle(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (c.getResponseCode() != 200) {
            throw new AssertionError(url + " answered " + c.getResponseCode());
        }
        try (InputStream in = c.getInputStream()) {
            Matcher m = Pattern.compile("<title>(.*?)</title>").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            return m.find() ? m.group(1) : null;
        }
    }

    /** Taps the tab of a tab-like selector (once the selector has its tabs). */
    static void select(View root, int selectorId, int index) {
        TabLikeSelectCustomView selector = root.findViewById(selectorId);
        if (!AppHost.runUntil(() -> selector.getChildCount() > index, 5000)) {
            throw new AssertionError("the selector has no tab " + index);
        }
        selector.getViewFromIndex(index).performClick();
        AppHost.run(1000);
    }

    /** Taps the prefecture selector under this view and picks the prefecture named so in its list. */
    static void pickPrefecture(MainActivity a, View root, String name) {
        root.findViewById(R.id.drop_down_selector_title_frame).performClick();
        AppHost.run(500);
        ExpandableListView list = AppHost.dialog(a.getSupportFragmentManager(), PrefectureSelectDialogFragment.class)
                .getDialog().findViewById(R.id.prefecture_select_list);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int i = 0; i < adapter.getChildrenCount(g); i++) {
                if (adapter.getChild(g, i).toString().contains("=" + name + "}")) {
                    list.expandGroup(g);
                    list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, i)), 0);
                    AppHost.run(1500);
                    return;
                }
            }
        }
        throw new AssertionError("no prefecture " + name);
    }

    /** The user taps the pin of this place on the map under this view, then its info window (the map SDK's part). */
    static void tapPin(View root, String placeId) {
        GoogleMapViewCustomView.GoogleMapViewHalfSelectedPointEvent pin = new GoogleMapViewCustomView.GoogleMapViewHalfSelectedPointEvent();
        pin.mTag = (String) mapView(root).getTag();
        pin.mPointId = placeId;
        EventBus.getDefault().post(pin);
        AppHost.run(300);
        GoogleMapViewCustomView.GoogleMapViewSelectedPointEvent info = new GoogleMapViewCustomView.GoogleMapViewSelectedPointEvent();
        info.mTag = pin.mTag;
        info.mPointId = placeId;
        EventBus.getDefault().post(info);
        AppHost.run(3000);
    }

    private static View mapView(View v) {
        if (v instanceof MapView) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View map = mapView(((ViewGroup) v).getChildAt(i));
            if (map != null) {
                return map;
            }
        }
        return null;
    }

    /** Texts of the TextViews with this id under the view, in order. */
    static List<String> texts(View v, int id) {
        List<String> out = new ArrayList<>();
        if (v.getId() == id && v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            out.addAll(texts(((ViewGroup) v).getChildAt(i), id));
        }
        return out;
    }

    /** The shown text of this view. */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The index checked in a tab-like selector. */
    static int checked(View root, int selectorId) {
        return ((TabLikeSelectCustomView) root.findViewById(selectorId)).getCheckedIndex();
    }

    /** The hour (JST) of this time, "00".."23". */
    static String hourOf(Date d) {
        SimpleDateFormat f = new SimpleDateFormat("HH", Locale.JAPAN);
        f.setTimeZone(TimeZone.getTimeZone("GMT+9"));
        return f.format(d);
    }

    /** The time the slider shows, e.g. "16日(水) 21:00" (JST, this month). */
    static Date label(View chart) throws Exception {
        String text = ToolSteps.text(chart, R.id.time_slider_time_text);
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("GMT+9"), Locale.JAPAN);
        SimpleDateFormat f = new SimpleDateFormat("yyyyMM d日(EEE) HH:mm", Locale.JAPAN);
        f.setTimeZone(TimeZone.getTimeZone("GMT+9"));
        SimpleDateFormat ym = new SimpleDateFormat("yyyyMM", Locale.JAPAN);
        ym.setTimeZone(TimeZone.getTimeZone("GMT+9"));
        return f.parse(ym.format(now.getTime()) + " " + text);
    }

    /** The image shows the stand-in's frame of this map/dataid/field at that moment (named by its GMT time). */
    static void assertFrame(View chart, int imageId, String map, Date at) throws Exception {
        SimpleDateFormat gmt = new SimpleDateFormat("yyyyMMddHHmm", Locale.JAPAN);
        gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        HttpURLConnection con = (HttpURLConnection) new URL("https://map.weather-service.example/mapimg/" + map + "/" + gmt.format(at) + ".png").openConnection();
        String maps = new String(Files.readAllBytes(Paths.get("stubs/data/maps.json")), StandardCharsets.UTF_8);
        Matcher user = Pattern.compile("\"user\": *\"([^\"]*)\", *\"pass\": *\"([^\"]*)\"").matcher(maps);
        user.find();
        con.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString((user.group(1) + ":" + user.group(2)).getBytes()));
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap expected;
        try (InputStream in = con.getInputStream()) {
            expected = BitmapFactory.decodeStream(in, null, o);
        }
        Bitmap drawn = ((BitmapDrawable) ((ImageView) chart.findViewById(imageId)).getDrawable()).getBitmap();
        assertTrue(map + " at " + gmt.format(at), expected.sameAs(drawn));
    }
}
