/*
 * ORMLite table for message rows with a generated key, tied to a first segment id and ordered by
 * mDisplayOrder.
 */
package jp.teldenia.android.namidensetsu.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class ChukeihoEntity {

	@DatabaseField(generatedId=true)
	public int mDummyId;

	@DatabaseField
	public String mFirstSegmentId;

	@DatabaseField
	public String mMessage;

	@DatabaseField
	public int mDisplayOrder;
}
