/*
 * Builds DesignContext objects for the selectable designs. There is one built-in default with
 * fixed values, plus one context per ID in DataHolder's design data, each read from that design's
 * setting.json in app storage. initialize must run before getInstance, which otherwise returns
 * null. All design files are named design_<id>_<name> and resolved to full paths through
 * StorageManager. When a design's settings cannot be read or parsed, the code returns a default
 * context instead of an exception.
 */
package jp.teldenia.android.namidensetsu.design;

import android.content.Context;
import android.graphics.Color;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;
import jp.teldenia.android.namidensetsu.storage.StorageManager;
import jp.teldenia.android.namidensetsu.util.CalendarUtil;
import jp.teldenia.android.namidensetsu.util.SharedStringBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * デザイン管理クラス
 */
public class DesignManager {
    /**
     * デフォルトデザインID
     */
    private static final String DEFAULT_DESIGN_ID = "default_design";

    /**
     * Single shared instance; each initialize call replaces it.
     */
    private static DesignManager sThis;

    private Context mContext;

    /**
     * インスタンス初期化
     *
     * @param context コンテキスト
     */
    public static void initialize(Context context) {
        sThis = new DesignManager();
        DesignManager designManager = sThis;
        // Keeps the application context rather than the passed one, so a passed Activity is not
        // retained.
        designManager.mContext = context.getApplicationContext();
    }

    /**
     * インスタンス取得
     *
     * @return DesignManager インスタンス
     */
    public static DesignManager getInstance() {
        return sThis;
    }

    /**
     * 待受画像ファイルからデザインID抽出
     *
     * @param strFileName デザイン画像ファイル
     * @return String デザインID
     */
    public static String getDesignIdFromAssetFileName(String strFileName) {
        // Drops the last extension: summer.png gives summer and a.b.png gives a.b. A name with no
        // dot makes lastIndexOf return -1, and substring then throws.
        return strFileName.substring(0, strFileName.lastIndexOf('.'));
    }

    /**
     * ファイルフルパス作成ヘルパー
     *
     * @param strDesignId デザインID
     * @param strFileName ファイル名
     * @return 作成されたフルパス
     */
    public static String createFullPath(String strDesignId, String strFileName) {
        return StorageManager.getInstance().getFullPath(createFileName(strDesignId, strFileName));
    }

    /**
     * ファイル名作成ヘルパー
     *
     * @param designId Design ID
     * @param strName  基本のファイル名
     * @return String 作成されたファイル名
     */
    private static String createFileName(String designId, String strName) {
        // Example: design ID summer and name setting.json give design_summer_setting.json.
        return SharedStringBuilder.get().append("design_").append(designId).append('_').append(strName).toString();
    }

    /**
     * ファイルディレクトリ取得
     *
     * @return ファイルディレクトリ
     */
    public static File getFileDirectory() {
        return StorageManager.getInstance().getFileDirectory();
    }

    /**
     * Hex変換ヘルパー
     *
     * @param strColor 色の文字列
     * @return int
     */
    private static int getColorHex(String strColor) {
        try {
            // Long.decode accepts 0x, # or decimal forms. Narrowing to int keeps the low 32 bits,
            // so an ARGB value such as 0xFF336699, too large for an int, becomes the matching
            // negative color int.
            return (int) (long) Long.decode(strColor);
        } catch (NumberFormatException ex) {
            DebugDevelopment.throwException();
        }
        // Reached only after a NumberFormatException, because the try returns otherwise.
        return Color.BLACK;
    }

    /**
     * コンストラクタ
     */
    private DesignManager() {
    }

    /**
     * 全デザイン取得
     *
     * @return List<DesignContext> デザインコンテキストのリスト
     */
    public List<DesignContext> getAllDesign() {
        List<DesignContext> designContextList = new ArrayList<>();
        //デフォルトデザインを必ず追加
        designContextList.add(getDefaultDesignContext());

        // A design whose settings fail to load is added as one more default context.
        for (String designId : DataHolder.getInstance().mDesignData.getDesignIdList()) {
            designContextList.add(getDesignContextFromDesignId(designId));
        }

        //ソート
        Collections.sort(designContextList, new Comparator<DesignContext>() {
            @Override
            public int compare(DesignContext lhs, DesignContext rhs) {
                // Sorts in ascending sort order. Collections.sort is stable, so equal orders keep
                // list order, and the default, added first with order 0, stays ahead of other
                // designs at 0.
                return lhs.mSortOrder - rhs.mSortOrder;
            }
        });

        return designContextList;
    }

