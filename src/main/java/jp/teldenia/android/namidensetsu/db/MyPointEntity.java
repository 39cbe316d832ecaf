/*
 * Stores one saved entry (favorite point, history item or tool) as an ORMLite row of list type,
 * sort position, numeric id and string parameter, and translates numeric ids into TOOL_ID values.
 * The static initializer calls addTable once per TOOL_ID to fill two tables: one maps every
 * numeric id to its TOOL_ID, the other maps each TOOL_ID to all of its ids. getToolId, getIds,
 * getId, isSame, getName and Tool.createInstance all read these tables. getName uses the tool's
 * APPEND_TYPE to pick a lookup in DataHolder, turns mParameter into a label, and formats that
 * label into the tool's string resource. Tool holds a resolved TOOL_ID and parameter, plus the
 * entity it came from.
 */
package jp.teldenia.android.namidensetsu.db;

import android.content.Context;
import android.util.SparseArray;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.HashMap;
import java.util.Map;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;
import jp.teldenia.android.namidensetsu.process.ProcessDependencyManager;
import jp.teldenia.android.namidensetsu.table.Constants;
import jp.teldenia.android.namidensetsu.util.OtherUtil;
import jp.teldenia.android.namidensetsu.util.SharedStringBuilder;

/**
 * MyPointのエンティティ
 */
@DatabaseTable
public class MyPointEntity {

	/** お気に入り地点 */
	public static final int TYPE_MYPOINT = 1;
	/** 履歴 */
	public static final int TYPE_HISTORY = 2;
	/** ツール */
	public static final int TYPE_MYTOOL = 3;

	/** テンポラリお気に入り地点 */
	public static final int TYPE_MYPOINT_TEMP = 1001;
	/** テンポラリツール */
	public static final int TYPE_MYTOOL_TEMP = 1003;

	/** 直近の潮位 */
	public static final int ID_NEWEST_TIDE = 12;
	/** 潮位グラフ 近くの潮位計 */
	public static final int ID_TOOL_NEAR_NUM = 36;
	/** 近くの潮位計 遠くの潮位計 */
	public static final int ID_TOOL_FAR_WIND_AND_TIDE = 64;
	/** 近くの風 近くの潮位 風と潮位 */
	public static final int ID_TOOL_NEAR_WIND = 32, ID_TOOL_NEAR_CYCLE = 33, ID_TOOL_NEAR_TIDE = 34, ID_TOOL_NEAR_DIFF = 35;
	/** 1週間のサーフ天気 */
	public static final int ID_TOOL_WEEKLY_WIND = 21, ID_TOOL_WEEKLY_CYCLE = 22, ID_TOOL_WEEKLY_TIDE = 23,
			ID_TOOL_WEEKLY_ATMOSPHERE = 24, ID_TOOL_WEEKLY_RAIN = 25, ID_TOOL_WEEKLY_DIFF = 26;
	/** 海外予報 */
	public static final int ID_FOREIGN_MODEL = 46, ID_FOREIGN_ANIMATION = 47, ID_FOREIGN_TIDE = 91, ID_FOREIGN_CYCLE = 92, ID_FOREIGN_DIFF = 93;
	/** 天気予報 */
	public static final int ID_WEATHER_NOW_COLOR = 41, ID_WEATHER_DETAIL = 42,
			ID_WEATHER_FUTURE_24_COLOR = 43, ID_WEATHER_FUTURE_24_DETAIL = 44,
			ID_WEATHER_FUTURE_48_COLOR = 40, ID_WEATHER_FUTURE_48_DETAIL = 45,
			ID_WEATHER_FORECAST = 83,
			ID_WEATHER_FORECAST_COLOR = 39,
			ID_WEATHER_FORECAST_HIMAWARI = 38, ID_WEATHER_FORECAST_JAPAN = 48,
			ID_WEATHER_TYPHOON = 49, ID_WEATHER_RAIN = 74, ID_WEATHER_THUNDER = 73;
	/** アメダス */
	public static final int ID_WEATHER_AMEDAS = 82,
			ID_WEATHER_AMEDAS_RAIN = 85,
			ID_WEATHER_AMEDAS_WIND = 86,
			ID_WEATHER_AMEDAS_TEMPERATURE = 87,
			ID_WEATHER_AMEDAS_SUN = 88,
			ID_WEATHER_AMEDAS_SNOW = 89;
	/** 潮位表 */
	public static final int ID_WEATHER_TIDE_TABLE = 13;
	/** 都道府県詳細天気 */
	public static final int CITY_FORECAST = 90;
	/** 天気概況 */
	public static final int ID_WEATHER_OVERVIEW = 14;
	/** 全体概況 */
	public static final int ID_SEA_OVERVIEW_ALL = 15;
	/** 潮位計と動画 */
	public static final int ID_TIDE_GAUGE_AND_MOVIE = 81;
	/** 潮位情報 */
	public static final int ID_TIDE_INFORMATION = 1;
	/** ピンポイント気象 */
	public static final int ID_PINPOINT = 90;

