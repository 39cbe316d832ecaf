/*
 * One ORMLite row per mail or push alarm setting; the alarm id, which defaults to
 * INVALID_ALARM_ID, and the alarm type together must be unique. Thresholds for wind, wave height,
 * swell, rainfall and temperature are stored as strings defaulting to "0", each with a 0/1 use
 * flag and a more/less value defaulting to 1. The nested enums turn settings into GMO API
 * parameter strings through getGmoApiParameter, and getEnum maps an API string back to a constant.
 * The class is Serializable.
 */
package jp.teldenia.android.namidensetsu.db;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * メール配信設定の１行のデータ
 *
 */
@DatabaseTable
public class MailConfEntity implements Serializable {
	/** 自動ID */
	@DatabaseField(generatedId = true)
	public int mDummyId;
	/** アラームID -1は無効 */
	@DatabaseField(uniqueCombo = true)
	public long mAlarmId = -1;
	/** アラーム種別 GMO API連携 */
	@DatabaseField(dataType = DataType.ENUM_INTEGER, uniqueCombo = true)
	public ALARM_TYPE mAlarmType;
	/** サーフエリアID */
	@DatabaseField
	public int mSurfAreaId;
	
	/** 無効なアラームID */
	public static final long INVALID_ALARM_ID = -1;
	
	/**
	 * Stored as its ordinal because of ENUM_INTEGER, so reordering or inserting constants changes
	 * what saved rows mean. getGmoApiParameter gives the API code, e.g. WAVE_ALARM gives "2".
	 */
	public static enum ALARM_TYPE {
		WEATHER_ALARM {
			@Override
			public String getGmoApiParameter() {
				return "1";
			}

		},
		WAVE_ALARM {
			@Override
			public String getGmoApiParameter() {
				return "2";
			}
			
		},
		TYPHOON_ALARM {
			@Override
			public String getGmoApiParameter() {
				return "3";
			}
			
		};
		
		abstract public String getGmoApiParameter();
	}
	
	/** 条件 */
	@DatabaseField
	public int mCondition;
	/** 風向 */
	@DatabaseField
	public int mWindDirection;
	/** 風速 */
	@DatabaseField(defaultValue="0")
	public String mWindValue = "0";
	/** 風アラームを使用するかどうか 0使用しない 1使用する */
	@DatabaseField
	public int mWindUse;	// int型をDBに入れるときは0が割り当てられる。
	/** 風速条件 */
	@DatabaseField
	public int mWindMoreLess = 1;
	/** 波の高さ */
	@DatabaseField(defaultValue="0")
	public String mWaveHighValue = "0";
	/** 波アラームを使用するかどうか 0使用しない 1使用する */
	@DatabaseField
	public int mWaveUse;
	/** 波の高さ条件 */
	@DatabaseField(dataType = DataType.ENUM_INTEGER)
	public WAVE_ALARM_CONDITION mWaveAlarmCondition;
	/** 波の高さ条件 */
	@DatabaseField
	public int mWaveHighMoreLess = 1;
	/** うねり角 */
	@DatabaseField
	public int mUndulationDirection;
	/** うねりの強さ */
	@DatabaseField(defaultValue="0")
	public String mUndulationValue = "0";
	/** うねり強さ条件 */
	@DatabaseField(dataType = DataType.ENUM_INTEGER)
	public WAVE_ALARM_SIZE mWaveAlarmSize;
	/** うねり強さ条件 */
	@DatabaseField
	public int mUndulationMoreLess = 1;
	/** 降雨量 */
	@DatabaseField(defaultValue="0")
	public String mPrecipitationValue = "0";
	/** 降雨量アラームを使用するかどうか 0使用しない 1使用する */
	@DatabaseField
	public int mPrecipitationUse;
	/** 降雨量条件 */
	@DatabaseField
	public int mPrecipitationMoreLess = 1;
	/** 液温 */
	@DatabaseField(defaultValue="0")
	public String mTemperatureValue = "0";
	/** 液温アラームを使用するかどうか 0使用しない 1使用する */
	@DatabaseField
	public int mTemperatureUse;
	/** 液温条件 */
	@DatabaseField
	public int mTemperatureMoreLess = 1;
	/** PPメール詳細ID GMO API連携 */
	@DatabaseField
	public String mPinPointMaster;
	
