/*
 * Static helpers shared across the app: parsing and formatting of numbers and condition text,
 * finding the fragment behind a pager page, copying database files, parsing push action strings,
 * and keeping push state on the device. The push-state methods go through
 * PreferencesManager.getInstance(), so PreferencesManager.initialize must have run before they are
 * called. The map helpers post EventBus events that MapUIModalDialogFragment consumes. Parsers
 * return null or NaN instead of throwing, and file-copy errors are logged and swallowed.
 */
package jp.teldenia.android.namidensetsu.util;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.db.DbBackupHelper;
import jp.teldenia.android.namidensetsu.db.DbHelper;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;
import jp.teldenia.android.namidensetsu.fragment.MapUIModalDialogFragment;
import jp.teldenia.android.namidensetsu.fragment.MapUILocation;
import jp.teldenia.android.namidensetsu.preferences.PreferencesManager;
import jp.teldenia.android.namidensetsu.push.PushRequestExecutor;
import jp.teldenia.android.namidensetsu.table.CrowdedSituationTable;
import jp.teldenia.android.namidensetsu.table.DirectionTable;
import jp.teldenia.android.namidensetsu.table.PowerTable;
import jp.teldenia.android.namidensetsu.table.WeatherTable;
import jp.teldenia.android.namidensetsu.table.WindTypeTable;

/**
 * 雑多な共通処理を扱うクラス
 */
public class OtherUtil {
    /**
     * Preference keys of the push state kept on this device.
     */
    private static final String PREF_KEY_LOCAL_PUSH_TOKEN = "PREF_KEY_LOCAL_PUSH_TOKEN";
    /**
     * Flags that record whether the OneSignal setup for each alarm has finished. A key that was
     * never written reads as false through PreferencesManager's type default.
     */
    private static final String PREF_KEY_ONESIGNAL_PUSH_TYPHOON_ALARM = "PREF_KEY_ONESIGNAL_PUSH_TYPHOON_ALARM";
    private static final String PREF_KEY_ONESIGNAL_PUSH_WEATHER_ALARM = "PREF_KEY_ONESIGNAL_PUSH_WEATHER_ALARM";

    /**
     * Keys of the push action string (see parsePushUserData).
     */
    private static final String PUSH_KEY_ACTION = "action";
    private static final String PUSH_KEY_POINT_ID = "point_id";
    private static final String PUSH_KEY_AREA_ID = "area_id";

    /**
     * Value parserFloatValue returns for text that is not a number.
     */
    private static final float ERROR_VALUE = Float.NaN;

    // ---------------------------------------------------------------------------------------------
    // 文字列

    /**
     * @return null または空文字列なら true
     */
    public static boolean isEmptyString(String text) {
        // Only the length is checked, with no trim, so " " counts as non-empty.
        return text == null || text.length() == 0;
    }

    /**
     * 指定キーのクエリ値をデコード前のまま取り出す。無ければnull
     */
    public static String getEncodedQueryParameter(Uri uri, String key) {
        // getEncodedQuery keeps percent escapes, so for "?k=a%2Bb&x" the key "k" gives "a%2Bb"
        // unchanged, and the key "x" gives "" because it has no '='.
        String query = uri.getEncodedQuery();
        if (query == null) {
            return null;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String name = (eq < 0) ? pair : pair.substring(0, eq);
            // The first pair whose name matches wins, and later duplicates of the key are ignored.
            if (name.equals(key)) {
                return (eq < 0) ? "" : pair.substring(eq + 1);
            }
        }
        return null;
    }

    /**
     * 一意な文字列（イベントのタグなど）を生成する
     */
    public static String getUniqueString() {
        // A random UUID, 36 characters long including hyphens.
        return UUID.randomUUID().toString();
    }

    /**
     * Parses a number such as "18.4". Null, empty or non-numeric text gives the error value,
     * which isErrorValue recognises.
     */
    public static float parserFloatValue(String text) {
        if (isEmptyString(text)) {
            return ERROR_VALUE;
        }
        try {
            // trim allows " 18.4 ". Float.parseFloat also accepts "NaN", which yields NaN and is
            // therefore also reported as an error by isErrorValue.
            return Float.parseFloat(text.trim());
        } catch (NumberFormatException e) {
            return ERROR_VALUE;
        }
    }

    /**
     * @return parserFloatValue が解析できなかった値なら true
     */
    public static boolean isErrorValue(float value) {
        // NaN never equals itself, so comparing with ERROR_VALUE using == would always be false.
        // isNaN is needed here.
        return Float.isNaN(value);
    }

