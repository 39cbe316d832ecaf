/*
 * Single ORMLite row, with an id of 0 by default, that stores one long date serial per master
 * list, such as points, areas, prefectures, coasts, cities, categories, buoys, AMeDAS and tides.
 */
package jp.teldenia.android.namidensetsu.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * ORMLite keys on mId even though it is declared last. Every serial column holds 0 until it is
 * set.
 */
@DatabaseTable
public class MasterListEntity {

	/** ポイント */
	@DatabaseField
	public long mPointListDateSerial;
	/** エリア */
	@DatabaseField
	public long mAreaListDateSerial;
	/** 都道府県 */
	@DatabaseField
	public long mPrefectureListDateSerial;
	/** 海岸線 */
	@DatabaseField
	public long mCoastListDateSerial;
	/** 市区町村　*/
	@DatabaseField
	public long mCityListDateSerial;
	/** ポイントカテゴリ*/
	@DatabaseField
	public long mCateListDateSerial;
	/** ポイントカテゴリポイント */
	@DatabaseField
	public long mCatePointListDateSerial;
	/** ブイ */
	@DatabaseField
	public long mBuoyListDateSerial;
	/** わだち用Ww3サーフエリアリスト */
	@DatabaseField
	public long mWw3ListDateSerial;
	/** 気象サーフエリア */
	@DatabaseField
	public long mSurfAreaListDateSerial;
	/** 実況サーフエリア */
	@DatabaseField
	public long mGaikyoAreaListDateSerial;
	
	/** アメダス */
	@DatabaseField
	public long mAmedasListDateSerial;
	/** 地理院 */
	@DatabaseField
	public long mFirstSegmentListDateSerial;
	/** 潮位 */
	@DatabaseField
	public long mTideListDateSerial;

	/** id */
	@DatabaseField(id = true)
    public int mId = 0;
	
}
