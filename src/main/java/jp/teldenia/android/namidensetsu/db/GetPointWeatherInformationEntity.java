/*
 * ORMLite row for one weather observation at a point. Many rows can share the same mPointId, so
 * the generated mDummyId serves as the primary key. GetPointWeatherInformationHeaderEntity is
 * keyed by the same point ID and holds these rows in its list, which ORMLite does not store.
 */
package jp.teldenia.android.namidensetsu.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * ポイント海象情報応答エンティティ
 */
@DatabaseTable
public class GetPointWeatherInformationEntity {

	/**
	 * This static, unannotated field is not stored by ORMLite. It is public and non-final, so any
	 * code can reassign it, and its name pairs it with mCondition1Id.
	 */
	public static int CONDITION1_ID_NO_INPUT = -692153;

	/**
	 * Like the field above, it is not stored and can be reassigned. Its name pairs it with
	 * mWindPowerId.
	 */
	public static int WIND_POWER_ID_NO_INPUT = -427365;

	/** Dummy */
	@DatabaseField (generatedId = true)
	public int mDummyId;

	/** ポイントID　*/
	@DatabaseField
	public String mPointId;

	/** 更新インデックス */
	@DatabaseField
	public int mUpdateIdx;

	/** 天気ID	*/
	@DatabaseField
	public int mWeatherId;

	/** 風向きID */
	@DatabaseField
	public int mWindDirectionId;

	/** 風種ID */
	@DatabaseField
	public int mWindTypeId;

	/** 風強さID */
	@DatabaseField
	public int mWindPowerId;

	/** コンディション1ID */
	@DatabaseField
	public int mCondition1Id;

	/** コンディション2ID */
	@DatabaseField
	public int mCondition2Id;

	/** 潮高ID */
	@DatabaseField
	public int mTideHeightId;

	/** 混雑状況ID */
	@DatabaseField
	public int mCrowdedSituationId;

	/** 海上状況 */
	@DatabaseField
	public String mSeasurfaceSituation;

	/** 波動 */
	@DatabaseField
	public String mWaveMotion;

	/** 波数 */
	@DatabaseField
	public String mWaveNumber;

	/** 人数 */
	@DatabaseField
	public String mPeople;

	/** 水面温(値) */
	@DatabaseField
	public String mSurfaceTemperature;

	/** 水面温(差) */
	@DatabaseField
	public String mSurfaceTemperatureDifference;

	/** セット間隔 */
	@DatabaseField
	public String mSetInterval;

	/** 初心者向きコメントID */
	@DatabaseField
	public int mBeginnerCommentId;

	/** 規制ID */
	@DatabaseField
	public int mRegulationId;

	/** ウェットスーツ着用状況ID */
	@DatabaseField
	public int mWetsuitStatusId;

	/** クラゲ確認フラグ */
	@DatabaseField
	public int mJellyFishFlag;

	/** 計測日時 */
	@DatabaseField
	public Date mMeasurementDate;

	/** 計測コメント */
	@DatabaseField
	public String mComment;

	/** 潮汐情報ID */
	@DatabaseField
	public int mTideInformationId;

	/** つぶやき */
	@DatabaseField
	public String mTweet;
}