	/** TOOL ID */
	public static enum TOOL_ID {
		/* 潮位グラフ */
		NEWEST_TIDE(R.string.mytool_newest_tide, APPEND_TYPE.AREA),
		/* 潮位計と動画 */
		TIDE_GAUGE_NEAR(R.string.mytool_tide_gauge_near, APPEND_TYPE.COAST),
		/**
		 * The near and far gauge tools resolve their parameter as a coast or buoy tool id, and
		 * their name shows the latitude and longitude instead of a place name.
		 */
		TIDE_GAUGE_FAR(R.string.mytool_tide_gauge_far, APPEND_TYPE.BUOY),
		/**
		 * Registered under the four ids 32 to 35 in the static block, so any of those rows
		 * resolves to this single tool.
		 */
		WIND_AND_TIDE(R.string.mytool_wind_and_tide, APPEND_TYPE.PREFECTURE),
		/* 予報 */
		WEEKLY_FORECAST(R.string.mytool_weekly_forecast, APPEND_TYPE.AREA),
		/**
		 * The parameter is compared as a map id string against Constants.FOREIGN_DATAS and is
		 * never parsed as a number.
		 */
		FOREIGN_FORECAST(R.string.mytool_foreign_forecast, APPEND_TYPE.FOREIGN),
		/* 天気 */
		WEATHER_FORECAST_NOW_COLOR(R.string.mytool_weather_forecast_now_color, APPEND_TYPE.NOTHING),
		WEATHER_FORECAST_NOW_DETAIL(R.string.mytool_weather_forecast_now_detail, APPEND_TYPE.NOTHING),
		WEATHER_FORECAST_FUTURE_COLOR(R.string.mytool_weather_forecast_future_color, APPEND_TYPE.NOTHING),
		WEATHER_FORECAST_FUTURE_DETAIL(R.string.mytool_weather_forecast_future_detail, APPEND_TYPE.NOTHING),
		WEATHER_FORECAST_HIMAWARI(R.string.mytool_weather_forecast_himawari, APPEND_TYPE.NOTHING),
		WEATHER_FORECAST_HIMAWARI_ALL(R.string.mytool_weather_forecast_himawari_all, APPEND_TYPE.NOTHING),
		WEATHER_FORECAST_TYPHOON(R.string.mytool_weather_forecast_typhoon, APPEND_TYPE.NOTHING),
		/**
		 * Unlike the other weather entries, thunder and rain take a prefecture number as their
		 * parameter.
		 */
		WEATHER_FORECAST_THUNDER(R.string.mytool_weather_forecast_thunder, APPEND_TYPE.PREFECTURE),
		WEATHER_FORECAST_RAIN(R.string.mytool_weather_forecast_rain, APPEND_TYPE.PREFECTURE),
		/* アメダス */
		WEATHER_FORECAST_AMEDAS(R.string.mytool_weather_forecast_amedas, APPEND_TYPE.AMEDAS),
		/* アメダス雨 */
		WEATHER_FORECAST_AMEDAS_RAIN(R.string.mytool_weather_forecast_amedas_rain, APPEND_TYPE.AMEDAS),
		/* アメダス風 */
		WEATHER_FORECAST_AMEDAS_WIND(R.string.mytool_weather_forecast_amedas_wind, APPEND_TYPE.AMEDAS),
		/* アメダス気温 */
		WEATHER_FORECAST_AMEDAS_TEMPERATURE(R.string.mytool_weather_forecast_amedas_temperature, APPEND_TYPE.AMEDAS),
		/* アメダス日照 */
		WEATHER_FORECAST_AMEDAS_SUN(R.string.mytool_weather_forecast_amedas_sun, APPEND_TYPE.AMEDAS),
		/* アメダス積雪 */
		WEATHER_FORECAST_AMEDAS_SNOW(R.string.mytool_weather_forecast_amedas_snow, APPEND_TYPE.AMEDAS),
		/* ピンポイント気象情報 */
		WEATHER_FORECAST(R.string.mytool_weather_forecast, APPEND_TYPE.FIRST_SEGMENT),
		/**
		 * The parameter is an id in the tide list, resolved through mTideListData.
		 */
		WEATHER_TIDE_TABLE(R.string.mytool_weather_tide_table, APPEND_TYPE.TIDE),
		CITY_FORECAST(R.string.mytool_weather_city_forecast, APPEND_TYPE.CITY),
		/* 概況 */
		WEATHER_OVERVIEW(R.string.mytool_weather_overview, APPEND_TYPE.FIRST_SEGMENT),
		SEA_OVERVIEW_ALL(R.string.mytool_sea_overview_all, APPEND_TYPE.NOTHING),
		;

