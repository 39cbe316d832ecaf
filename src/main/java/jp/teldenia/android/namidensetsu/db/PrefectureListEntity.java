/*
 * One prefecture row for ORMLite, keyed by prefecture ID and linked to an area through
 * mPrefectureAreaId and to a map through mMapId; coordinates, zoom and area name are not persisted
 * and are filled in memory.
 */
package jp.teldenia.android.namidensetsu.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 都道府県定義
 */
@DatabaseTable
public class PrefectureListEntity {

    /** 都道府県ID */
    @DatabaseField(id = true)
    public int mPrefectureId;

    /** 表示順 */
    @DatabaseField
    public int mDisplayOrder;

    /** 都道府県名 */
    @DatabaseField
    public String mName;

    /** 都道府県エリアID */
    @DatabaseField
    public int mPrefectureAreaId;

    /** 都道府県マップID */
    @DatabaseField
    public String mMapId;

    /** 緯度 */
    public double mLatitude;

    /** 経度 */
    public double mLongitude;

    /** ズーム */
    public float mZoom;

    /** エリア名 */
    public String mPrefectureAreaName;

    /**
     * Unlike PrefectureAreaListEntity, these constants already carry the class prefix, so passing
     * one to getField doubles it, e.g. getField(PREFECTURE_ID) gives
     * "PrefectureListEntity.PrefectureListEntity.mPrefectureId".
     */
    public static final String CLASS = "PrefectureListEntity";

    public static final String PREFECTURE_ID = CLASS + ".mPrefectureId";

    public static final String PREFECTURE_NAME = CLASS + ".mName";

    public static final String PREFECTURE_DISPLAY_ORDER = CLASS + ".mDisplayOrder";

    public static final String PREFECTURE_AREA_ID = CLASS + ".mPrefectureAreaId";

    public static final String PREFECTURE_MAP_ID = CLASS + ".mMapId";

    /**
     * Expects a bare field name, e.g. getField("mName") returns "PrefectureListEntity.mName", the
     * same string as PREFECTURE_NAME.
     */
    public static String getField(String field) {
        return CLASS + "." + field;
    }
}
