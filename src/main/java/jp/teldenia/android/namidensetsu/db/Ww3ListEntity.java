package jp.teldenia.android.namidensetsu.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 海況ポイントの一覧
 */
@DatabaseTable
public class Ww3ListEntity {

    /** 海況ポイントID */
    @DatabaseField(id = true)
    public String mWw3PointId;

    /** 名前 */
    @DatabaseField
    public String mName;

    /** 表示順 */
    @DatabaseField
    public int mDisplayOrder;

    /** 緯度 */
    @DatabaseField
    public double mLatitude;

    /** 経度 */
    @DatabaseField
    public double mLongitude;
}