    /**
     * 小数点以下1桁の文字列にする。例: 0.46f は "0.5"。
     */
    public static String convertToFloatWithOneDecimal(float value) {
        // Locale.US keeps '.' as the decimal separator in every device locale. A tiny negative
        // value such as -0.04f prints as "-0.0".
        return String.format(Locale.US, "%.1f", value);
    }

    /**
     * 2桁以上の整数文字列にする。例: 2 は "02"、15 は "15"。
     */
    public static String convertToIntWithTwoDecimal(long value) {
        // The width is a minimum only: 123 stays "123", and -5 stays "-5" because its sign already
        // fills the two places.
        return String.format(Locale.US, "%02d", value);
    }

    /**
     * 値が無い場合の表示文字列を返す。値があればそのまま返す。
     */
    public static String getEmptyWeatherText(String value, Context context) {
        if (isEmptyString(value)) {
            // Null and "" both show the app's empty placeholder string.
            return context.getString(R.string.empty);
        }
        return value;
    }

    /**
     * ポイント詳細の状況説明文: 天気、風向、風の強さ、風種。空の要素は省く。
     */
    public static CharSequence createConditionDetailInPointDetailText(int weatherId, int windDirectionId,
                                                                      int windPowerId, int windTypeId, Context context) {
        // The parts are added in display order, and any table text that is null or empty is
        // dropped later by joinNotEmpty.
        List<String> parts = new ArrayList<>();
        parts.add(WeatherTable.getText(weatherId));
        parts.add(DirectionTable.getText(windDirectionId, context));
        parts.add(PowerTable.getWindText(windPowerId));
        parts.add(WindTypeTable.getText(windTypeId));
        return joinNotEmpty(parts);
    }

    /**
     * ポイント概要の状況説明文: 風向、風の強さ、風種、人数、混雑状況。空の要素は省く。
     * The people count is shown as "12人" and left out when it is empty or negative.
     */
    public static CharSequence createConditionDetailText(int windDirectionId, int windPowerId, int windTypeId,
                                                         String people, int crowdedSituationId, Context context) {
        List<String> parts = new ArrayList<>();
        parts.add(DirectionTable.getText(windDirectionId, context));
        parts.add(PowerTable.getWindText(windPowerId));
        parts.add(WindTypeTable.getText(windTypeId));
        // The people count is trimmed first, so " -1" is dropped, while "0" is kept and shown as
        // "0人".
        if (!isEmptyString(people) && !people.trim().startsWith("-")) {
            parts.add(SharedStringBuilder.get().append(people.trim()).append("人").toString());
        }
        parts.add(CrowdedSituationTable.getText(crowdedSituationId));
        return joinNotEmpty(parts);
    }

