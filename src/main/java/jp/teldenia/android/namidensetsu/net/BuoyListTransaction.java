/*
 * Fetches the full buoy list and maps each JSON record onto a BuoyListEntity.
 * createTransactionHandler builds the URL from the default parameters plus "id" = "all" and hands
 * it, the caller's callback and a ParseJson to a TransactionHandler. ParseJson reads the "obs"
 * array element by element into a header entity's list and returns null when any element cannot be
 * read.
 */
package jp.teldenia.android.namidensetsu.net;

import java.util.HashMap;
import java.util.Map;

import jp.teldenia.android.namidensetsu.data.BuoyListData;
import jp.teldenia.android.namidensetsu.db.BuoyListEntity;
import jp.teldenia.android.namidensetsu.db.BuoyListHeaderEntity;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuoyListTransaction {

    public static TransactionHandler<BuoyListData> createTransactionHandler(NetCommonResponse<BuoyListData> response) {

        // リクエストパラメータ
        Map<String, String> param = new HashMap<String, String>();
        // Unlike the area and city list requests, no token parameter is added here.
        TransactionCommon.setDefaultRequestParameter(param);
        param.put("id", "all");

        // リクエストURL
        String url = TransactionCommon.createUrl("https://api1.wavecast.example/api/", "buoylist.php", param);

        return new TransactionHandler<BuoyListData>(
                url,
                response,
                new ParseJson());
    }

    private static class ParseJson implements NetCommonHandler.ParseJsonCallback<BuoyListData> {

        @Override
        public BuoyListData parseJson(JSONObject response) {

            BuoyListData responseData = new BuoyListData();

            try {

                BuoyListHeaderEntity headerEntity = new BuoyListHeaderEntity();

                if (response.has("obs")) {

                    JSONArray jsonObsArray = response.getJSONArray("obs");
                    for (int i = 0; i < jsonObsArray.length(); i++) {

                        JSONObject jsonObs = jsonObsArray.getJSONObject(i);

                        BuoyListEntity entity = new BuoyListEntity();

                        // "buoypoint" is kept as a string while "buoypoint_id" is read as an int;
                        // they come from different keys and are stored separately.
                        entity.mBuoyId = jsonObs.getString("buoypoint");
                        entity.mBuoyToolId = jsonObs.getInt("buoypoint_id");
                        // getDouble also accepts a numeric string such as "35.5" and converts it;
                        // a non-numeric value throws JSONException and fails the whole parse.
                        entity.mLatitude = jsonObs.getDouble("lat");
                        entity.mLongitude = jsonObs.getDouble("lon");
                        entity.mWw3MeshId = jsonObs.getString("mww3_mesh");
                        entity.mName = jsonObs.getString("buoypoint_name");

                        headerEntity.mList.add(entity);
                    }
                }

                responseData.setHeaderEntity(headerEntity);

            } catch (JSONException e) {

                DebugDevelopment.printStackTrace(e);

                // Null signals failure; an empty list only means the reply had no usable "obs"
                // array entries.
                responseData = null;
            }

            return responseData;
        }
    }
}
