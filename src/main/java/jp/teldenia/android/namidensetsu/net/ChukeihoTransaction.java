/*
 * Requests the alert messages for one point and reduces them to an ordered list without duplicate
 * codes. createTransactionHandler puts the point into the "id" parameter and hands the same point
 * to ParseJson, so the header and every entity are stamped with the point that was requested.
 * ParseJson walks each "obs" element's "warn" array, takes each entry's "alert" object and keeps
 * the first occurrence of each code, skipping code "00" and numbering kept entries from 0.
 */
package jp.teldenia.android.namidensetsu.net;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import jp.teldenia.android.namidensetsu.data.ChukeihoData;
import jp.teldenia.android.namidensetsu.db.ChukeihoEntity;
import jp.teldenia.android.namidensetsu.db.ChukeihoHeaderEntity;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ChukeihoTransaction {

    public static TransactionHandler<ChukeihoData> createTransactionHandler(String pinPoint, NetCommonResponse<ChukeihoData> response) {

        // リクエストパラメータ
        Map<String, String> param = new HashMap<String, String>();
        // Uses the second default-parameter set, then adds a fixed token and the requested point
        // as "id".
        TransactionCommon.setDefaultRequestParameter2(param);
        param.put("token", "99999999");
        param.put("id", pinPoint);

        // リクエストURL
        String url = TransactionCommon.createUrl("https://api1.wavecast.example/api/", "chukeiho.php", param);

        return new TransactionHandler<ChukeihoData>(
                url,
                response,
                new ParseJson(pinPoint));
    }

    private static class ParseJson implements NetCommonHandler.ParseJsonCallback<ChukeihoData> {

        private String mPinPoint;

        public ParseJson(String pinPoint) {

            mPinPoint = pinPoint;
        }

        @Override
        public ChukeihoData parseJson(JSONObject response) {

            ChukeihoData responseData = new ChukeihoData();

            try {

                ChukeihoHeaderEntity headerEntity = new ChukeihoHeaderEntity();
                // The header takes the requested point, not a value from the reply.
                headerEntity.mFirstSegmentId = mPinPoint;

                if (response.has("obs")) {

                    JSONArray jsonObsArray = response.getJSONArray("obs");

                    // メッセージコードの重複除去のため使用
                    Set<String> keySet = new HashSet<String>();

                    // 表示順
                    int displayOrder = 0;

                    for (int i = 0; i < jsonObsArray.length(); i++) {

                        JSONObject jsonObs = jsonObsArray.getJSONObject(i);

                        // "warn" is required in every "obs" element; its absence throws and
                        // discards the whole result.
                        JSONArray jsonWarnArray = jsonObs.getJSONArray("warn");
                        for (int j = 0; j < jsonWarnArray.length(); j++) {

                            JSONObject alert = jsonWarnArray.getJSONObject(j).getJSONObject("alert");
                            String key = alert.getString("-code");

                            // Duplicates are removed across all "obs" elements, not per "warn"
                            // array. Example: codes "03", "00", "03", "05" give two entities, "03"
                            // with order 0 and "05" with order 1.
                            if (!key.equals("00")
                                    && !keySet.contains(key)) {

                                ChukeihoEntity entity = new ChukeihoEntity();
                                entity.mFirstSegmentId = mPinPoint;
                                entity.mMessage = alert.getString("-name");
                                entity.mDisplayOrder = displayOrder;

                                headerEntity.mList.add(entity);

                                // The counter advances only for kept entries, so display orders
                                // run 0, 1, 2 with no gaps.
                                displayOrder++;

                                keySet.add(key);
                            }
                        }
                    }
                }

                responseData.setHeaderEntity(headerEntity);

            } catch (JSONException e) {

                DebugDevelopment.printStackTrace(e);

                responseData = null;
            }

            return responseData;
        }
    }
}
