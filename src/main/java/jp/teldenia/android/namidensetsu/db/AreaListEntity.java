/*
 * ORMLite table for one area row keyed by mAreaId, holding name, map, gaikyo and update-info
 * strings plus a display order.
 */
package jp.teldenia.android.namidensetsu.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class AreaListEntity {

	@DatabaseField(id = true)
	public int mAreaId;

	@DatabaseField
	public String mName;

	@DatabaseField
	public String mMapId;

	@DatabaseField
	public String mGaikyoId;

	@DatabaseField
	public String mUpdateInfo;

	@DatabaseField
	public int mDisplayOrder;
}
