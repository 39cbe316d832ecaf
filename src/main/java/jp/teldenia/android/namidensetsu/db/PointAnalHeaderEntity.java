/*
 * Holds the header row for one point's analysis data, keyed by point id, with last confirm and
 * update times. mList is kept in memory only.
 */
package jp.teldenia.android.namidensetsu.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * PointAnalのHeader用エンティティ
 */
@DatabaseTable
public class PointAnalHeaderEntity {

	@DatabaseField(id = true)
	public String mPointId;

	@DatabaseField
	public Date mLastConfirmTime;

	@DatabaseField
	public Date mUpdateDate;

	public List<PointAnalEntity> mList = new ArrayList<PointAnalEntity>();

}