		/**
		 * String resource with one format argument, which getText fills with the resolved name.
		 */
		private int mTextResId;
		/**
		 * Selects which lookup getName uses to turn mParameter into a label.
		 */
		private APPEND_TYPE mAppendType;

		private TOOL_ID(int textResId, APPEND_TYPE appendType) {
			mTextResId = textResId;
			mAppendType = appendType;
		}

		/**
		 * マイツール名を取得
		 * @param arg
		 * @param context
		 * @return
		 */
		public String getText(String arg, Context context) {
			// For NOTHING tools, arg is the empty string, so the resource is formatted with "".
			return context.getString(mTextResId, arg);
		}
	}

	/** 付属データタイプ */
	private static enum APPEND_TYPE {
		/**
		 * No lookup is done; the name is the empty string, so the parameter is ignored.
		 */
		NOTHING,
		/**
		 * Each value picks a DataHolder list for a numeric id. WW3 first converts the parameter
		 * with getWw3PointIdFromParameter, and FOREIGN matches strings instead of parsing.
		 */
		POINT, AREA, PREFECTURE, TIDE, AMEDAS, FIRST_SEGMENT, WW3, FOREIGN,
		COAST, BUOY, CITY,
	}

	/** ID HASH */
	private static Map<TOOL_ID, int[]> sToolIdTable = new HashMap<TOOL_ID, int[]>();
	/**
	 * Reverse table from each numeric id to its TOOL_ID. It is declared before the static block so
	 * that it already exists when addTable runs. All ids registered below are distinct, so each
	 * one maps to exactly one TOOL_ID.
	 */
	private static SparseArray<TOOL_ID> sIdTable = new SparseArray<TOOL_ID>();

