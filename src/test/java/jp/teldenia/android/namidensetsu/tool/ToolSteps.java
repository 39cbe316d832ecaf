package jp.teldenia.android.namidensetsu.tool;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.teldenia.android.namidensetsu.AppHost;
import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.MainActivity;
import jp.teldenia.android.namidensetsu.activity.TransitionManager;
import jp.teldenia.android.namidensetsu.customview.TabLikeSelectCustomView;
import jp.teldenia.android.namidensetsu.fragment.PrefectureSelectDialogFragment;
import jp.teldenia.android.namidensetsu.util.CalendarUtil;
import standin.MapsStandIn;

/** Steps of the tool tests: what the user taps and what they see. */
final class ToolSteps {
    private ToolSteps() {
    }

    /** The fragment of this class on screen under the scene's fragment (pager pages beside the current one are not), or null. */
    static <T extends Fragment> T shown(Class<T> cls) {
        return find(TransitionManager.getInstance().getCurrentFragment().getChildFragmentManager(), cls);
    }

    private static <T extends Fragment> T find(FragmentManager fm, Class<T> cls) {
        for (Fragment f : fm.getFragments()) {
            T found = !f.isVisible() || !f.getUserVisibleHint() ? null : cls.isInstance(f) ? cls.cast(f) : find(f.getChildFragmentManager(), cls);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Runs the app until a fragment of this class is on screen, and returns it. */
    static <T extends Fragment> T await(Class<T> cls) {
        assertTrue(cls.getSimpleName() + " is not shown", AppHost.runUntil(() -> shown(cls) != null, 15000));
        return shown(cls);
    }

    /** The address the web view under this view loaded last. */
    static String url(View root) {
        return shadowOf((WebView) root.findViewById(R.id.web_component_web_view)).getLastLoadedUrl();
    }

    /** The host's part: fetches the page as the web view would and returns its title. */
    static String pageTitle(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        assertTrue(url + " answered " + c.getResponseCode(), c.getResponseCode() == 200);
        try (InputStream in = c.getInputStream()) {
            Matcher m = Pattern.compile("<title>(.*?)</title>").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            return m.find() ? m.group(1) : null;
        }
    }

    /** Taps a tab of a tab-like selector (once it has its tabs). */
    static void select(View root, int selectorId, int index) {
        TabLikeSelectCustomView selector = root.findViewById(selectorId);
        assertTrue("no tab " + index, AppHost.runUntil(() -> selector.getChildCount() > index, 5000));
        selector.getViewFromIndex(index).performClick();
        AppHost.run(1000);
    }

    /** Taps the prefecture selector under this view and picks the prefecture of this name in its list. */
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

    /** The user taps the pin with this title on the map, then its info window. */
    static void tapPin(String title) {
        MapsStandIn.tapPin(title);
        AppHost.run(300);
        MapsStandIn.tapInfoWindow(title);
        AppHost.run(3000);
    }

    static int checked(View root, int selectorId) {
        return ((TabLikeSelectCustomView) root.findViewById(selectorId)).getCheckedIndex();
    }

    /** The whole hour (within ten days of now) that the map animation's slider names. */
    static Date label(View chart) {
        String text = AppHost.text(chart, R.id.time_slider_time_text);
        long hour = 3600000L, from = System.currentTimeMillis() / hour * hour - 240 * hour;
        for (long t = from; t < from + 480 * hour; t += hour) {
            if (CalendarUtil.getMinimizeDateTimeStringFromDate(new Date(t)).equals(text)) {
                return new Date(t);
            }
        }
        throw new AssertionError("no time " + text);
    }

    /** The hour (JST) of this time, "00".."23". */
    static String hourOf(Date d) {
        return format("HH", "GMT+9", d);
    }

    /** The image shows the stand-in's frame of this map/dataid/field at that moment (frames are named by GMT time). */
    static void assertFrame(View chart, int imageId, String map, Date at) throws Exception {
        String name = "https://map.weather-service.example/mapimg/" + map + "/" + format("yyyyMMddHHmm", "GMT", at) + ".png";
        HttpURLConnection con = (HttpURLConnection) new URL(name).openConnection();
        Matcher auth = Pattern.compile("\"user\": *\"([^\"]*)\", *\"pass\": *\"([^\"]*)\"")
                .matcher(new String(Files.readAllBytes(Paths.get("stubs/data/maps.json")), StandardCharsets.UTF_8));
        assertTrue(auth.find());
        con.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString((auth.group(1) + ":" + auth.group(2)).getBytes()));
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inPreferredConfig = Bitmap.Config.RGB_565; // as the app has Picasso decode it
        try (InputStream in = con.getInputStream()) {
            Bitmap drawn = ((BitmapDrawable) ((ImageView) chart.findViewById(imageId)).getDrawable()).getBitmap();
            assertTrue(name, BitmapFactory.decodeStream(in, null, o).sameAs(drawn));
        }
    }

    private static String format(String pattern, String zone, Date d) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.JAPAN);
        f.setTimeZone(TimeZone.getTimeZone(zone));
        return f.format(d);
    }
}
