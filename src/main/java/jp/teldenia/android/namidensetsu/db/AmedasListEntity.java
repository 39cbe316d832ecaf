/*
 * ORMLite table for one list row keyed by mAmedasId, with its prefecture id, name and data id
 * string.
 */
package jp.teldenia.android.namidensetsu.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class AmedasListEntity {

	@DatabaseField(id = true)
	public int mAmedasId;

	@DatabaseField
	public int mPrefectureId;

	@DatabaseField
	public String mName;

	@DatabaseField
	public String mAmedasDataId;
}
