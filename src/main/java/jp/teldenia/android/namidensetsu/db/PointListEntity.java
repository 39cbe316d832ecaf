/*
 * Persisted master row for one point, holding names, coordinates, display flags, movie, map and
 * tide-data IDs, and prefecture and area codes. mDistance and isShowOnGoogleMap have no
 * @DatabaseField, so they live only in memory. equals matches two points by ID, or by coordinates
 * when an ID is empty. The string constants give column names, either bare or prefixed through
 * getField.
 */
package jp.teldenia.android.namidensetsu.db;

import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import jp.teldenia.android.namidensetsu.util.OtherUtil;

/**
 * 【概  要】ポイント一覧エンティティ
 */
@DatabaseTable
public class PointListEntity {
	/** ポイントID */
	@DatabaseField(id = true)
	public String mPointId = "";

	/** ポイント名 */
	@DatabaseField
	public String mName = "";

	/** 緯度 */
	@DatabaseField
	public double mLatitude;

	/** 経度 */
	@DatabaseField
	public double mLongitude;

	/** 距離 */
	public double mDistance;

	/** Map表示 */
	@DatabaseField
	public boolean mIsDisplay;

	/** Camera表示 */
	@DatabaseField
	public boolean mIsDisplayCamera;

	/** RTVB表示 */
	@DatabaseField
	public boolean mIsDisplayRtvb;

	/** MAPID */
	@DatabaseField
	public String mMapId = "";

	/** レポート動画ID */
	@DatabaseField
	public String mReportMovieId = "";

	/** スーパーライブ動画ID */
	@DatabaseField
	public String mSuperLiveMovieId = "";

	/** 定点カメラ動画ID */
	@DatabaseField
	public String mFixedCameraMovieId = "";

	/** 潮見表ID */
	@DatabaseField
	public String mTideDataId = "";

	/** 更新情報 */
	@DatabaseField
	public String mUpdateInfo = "";

	/** ローマ字ポイント名 */
	@DatabaseField
	public String mPointNameRomaji;

	/** カナポイント名 */
	@DatabaseField
	public String mPointNameKatakana = "";

	/** ピンポイント */
	@DatabaseField
	public int mPinpointId;

	/** 方向 */
	@DatabaseField
	public int mDirectinId;

	/** 都道府県ID */
	@DatabaseField
	public int mPrefectureId;

	/** 都道府県名 */
	@DatabaseField
	public String mPrefectureName;

	/** 都道府県コード(マップ) */
	@DatabaseField
	public String mPrefectureMap;

	/** 第一セグメントID */
	@DatabaseField
	public int mFirstSegmentId;

	/** 地域番号 */
	@DatabaseField
	public int mAreaId;

	/** 表示順 */
	@DatabaseField
	public int mDisplayOrder;

	/**
	 * マップ上に表示するかどうか
	 */
	public boolean isShowOnGoogleMap = true;

	//===========================
	// ユーティリティ
	//===========================

	/**
	 * 【概　要】「名前< 都道府県 >」
	 */
	public String getNameWithPrefecture() {
		// Example: mName A and mPrefectureName B give "A< B >"; a null part prints as the text
		// null.
		return String .format("%s< %s >", mName, mPrefectureName);
	}

	/**
	 * 【概　要】「名前 都道府県 」
	 */
	public String getNameWithPrefectureTypeSpace() {
		// The same pair joined by spaces, with the trailing space kept: "A B ".
		return String.format("%s %s ", mName, mPrefectureName);
	}

	@Override
	public boolean equals(Object o) {
		boolean result = false;
		if ((o != null) && (o instanceof PointListEntity)) {
			PointListEntity temp = (PointListEntity)o;
			// If either ID counts as empty under OtherUtil, the IDs can't decide, so the points
			// match only on identical coordinates.
			if (OtherUtil.isEmptyString(mPointId) || OtherUtil.isEmptyString(temp.mPointId)) {
				// Double.compare is exact: 35.0 and 35.0000001 differ, NaN equals NaN, and 0.0
				// differs from -0.0.
				if ((Double.compare(mLatitude, temp.mLatitude) == 0) && (Double.compare(mLongitude, temp.mLongitude) == 0)) {
					result = true;
				}
			} else {
				// When both IDs are present, they are compared ignoring case, so ab1 equals AB1
				// whatever the coordinates are.
				result = mPointId.equalsIgnoreCase(temp.mPointId);
			}
		}
		return result;
	}

	/**
	 * Bare names matching the fields, which ORMLite uses as column names by default; renaming a
	 * field means changing its constant too.
	 */
	public static final String POINT_ID = "mPointId";
	public static final String POINT_NAME = "mName";
	public static final String POINT_LAT = "mLatitude";
	public static final String POINT_LNG = "mLongitude";

	public static final String IS_DISPLAY = "mIsDisplay";
	public static final String IS_DISPLAY_CAMERA = "mIsDisplayCamera";
	public static final String IS_DISPLAY_RTVB = "mIsDisplayRtvb";

	public static final String MAP_ID = "mMapId";
	public static final String REPORT_MOVIE_ID = "mReportMovieId";
	public static final String SUPERLIVEMODE_ID = "mSuperLiveMovieId";
	public static final String FIXCAMERAMOVE_ID = "mFixedCameraMovieId";
	public static final String UPDATE_INFO = "mUpdateInfo";
	public static final String POINT_NAME_KATA = "mPointNameKatakana";
	public static final String POINT_NAME_ROMAJI = "mPointNameRomaji";
	public static final String PINPOINT_ID = "mPinpointId";
	public static final String DIRECTIN_ID = "mDirectinId";
	public static final String AREA_ID = "mAreaId";
	public static final String PREFECTURE_ID = "mPrefectureId";
	public static final String PREFECTURE_NAME = "mPrefectureName";
	public static final String PREFECTURE_MAP = "mPrefectureMap";
	public static final String DISPLAY_ORDER = "mDisplayOrder";

	/**
	 *  【概　要】Field名に「クラス名.」をつけて返す
	 */
	public static String getField(String field) {
		// Example: getField(POINT_ID) gives "PointListEntity.mPointId", the same form as the
		// PointHistorySearchEntity constants.
		return "PointListEntity." + field;
	}


	/**
	 * Joins name and point ID with an underscore; a null or empty name yields "_" plus the ID, for
	 * example "_123".
	 */
	public String getTrackNameAndPinPoint() {
		String name = mName;

		if (TextUtils.isEmpty(name)) {
			name = "";
		}
		return name + "_" + mPointId;
	}
}
