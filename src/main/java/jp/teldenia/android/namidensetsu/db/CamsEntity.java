/*
 * ORMLite table for one camera point keyed by the string mPointId, holding three movie id strings,
 * display flags, a display order and an area id.
 */
package jp.teldenia.android.namidensetsu.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class CamsEntity {

	@DatabaseField(id = true)
	public String mPointId;

	@DatabaseField
	public String mName;

	@DatabaseField
	public String mSuperLiveMovieId;

	@DatabaseField
	public String mFixedCameraMovieId;

	@DatabaseField
	public String mReportMovieId;

	@DatabaseField
	public boolean mIsDisplay;

	@DatabaseField
	public int mDisplayOrder;

	@DatabaseField
	public int mAreaId;

	@DatabaseField
	public boolean mIsDisplayRtvb;
}
