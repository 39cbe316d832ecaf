package jp.teldenia.android.namidensetsu.db;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * 【概  要】nowcテーブル
 */
@DatabaseTable
public class PointNowcEntity {

	/** ポイントID */
	@DatabaseField
	public String mPointId;

	/** 日時 */
	@DatabaseField
	public Date mDate;

	/** 雷観測日時(6回分) */
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	public Date[] mThunderDates = new Date[PointNowcEntity.THUNDER_COUNT];

	/** 雷値(6回分) */
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	public String[] mThunders = new String[PointNowcEntity.THUNDER_COUNT];

	/** 雷観測個数 */
	public static final int THUNDER_COUNT = 6;

	/** ダミーID(自動採番) */
	@DatabaseField(generatedId = true)
	public int mDummyId;
}