	static {
		// Runs once at class load, before any lookup. Each of the 26 TOOL_ID values is registered
		// exactly once, so getIds never returns null for a TOOL_ID.
		addTable(TOOL_ID.NEWEST_TIDE, ID_NEWEST_TIDE);
		addTable(TOOL_ID.TIDE_GAUGE_NEAR, ID_TOOL_NEAR_NUM);
		addTable(TOOL_ID.TIDE_GAUGE_FAR, ID_TOOL_FAR_WIND_AND_TIDE);
		addTable(TOOL_ID.WIND_AND_TIDE, ID_TOOL_NEAR_WIND, ID_TOOL_NEAR_CYCLE, ID_TOOL_NEAR_TIDE, ID_TOOL_NEAR_DIFF);
		addTable(TOOL_ID.WEEKLY_FORECAST, ID_TOOL_WEEKLY_WIND, ID_TOOL_WEEKLY_CYCLE, ID_TOOL_WEEKLY_TIDE,
				ID_TOOL_WEEKLY_ATMOSPHERE, ID_TOOL_WEEKLY_RAIN, ID_TOOL_WEEKLY_DIFF);
		addTable(TOOL_ID.FOREIGN_FORECAST, ID_FOREIGN_MODEL, ID_FOREIGN_ANIMATION, ID_FOREIGN_TIDE, ID_FOREIGN_CYCLE, ID_FOREIGN_DIFF);
		addTable(TOOL_ID.WEATHER_FORECAST_NOW_COLOR, ID_WEATHER_NOW_COLOR);
		addTable(TOOL_ID.WEATHER_FORECAST_NOW_DETAIL, ID_WEATHER_DETAIL);
		// The first id listed is the one getId returns: for FUTURE_COLOR that is 39
		// (ID_WEATHER_FORECAST_COLOR), not 43.
		addTable(TOOL_ID.WEATHER_FORECAST_FUTURE_COLOR, ID_WEATHER_FORECAST_COLOR, ID_WEATHER_FUTURE_48_COLOR, ID_WEATHER_FUTURE_24_COLOR);
		addTable(TOOL_ID.WEATHER_FORECAST_FUTURE_DETAIL, ID_WEATHER_FUTURE_24_DETAIL, ID_WEATHER_FUTURE_48_DETAIL);
		// HIMAWARI is stored as ID_WEATHER_FORECAST_JAPAN (48), while HIMAWARI_ALL below is stored
		// as ID_WEATHER_FORECAST_HIMAWARI (38).
		addTable(TOOL_ID.WEATHER_FORECAST_HIMAWARI, ID_WEATHER_FORECAST_JAPAN);
		addTable(TOOL_ID.WEATHER_FORECAST_HIMAWARI_ALL, ID_WEATHER_FORECAST_HIMAWARI);
		addTable(TOOL_ID.WEATHER_FORECAST_TYPHOON, ID_WEATHER_TYPHOON);
		addTable(TOOL_ID.WEATHER_FORECAST_THUNDER, ID_WEATHER_THUNDER);
		addTable(TOOL_ID.WEATHER_FORECAST_RAIN, ID_WEATHER_RAIN);
		addTable(TOOL_ID.WEATHER_FORECAST_AMEDAS, ID_WEATHER_AMEDAS);
		addTable(TOOL_ID.WEATHER_FORECAST_AMEDAS_RAIN, ID_WEATHER_AMEDAS_RAIN);
		addTable(TOOL_ID.WEATHER_FORECAST_AMEDAS_WIND, ID_WEATHER_AMEDAS_WIND);
		addTable(TOOL_ID.WEATHER_FORECAST_AMEDAS_TEMPERATURE, ID_WEATHER_AMEDAS_TEMPERATURE);
		addTable(TOOL_ID.WEATHER_FORECAST_AMEDAS_SUN, ID_WEATHER_AMEDAS_SUN);
		addTable(TOOL_ID.WEATHER_FORECAST_AMEDAS_SNOW, ID_WEATHER_AMEDAS_SNOW);
		addTable(TOOL_ID.WEATHER_FORECAST, ID_WEATHER_FORECAST);
		addTable(TOOL_ID.WEATHER_TIDE_TABLE, ID_WEATHER_TIDE_TABLE);
		// Here the unqualified CITY_FORECAST is the int constant 90 of the outer class, while
		// TOOL_ID.CITY_FORECAST is the enum entry.
		addTable(TOOL_ID.CITY_FORECAST, CITY_FORECAST);
		addTable(TOOL_ID.WEATHER_OVERVIEW, ID_WEATHER_OVERVIEW);
		addTable(TOOL_ID.SEA_OVERVIEW_ALL, ID_SEA_OVERVIEW_ALL);
	}

