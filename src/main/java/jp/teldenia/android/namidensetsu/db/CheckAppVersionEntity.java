/*
 * ORMLite single-row table, id 0 by default, holding the last check time, an update index and two
 * splash-image flags.
 */
package jp.teldenia.android.namidensetsu.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable
public class CheckAppVersionEntity {

	@DatabaseField(id=true)
	public int mId = 0;

	@DatabaseField
	public Date mLastConfirmTime;

	@DatabaseField
	public int mUpdateIdx;

	@DatabaseField
	public boolean mHasSplashImage;

	@DatabaseField
	public boolean mIsUseSplashImage;
}
