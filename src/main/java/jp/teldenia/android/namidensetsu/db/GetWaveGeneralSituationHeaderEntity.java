/*
 * ORMLite header row for wave overview data, one per area and data type, which the unique combo on
 * those two columns enforces. DATA_TYPE_NOW and DATA_TYPE_AFTER are the values for the data type.
 */
package jp.teldenia.android.namidensetsu.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@DatabaseTable
public class GetWaveGeneralSituationHeaderEntity {

	/** 自動ID */
	@DatabaseField(generatedId = true)
	public int mDummyId;

	/** 現在 */
	public static final int DATA_TYPE_NOW = 1;
	/** この先 */
	public static final int DATA_TYPE_AFTER = 2;

	/** エリアID */
	@DatabaseField(uniqueCombo = true)
	public int mAreaId;
	/** データ種別 */
	@DatabaseField(uniqueCombo = true)
	public int mDataType;

	@DatabaseField
	public String mHeader;
	@DatabaseField
	public String mTitle;
	@DatabaseField
	public String mInfo;
	@DatabaseField
	public String mWriter;
	@DatabaseField
	public Date mUdateDate;
	/** 更新フラグ */
	@DatabaseField
	public int mUpdateIdx;
	/** 最終確認日 */
	// 上記のデータ種別(現在 or この先)で最終確認日時が異なるのでここに書く
	@DatabaseField
	public Date mLastConfirmTime;

	/**
	 * Not a database column, so ORMLite never stores it. It starts as an empty list and holds the
	 * item rows in memory.
	 */
	public List<GetWaveGeneralSituationEntity> mList = new ArrayList<GetWaveGeneralSituationEntity>();

}
