/*
 * Requests the full coast point list and maps each JSON record onto a CoastListEntity holding
 * coordinates, several mesh ids and a tide id. The factory uses the default parameters with "id" =
 * "all" and wraps the URL with the caller's callback and a ParseJson in a TransactionHandler.
 * ParseJson fills a header entity's list from the "obs" array in reply order and returns null on
 * any unreadable record.
 */
package jp.teldenia.android.namidensetsu.net;

import java.util.HashMap;
import java.util.Map;

import jp.teldenia.android.namidensetsu.data.CoastListData;
import jp.teldenia.android.namidensetsu.db.CoastListEntity;
import jp.teldenia.android.namidensetsu.db.CoastListHeaderEntity;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CoastListTransaction {

    public static TransactionHandler<CoastListData> createTransactionHandler(NetCommonResponse<CoastListData> response) {

        // リクエストパラメータ
        Map<String, String> param = new HashMap<String, String>();
        // No token is added for this list, unlike the area and city requests.
        TransactionCommon.setDefaultRequestParameter(param);
        param.put("id", "all");

        // リクエストURL
        String url = TransactionCommon.createUrl("https://api1.wavecast.example/api/", "coastlist.php", param);

        return new TransactionHandler<CoastListData>(
                url,
                response,
                new ParseJson());
    }

    private static class ParseJson implements NetCommonHandler.ParseJsonCallback<CoastListData> {

        @Override
        public CoastListData parseJson(JSONObject response) {

            CoastListData responseData = new CoastListData();

            try {

                CoastListHeaderEntity headerEntity = new CoastListHeaderEntity();

                if (response.has("obs")) {

                    JSONArray jsonObsArray = response.getJSONArray("obs");
                    for (int i = 0; i < jsonObsArray.length(); i++) {

                        JSONObject jsonObs = jsonObsArray.getJSONObject(i);

                        CoastListEntity entity = new CoastListEntity();

                        // The string and int identifiers come from separate keys and are stored
                        // separately.
                        entity.mCoastId = jsonObs.getString("coastpoint");
                        entity.mCoastToolId = jsonObs.getInt("coastpoint_id");
                        // getDouble converts numeric strings too; a non-numeric coordinate throws
                        // and fails the parse.
                        entity.mLatitude = jsonObs.getDouble("lat");
                        entity.mLongitude = jsonObs.getDouble("lon");
                        // All four mesh ids and the tide id are read as strings and all are
                        // required; one missing key in any record fails the whole list.
                        entity.mMsmMeshId = jsonObs.getString("msm_lsurf_mesh");
                        entity.mSwanMeshId = jsonObs.getString("swanr01_mesh");
                        entity.mWrfMeshId = jsonObs.getString("wrfr01_mesh");
                        entity.mCwmMeshId = jsonObs.getString("cwm_mesh");
                        entity.mTideDataId = jsonObs.getString("tide_id");

                        headerEntity.mList.add(entity);
                    }
                }

                responseData.setHeaderEntity(headerEntity);

            } catch (JSONException e) {

                DebugDevelopment.printStackTrace(e);

                // A null result, not an empty list, marks failure; an empty list only means "obs"
                // was missing or empty.
                responseData = null;
            }

            return responseData;
        }
    }
}
