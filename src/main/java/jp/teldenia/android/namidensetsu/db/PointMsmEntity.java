package jp.teldenia.android.namidensetsu.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * 【概  要】msmテーブル
 */
@DatabaseTable
public class PointMsmEntity {

	/** ポイントID */
	@DatabaseField
	public String mPointId;

	/** 日時 */
	@DatabaseField
	public Date mDate;

	/** 気温 */
	@DatabaseField
	public String mTemperature;

	/** 風向ID */
	@DatabaseField
	public int mWindDirectionId;

	/** 風速 */
	@DatabaseField
	public String mWindSpeed;

	/** 雨量 */
	@DatabaseField
	public String mRain;

	/** 天気ID */
	@DatabaseField
	public int mWeatherId;

	/** ダミーID(自動採番) */
	@DatabaseField(generatedId = true)
	public int mDummyId;

}
