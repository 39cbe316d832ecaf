/*
 * Requests base information for a point and converts each entry of basepoint_list into a
 * GetPointBaseDataEntity. The factory wraps the single point id in a JSON array under point_id,
 * and ParseJson adds one entity per returned row to GetPointBaseDataData.
 */
package jp.teldenia.android.namidensetsu.net;

import jp.teldenia.android.namidensetsu.data.GetPointBaseDataData;
import jp.teldenia.android.namidensetsu.db.GetPointBaseDataEntity;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 項目 ：ピンポイント基本情報取得
 */
public class GetPointBaseDataWebApi {

    public static WebApiHandler<GetPointBaseDataData> createWebApiHandler(
            String pointId, NetCommonResponse<GetPointBaseDataData> response) {
        JSONObject jsonBody = new JSONObject();
        WebApiCommon.setDefaultRequestParameter(jsonBody);
        try {
            // point_id is sent as a one-element array, so "A1" becomes ["A1"]. A null pointId
            // leaves the key out of the body entirely.
            if (pointId != null) {
                JSONArray array = new JSONArray();
                array.put(pointId);
                jsonBody.put("point_id", array);
            }
        } catch (JSONException e) {
            DebugDevelopment.printStackTrace(e);
        }

        String url = "https://api3.api-host.example/api/getpointbasedata";
        return new WebApiHandler<>(url, jsonBody, response, new ParseJson());
    }

    private static class ParseJson implements NetCommonHandler.ParseJsonCallback<GetPointBaseDataData> {
        @Override
        public GetPointBaseDataData parseJson(JSONObject body) {
            GetPointBaseDataData data = new GetPointBaseDataData();
            try {
                // basepoint_list is required: without it the parse throws and null is returned,
                // whereas an empty list gives data with no entities.
                JSONArray array = body.getJSONArray("basepoint_list");

                // Every row needs all thirteen string keys. One missing key discards even the rows
                // already parsed, because data becomes null.
                for (int i = 0; i < array.length(); i++) {
                    JSONObject row = array.getJSONObject(i);

                    GetPointBaseDataEntity entity = new GetPointBaseDataEntity();
                    entity.mPointId = row.getString("point_id");
                    entity.mAddress = row.getString("point_address");
                    entity.mCondition = row.getString("point_condition");
                    entity.mCharacter = row.getString("point_character");
                    entity.mDanger = row.getString("point_danger");
                    entity.mProhibited = row.getString("point_prohibited");
                    entity.mShelter = row.getString("point_shelter");
                    entity.mType = row.getString("point_type");
                    entity.mLevel = row.getString("point_level");
                    entity.mParking = row.getString("point_parking");
                    entity.mToilet = row.getString("point_toilet");
                    entity.mShower = row.getString("point_shower");
                    // The key "report" has no point_ prefix, unlike the other twelve keys.
                    entity.mReport = row.getString("report");

                    // Entities are added in the order the array lists them.
                    data.addEntity(entity);
                }
            } catch (JSONException e) {
                DebugDevelopment.printStackTrace(e);
                data = null;
            }

            return data;
        }
    }
}
