/*
 * Builds the GET request for the full list of wave observation areas and turns its JSON reply into
 * a SurfAreaListData. createTransactionHandler builds the query parameters and URL, then hands
 * them with a ParseJson to TransactionHandler, which later runs parseJson on the response. Any
 * JSONException while parsing makes the result null instead of a partial list.
 */
package jp.teldenia.android.namidensetsu.net;

import java.util.HashMap;
import java.util.Map;

import jp.teldenia.android.namidensetsu.data.SurfAreaListData;
import jp.teldenia.android.namidensetsu.db.SurfAreaListEntity;
import jp.teldenia.android.namidensetsu.db.SurfAreaListHeaderEntity;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 波浪データ：波浪観測地点リスト取得
 */
public class SurfAreaListTransaction {

	public static TransactionHandler<SurfAreaListData> createTransactionHandler(NetCommonResponse<SurfAreaListData> callback) {

		Map<String, String> params = new HashMap<String, String>();
		TransactionCommon.setDefaultRequestParameter(params);
		params.put("token", "99999999");
		params.put("id", "all");
		String url = TransactionCommon.createUrl("https://api1.forecast.example/api/", "surfarealist.php", params);

		TransactionHandler<SurfAreaListData> hander = new TransactionHandler<SurfAreaListData>(url, callback, new ParseJson());
		return hander;
	}

	private static class ParseJson implements NetCommonHandler.ParseJsonCallback<SurfAreaListData> {

		@Override
		public SurfAreaListData parseJson(JSONObject json) {
			SurfAreaListData data = new SurfAreaListData();
			try {
				SurfAreaListHeaderEntity headerEntity = new SurfAreaListHeaderEntity();
				// Without an obs array, the result still holds an empty header entity, not null.
				if (json.has("obs")) {
					JSONArray jsonArray = json.getJSONArray("obs");
					SurfAreaListEntity entity;
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject info = jsonArray.getJSONObject(i);
						entity = new SurfAreaListEntity();
						// A missing or non-numeric key in any one entry throws, which discards the
						// whole list, not just that entry.
						entity.mSurfAreaId = info.getInt("surf_area_id");
						entity.mName = info.getString("surf_area_name");

						entity.mGaikyoAreaId = info.getInt("surf_gaikyo_area");

						// 名前の「エリア」以降を取り除く
						int index = entity.mName.indexOf("エリア");
						// Testing index > 0 rather than >= 0 leaves a name that begins with エリア
						// whole, so it never becomes empty; for example AエリアB becomes A.
						if (index > 0) {
							entity.mName = entity.mName.substring(0, index);
						}

						entity.mDisplayOrder = info.getInt("disp_order");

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
