package jp.teldenia.android.namidensetsu.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * 【概  要】gfsテーブル
 */
@DatabaseTable
public class PointGfsEntity {

	/** ポイントID */
	@DatabaseField
	public String mPointId;

	/** 日時 */
	@DatabaseField
	public Date mDate;

	/** 気温 */
	@DatabaseField
	public int mTemperature;

	/** 天気 */
	@DatabaseField
	public String mWeatherValue;

	/** 風向ID */
	@DatabaseField
	public int mWindDirectionId;

	/** 風速 */
	@DatabaseField
	public String mWindSpeed;

	/** 雨量 */
	@DatabaseField
	public String mRainLevel;

	/** 気圧 */
	@DatabaseField
	public String mAtmosphericPressure;

	/** 雲量 */
	@DatabaseField
	public String mCloud;

	/** 相対湿度 */
	@DatabaseField
	public String mRelativeHumidity;

	/** ダミーID(自動採番) */
	@DatabaseField(generatedId = true)
	public int mDummyId;
}
