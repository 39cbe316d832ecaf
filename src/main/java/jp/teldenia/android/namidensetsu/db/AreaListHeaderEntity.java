/*
 * ORMLite header row for the area list; only mId and mLastConfirmTime are columns, and mList is
 * filled in by the code that uses it.
 */
package jp.teldenia.android.namidensetsu.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@DatabaseTable
public class AreaListHeaderEntity {

	@DatabaseField(id = true)
	public int mId = 0;

	@DatabaseField
	public Date mLastConfirmTime;

	public List<AreaListEntity> mList = new ArrayList<AreaListEntity>();
}
