/*
 * One favorite tool row for ORMLite, holding which tool it is, its display order and one string
 * argument.
 */
package jp.teldenia.android.namidensetsu.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * ツールお気に入りを管理するクラス。<br>
 */
@DatabaseTable
public class ToolFavoriteEntity {
    /**
     * Generated key with no constraint on mToolId, so the same tool can appear in several rows,
     * for example with different arguments.
     */
    @DatabaseField(generatedId = true)
    public int mDummyId;

    /** ツールID */
    public static final int TOOL_ID_TODAYS_SUMMARY = 1;
    /**
     * Together with the constant above, these give six distinct values, 1 to 6, that identify a
     * tool in mToolId.
     */
    public static final int TOOL_ID_FEATURE_TIDE = 2;
    public static final int TOOL_ID_TIDE_GAUGE_NEAR = 3;
    public static final int TOOL_ID_TIDE_GAUGE_FAR = 4;
    public static final int TOOL_ID_WIND_AND_TIDE = 5;
    public static final int TOOL_ID_WEEKLY_FORECAST = 6;

    /** ツールID */
    @DatabaseField
    public int mToolId;

    /** 表示順 */
    @DatabaseField
    public int mDisplayOrder;

    /** 引数 */
    @DatabaseField
    public String mArgument1;
}
