/*
 * Stores one searched point for the search history. ORMLite columns hold its coordinates, name,
 * red-point flag, last visit time and prefecture ID. The prefecture name is kept in memory only
 * and feeds the display label.
 */
package jp.teldenia.android.namidensetsu.db;

import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

/**
 * 【概  要】ポイント検索履歴エンティティ
 */
public class PointHistorySearchEntity {
	/**
	 * Field names prefixed with the class name, for places where a column must be qualified;
	 * POINT_ID names mId.
	 */
	public static final String CLASS = "PointHistorySearchEntity";
	public static final String POINT_ID = CLASS + ".mId";
	public static final String POINT_LAT = CLASS + ".mLatitude";
	public static final String POINT_LNG = CLASS + ".mLongitude";
	public static final String POINT_NAME = CLASS + ".mPointName";
	public static final String POINT_SHOW_RED = CLASS + ".mShowRedPoint";
	public static final String POINT_VISIT_TIME = CLASS + ".mLastVisitedTime";
	public static final String POINT_PREFECTURE_ID = CLASS + ".mPrefectureId";

	/** id */
	@DatabaseField(generatedId = true)
	public int mId;

	/** 緯度 */
	@DatabaseField
	public double mLatitude;

	/** 経度 */
	@DatabaseField
	public double mLongitude;

	/** ポイント名 */
	@DatabaseField
	public String mPointName;

	/** 赤ポイントを表示するかどうか */
	@DatabaseField
	public boolean mShowRedPoint;

	/** 最終確認日時 */
	@DatabaseField
	public Date mLastVisitedTime;

	/** 都道府県ID */
	@DatabaseField
	public int mPrefectureId;

	/** 都道府県名 */
	public String mPrefectureName;

	/**
	 * mId stays 0 and mPrefectureName stays null here, so the label shows only the name until a
	 * prefecture name is set.
	 */
	public PointHistorySearchEntity(double latitude, double longitude, String name, boolean showRedPoint, Date visitedTime, int prefectureId) {
		mLatitude = latitude;
		mLongitude = longitude;
		mPointName = name;
		mShowRedPoint = showRedPoint;
		mLastVisitedTime = visitedTime;
		mPrefectureId = prefectureId;
	}

	/**
	 * ORMLite uses this no-arg constructor when loading rows and then overwrites the stored
	 * fields; anything it doesn't load keeps these defaults.
	 */
	public PointHistorySearchEntity() {
		mId = -1;
		mLatitude = -1;
		mLongitude = -1;
		mPointName = "";
		mShowRedPoint = true;
		mLastVisitedTime = new Date();
		mPrefectureId = -1;
	}

	/**
	 * Example: name A with prefecture B gives "A< B >"; a null or empty prefecture gives "A".
	 */
	public String getNameWithPrefecture() {
		if (TextUtils.isEmpty(mPrefectureName)) {
			return String.format("%s", mPointName);
		} else {
			return String.format("%s< %s >", mPointName, mPrefectureName);
		}
	}

}
