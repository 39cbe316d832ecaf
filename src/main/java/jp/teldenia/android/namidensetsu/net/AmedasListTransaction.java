/*
 * Builds the request for the full AMeDAS station list and parses its JSON reply.
 * createTransactionHandler assembles query parameters, turns them into a URL, and wraps that URL
 * with the caller's response callback and a ParseJson instance in a TransactionHandler. ParseJson
 * copies each element of the "obs" array into an AmedasListEntity and collects them, in reply
 * order, in one header entity.
 */
package jp.teldenia.android.namidensetsu.net;

import java.util.HashMap;
import java.util.Map;

import jp.teldenia.android.namidensetsu.data.AmedasListData;
import jp.teldenia.android.namidensetsu.db.AmedasListEntity;
import jp.teldenia.android.namidensetsu.db.AmedasListHeaderEntity;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AmedasListTransaction {

    public static TransactionHandler<AmedasListData> createTransactionHandler(NetCommonResponse<AmedasListData> response) {

        // リクエストパラメータ
        Map<String, String> param = new HashMap<String, String>();
        // Uses the second default-parameter set rather than setDefaultRequestParameter; "id" =
        // "all" asks for every station instead of one.
        TransactionCommon.setDefaultRequestParameter2(param);
        param.put("id", "all");

        // リクエストURL
        String url = TransactionCommon.createUrl("https://api1.wavecast.example/api/", "amedaslist.php", param);

        return new TransactionHandler<AmedasListData>(
                url,
                response,
                new ParseJson());
    }

    private static class ParseJson implements NetCommonHandler.ParseJsonCallback<AmedasListData> {

        @Override
        public AmedasListData parseJson(JSONObject response) {

            AmedasListData responseData = new AmedasListData();

            try {

                AmedasListHeaderEntity headerEntity = new AmedasListHeaderEntity();

                // A reply without "obs" is not treated as an error: the result still carries a
                // header entity, just with an empty list.
                if (response.has("obs")) {

                    JSONArray jsonObsArray = response.getJSONArray("obs");
                    for(int i = 0; i < jsonObsArray.length(); i++) {

                        JSONObject jsonObs = jsonObsArray.getJSONObject(i);

                        AmedasListEntity entity = new AmedasListEntity();

                        // All four keys are required in every element; a missing key or an
                        // unconvertible value throws JSONException, which discards every entity
                        // parsed so far.
                        entity.mAmedasId = jsonObs.getInt("amedas_id");
                        entity.mName = jsonObs.getString("amedas_name");
                        entity.mAmedasDataId = jsonObs.getString("amedas");
                        entity.mPrefectureId = jsonObs.getInt("prefecture");

                        headerEntity.mList.add(entity);
                    }
                }

                responseData.setHeaderEntity(headerEntity);

            } catch (JSONException e) {

                DebugDevelopment.printStackTrace(e);

                // Null rather than a partial result is what marks a parse failure for whoever
                // called this callback.
                responseData = null;
            }

            return responseData;
        }
    }
}