    /**
     * Joins the non-empty parts with single spaces and adds no leading or trailing space. For
     * example, ["A", "", null, "B"] gives "A B", and all-empty parts give "".
     */
    private static String joinNotEmpty(List<String> parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            if (isEmptyString(part)) {
                continue;
            }
            if (builder.length() != 0) {
                builder.append(' ');
            }
            builder.append(part);
        }
        return builder.toString();
    }

    // ---------------------------------------------------------------------------------------------
    // ViewPager

    /**
     * Finds the fragment a FragmentPagerAdapter made for a page. The adapter adds each page
     * fragment with the tag "android:switcher:" + pager view id + ":" + item id.
     *
     * @param viewPager       ページャ
     * @param position        ページ位置。負の値なら現在のページ
     * @param fragmentManager アダプタに渡したフラグメントマネージャ
     * @return そのページのフラグメント。まだ作られていなければ null
     */
    public static Fragment getViewPagerChildFragment(ViewPager viewPager, int position, FragmentManager fragmentManager) {
        if (viewPager == null || fragmentManager == null) {
            return null;
        }
        // A negative position means the page currently shown, so callers can pass -1 to get the
        // visible fragment.
        int index = position < 0 ? viewPager.getCurrentItem() : position;
        long itemId = index;
        PagerAdapter adapter = viewPager.getAdapter();
        // The tag uses the adapter's item id, not the position, so an adapter that overrides
        // getItemId is still found. Other adapter types fall back to the index.
        if (adapter instanceof FragmentPagerAdapter) {
            itemId = ((FragmentPagerAdapter) adapter).getItemId(index);
        }
        // This is null until the adapter has created that page, for example a page beyond the
        // pager's offscreen limit that was never shown.
        return fragmentManager.findFragmentByTag("android:switcher:" + viewPager.getId() + ":" + itemId);
    }

    // ---------------------------------------------------------------------------------------------
    // ファイル・DB

    /**
     * @return 外部ストレージに書き込めるなら true
     */
    public static boolean isExternalStorageWritable() {
        // MEDIA_MOUNTED_READ_ONLY and every other state give false, because only MEDIA_MOUNTED
        // allows writing.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Copies the pre-made database from the assets over the main database file. The asset has
     * the name of the database file (DbHelper.getDbFullPath).
     */
    public static void copyAssets(Context context) {
        File target = new File(DbHelper.getDbFullPath(context));
        File parent = target.getParentFile();
        // FileOutputStream cannot create a missing directory, so the parent is made first. If
        // mkdirs fails, the open fails and is logged through the IOException path.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = null;
        try {
            in = context.getAssets().open(target.getName());
            copyStream(in, target);
        } catch (IOException e) {
            DebugDevelopment.printStackTrace(e);
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * 調査用: メインDBを外部ストレージのアプリ領域へコピーする
     */
    public static void copyDBtoSdCard(Context context) {
        copyFileToExternal(context, new File(DbHelper.getDbFullPath(context)));
    }

    /**
     * 調査用: バックアップDBを外部ストレージのアプリ領域へコピーする
     */
    public static void copyDBackuptoSdCard(Context context) {
        copyFileToExternal(context, new File(DbBackupHelper.getDbFullPath(context)));
    }

    private static void copyFileToExternal(Context context, File source) {
        // Nothing is copied when storage cannot be written or the database has not been created
        // yet.
        if (!isExternalStorageWritable() || !source.exists()) {
            return;
        }
        // getExternalFilesDir returns null when shared storage is unavailable.
        File directory = context.getExternalFilesDir(null);
        if (directory == null) {
            return;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(source);
            // The copy keeps the source file name, so each call overwrites the previous copy in
            // that directory.
            copyStream(in, new File(directory, source.getName()));
        } catch (IOException e) {
            DebugDevelopment.printStackTrace(e);
        } finally {
            closeQuietly(in);
        }
    }

    private static void copyStream(InputStream in, File target) throws IOException {
        // FileOutputStream truncates an existing target, so the old content is replaced, not
        // appended to.
        OutputStream out = new FileOutputStream(target);
        try {
            byte[] buffer = new byte[8192];
            int length;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
            out.flush();
        } finally {
            // Closing in finally releases the file even when a read or write throws. The exception
            // still reaches the caller, which logs it.
            out.close();
        }
    }

    /**
     * A failure while closing is only logged, so it cannot replace an exception that is already
     * propagating from the copy.
     */
    private static void closeQuietly(InputStream in) {
        if (in == null) {
            return;
        }
        try {
            in.close();
        } catch (IOException e) {
            DebugDevelopment.printStackTrace(e);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // プッシュ

    /**
     * Parses the "action" string of a notification's additional data. It is a query string
     * (optionally after a '?'), for example "action=1&point_id=P123" or "action=4&area_id=52":
     * action is the number PushRequestExecutor switches on, point_id and area_id the ids it
     * opens.
     *
     * @return 解析結果。action が数値で無ければ null
     */
    public static PushRequestExecutor.PushRequest parsePushUserData(String data) {
        if (isEmptyString(data)) {
            return null;
        }
        String query = data;
        // Everything up to the first '?' is dropped, so a full link and a bare query string parse
        // the same way.
        int questionIndex = query.indexOf('?');
        if (questionIndex >= 0) {
            query = query.substring(questionIndex + 1);
        }
        String action = null;
        String pointId = null;
        String areaId = null;
        for (String pair : query.split("&")) {
            int equalIndex = pair.indexOf('=');
            // Pairs with no '=' or with an empty key, such as "=5", are skipped.
            if (equalIndex <= 0) {
                continue;
            }
            String key = pair.substring(0, equalIndex).trim();
            String value = pair.substring(equalIndex + 1).trim();
            // When a key repeats, the last value wins. Unknown keys are ignored.
            if (PUSH_KEY_ACTION.equals(key)) {
                action = value;
            } else if (PUSH_KEY_POINT_ID.equals(key)) {
                pointId = value;
            } else if (PUSH_KEY_AREA_ID.equals(key)) {
                areaId = value;
            }
        }
        // A missing action gives null even when the ids are present, for example "point_id=P1".
        if (isEmptyString(action)) {
            return null;
        }
        PushRequestExecutor.PushRequest request = new PushRequestExecutor.PushRequest();
        try {
            // "action=abc" gives null. "action=1" on its own gives a request whose point and area
            // ids are null.
            request.mAction = Integer.parseInt(action);
        } catch (NumberFormatException e) {
            return null;
        }
        request.mPushPointId = pointId;
        request.mPushAreaId = areaId;
        return request;
    }

    /**
     * 端末トークンを保存する
     */
    public static void saveLocalPushToken(String token) {
        // commit writes synchronously, so the token is on disk before this returns.
        PreferencesManager.getInstance().edit().putString(PREF_KEY_LOCAL_PUSH_TOKEN, token).commit();
    }

    /**
     * @return 保存済みの端末トークンと同じなら true
     */
    public static boolean isSameLocalPushToken(String token) {
        String saved = PreferencesManager.getInstance().getString(PREF_KEY_LOCAL_PUSH_TOKEN);
        // A saved value that is empty never matches, so the first token is always treated as new.
        // A null argument also gives false.
        return !isEmptyString(saved) && saved.equals(token);
    }

    /**
     * 台風アラームの OneSignal 配信設定が済んだかどうかを保存する
     */
    public static void oneSignalPushForTyphoonAlarm(boolean isUpdated) {
        // Stores whether the typhoon alarm's OneSignal setup finished; the matching getter below
        // reads it back.
        PreferencesManager.getInstance().edit().putBoolean(PREF_KEY_ONESIGNAL_PUSH_TYPHOON_ALARM, isUpdated).commit();
    }

    /**
     * 時化（天気）アラームの OneSignal 配信設定が済んだかどうかを保存する
     */
    public static void oneSignalPushForWeatherAlarm(boolean isUpdated) {
        PreferencesManager.getInstance().edit().putBoolean(PREF_KEY_ONESIGNAL_PUSH_WEATHER_ALARM, isUpdated).commit();
    }

    /**
     * This is false until oneSignalPushForTyphoonAlarm(true) has been committed.
     */
    public static boolean oneSignalDidUpdatePushForTyphoonAlarm() {
        return PreferencesManager.getInstance().getBoolean(PREF_KEY_ONESIGNAL_PUSH_TYPHOON_ALARM);
    }

    /**
     * This is false until oneSignalPushForWeatherAlarm(true) has been committed.
     */
    public static boolean oneSignalDidUpdatePushForWeatherAlarm() {
        return PreferencesManager.getInstance().getBoolean(PREF_KEY_ONESIGNAL_PUSH_WEATHER_ALARM);
    }

    // ---------------------------------------------------------------------------------------------
    // 地図画面

    /**
     * Centres the map UI bottom sheet on a place. MapUIModalDialogFragment receives the location
     * through EventBus and moves the map at its next page load or expansion. Nothing is sent when
     * the map UI is disabled.
     */
    public static void updateMapUILocation(boolean isEnableMapUI, double latitude, double longitude, double zoomLevel) {
        if (!isEnableMapUI) {
            return;
        }
        MapUILocation location = new MapUILocation();
        location.latitude = latitude;
        location.longitude = longitude;
        MapUIModalDialogFragment.MapUIModalDialogFragmentLocationEvent event = new MapUIModalDialogFragment.MapUIModalDialogFragmentLocationEvent();
        event.location = location;
        event.zoomLevel = zoomLevel;
        // A plain post is not sticky, so the event reaches only subscribers registered at this
        // moment. A fragment registered later does not receive it.
        EventBus.getDefault().post(event);
    }

    /**
     * Clears the location set by updateMapUILocation, so the map keeps its own position again
     * (no location, zoom -1, as MapUIModalDialogFragment starts). Nothing is sent when the map UI
     * is disabled.
     */
    public static void resetMapUILocation(boolean isEnableMapUI) {
        if (!isEnableMapUI) {
            return;
        }
        MapUIModalDialogFragment.MapUIModalDialogFragmentLocationEvent event = new MapUIModalDialogFragment.MapUIModalDialogFragmentLocationEvent();
        event.location = null;
        // The same event type with a null location and zoom -1 signals the reset, so subscribers
        // must check for null before using the location.
        event.zoomLevel = -1d;
        EventBus.getDefault().post(event);
    }
}
