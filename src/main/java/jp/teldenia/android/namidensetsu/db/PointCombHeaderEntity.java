/*
 * Holds the header row for one point, keyed by point id, that records only the last confirm time.
 */
package jp.teldenia.android.namidensetsu.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * PointCombのHeader用エンティティ
 */
@DatabaseTable
public class PointCombHeaderEntity {

	@DatabaseField(id = true)
	public String mPointId;

	@DatabaseField
	public Date mLastConfirmTime;

}
