/*
 * Stores one rain-level value, as text, for a point id and time under a generated key.
 */
package jp.teldenia.android.namidensetsu.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * PointAnal（雨の解析）のエンティティ
 */
@DatabaseTable
public class PointAnalEntity {

	@DatabaseField(generatedId = true)
	public int mDummyId;

	@DatabaseField
	public Date mDate;

	@DatabaseField
	public String mPointId;

	@DatabaseField
	public String mRainLevel;

}