	/** 並び順 */
	@DatabaseField
	public int mSortOrder;
	
	
	/** am0送信するかどうか 0AM0に送信しない 1AM0に送信する */
	@DatabaseField
	public int mAm0Send;
	/** am7送信するかどうか 0AM7に送信しない 1AM7に送信する */
	@DatabaseField
	public int mAm7Send;
	/** pm1送信するかどうか 0PM1に送信しない 1PM1に送信する */
	@DatabaseField
	public int mPm1Send;
	/** pm7送信するかどうか 0PM7に送信しない 1PM7に送信する */
	@DatabaseField
	public int mPm7Send;
	
	/**
	 * Also stored by ordinal, so the constant order must stay fixed. The API codes differ from the
	 * names, e.g. LEVEL_20 sends "17" and LEVEL_00 sends "00".
	 */
	public static enum WAVE_ALARM_CONDITION {
		LEVEL_INVALIDATE {public String getGmoApiParameter() {return "-1";}},
		LEVEL_00 {public String getGmoApiParameter() {return "00";}},
		LEVEL_20 {public String getGmoApiParameter() {return "17";}},
		LEVEL_40 {public String getGmoApiParameter() {return "19";}},
		LEVEL_60 {public String getGmoApiParameter() {return "21";}};
		
		public abstract String getGmoApiParameter();
		
		/**
		 * Scans the constants in declaration order and returns the first whose code equals the
		 * argument. An unknown code, or null, since equals(null) is false, yields
		 * LEVEL_INVALIDATE; "19" gives LEVEL_40, while "20" gives LEVEL_INVALIDATE.
		 */
		public static WAVE_ALARM_CONDITION getEnum(String MEnum)
		{
			for(final WAVE_ALARM_CONDITION condition : WAVE_ALARM_CONDITION.values())
			{
				if(condition.getGmoApiParameter().equals(MEnum))
				{
					return condition;
				}
			}
			return LEVEL_INVALIDATE;
		}
	}
	
	/**
	 * Each level's API code is its digit, e.g. LEVEL_3 gives "3"; LEVEL_INVALIDATE uses "-1".
	 * Stored by ordinal.
	 */
	public static enum WAVE_ALARM_SIZE {
		LEVEL_INVALIDATE {public String getGmoApiParameter() {return "-1";}},
		LEVEL_0 {public String getGmoApiParameter() {return "0";}},
		LEVEL_1 {public String getGmoApiParameter() {return "1";}},
		LEVEL_2 {public String getGmoApiParameter() {return "2";}},
		LEVEL_3 {public String getGmoApiParameter() {return "3";}},
		LEVEL_4 {public String getGmoApiParameter() {return "4";}},
		LEVEL_5 {public String getGmoApiParameter() {return "5";}},
		LEVEL_6 {public String getGmoApiParameter() {return "6";}},
		LEVEL_7 {public String getGmoApiParameter() {return "7";}},
		LEVEL_8 {public String getGmoApiParameter() {return "8";}};
		
		public abstract String getGmoApiParameter();
		
		/**
		 * Exact string match, so "5" gives LEVEL_5 but "05" or null gives LEVEL_INVALIDATE.
		 */
		public static WAVE_ALARM_SIZE getEnum(String MEnum)
		{
			for(final WAVE_ALARM_SIZE size : WAVE_ALARM_SIZE.values())
			{
				if(size.getGmoApiParameter().equals(MEnum))
				{
					return size;
				}
			}
			return LEVEL_INVALIDATE;
		}
	}
	
	
}
