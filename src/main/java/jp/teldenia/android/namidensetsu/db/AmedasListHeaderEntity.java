/*
 * ORMLite header row with a last-confirm time; mList has no @DatabaseField, so its rows are stored
 * and loaded separately.
 */
package jp.teldenia.android.namidensetsu.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@DatabaseTable
public class AmedasListHeaderEntity {

	@DatabaseField(id = true)
	public int mId = 0;

	@DatabaseField
	public Date mLastConfirmTime;

	public List<AmedasListEntity> mList = new ArrayList<AmedasListEntity>();
}
