/*
 * Fetches the gaikyo area list as a query-string request and turns each obs row into an
 * AreaListEntity held by one header entity. The factory adds a fixed token and id=all to the
 * common parameters, builds the URL through TransactionCommon.createUrl, and pairs it with
 * ParseJson in a TransactionHandler.
 */
package jp.teldenia.android.namidensetsu.net;

import java.util.HashMap;
import java.util.Map;

import jp.teldenia.android.namidensetsu.data.AreaListData;
import jp.teldenia.android.namidensetsu.db.AreaListEntity;
import jp.teldenia.android.namidensetsu.db.AreaListHeaderEntity;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 外況情報エリアリスト.
 */
public class GaikyoAreaListTransaction {
    /**
     * 外況情報エリアリストの取得.
     */
    public static TransactionHandler<AreaListData> createTransactionHandler(NetCommonResponse<AreaListData> response) {
        Map<String, String> map = new HashMap<>();
        TransactionCommon.setDefaultRequestParameter(map);
        map.put("token", "99999999");
        map.put("id", "all");

        String url = TransactionCommon.createUrl("https://api1.api-host.example/api/", "gaikyoarealist.php", map);
        return new TransactionHandler<>(url, response, new ParseJson());
    }

    private static class ParseJson implements NetCommonHandler.ParseJsonCallback<AreaListData> {
        @Override
        public AreaListData parseJson(JSONObject response) {
            AreaListData data = new AreaListData();
            try {
                // ヘッダ付きのエンティティにして扱う
                AreaListHeaderEntity headerEntity = new AreaListHeaderEntity();
                // Without obs the result is an empty header entity rather than null. Null is
                // returned only when a JSONException occurs.
                if (response.has("obs")) {
                    JSONArray array = response.getJSONArray("obs");
                    // Each row must carry all six keys with the expected types. A single bad row
                    // drops the whole list, not just that row.
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject row = array.getJSONObject(i);
                        AreaListEntity entity = new AreaListEntity();
                        entity.mAreaId = row.getInt("surf_gaikyo_area_id");
                        entity.mName = row.getString("surf_gaikyo_area_name");
                        // disp_order is stored as received, and rows are not sorted by it here, so
                        // list order follows the array.
                        entity.mDisplayOrder = row.getInt("disp_order");
                        entity.mGaikyoId = row.getString("surf_gaikyo_area");
                        // surf_gaikyo_area and surf_gaikyo_area_map are kept as strings, unlike
                        // the integer surf_gaikyo_area_id.
                        entity.mMapId = row.getString("surf_gaikyo_area_map");
                        entity.mUpdateInfo = row.getString("update_plan_time");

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
