/*
 * Downloads the full prefecture list and parses each element of the obs array into a
 * PrefectureListEntity under one header entity. The factory asks for id all and uses
 * setDefaultRequestParameter, not the setDefaultRequestParameter2 variant that the point requests
 * use. A missing or wrongly typed field makes the parser return null instead of a partial list.
 */
package jp.teldenia.android.namidensetsu.net;

import java.util.HashMap;
import java.util.Map;

import jp.teldenia.android.namidensetsu.data.PrefectureListData;
import jp.teldenia.android.namidensetsu.db.PrefectureListEntity;
import jp.teldenia.android.namidensetsu.db.PrefectureListHeaderEntity;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrefectureListTransaction {
  private static class ParseJson implements NetCommonHandler.ParseJsonCallback<PrefectureListData> {
    @Override
    public PrefectureListData parseJson(JSONObject setup_data) {
      PrefectureListHeaderEntity entity;
      PrefectureListEntity history;
      PrefectureListData data = new PrefectureListData();
      try {
        entity = new PrefectureListHeaderEntity();
        JSONArray objs;
        if (setup_data.has("obs")) {
          objs = setup_data.getJSONArray("obs");
        } else {
          objs = null;
        }
        // No obs array still yields a non-null result whose header holds an empty list.
        if (objs != null) {
          for (int i = 0; i < objs.length(); i++) {
            JSONObject obj = objs.getJSONObject(i);
            history = new PrefectureListEntity();
            // prefecture, disp_order and fk_area_id must be integers, while prefecture_name and
            // prefecture_map are read as strings.
            history.mPrefectureId = obj.getInt("prefecture");
            history.mName = obj.getString("prefecture_name");
            history.mDisplayOrder = obj.getInt("disp_order");
            history.mPrefectureAreaId = obj.getInt("fk_area_id");
            history.mMapId = obj.getString("prefecture_map");
            entity.mList.add(history);
          }
        }
        // The header is set once, after all rows have been added.
        data.setHeaderEntity(entity);
      } catch (JSONException e) {
        DebugDevelopment.printStackTrace(e);
        data = null;
      }
      return data;
    }
  }

  public static TransactionHandler<PrefectureListData> createTransactionHandler(NetCommonResponse<PrefectureListData> response) {
    Map<String, String> fromValues = new HashMap<String, String>();
    TransactionCommon.setDefaultRequestParameter(fromValues);
    fromValues.put("token", "99999999");
    fromValues.put("id", "all");
    String url = TransactionCommon.createUrl("https://api1.wave-forecast.example/api/", "prefecturelist.php", fromValues);
    return new TransactionHandler<>(url, response, new PrefectureListTransaction.ParseJson());
  }
}
