/*
 * ORMLite table for one city row keyed by mCityId. Latitude and longitude are kept as strings,
 * unlike the double coordinates in the buoy and coast tables, so callers must parse them before
 * doing any math. The row also holds mesh ids, city and prefecture names and flags, display order
 * and code, and date strings.
 */
package jp.teldenia.android.namidensetsu.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class CityListEntity {

	@DatabaseField(id = true)
	public int mCityId;

	@DatabaseField
	public String mLat;

	@DatabaseField
	public String mLon;
	
	@DatabaseField
	public String mMsmLpallMesh;
	
	@DatabaseField
	public String mMsmLsurfMesh;
	
	@DatabaseField
	public String mCity;

	@DatabaseField
	public String mRepFlg;

	@DatabaseField
	public String mCountyFlg;

	@DatabaseField
	public String mWardFlg;

	@DatabaseField
	public String mFkPrefectureId;
	
	@DatabaseField
	public String mFkFirstSegmentId;
	
	@DatabaseField
	public String mCityName;

	@DatabaseField
	public String mCityKatakana;

	@DatabaseField
	public String mCityRomaji;

	@DatabaseField
	public String mPrefecture;

	@DatabaseField
	public String mPrefectureName;
	
	@DatabaseField
	public int mDispOrder;

	@DatabaseField
	public int mDispCode;

	@DatabaseField
	public String mCreateDate;

	@DatabaseField
	public String mModifyDate;
}
