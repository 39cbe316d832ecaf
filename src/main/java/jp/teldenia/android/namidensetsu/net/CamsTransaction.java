/*
 * Requests the camera point list and converts each JSON record into a CamsEntity keyed by its
 * point id. The factory builds the URL from the default parameters alone and wraps it with the
 * caller's callback and a ParseJson in a TransactionHandler. ParseJson reads the "obs" array and,
 * for each of three video ids, keeps the id only when the reply allows it and stores an empty
 * string otherwise; two further integer codes become booleans. Any malformed element makes the
 * whole result null.
 */
package jp.teldenia.android.namidensetsu.net;

import java.util.HashMap;
import java.util.Map;

import jp.teldenia.android.namidensetsu.data.CamsData;
import jp.teldenia.android.namidensetsu.db.CamsEntity;
import jp.teldenia.android.namidensetsu.db.CamsHeaderEntity;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CamsTransaction {

    public static TransactionHandler<CamsData> createTransactionHandler(NetCommonResponse<CamsData> response) {

        // リクエストパラメータ
        Map<String, String> param = new HashMap<String, String>();
        // No "id" or token is added; the request carries only the default parameters.
        TransactionCommon.setDefaultRequestParameter(param);

        // リクエストURL
        String url = TransactionCommon.createUrl("https://api1.wavecast.example/api/", "cams.php", param);

        return new TransactionHandler<CamsData>(
                url,
                response,
                new ParseJson());
    }

    private static class ParseJson implements NetCommonHandler.ParseJsonCallback<CamsData> {

        @Override
        public CamsData parseJson(JSONObject response) {

            CamsData responseData = new CamsData();

            try {

                CamsHeaderEntity headerEntity = new CamsHeaderEntity();

                if (response.has("obs")) {

                    JSONArray jsonObsArray = response.getJSONArray("obs");
                    for(int i = 0; i < jsonObsArray.length(); i++) {

                        JSONObject jsonObs = jsonObsArray.getJSONObject(i);

                        CamsEntity camsEntity = new CamsEntity();

                        camsEntity.mPointId = jsonObs.getString("pinpoint");
                        camsEntity.mName = jsonObs.getString("pinpoint_name");
                        camsEntity.mAreaId = jsonObs.getInt("surf_gaikyo_area");
                        camsEntity.mDisplayOrder = jsonObs.getInt("disp_order");

                        // The video id is read only when "disp_surf_video_code" is exactly 1; any
                        // other code stores "", so "surf_video_id" may be absent then without
                        // failing the parse.
                        if (jsonObs.getInt("disp_surf_video_code") == 1) {

                            camsEntity.mReportMovieId = jsonObs.getString("surf_video_id");
                        } else {

                            camsEntity.mReportMovieId = "";
                        }

                        // Here a JSON null rather than a code decides; isNull is also true for a
                        // missing key, so an absent "fk_streaming_id" gives "" instead of an
                        // exception.
                        if (!jsonObs.isNull("fk_streaming_id")) {

                            camsEntity.mSuperLiveMovieId = jsonObs.getString("fk_streaming_id");
                        } else {

                            camsEntity.mSuperLiveMovieId = "";
                        }

                        // Same rule as the surf video: only code 1 reads "fixed_video_id",
                        // anything else stores "".
                        if (jsonObs.getInt("disp_fixed_video_code") == 1) {

                            camsEntity.mFixedCameraMovieId = jsonObs.getString("fixed_video_id");
                        } else {

                            camsEntity.mFixedCameraMovieId = "";
                        }

                        // Only the value 1 counts as true; 0, 2 or any other integer gives false.
                        camsEntity.mIsDisplay = jsonObs.getInt("disp_surf_code") == 1;

                        camsEntity.mIsDisplayRtvb = jsonObs.getInt("disp_surf_rtvb_code") == 1;

                        // Entries are keyed by point id, so a later record with the same
                        // "pinpoint" replaces the earlier one.
                        headerEntity.mMap.put(camsEntity.mPointId, camsEntity);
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
