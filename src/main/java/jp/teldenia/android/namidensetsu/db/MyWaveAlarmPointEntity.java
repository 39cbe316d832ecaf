/*
 * Stores one wave-alarm setting as an ORMLite row. It holds the point id, surf area and alarm id,
 * then a group of fields for each of wave height, wind, swell, rain and temperature: an on/off
 * flag, a threshold value and a comparison setting. Four flags choose the send hours, and a single
 * string holds the full alarm condition. Being Serializable, a whole instance can be serialized.
 */
package jp.teldenia.android.namidensetsu.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable
public class MyWaveAlarmPointEntity implements Serializable {

	@DatabaseField
	public String mPointId;

	@DatabaseField
	public int mSurfAreaId;

	@DatabaseField
	public int mAlarm_id;

	/**
	 * Each alarm kind follows the same pattern: a Use flag, one or more value fields, and a
	 * MoreLess field holding its comparison.
	 */
	@DatabaseField
	public int mWaveUse; // 波高アラーム
	@DatabaseField
	public int mWaveHighValue; // 波高
	@DatabaseField
	public int mWaveHighMoreLess;
	@DatabaseField
	public int mWindUse; // 風アラーム
	@DatabaseField
	public int mWindDirection; // 風向き
	@DatabaseField
	public int mWindValue; // 風(スピード)
	@DatabaseField
	public int mWindMoreLess;
	@DatabaseField
	public int mUndulationDirection; // うねり方向
	@DatabaseField
	public int mUndulationValue; // うねり
	@DatabaseField
	public int mUndulationMoreLess;
	@DatabaseField
	public int mPrecipitationUse; // 降水量アラーム
	@DatabaseField
	public int mPrecipitationValue; // 降水量
	@DatabaseField
	public int mPrecipitationMoreLess;
	@DatabaseField
	public int mTemperatureUse; // 気温
	@DatabaseField
	public int mTemperatureValue; // 気温
	@DatabaseField
	public int mTemperatureMoreLess;
	@DatabaseField
	public int mAm_0_send; // 0時にメール送信
	@DatabaseField
	public int mAm_7_send; // 7時にメール送信
	@DatabaseField
	public int mPm_1_send; // 13時にメール送信
	@DatabaseField
	public int mPm_7_send; // 19時にメール送信

	// アラーム条件すべての保存

	@DatabaseField
	public String mWaveAlarmCondition;

	@DatabaseField
	public int mCondition;

	@DatabaseField
	public int mWaveAlarmSize;

}
