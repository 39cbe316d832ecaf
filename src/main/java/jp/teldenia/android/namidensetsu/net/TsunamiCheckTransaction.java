/*
 * Fetches the tsunami warning status and parses detail.TsunamiCheck into a header with an overall
 * code and message, plus one TsunamiCheckEntity per area status. The header is attached only when
 * Category.Status exists, so a reply without it yields data with no header entity. A JSONException
 * yields null.
 */
package jp.teldenia.android.namidensetsu.net;

import java.util.HashMap;
import java.util.Map;

import jp.teldenia.android.namidensetsu.data.TsunamiCheckData;
import jp.teldenia.android.namidensetsu.db.TsunamiCheckEntity;
import jp.teldenia.android.namidensetsu.db.TsunamiCheckHeaderEntity;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 津波注意報・警報データ
 */
public final class TsunamiCheckTransaction {

	public static TransactionHandler<TsunamiCheckData> createTransactionHandler(NetCommonResponse<TsunamiCheckData> callback) {

		Map<String, String> params = new HashMap<String, String>();
		TransactionCommon.setDefaultRequestParameter2(params);
		params.put("token", "99999999");
		String url = TransactionCommon.createUrl("https://api1.forecast.example/api/", "tsunami_check.php", params);

		TransactionHandler<TsunamiCheckData> handler = new TransactionHandler<TsunamiCheckData>(url, callback, new ParseJson());
		return handler;
	}

	private static class ParseJson implements NetCommonHandler.ParseJsonCallback<TsunamiCheckData> {

		@Override
		public TsunamiCheckData parseJson(JSONObject json) {
			TsunamiCheckData data = new TsunamiCheckData();
			try {
				if (json.has("detail")) {
					JSONObject jsonLevel1 = json.getJSONObject("detail");

					if (jsonLevel1.has("TsunamiCheck")) {
						JSONObject objLevel2;
						TsunamiCheckHeaderEntity headerEntity = new TsunamiCheckHeaderEntity();
						// mMessage starts empty so the header has a message even when AllStatus or
						// its -Name is absent; mCode then keeps the entity's default.
						headerEntity.mMessage = "";

						JSONObject jsonLevel2 = jsonLevel1.getJSONObject("TsunamiCheck");
						if (jsonLevel2.has("AllStatus")) {
							objLevel2 = jsonLevel2.getJSONObject("AllStatus");
							// Only -Name is tested, yet -Code must also be present and numeric,
							// since getInt throws otherwise and the whole result becomes null.
							if (objLevel2.has("-Name")) {
								headerEntity.mCode = objLevel2.getInt("-Code");
								headerEntity.mMessage = objLevel2.getString("-Name");
							}
						}

						if (jsonLevel2.has("Category")) {
							objLevel2 = jsonLevel2.getJSONObject("Category");
							JSONArray jsonArrayLevel3;
							if (objLevel2.has("Status")) {
								// Status must be a JSON array; a single object there throws and
								// discards the result.
								jsonArrayLevel3 = objLevel2.getJSONArray("Status");
								TsunamiCheckEntity entity;
								JSONObject objLevel3;
								int order = 0;
								for (int i = 0; i < jsonArrayLevel3.length(); i++) {
									objLevel3 = jsonArrayLevel3.getJSONObject(i);
									entity = new TsunamiCheckEntity();
									entity.mCode = objLevel3.getInt("-StatusCode");
									entity.mMessage = objLevel3.getString("-StatusName");
									entity.mRegion = objLevel3.getString("-AreaName");
									// The display order follows the array position: 0, 1, 2 and so
									// on.
									entity.mDisplayOrder = order;

									headerEntity.mList.add(entity);
									order++;
								}

								data.setHeaderEntity(headerEntity);
							}
						}
					}
				}
			} catch (JSONException e) {
				DebugDevelopment.printStackTrace(e);
				data = null;
			}
			return data;
		}
	}
}
