package jp.teldenia.android.namidensetsu.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

import jp.teldenia.android.namidensetsu.BuildConfig;
import jp.teldenia.android.namidensetsu.NamidensetsuApplication;

/**
 * アプリの設定値（SharedPreferences）を扱うクラス
 * <p>
 * Values are stored under the keys the callers pass. A key that was never written reads as its
 * default: the one registered in DEFAULTS below, otherwise 0, 0L, false or "" by type.
 */
public class PreferencesManager {
    /**
     * Name of the preferences file.
     */
    private static final String PREFERENCES_NAME = "namidensetsu_preferences";

    /**
     * Defaults of the keys whose callers need something other than 0, 0L, false or "".
     */
    private static final Map<String, Object> DEFAULTS = new HashMap<>();

    static {
        // Design id of the built-in design (DesignManager's default design).
        DEFAULTS.put("PREF_KEY_DESIGN", "default_design");
        // The pre-made database asset is used only in builds made with it.
        DEFAULTS.put("PREF_KEY_IS_USE_PRE_MADE_DB", BuildConfig.PRE_MADE_DB);
        // Component order of the point detail, as read by PointDetailTideInformationOrder: one
        // saving tag followed by 1 (shown) or 0 (hidden) per component. Every component that the
        // detail type can show starts shown, in declaration order.
        DEFAULTS.put("PREF_KEY_POINT_DETAIL_WEATHER_INFORMATION_ORDER_TIDE_INFORMATION", "A1B1D1E1F1G1H1I1J1");
        DEFAULTS.put("PREF_KEY_POINT_DETAIL_TIDE_INFORMATION_ORDER_TIDE_INFORMATION", "A1B1D1E1F1G1H1I1J1");
        DEFAULTS.put("PREF_KEY_POINT_DETAIL_TIDE_INFORMATION_ORDER_TIDE_GAUGE_AND_MOVIE", "I1");
    }

    private static PreferencesManager sThis;

    private SharedPreferences mPreferences;

    /**
     * 初期化する
     * @param application アプリケーション
     */
    public static void initialize(NamidensetsuApplication application) {
        sThis = new PreferencesManager();
        sThis.mPreferences = application.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * インスタンスを返す。initialize() より前は null。
     * @return インスタンス
     */
    public static PreferencesManager getInstance() {
        return sThis;
    }

    private PreferencesManager() {
    }

    /**
     * 編集を開始する。commit() するまで保存されない。
     * @return エディタ
     */
    public Editor edit() {
        return new Editor(mPreferences.edit());
    }

    public int getInt(String key) {
        return mPreferences.getInt(key, getDefaultInt(key));
    }

    public long getLong(String key) {
        return mPreferences.getLong(key, getDefaultLong(key));
    }

    public String getString(String key) {
        return mPreferences.getString(key, getDefaultString(key));
    }

    public boolean getBoolean(String key) {
        return mPreferences.getBoolean(key, getDefaultBoolean(key));
    }

    public int getDefaultInt(String key) {
        Object value = DEFAULTS.get(key);
        return (value instanceof Integer) ? (Integer) value : 0;
    }

    private long getDefaultLong(String key) {
        Object value = DEFAULTS.get(key);
        return (value instanceof Long) ? (Long) value : 0L;
    }

    public String getDefaultString(String key) {
        Object value = DEFAULTS.get(key);
        return (value instanceof String) ? (String) value : "";
    }

    public boolean getDefaultBoolean(String key) {
        Object value = DEFAULTS.get(key);
        return (value instanceof Boolean) ? (Boolean) value : false;
    }

    /**
     * 設定値の編集。put 系はチェーンでき、commit() で保存する。
     */
    public static class Editor {
        private final SharedPreferences.Editor mEditor;

        private Editor(SharedPreferences.Editor editor) {
            mEditor = editor;
        }

        public Editor putInt(String key, int value) {
            mEditor.putInt(key, value);
            return this;
        }

        public Editor putLong(String key, long value) {
            mEditor.putLong(key, value);
            return this;
        }

        public Editor putString(String key, String value) {
            mEditor.putString(key, value);
            return this;
        }

        public Editor putBoolean(String key, boolean value) {
            mEditor.putBoolean(key, value);
            return this;
        }

        /**
         * 保存する
         * @return 保存できたら true
         */
        public boolean commit() {
            return mEditor.commit();
        }
    }
}
