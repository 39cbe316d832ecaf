/*
 * ORMLite table for one buoy row keyed by the string mBuoyId, with coordinates, name, WW3 mesh id
 * and tool id.
 */
package jp.teldenia.android.namidensetsu.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class BuoyListEntity {

	@DatabaseField(id = true)
	public String mBuoyId;

	@DatabaseField
	public double mLatitude;

	@DatabaseField
	public double mLongitude;

	@DatabaseField
	public String mName;

	@DatabaseField
	public String mWw3MeshId;

	@DatabaseField
	public int mBuoyToolId;
}