	/**
	 * WW3用にParameterからPointID作成
	 * @param parameter
	 * @return
	 */
	public static String getWw3PointIdFromParameter(String parameter) {
		// Zero-pads to two digits, so "7" gives "jp07" and "12" gives "jp12". A null or
		// non-numeric parameter makes parseInt throw and yields "jp-1".
		try {
			return String.format("jp%02d", Integer.parseInt(parameter));
		} catch (NumberFormatException e) {
			return "jp-1";
		}
	}

	/**
	 * WW3用にPointIDからParameter作成
	 * @param pointId
	 * @return
	 */
	public static String getParameterFromWw3PointId(String pointId) {
		// Inverse of getWw3PointIdFromParameter: drops the first two characters and parses the
		// rest, so "jp07" gives "7". Only NumberFormatException is caught, so pointId must have at
		// least two characters.
		try {
			return Integer.toString(Integer.parseInt(pointId.substring(2)));
		} catch (NumberFormatException e) {
			// Evaluates to "-1", the same parameter that getWw3PointIdFromParameter turns into
			// "jp-1".
			return "jp-1".substring(2);
		}
	}

	/**
	 * Generated key. Row identity within a list comes from the unique (mType, mSortOrder) pair
	 * below.
	 */
	@DatabaseField(generatedId = true)
	public int mDummyId;

	/**
	 * mType and mSortOrder together form a unique combination, so each list type holds at most one
	 * row per sort position.
	 */
	@DatabaseField(uniqueCombo = true)
	public int mType;

	@DatabaseField(uniqueCombo = true)
	public int mSortOrder;

	/**
	 * Numeric id that getToolId resolves to a TOOL_ID. An unregistered id makes getName and
	 * Tool.createInstance return null.
	 */
	@DatabaseField
	public int mId;

	/**
	 * Its meaning depends on the tool's APPEND_TYPE: usually a numeric list id in string form, or
	 * a map id for FOREIGN.
	 */
	@DatabaseField
	public String mParameter;

	/** ID/Idsのセットを追加 */
	private static void addTable(TOOL_ID toolId, int... ids) {
		// Copies each id and records the reverse mapping in the same loop, so both tables stay
		// consistent.
		int[] addIds = new int[ids.length];
		for (int i = 0; i < addIds.length; i++) {
			addIds[i] = ids[i];
			sIdTable.put(addIds[i], toolId);
		}
		// Stored after the loop. Calling again with the same toolId would replace its id array but
		// keep the older reverse entries.
		sToolIdTable.put(toolId, addIds);
	}

	/**
	 * IDから、TOOL_IDを取得
	 * @param id
	 * @return
	 */
	public static TOOL_ID getToolId(int id) {
		// Returns null for ids that were never registered, for example ID_TIDE_GAUGE_AND_MOVIE
		// (81) or ID_TIDE_INFORMATION (1).
		return sIdTable.get(id);
	}

	/**
	 * TOOL_IDからIDsを取得
	 * @param toolId
	 * @return
	 */
	public static int[] getIds(TOOL_ID toolId) {
		// Returns the array held in the table, in registration order.
		return sToolIdTable.get(toolId);
	}

	/**
	 * TOOL_IDからIDを取得
	 * @param toolId
	 * @return
	 */
	public static int getId(TOOL_ID toolId) {
		// Returns the first registered id; for example, WEEKLY_FORECAST gives 21
		// (ID_TOOL_WEEKLY_WIND).
		return sToolIdTable.get(toolId)[0];
	}