    /**
     * デザインコンテキストを取得
     *
     * @param strDesignId デザインID
     * @return DesignContext デザインコンテキスト
     */
    public DesignContext getDesignContext(String strDesignId) {
        // strDesignId must not be null, since equals is called on it.
        if (strDesignId.equals(DEFAULT_DESIGN_ID)) {
            return getDefaultDesignContext();
        } else {
            return getDesignContextFromDesignId(strDesignId);
        }
    }

    /**
     * デフォルトデザインコンテキスト取得
     *
     * @return DesignContext デザインコンテキスト
     */
    private static DesignContext getDefaultDesignContext() {
        DesignContext designContext = new DesignContext();
        designContext.mDesignId = DEFAULT_DESIGN_ID;
        // Order 0 places the default before designs with a positive sort_order in getAllDesign.
        designContext.mSortOrder = 0;
        designContext.mHeaderTextColor = Color.WHITE;
        designContext.mIsDefaultDesign = true;
        return designContext;
    }

    /**
     * デザインコンテキスト取得
     *
     * @param strDesignId デザインID
     * @return DesignContext デザインコンテキスト
     */
    private static DesignContext getDesignContextFromDesignId(String strDesignId) {
        String strSettingFileName = createFullPath(strDesignId, "setting.json");
        InputStream inputStream = null;
        byte[] buffer = null;
        try {
            inputStream = new FileInputStream(strSettingFileName);
            // Reads the file into one buffer sized by available(), using a single read call.
            buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
        } catch (IOException e) {
            DebugDevelopment.throwException();
            // A missing or unreadable setting.json yields the default context; the finally block
            // still closes any stream that was opened.
            return getDefaultDesignContext();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    DebugDevelopment.throwException();
                }
            }
        }

        DesignContext designContext = new DesignContext();
        designContext.mDesignId = strDesignId;
        designContext.mIsDefaultDesign = false;
        try {
            // Bytes decode with the platform default charset. Every key read by a get call below
            // is required: a missing key throws JSONException, and the whole design falls back to
            // the default.
            JSONObject jsonObject = new JSONObject(new String(buffer));
            designContext.mSortOrder = jsonObject.getInt("sort_order");
            designContext.mName = jsonObject.getString("name");
            designContext.mExplanation = jsonObject.getString("explanation");
            designContext.mStartDate = CalendarUtil.getDateFromyyyynMMnddsHHCmmCssString(jsonObject.getString("start_date"));
            designContext.mEndDate = CalendarUtil.getDateFromyyyynMMnddsHHCmmCssString(jsonObject.getString("end_date"));
            designContext.mHeaderTextColor = getColorHex(jsonObject.getString("header_text_color"));
            designContext.mHeaderBgColor = getColorHex(jsonObject.getString("header_bg_color"));
            // File names from the JSON are relative to the design and get the same design_<id>_
            // prefix through createFullPath.
            designContext.mWallpaerFullPath = createFullPath(strDesignId, jsonObject.getString("wallpaper"));

            JSONObject sample = jsonObject.getJSONObject("sample_picture");

            //見本画像1
            if (sample.has("1")) {
                // Sample entries 1 and 2 are optional and an absent one is stored as an empty
                // string. The third array slot is never set here and stays null.
                designContext.mSamplePictureFullPaths[0] = createFullPath(strDesignId, sample.getString("1"));
            } else {
                designContext.mSamplePictureFullPaths[0] = "";
            }
            //見本画像2
            if (sample.has("2")) {
                designContext.mSamplePictureFullPaths[1] = createFullPath(strDesignId, sample.getString("2"));
            } else {
                designContext.mSamplePictureFullPaths[1] = "";
            }

            // Only the 1440 entry of header_bg is read, and it is required.
            designContext.mHeaderBackgroundFullPath = createFullPath(strDesignId, jsonObject.getJSONObject("header_bg").getString("1440"));
        } catch (JSONException e) {
            DebugDevelopment.throwException();
            return getDefaultDesignContext();
        }
        return designContext;
    }
}
