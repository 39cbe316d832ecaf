/*
 * Stores one tide record for a point and time under a generated key: height and cycle as strings,
 * and direction as an int id.
 */
package jp.teldenia.android.namidensetsu.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * PointCwmのエンティティ
 */
@DatabaseTable
public class PointCwmEntity {

	@DatabaseField(generatedId = true)
	public int mDummyId;

	@DatabaseField
	public String mPointId;

	@DatabaseField
	public Date mDate;

	@DatabaseField
	public String mTideHeight;

	@DatabaseField
	public String mTideCycle;

	@DatabaseField
	public int mTideDirectionId;

}
