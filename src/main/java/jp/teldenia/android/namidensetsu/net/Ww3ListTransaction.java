/*
 * createTransactionHandler builds the ww3list.php URL from the common parameters plus id=all, and
 * pairs it with the caller's response and a ParseJson in a TransactionHandler. ParseJson turns the
 * reply's "obs" array into Ww3ListEntity rows gathered in one Ww3ListHeaderEntity inside a
 * Ww3ListData.
 */
package jp.teldenia.android.namidensetsu.net;

import java.util.HashMap;
import java.util.Map;

import jp.teldenia.android.namidensetsu.data.Ww3ListData;
import jp.teldenia.android.namidensetsu.db.Ww3ListEntity;
import jp.teldenia.android.namidensetsu.db.Ww3ListHeaderEntity;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the ww3list.php request and parses "obs" into Ww3ListEntity rows.
 */
public class Ww3ListTransaction {

    public static TransactionHandler<Ww3ListData> createTransactionHandler(NetCommonResponse<Ww3ListData> response) {

        // リクエストパラメータ
        Map<String, String> param = new HashMap<String, String>();
        // The defaults go in first so the id entry below is added after them; a HashMap put
        // replaces any earlier value of the same key.
        TransactionCommon.setDefaultRequestParameter(param);
        param.put("id", "all");

        // リクエストURL
        String url = TransactionCommon.createUrl("https://api1.wavecast.example/api/", "ww3list.php", param);

        return new TransactionHandler<Ww3ListData>(
                url,
                response,
                new ParseJson());
    }

    private static class ParseJson implements NetCommonHandler.ParseJsonCallback<Ww3ListData> {

        @Override
        public Ww3ListData parseJson(JSONObject response) {

            Ww3ListData responseData = new Ww3ListData();

            try {

                Ww3ListHeaderEntity headerEntity = new Ww3ListHeaderEntity();

                // A reply without "obs" is not an error: it yields a Ww3ListData whose header
                // holds an empty list.
                if (response.has("obs")) {

                    JSONArray jsonObsArray = response.getJSONArray("obs");
                    // Rows are appended in array order; disp_order is only stored, not used to
                    // sort here.
                    for (int i = 0; i < jsonObsArray.length(); i++) {

                        JSONObject jsonObs = jsonObsArray.getJSONObject(i);

                        Ww3ListEntity entity = new Ww3ListEntity();

                        // mWw3PointId is the string "ww3point" (e.g. "jp07"), the key the data
                        // is stored and looked up by. Every key is required.
                        entity.mWw3PointId = jsonObs.getString("ww3point");
                        entity.mName = jsonObs.getString("ww3point_name");
                        entity.mDisplayOrder = jsonObs.getInt("disp_order");
                        // lat and lon must parse as doubles, else the whole list is dropped.
                        entity.mLatitude = jsonObs.getDouble("lat");
                        entity.mLongitude = jsonObs.getDouble("lon");

                        headerEntity.mList.add(entity);
                    }
                }

                // The header is attached only after the loop finishes, so a Ww3ListData never
                // carries a half-filled list.
                responseData.setHeaderEntity(headerEntity);

            } catch (JSONException e) {

                DebugDevelopment.printStackTrace(e);

                // Any JSONException, such as "obs" not being an array or a row lacking a key,
                // drops the rows read so far, and the caller gets null instead of a partial list.
                responseData = null;
            }

            return responseData;
        }
    }
}