	/**
	 * MyPointEntity生成
	 * @param type
	 * @param toolId
	 * @param parameter
	 * @return
	 */
	public static MyPointEntity createInstance(int type, int toolId, String parameter) {
		// The toolId argument is the numeric id stored in mId. mSortOrder stays 0, so the caller
		// must set it before saving to keep (type, sortOrder) unique.
		MyPointEntity entity = new MyPointEntity();
		entity.mType = type;
		entity.mId = toolId;
		entity.mParameter = parameter;
		return entity;
	}

	/**
	 * MyPointEntity生成
	 * @param original
	 * @return
	 */
	public static MyPointEntity createInstance(MyPointEntity original) {
		// Copies every persisted field except mDummyId, which stays 0 in the copy.
		MyPointEntity entity = new MyPointEntity();
		entity.mType = original.mType;
		entity.mSortOrder = original.mSortOrder;
		entity.mId = original.mId;
		entity.mParameter = original.mParameter;
		return entity;
	}

	/**
	 * タイプからDependencyを読み込む
	 * @param type
	 * @return
	 */
	public static ProcessDependencyManager.DEPENDENCY_ID getDependencyId(int type) {
		// Only the three persistent list types are mapped. The temporary types 1001 and 1003, and
		// any other value, fall through.
		switch (type) {
			case TYPE_MYPOINT:
				return ProcessDependencyManager.DEPENDENCY_ID.MY_POINT;
			case TYPE_HISTORY:
				return ProcessDependencyManager.DEPENDENCY_ID.HISTORY;
			case TYPE_MYTOOL:
				return ProcessDependencyManager.DEPENDENCY_ID.MY_TOOL;
		}
		// If DebugDevelopment.throwException returns, the caller gets UNKNOWN.
		DebugDevelopment.throwException();
		return ProcessDependencyManager.DEPENDENCY_ID.UNKNOWN;
	}

