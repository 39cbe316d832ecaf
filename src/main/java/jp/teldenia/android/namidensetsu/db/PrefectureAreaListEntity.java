/*
 * One area row for ORMLite, keyed by area ID, with stored display order and name; latitude,
 * longitude and zoom have no DatabaseField, so they are never persisted and must be filled in
 * memory.
 */
package jp.teldenia.android.namidensetsu.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 天気ツール用エリア
 */
@DatabaseTable
public class PrefectureAreaListEntity {

    /** エリアID */
    @DatabaseField(id = true)
    public int mPrefectureAreaId;

    /** 表示順 */
    @DatabaseField
    public int mDisplayOrder;

    /** エリア名 */
    @DatabaseField
    public String mName;

    /** 標準位置の緯度 */
    public double mLatitude;

    /** 標準位置の経度 */
    public double mLongitude;

    /** 標準位置のズーム率 */
    public float mZoom;

    /**
     * The constants hold bare field names, which ORMLite uses as column names by default, so
     * queries can name columns without literals.
     */
    public static final String PREFECTURE_AREA_ID = "mPrefectureAreaId";

    public static final String PREFECTURE_AREA_DISPLAY_ORDER = "mDisplayOrder";

    public static final String PREFECTURE_AREA_NAME = "mName";

    /**
     * Prefixes a field name with the class name, e.g. getField(PREFECTURE_AREA_ID) returns
     * "PrefectureAreaListEntity.mPrefectureAreaId".
     */
    public static String getField(String field) {
        return "PrefectureAreaListEntity." + field;
    }
}
