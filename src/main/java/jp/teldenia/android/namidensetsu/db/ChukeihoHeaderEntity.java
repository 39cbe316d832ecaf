/*
 * ORMLite header keyed by the string first segment id instead of a fixed 0, so each segment has
 * its own header row and unstored message list.
 */
package jp.teldenia.android.namidensetsu.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@DatabaseTable
public class ChukeihoHeaderEntity {

	@DatabaseField(id = true)
	public String mFirstSegmentId;

	@DatabaseField
	public Date mLastConfirmTime;

	public List<ChukeihoEntity> mList = new ArrayList<ChukeihoEntity>();

	/**
	 * ORMLite builds rows by calling a no-argument constructor.
	 */
	public ChukeihoHeaderEntity() {};
}
