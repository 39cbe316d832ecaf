/*
 * Fetches the current typhoon list and parses the at array into TyphoonEntity rows, all with
 * display order 0. An empty at array produces one placeholder entity with empty strings, so
 * consumers see a one-row list. A reply without at leaves the list empty. The header is attached
 * after the try block, and only when parsing did not fail.
 */
package jp.teldenia.android.namidensetsu.net;

import java.util.HashMap;
import java.util.Map;

import jp.teldenia.android.namidensetsu.data.TyphoonData;
import jp.teldenia.android.namidensetsu.db.TyphoonEntity;
import jp.teldenia.android.namidensetsu.db.TyphoonHeaderEntity;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 台風用データ
 */
public final class TyphoonTransaction {

	public static TransactionHandler<TyphoonData> createTransactionHandler(NetCommonResponse<TyphoonData> callback) {

		Map<String, String> params = new HashMap<String, String>();
		TransactionCommon.setDefaultRequestParameter(params);
		params.put("token", "99999999");
		String url = TransactionCommon.createUrl("https://api1.forecast.example/api/", "typhoon.php", params);

		TransactionHandler<TyphoonData> handler = new TransactionHandler<TyphoonData>(url, callback, new ParseJson());
		return handler;
	}

	private static class ParseJson implements NetCommonHandler.ParseJsonCallback<TyphoonData> {

		@Override
		public TyphoonData parseJson(JSONObject json) {
			TyphoonData data = new TyphoonData();
			// Created outside the try so that the attach step after the catch can reach it.
			TyphoonHeaderEntity headerEntity = new TyphoonHeaderEntity();
			try {
				if (json.has("at")) {
					JSONArray jsonArray = json.getJSONArray("at");
					JSONObject objLevel1;
					if (jsonArray.length() > 0) {
						TyphoonEntity entity;
						for (int i = 0; i < jsonArray.length(); i++) {
							objLevel1 = jsonArray.getJSONObject(i);
							entity = new TyphoonEntity();
							// Every row gets order 0, so array order is the only ordering between
							// typhoons.
							entity.mDisplayOrder = 0;
							entity.mDt = objLevel1.getString("-dt");
							entity.mCode = objLevel1.getString("-code");
							entity.mName = objLevel1.getString("-name");
							entity.mType = objLevel1.getString("-type");
							headerEntity.mList.add(entity);
						}
					} else {
						// 台風が無い場合は空のエントリーを1件入れる
						TyphoonEntity entity = new TyphoonEntity();
						entity.mDisplayOrder = 0;
						entity.mDt = "";
						entity.mCode = "";
						entity.mName = "";
						entity.mType = "";

						headerEntity.mList.add(entity);
					}
				}
			} catch (JSONException e) {
				DebugDevelopment.printStackTrace(e);
				data = null;
			}
			// data is null only after a JSONException, so a failed parse never carries a partly
			// filled list.
			if (data != null) {
				data.setHeaderEntity(headerEntity);
			}
			return data;
		}
	}
}
