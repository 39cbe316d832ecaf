/*
 * Fetches warning and advisory entries and flattens them into one ordered list of
 * TokubetsuKeihoEntity. parseJson walks each area in obs and its warn alerts. It skips code 00,
 * consecutive repeats of one code within an area, and any message already seen for the same region
 * in any earlier area. Each kept entry gets a running display order and the id of the area it came
 * from. Unlike the list parsers here, a reply without obs yields data with no header entity set.
 */
package jp.teldenia.android.namidensetsu.net;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import jp.teldenia.android.namidensetsu.data.TokubetsuKeihoData;
import jp.teldenia.android.namidensetsu.db.TokubetsuKeihoEntity;
import jp.teldenia.android.namidensetsu.db.TokubetsuKeihoHeaderEntity;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 特別警報・警報・注意報データ
 */
public final class TokubetsuKeihoTransaction {

	public static TransactionHandler<TokubetsuKeihoData> createTransactionHandler(NetCommonResponse<TokubetsuKeihoData> callback) {

		Map<String, String> params = new HashMap<String, String>();
		TransactionCommon.setDefaultRequestParameter(params);
		params.put("token", "99999999");
		String url = TransactionCommon.createUrl("https://api1.forecast.example/api/", "tokubetsukeiho.php", params);

		TransactionHandler<TokubetsuKeihoData> handler = new TransactionHandler<TokubetsuKeihoData>(url, callback, new ParseJson());
		return handler;
	}

	private static class ParseJson implements NetCommonHandler.ParseJsonCallback<TokubetsuKeihoData> {

		@Override
		public TokubetsuKeihoData parseJson(JSONObject json) {
			TokubetsuKeihoData data = new TokubetsuKeihoData();
			try {
				if (json.has("obs")) {
					JSONArray jsonArrayLevel1 = json.getJSONArray("obs");

					TokubetsuKeihoHeaderEntity headerEntity = new TokubetsuKeihoHeaderEntity();
					TokubetsuKeihoEntity entity;
					JSONObject objLevel1;
					JSONArray jsonArrayLevel2;
					// 重複行削除用
					Map<String, Set<String>> sameMessageCheckMap = new HashMap<String, Set<String>>();
					// sameCode is reset per area, so a run of one code is collapsed only within
					// an area. For example, codes 03,03,04,03 keep 03,04,03.
					String sameCode = "";
					int order = 0;
					for (int i = 0; i < jsonArrayLevel1.length(); i++) {
						objLevel1 = jsonArrayLevel1.getJSONObject(i);
						sameCode = "";
						String firstSegmentId = objLevel1.getString("-areaid");
						jsonArrayLevel2 = objLevel1.getJSONArray("warn");
						for (int k = 0; k < jsonArrayLevel2.length(); k++) {
							JSONObject objLevel2 = jsonArrayLevel2.getJSONObject(k).getJSONObject("alert");
							String code = objLevel2.getString("-code");
							// 同じコードが続く場合は１行だけにする
							if (code.equals("00") || TextUtils.equals(code, sameCode)) {
								continue;
							}
							sameCode = code;

							String message = objLevel2.getString("-name");
							String region = objLevel2.getString("region");
							// 同じ地域で同じタイトルの重複エントリーを削除
							Set<String> sameMessageSet = sameMessageCheckMap.get(region);
							if (sameMessageSet == null) {
								sameMessageSet = new HashSet<String>();
								sameMessageCheckMap.put(region, sameMessageSet);
							} else {
								if (sameMessageSet.contains(message)) {
									continue;
								}
							}
							sameMessageSet.add(message);

							entity = new TokubetsuKeihoEntity();
							// order advances only for kept entries, so display orders run 0, 1, 2
							// with no gaps.
							entity.mDisplayOrder = order;
							// エントリーされている第1区域IDを設定
							entity.mFirstSegmentId = firstSegmentId;
							entity.mMessage = message;
							entity.mRegion = region;

							headerEntity.mList.add(entity);
							order++;
						}
					}

					data.setHeaderEntity(headerEntity);
				}
			} catch (JSONException e) {
				DebugDevelopment.printStackTrace(e);
				data = null;
			}
			return data;
		}
	}
}
