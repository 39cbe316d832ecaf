/*
 * ORMLite header row for the coast list; only the id and last-confirm time are columns, and mList
 * is filled separately.
 */
package jp.teldenia.android.namidensetsu.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@DatabaseTable
public class CoastListHeaderEntity {

	@DatabaseField(id = true)
	public int mId = 0;

	@DatabaseField
	public Date mLastConfirmTime;

	public List<CoastListEntity> mList = new ArrayList<CoastListEntity>();
}
