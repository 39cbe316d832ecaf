package jp.teldenia.android.namidensetsu.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * 【概  要】rvbテーブル
 */
@DatabaseTable
public class PointRvbEntity {

	/** ポイントID */
	@DatabaseField
	public String mPointId;

	/** 日時 */
	@DatabaseField
	public Date mDate;

	/** 風向ID */
	@DatabaseField
	public int mWindDirectionId;

	/** 風速 */
	@DatabaseField
	public String mWindSpeed;

	/** 潮位 */
	@DatabaseField
	public String mTideHeight;

	/** 周期 */
	@DatabaseField
	public String mTideCycle;

	/** 潮向 */
	@DatabaseField
	public int mTideDirectionId;

	/** ダミーID(自動採番) */
	@DatabaseField(generatedId = true)
	public int mDummyId;
}
