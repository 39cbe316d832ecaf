package jp.teldenia.android.namidensetsu.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * 【概  要】msstテーブル
 */
@DatabaseTable
public class PointMsstEntity {

	/** ポイントID */
	@DatabaseField
	public String mPointId;

	/** 日時 */
	@DatabaseField
	public Date mDate;

	/** 海水温 */
	@DatabaseField
	public String mTemperature;

	/** ダミーID(自動採番) */
	@DatabaseField(generatedId = true)
	public int mDummyId;
}
