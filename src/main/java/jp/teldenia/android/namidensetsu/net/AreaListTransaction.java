/*
 * Builds the request for the full prefecture area list and parses its JSON reply. The static
 * factory fills the default parameters, adds a fixed token and "id" = "all", and wraps the
 * resulting URL with the caller's callback and a ParseJson parser in a TransactionHandler. The
 * parser turns each "obs" element into a PrefectureAreaListEntity and gathers them in a header
 * entity, returning null if any element is malformed.
 */
package jp.teldenia.android.namidensetsu.net;

import java.util.HashMap;
import java.util.Map;

import jp.teldenia.android.namidensetsu.data.PrefectureAreaListData;
import jp.teldenia.android.namidensetsu.db.PrefectureAreaListEntity;
import jp.teldenia.android.namidensetsu.db.PrefectureAreaListHeaderEntity;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AreaListTransaction {

    public static TransactionHandler<PrefectureAreaListData> createTransactionHandler(NetCommonResponse<PrefectureAreaListData> response) {

        // リクエストパラメータ
        Map<String, String> param = new HashMap<String, String>();
        // The fixed keys are put after the defaults, so in this HashMap they override any
        // same-named value the defaults may have set.
        TransactionCommon.setDefaultRequestParameter(param);
        param.put("token", "99999999");
        param.put("id", "all");

        // リクエストURL
        String url = TransactionCommon.createUrl("https://api1.wavecast.example/api/", "arealist.php", param);

        return new TransactionHandler<PrefectureAreaListData>(
                url,
                response,
                new ParseJson());
    }

    private static class ParseJson implements NetCommonHandler.ParseJsonCallback<PrefectureAreaListData> {

        @Override
        public PrefectureAreaListData parseJson(JSONObject response) {

            PrefectureAreaListData responseData = new PrefectureAreaListData();

            try {

                PrefectureAreaListHeaderEntity headerEntity = new PrefectureAreaListHeaderEntity();

                // A missing "obs" key yields a header entity with an empty list, not null.
                if (response.has("obs")) {

                    JSONArray jsonObsArray = response.getJSONArray("obs");
                    for(int i = 0; i < jsonObsArray.length(); i++) {

                        JSONObject jsonObs = jsonObsArray.getJSONObject(i);

                        PrefectureAreaListEntity entity = new PrefectureAreaListEntity();

                        // "disp_order" is stored as received; no sorting happens here, so entities
                        // keep the reply's array order.
                        entity.mPrefectureAreaId = jsonObs.getInt("area_id");
                        entity.mName = jsonObs.getString("area_name");
                        entity.mDisplayOrder = jsonObs.getInt("disp_order");

                        headerEntity.mList.add(entity);
                    }
                }

                responseData.setHeaderEntity(headerEntity);

            } catch (JSONException e) {

                DebugDevelopment.printStackTrace(e);

                // A JSONException in any single element drops the whole result, so a partial list
                // is never returned.
                responseData = null;
            }

            return responseData;
        }
    }
}
