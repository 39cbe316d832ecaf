package jp.teldenia.android.namidensetsu.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 一次細分リストアイテム
 */
@DatabaseTable
public class FirstSegmentListEntity {

    /** 一次細分ID */
    @DatabaseField (id = true)
    public int mFirstSegmentId;

    /** 都道府県ID */
    @DatabaseField
    public int mPrefectureId;

    /** 旧コード */
    @DatabaseField
    public String mFirstSegmentOld;

    /** 一次細分名 */
    @DatabaseField
    public String mFirstSegmentName;

    /** 都道府県名 */
    @DatabaseField
    public String mPrefectureName;
}
