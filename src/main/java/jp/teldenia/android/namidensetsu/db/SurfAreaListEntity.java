package jp.teldenia.android.namidensetsu.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 海況図が選択可能なエリア
 */
@DatabaseTable
public class SurfAreaListEntity {

    /** サーフエリアID */
    @DatabaseField(id = true)
    public int mSurfAreaId;

    /** 表示順 */
    @DatabaseField
    public int mDisplayOrder;

    /** エリア名 */
    @DatabaseField
    public String mName;

    /** 海況エリアID */
    @DatabaseField
    public int mGaikyoAreaId;
}
