/*
 * ORMLite table row for one item of wave overview data. The generated id is the key, while area,
 * data type and sort order together must be unique, so each area and type holds at most one item
 * per position.
 */
package jp.teldenia.android.namidensetsu.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable
public class GetWaveGeneralSituationEntity {
	/** 自動ID */
	@DatabaseField(generatedId = true)
	public int mDummyId;
	
	/** エリアID */
	@DatabaseField(uniqueCombo = true)
	public int mAreaId;
	/** データ種別 */
	@DatabaseField(uniqueCombo = true)
	public int mDataType;
	/** 並び順 */
	@DatabaseField(uniqueCombo = true)
	public int mSortOrder;

	
	/**
	 * Stored as a plain integer id; its meaning is defined outside this table.
	 */
	@DatabaseField
	public int mWeatherId;
	/** 星の数 */
	@DatabaseField
	public int mStar;

	@DatabaseField
	public Date mDate;

}