	/**
	 * エンティティが同じ場合はtrue
	 * @param entity
	 * @param tool
	 * @return
	 */
	public static boolean isSame(MyPointEntity entity, Tool tool) {
		// True when the entity's id is any id registered to the tool's TOOL_ID and the parameters
		// match. For example, a row with mId 23 matches a WEEKLY_FORECAST tool with the same
		// parameter. entity.mParameter must be non-null.
		int[] ids = getIds(tool.mToolId);
		for (int id : ids) {
			// Exact string comparison, so the parameters "07" and "7" count as different.
			if (entity.mId == id && entity.mParameter.equals(tool.mParameter)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 表示名を返す
	 * @param context
	 * @return
	 */
	public String getName(Context context) {
		// Ids without a TOOL_ID get no name at all.
		TOOL_ID toolId = getToolId(mId);
		if (toolId == null) return null;
		String name = null;
		try {
			switch (toolId.mAppendType) {
				case NOTHING:
					name = "";
					break;
				case POINT:
					// Integer.valueOf throws NumberFormatException for a null or non-numeric
					// parameter. The catch below turns that into a null name.
					PointListEntity pointListEntity = DataHolder.getInstance().mPointListData.getPointListEntity(Integer.valueOf(mParameter));
					if (pointListEntity != null) name = pointListEntity.mName;
					break;
				case AREA:
					// An empty parameter is replaced by "1" and written back to this entity's
					// mParameter, so the object changes as a side effect of naming.
					if (OtherUtil.isEmptyString(mParameter)) mParameter = String.valueOf(1);
					AreaListEntity areaEntity = DataHolder.getInstance().mAreaListData.getEntity(Integer.valueOf(mParameter));
					if (areaEntity != null) name = areaEntity.mName;
					break;
				case PREFECTURE:
					PrefectureListEntity pref_entity =
							DataHolder.getInstance().mPrefectureListData.getEntity(Integer.valueOf(mParameter));
					if (pref_entity != null) name = pref_entity.mName;
					break;
				case TIDE:
					TideListEntity tide_entity =
							DataHolder.getInstance().mTideListData.getEntity(Integer.valueOf(mParameter));
					if (tide_entity != null) name = tide_entity.mName;
					break;
				case AMEDAS:
					AmedasListEntity amedas_entity =
							DataHolder.getInstance().mAmedasListData.getEntity(Integer.valueOf(mParameter));
					if (amedas_entity != null) name = amedas_entity.mName;
					break;
				case FIRST_SEGMENT:
					FirstSegmentListEntity segment_entity = DataHolder.getInstance().mFirstSegmentListData.getEntity(Integer.valueOf(mParameter));
					// Builds "prefecture:segment" from the two name fields of the segment entry.
					if (segment_entity != null) name = SharedStringBuilder.get().append(segment_entity.mPrefectureName).
							append(':').append(segment_entity.mFirstSegmentName).toString();
					break;
				case WW3:
					// The parameter is converted to the "jpNN" form before the lookup, so a
					// non-numeric value looks up "jp-1" instead of throwing.
					Ww3ListEntity wave_point_entity = DataHolder.getInstance().mWw3ListData.getEntity(getWw3PointIdFromParameter(mParameter));
					if (wave_point_entity != null) name = wave_point_entity.mName;
					break;
				case FOREIGN:
					// The first entry whose map id equals the parameter wins. With no match, the
					// name stays null.
					for (Constants.ForeignData data : Constants.FOREIGN_DATAS) {
						if (data.mMapId.equals(mParameter)) {
							name = context.getText(data.mNameResId).toString();
							break;
						}
					}
					break;
				case COAST:
					CoastListEntity coastListEntity =
							DataHolder.getInstance().mCoastListData.getEntityFromCoastToolId(Integer.valueOf(mParameter));
					if (coastListEntity != null) {
						// Looks up by coast tool id, and the label is that entry's latitude and
						// longitude formatted into forecast_title_location.
						name = context.getString(R.string.forecast_title_location, coastListEntity.mLatitude, coastListEntity.mLongitude);
					}
					break;
				case BUOY:
					BuoyListEntity buoyListEntity =
							DataHolder.getInstance().mBuoyListData.getEntityFromBuoyToolId(Integer.valueOf(mParameter));
					if (buoyListEntity != null) {
						name = context.getString(R.string.forecast_title_location, buoyListEntity.mLatitude, buoyListEntity.mLongitude);
					}
					break;
				case CITY:
					CityListEntity city_entity = DataHolder.getInstance().mCityListData.getEntity(Integer.valueOf(mParameter));
					if (city_entity != null) name = city_entity.mCityName;
					break;
				default:
					// Every current APPEND_TYPE has its own case, so this branch is reached only
					// if a new value is added without a case.
					DebugDevelopment.throwException();
			}
		} catch (NumberFormatException e) {
			// Only NumberFormatException is caught; any other exception from a lookup propagates.
			name = null;
		}
		// Any lookup miss leaves name null, so the method returns null instead of a label built
		// with a missing argument.
		if (name == null) return null;
		return toolId.getText(name, context);
	}

	/**
	 * Toolクラス（エンティティより機能する）
	 */
	public static class Tool {
		public TOOL_ID mToolId;
		public String mParameter;

		/**
		 * Set only by createInstance(entity); a Tool built directly with the constructor has null
		 * here.
		 */
		public MyPointEntity mOriginalEntity;

		/**
		 * Tool生成
		 * @param entity
		 * @return
		 */
		public static Tool createInstance(MyPointEntity entity) {
			// Keeps the TOOL_ID, not the exact numeric id, so rows with id 32 and id 35 both
			// become a WIND_AND_TIDE tool.
			TOOL_ID toolId = getToolId(entity.mId);
			if (toolId == null) return null;
			Tool tool = new Tool(toolId, entity.mParameter);
			tool.mOriginalEntity = entity;
			return tool;
		}

		public Tool(TOOL_ID toolId, String parameter) {
			mToolId = toolId;
			mParameter = parameter;
			mOriginalEntity = null;
		}

	}

}
