/*
 * Fetches tide data for one point from a start date and turns each entry in obs into a TideEntity,
 * keyed by its date in milliseconds. The static block builds the JSON key names once.
 * createTransactionHandler picks the id parameter by TYPE and gives the same TYPE to ParseJson, so
 * the echoed id is read back under the matching key. The id found in the reply is stored on the
 * header and on every entity.
 */
package jp.teldenia.android.namidensetsu.net;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import jp.teldenia.android.namidensetsu.data.TideData;
import jp.teldenia.android.namidensetsu.db.TideEntity;
import jp.teldenia.android.namidensetsu.db.TideHeaderEntity;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;
import jp.teldenia.android.namidensetsu.util.CalendarUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 潮汐データ
 */
public class TideTransaction {

	// 潮汐情報

	private static final String[] LEVEL_KEYS = new String[24];
	private static final String[] HIGH_TIDE_TIME_KEYS = new String[3];
	private static final String[] HIGH_TIDE_VALUE_KEYS = new String[3];
	private static final String[] LOW_TIDE_TIME_KEYS = new String[3];
	private static final String[] LOW_TIDE_VALUE_KEYS = new String[3];

	static {
		// Fills LEVEL_KEYS with hgt00 to hgt23; %02d pads the index, so i = 5 gives hgt05.
		for (int i = 0; i < LEVEL_KEYS.length; i++) {
			LEVEL_KEYS[i] = String.format("hgt%02d", i);
		}

		for (int i = 0; i < HIGH_TIDE_TIME_KEYS.length; i++) {
			// These tables are 1-based: index 0 holds ht1 and index 2 holds ht3, and the same
			// holds for hd, lt and ld.
			HIGH_TIDE_TIME_KEYS[i] = String.format("ht%d", i + 1);
		}

		for (int i = 0; i < HIGH_TIDE_VALUE_KEYS.length; i++) {
			HIGH_TIDE_VALUE_KEYS[i] = String.format("hd%d", i + 1);
		}

		for (int i = 0; i < LOW_TIDE_TIME_KEYS.length; i++) {
			LOW_TIDE_TIME_KEYS[i] = String.format("lt%d", i + 1);
		}

		for (int i = 0; i < LOW_TIDE_VALUE_KEYS.length; i++) {
			LOW_TIDE_VALUE_KEYS[i] = String.format("ld%d", i + 1);
		}
	}

	/**
	 * Selects both the request parameter and the reply key: TIDE_DATA_ID uses tideid, POINT_ID
	 * uses id.
	 */
	public enum TYPE {
		POINT_ID,
		TIDE_DATA_ID,
	}

	public static TransactionHandler<TideData> createTransactionHandler(TYPE type, String id, Date startDate, int len,
																		NetCommonResponse<TideData> callback) {

		Map<String, String> params = new HashMap<String, String>();
		// Uses the variant that sends os in lowercase.
		TransactionCommon.setDefaultRequestParameter2(params);
		params.put("token", "99999999");
		if (type == TYPE.TIDE_DATA_ID) {
			params.put("tideid", id);
		} else {
			params.put("id", id);
		}
		// startDate goes out as a yyyyMMdd string, and len is sent unchanged as a decimal string.
		params.put("date", CalendarUtil.getyyyyMMddStringFromDate(startDate));
		params.put("len", Integer.toString(len));
		String url = TransactionCommon.createUrl("https://api1.forecast.example/api/", "tide.php", params);

		TransactionHandler<TideData> hander = new TransactionHandler<TideData>(url, callback, new ParseJson(type));
		return hander;
	}

	private static class ParseJson implements NetCommonHandler.ParseJsonCallback<TideData> {

		private TYPE mType;

		private ParseJson(TYPE type) {
			mType = type;
		}

		@Override
		public TideData parseJson(JSONObject json) {
			TideData data = new TideData();
			try {
				TideHeaderEntity headerEntity = new TideHeaderEntity();
				String id;
				// The reply must echo the id under the same key that was sent, or getString throws
				// and the result is null.
				if (mType == TYPE.TIDE_DATA_ID) {
					id = json.getString("tideid");
				} else {
					id = json.getString("id");
				}

				headerEntity.mPointId = id;
				if (json.has("obs")) {
					JSONArray jsonArray = json.getJSONArray("obs");
					TideEntity entity;
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject info = jsonArray.getJSONObject(i);
						entity = new TideEntity();
						entity.mPointId = id;

						entity.mDate = CalendarUtil.getDateFromGmt9PackedDateString(info.getString("td"));

						// The loop bounds come from the entity's own arrays, so each must be no
						// longer than its key table (24 for levels, 3 for the others), or indexing
						// past the table throws.
						for (int j = 0; j < entity.mLevels.length; j++) {
							entity.mLevels[j] = info.getString(LEVEL_KEYS[j]);
						}
						// 満潮
						for (int j = 0; j < entity.mHighTideTime.length; j++) {
							entity.mHighTideTime[j] = info.getString(HIGH_TIDE_TIME_KEYS[j]);
						}
						for (int j = 0; j < entity.mHighTideValue.length; j++) {
							entity.mHighTideValue[j] = info.getString(HIGH_TIDE_VALUE_KEYS[j]);
						}
						// 干潮
						for (int j = 0; j < entity.mLowTideTime.length; j++) {
							entity.mLowTideTime[j] = info.getString(LOW_TIDE_TIME_KEYS[j]);
						}
						for (int j = 0; j < entity.mLowTideValue.length; j++) {
							entity.mLowTideValue[j] = info.getString(LOW_TIDE_VALUE_KEYS[j]);
						}
						entity.mSunRiseTime = info.getString("sr");
						entity.mSunSetTime = info.getString("ss");
						entity.mMoonRiseTime = info.getString("mr");
						entity.mMoonSetTime = info.getString("ms");
						entity.mSeaTide = info.getString("tph");

						// Entries are keyed by the date's millisecond value, so two obs entries
						// with the same td leave only the later one in the map.
						headerEntity.mMap.put(entity.mDate.getTime(), entity);
					}
				}
				data.setHeaderEntity(headerEntity);
			} catch (JSONException e) {
				DebugDevelopment.printStackTrace(e);
				data = null;
			}
			return data;
		}
	}
}
