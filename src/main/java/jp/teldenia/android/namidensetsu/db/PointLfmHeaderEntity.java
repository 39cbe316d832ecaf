/*
 * Header row for one point's lfm data, keyed by point ID. Besides update and check times, it
 * stores start and current times, a name and coordinates.
 */
package jp.teldenia.android.namidensetsu.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 【概  要】lfmテーブル
 */
@DatabaseTable
public class PointLfmHeaderEntity {

	/** ID */
	@DatabaseField(id = true)
	public String mPointId;

	/** 更新日時 */
	@DatabaseField
	public Date mUpdateDate;

	/** 最終確認日時 */
	@DatabaseField
	public Date mLastConfirmTime;

	/** 開始時刻 */
	@DatabaseField
	public Date mStartDate;

	/** 現在時刻 */
	@DatabaseField
	public Date mCurrentDate;

	/** 名称 */
	@DatabaseField
	public String mName;

	/** 緯度 */
	@DatabaseField
	public double mLatitude;

	/** 経度 */
	@DatabaseField
	public double mLongitude;

	public List<PointLfmEntity> mList = new ArrayList<PointLfmEntity>();
}
