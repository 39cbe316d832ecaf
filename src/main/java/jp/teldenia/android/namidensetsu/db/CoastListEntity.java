/*
 * ORMLite table for one coast point keyed by the string mCoastId, with several mesh ids, a tide
 * data id, coordinates and a tool id.
 */
package jp.teldenia.android.namidensetsu.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class CoastListEntity {

	@DatabaseField(id = true)
	public String mCoastId;

	@DatabaseField
	public String mSwanMeshId;

	@DatabaseField
	public String mCwmMeshId;

	@DatabaseField
	public String mWrfMeshId;

	@DatabaseField
	public String mMsmMeshId;

	@DatabaseField
	public String mTideDataId;

	@DatabaseField
	public double mLatitude;

	@DatabaseField
	public double mLongitude;

	@DatabaseField
	public int mCoastToolId;

	/**
	 * Distance; not stored in the database.
	 */
	public double mDistance;
}
