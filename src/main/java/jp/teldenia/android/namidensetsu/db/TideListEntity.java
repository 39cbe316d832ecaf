package jp.teldenia.android.namidensetsu.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 潮汐ツール用リスト定義
 */
@DatabaseTable
public class TideListEntity {

    /** 潮汐ID */
    @DatabaseField(id = true)
    public int mTideId;

    /** 表示順 */
    @DatabaseField
    public int mDispOrder;

    /** 潮汐名 */
    @DatabaseField
    public String mName;

    /** 都道府県ID */
    @DatabaseField
    public int mPrefectureId;

    /** 潮汐データID */
    @DatabaseField
    public String mTideDataId;
}
