/*
 * Builds the request for the full list of tide points and parses its obs array into a
 * TideListData. Its header entity holds one TideListEntity per point, in array order.
 * createTransactionHandler passes the URL and a ParseJson to TransactionHandler. parseJson returns
 * null on any JSONException, and an empty list when obs is absent.
 */
package jp.teldenia.android.namidensetsu.net;

import java.util.HashMap;
import java.util.Map;

import jp.teldenia.android.namidensetsu.data.TideListData;
import jp.teldenia.android.namidensetsu.db.TideListEntity;
import jp.teldenia.android.namidensetsu.db.TideListHeaderEntity;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 潮汐データ：地点リスト取得
 */
public class TideListTransaction {

	public static TransactionHandler<TideListData> createTransactionHandler(NetCommonResponse<TideListData> callback) {

		Map<String, String> params = new HashMap<String, String>();
		TransactionCommon.setDefaultRequestParameter(params);
		// Unlike the surf area list request, no token parameter is added here.
		params.put("id", "all");
		String url = TransactionCommon.createUrl("https://api1.forecast.example/api/", "tidelist.php", params);

		TransactionHandler<TideListData> hander = new TransactionHandler<TideListData>(url, callback, new ParseJson());
		return hander;
	}

	private static class ParseJson implements NetCommonHandler.ParseJsonCallback<TideListData> {

		@Override
		public TideListData parseJson(JSONObject json) {
			TideListData data = new TideListData();
			try {
				TideListHeaderEntity headerEntity = new TideListHeaderEntity();
				if (json.has("obs")) {
					JSONArray jsonArray = json.getJSONArray("obs");
					TideListEntity entity;
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject info = jsonArray.getJSONObject(i);
						entity = new TideListEntity();
						// Each entry must carry all five keys; one failed read throws and drops
						// the whole list.
						entity.mTideId = info.getInt("tide_id");
						entity.mTideDataId = info.getString("tide");

						entity.mName = info.getString("tide_name");
						entity.mPrefectureId = info.getInt("fk_prefecture_id");
						entity.mDispOrder = info.getInt("disp_order");

						headerEntity.mList.add(entity);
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
