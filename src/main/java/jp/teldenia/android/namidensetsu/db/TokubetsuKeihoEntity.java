/*
 * One special warning row for ORMLite in which region and message together must be unique, so the
 * same message for the same region cannot be stored twice.
 */
package jp.teldenia.android.namidensetsu.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 特別警報用データを管理するクラス。<br>
 */
@DatabaseTable
public class TokubetsuKeihoEntity {

    /**
     * Generated key, since no single field identifies a row; uniqueness comes only from the region
     * and message pair.
     */
    @DatabaseField(generatedId = true)
    public int mDummyId;

    /**
     * 先頭セグメントID
     */
    @DatabaseField
    public String mFirstSegmentId;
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
