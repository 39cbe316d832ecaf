/*
 * One tsunami check row for ORMLite in which region and message together must be unique, so a
 * region cannot hold the same message twice.
 */
package jp.teldenia.android.namidensetsu.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 津波チェック用データを管理するクラス。<br>
 */
@DatabaseTable
public class TsunamiCheckEntity {

    /**
     * Generated key, since uniqueness rests on the region and message pair rather than on one
     * field.
     */
    @DatabaseField(generatedId = true)
    public int mDummyId;

    /**
     * コード
     */
    @DatabaseField
    public int mCode;
    /**
     * 地域名
     */
    @DatabaseField(uniqueCombo = true)
    public String mRegion;

    /**
     * 表示順
     */
    @DatabaseField
    public int mDisplayOrder;

    /**
     * メッセージ
     */
    @DatabaseField(uniqueCombo = true)
    public String mMessage;
}
