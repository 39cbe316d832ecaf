package jp.teldenia.android.namidensetsu.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * Moon Phase Read
 * 月相情報のエンティティ
 *
 */
@DatabaseTable
public class MoonPhaseEntity {
	/** 年月日 主キー */
	@DatabaseField(id = true)
	public long mDateSerial;
	
	/** 年月 */
	@DatabaseField
	public Date mYearMonth;
	
	/** 月齢 */
	@DatabaseField
	public int mAge;
	/** 輝度 */
	@DatabaseField
	public int mLumin;
	/** 画像ID */
	@DatabaseField
	public int mImageId;
	
	
}
