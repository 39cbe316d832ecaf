/*
 * One typhoon row for ORMLite with a generated key, holding a display order and its number, name,
 * date-time and type, all as strings.
 */
package jp.teldenia.android.namidensetsu.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 台風情報定義
 */
@DatabaseTable
public class TyphoonEntity {

    /**
     * 一意なID
     */
    @DatabaseField(generatedId = true)
    public int mDummyId;

    /**
     * Sort position; nothing here makes it unique, so two rows may share a value.
     */
    @DatabaseField
    public int mDisplayOrder;

    /** 台風の番号 */
    @DatabaseField
    public String mCode;

    /** 台風名 */
    @DatabaseField
    public String mName;

    /** 日時 */
    @DatabaseField
    public String mDt;

    /** 種別 */
    @DatabaseField
    public String mType;
}
