/*
 * ORMLite table of counts; the uniqueCombo pair allows only one row per point id and measurement
 * date serial, while the key is generated.
 */
package jp.teldenia.android.namidensetsu.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable
public class CountPushUsefulButtonEntity {

	@DatabaseField(generatedId = true)
	public int mDummyId;

	@DatabaseField(uniqueCombo=true)
	public String mPointId;

	@DatabaseField(uniqueCombo=true)
	public long mMeasurementDateSerial;

	@DatabaseField
	public Date mLastConfirmTime;

	@DatabaseField
	public int mCount;
}
