/*
 * Parent object for one map.json: map id, map type, the user and password used when fetching, the
 * cycle in minutes, a date range, the last confirm time and the map entries keyed by date. It has
 * no ORMLite annotations, so it lives only in memory. The TYPE enum gives each kind of map a data
 * id string, a one-letter type and an old flag.
 */
package jp.teldenia.android.namidensetsu.db;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * map.jsonに対応する親エンティティーです。
 *
 */
public class MapJsonHeaderEntity {
	
	/** タイプ */
	public static enum TYPE {
		/** 風 */
		WIND {
			// Only WIND uses this data id. Several other constants share the same data id and type
			// pair, e.g. WIND_WEEKLY and WIND_FOREIGN, so a constant cannot be found from that
			// pair alone.
			@Override
			public String getDataId() {
				return "wrfr01";
			}

			@Override
			public String getType() {
				return "w";
			}

			@Override
			public boolean isOld() {
				return false;
			}
			
		},
		/** 潮位 */
		TIDE_HEIGHT {
			@Override
			public String getDataId() {
				return "swanr01";
			}

			@Override
			public String getType() {
				return "h";
			}
			@Override
			public boolean isOld() {
				return false;
			}
		},
		/** 周期 */
		TIDE_CYCLE {
			@Override
			public String getDataId() {
				return "swanr01";
			}

			@Override
			public String getType() {
				return "p";
			}

			@Override
			public boolean isOld() {
				return false;
			}
		},
		/** 風週間 */
		WIND_WEEKLY {
			// Same data id and type as WIND_FOREIGN; only the constant itself tells the two apart.
			@Override
			public String getDataId() {
				return "mww3";
			}

			@Override
			public String getType() {
				return "w";
			}

			@Override
			public boolean isOld() {
				return false;
			}
		},
		/** 降雨週間 */
		RAIN_WEEKLY {
			@Override
			public String getDataId() {
				return "gfs";
			}

			@Override
			public String getType() {
				return "p";
			}

			@Override
			public boolean isOld() {
				return false;
			}
		},
		/** 気圧週間 */
		ATMOSPHERE_WEEKLY {
			@Override
			public String getDataId() {
				return "gfs";
			}

			@Override
			public String getType() {
				return "w";
			}

			@Override
			public boolean isOld() {
				return false;
			}
		},
		/** 潮位週間 */
		TIDE_HEIGHT_WEEKLY {
			@Override
			public String getDataId() {
				return "mww3";
			}

			@Override
			public String getType() {
				return "h";
			}

			@Override
			public boolean isOld() {
				return false;
			}
		},
		/** 周期週間 */
		TIDE_CYCLE_WEEKLY {
			@Override
			public String getDataId() {
				return "mww3";
			}

			@Override
			public String getType() {
				return "p";
			}

			@Override
			public boolean isOld() {
				return false;
			}
		},
		/** 風(海外) */
		WIND_FOREIGN {
			@Override
			public String getDataId() {
				return "mww3";
			}

			@Override
			public String getType() {
				return "w";
			}

			@Override
			public boolean isOld() {
				return false;
			}
		},
		/** 潮位(海外) */
		TIDE_HEIGHT_FOREIGN {
			@Override
			public String getDataId() {
				return "mww3";
			}

			@Override
			public String getType() {
				return "h";
			}

			@Override
			public boolean isOld() {
				return false;
			}
		},
		/** 周期(海外) */
		TIDE_CYCLE_FOREIGN {
			@Override
			public String getDataId() {
				return "mww3";
			}

			@Override
			public String getType() {
				return "p";
			}

			@Override
			public boolean isOld() {
				return false;
			}
		},
		/** 風(旧) */
		WIND_OLD {
			// WIND_OLD, TIDE_HEIGHT_OLD and TIDE_CYCLE_OLD are the only constants whose isOld
			// returns true.
			@Override
			public String getDataId() {
				return "jma-qma";
			}

			@Override
			public String getType() {
				return "w";
			}

			@Override
			public boolean isOld() {
				return true;
			}
			
		},
		/** 潮位(旧) */
		TIDE_HEIGHT_OLD {
			@Override
			public String getDataId() {
				return "rvb";
			}

			@Override
			public String getType() {
				return "h";
			}
			@Override
			public boolean isOld() {
				return true;
			}
		},
		/** 周期(旧) */
		TIDE_CYCLE_OLD {
			@Override
			public String getDataId() {
				return "rvb";
			}

			@Override
			public String getType() {
				return "p";
			}

			@Override
			public boolean isOld() {
				return true;
			}
		};
		
		/** dataIdの取得 */
		public abstract String getDataId();
		/** typeの取得 */
		public abstract String getType();
		/** 旧型かどうか */
		public abstract boolean isOld();
		
	}
	

	
	/** 対象のmap id */
	public String mMapId;
	/** 対象のタイプ */
	public TYPE mType;
	/** ユーザ 取得するときに必要 */
	public String mUser;
	/** パスワード 取得するときに必要 */
	public String mPassword;
	/** 周期(分) */
	public int mCycleMinutes;
	/** 日時の範囲 開始 */
	public Date mStartDate;
	/** 日時の範囲 終了 */
	public Date mEndDate;
	/** 最終更新日 */
	public Date mLastConfirmTime;
	
	/**
	 * Keyed by Date, so putting a second entry with an equal date replaces the first. HashMap
	 * order is not time order, so callers needing time order must sort the keys.
	 */
	public Map<Date, MapJsonEntity> mEntities = new HashMap<Date, MapJsonEntity>();
	
}
