/*
 * ORMLite header row with a last-confirm time; mMap is an in-memory map of camera rows that
 * ORMLite does not store.
 */
package jp.teldenia.android.namidensetsu.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@DatabaseTable
public class CamsHeaderEntity {

	@DatabaseField(id = true)
	public int mId = 0;

	@DatabaseField
	public Date mLastConfirmTime;

	public Map<String, CamsEntity> mMap = new HashMap<String, CamsEntity>();
}
