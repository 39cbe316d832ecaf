/*
 * One day of tide data for one point, stored by ORMLite with point ID and date as a unique
 * combination, so a point cannot have two rows for the same day. Each array field is persisted as
 * a serialized value, and the constructor sizes the arrays from the two constants: 24 tide levels,
 * and three slots each for high and low tide times and heights. Times and levels are kept as
 * strings.
 */
package jp.teldenia.android.namidensetsu.db;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * 潮汐ポイント毎のデータ1日分のデータを管理するクラス。<br>
 */
@DatabaseTable
public class TideEntity {

    /**
     * Length of mLevels; each slot stays null until assigned.
     */
    public static final int TIDE_LEVEL_COUNT = 24;
    /**
     * Length of each of the four high and low tide arrays; any slot not filled for a day stays
     * null.
     */
    public static final int MAX_HIGH_LOW_COUNT = 3;

    /** 管理用のダミーID */
    @DatabaseField(generatedId = true)
    public int mDummyId;

    /** ポイントID */
    @DatabaseField(uniqueCombo = true)
    public String mPointId;

    /** 日付 */
    @DatabaseField(uniqueCombo = true)
    public Date mDate;

    /** 潮位データ (24個) */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    public String[] mLevels;

    /** 満潮時刻 */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    public String[] mHighTideTime;

    /** 満潮水位 */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    public String[] mHighTideValue;

    /** 干潮時刻 */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    public String[] mLowTideTime;

    /** 干潮水位 */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    public String[] mLowTideValue;

    /** 日出時間 */
    @DatabaseField
    public String mSunRiseTime;

    /** 日没時間 */
    @DatabaseField
    public String mSunSetTime;

    /** 月出時間 */
    @DatabaseField
    public String mMoonRiseTime;

    /** 月没時間 */
    @DatabaseField
    public String mMoonSetTime;

    /** 潮名 */
    @DatabaseField
    public String mSeaTide;


    /**
     * コンストラクタ。<br>
     * 内部配列の初期化を行う。<br>
     */
    public TideEntity() {
        // Preallocates fixed-size arrays so callers can assign by index, e.g. mHighTideTime[0] to
        // mHighTideTime[2]; an index of 3 or more throws ArrayIndexOutOfBoundsException.
        mLevels = new String[TIDE_LEVEL_COUNT];
        mHighTideTime = new String[MAX_HIGH_LOW_COUNT];
        mHighTideValue = new String[MAX_HIGH_LOW_COUNT];
        mLowTideTime = new String[MAX_HIGH_LOW_COUNT];
        mLowTideValue = new String[MAX_HIGH_LOW_COUNT];
    }
}
