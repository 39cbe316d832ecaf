/*
 * Holds the header row for one MyPoint list type, keyed by mType, with its last confirm time.
 * mList is not a database field, so its entries are stored in their own table and must be loaded
 * into it separately.
 */
package jp.teldenia.android.namidensetsu.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * MyPointのHeader用エンティティ（内部にMyPointEntityをList保持）
 */
@DatabaseTable
public class MyPointHeaderEntity {

	/**
	 * As the primary key, this allows exactly one header per list type.
	 */
	@DatabaseField(id = true)
	public int mType;

	@DatabaseField
	public Date mLastConfirmTime;

	public List<MyPointEntity> mList;

	public MyPointHeaderEntity() {
		// The list always starts empty and non-null.
		mList = new ArrayList<MyPointEntity>();
	}

}
