/*
 * Requests the full city list and copies twenty fields of each JSON record into a CityListEntity.
 * The factory combines the default parameters with a fixed token and "id" = "all" and wraps the
 * URL with the caller's callback and a ParseJson in a TransactionHandler. ParseJson gathers the
 * entities from the "obs" array into a header entity in reply order and returns null if any record
 * cannot be read.
 */
package jp.teldenia.android.namidensetsu.net;

import java.util.HashMap;
import java.util.Map;

import jp.teldenia.android.namidensetsu.data.CityListData;
import jp.teldenia.android.namidensetsu.db.CityListEntity;
import jp.teldenia.android.namidensetsu.db.CityListHeaderEntity;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityListTransaction {

    public static TransactionHandler<CityListData> createTransactionHandler(NetCommonResponse<CityListData> response) {

        // リクエストパラメータ
        Map<String, String> param = new HashMap<String, String>();
        TransactionCommon.setDefaultRequestParameter(param);
        // Put after the defaults, so these fixed values win over any same-named default key.
        param.put("token", "99999999");
        param.put("id", "all");

        // リクエストURL
        String url = TransactionCommon.createUrl("https://api1.wavecast.example/api/", "citylist.php", param);

        return new TransactionHandler<CityListData>(
                url,
                response,
                new ParseJson());
    }

    private static class ParseJson implements NetCommonHandler.ParseJsonCallback<CityListData> {

        @Override
        public CityListData parseJson(JSONObject response) {

            CityListData responseData = new CityListData();

            try {

                CityListHeaderEntity headerEntity = new CityListHeaderEntity();

                // A reply without "obs" still produces a header entity, with an empty list.
                if (response.has("obs")) {

                    JSONArray jsonObsArray = response.getJSONArray("obs");
                    for(int i = 0; i < jsonObsArray.length(); i++) {

                        JSONObject jsonObs = jsonObsArray.getJSONObject(i);

                        CityListEntity entity = new CityListEntity();

                        // Every one of the twenty keys is required; one missing key in any record
                        // fails the whole list.
                        entity.mCityId = jsonObs.getInt("city_id");
                        entity.mFkPrefectureId = jsonObs.getString("fk_prefecture_id");
                        entity.mFkFirstSegmentId = jsonObs.getString("fk_first_segment_id");
                        entity.mCity = jsonObs.getString("city");
                        entity.mCityName = jsonObs.getString("city_name");
                        entity.mCityKatakana = jsonObs.getString("city_katakana");
                        entity.mCityRomaji = jsonObs.getString("city_romaji");
                        // Coordinates are kept as strings here, whereas the coast and buoy lists
                        // read theirs with getDouble.
                        entity.mLat = jsonObs.getString("lat");
                        entity.mLon = jsonObs.getString("lon");
                        entity.mMsmLsurfMesh = jsonObs.getString("msm_lsurf_mesh");
                        entity.mMsmLpallMesh = jsonObs.getString("msm_lpall_mesh");
                        // The three flags are stored as raw strings; no conversion to boolean
                        // happens here.
                        entity.mRepFlg = jsonObs.getString("rep_flg");
                        entity.mWardFlg = jsonObs.getString("ward_flg");
                        entity.mCountyFlg = jsonObs.getString("county_flg");
                        // Only city_id, disp_order and disp_code are read as ints; a non-numeric
                        // value in any of them throws JSONException.
                        entity.mDispOrder = jsonObs.getInt("disp_order");
                        entity.mDispCode = jsonObs.getInt("disp_code");
                        entity.mCreateDate = jsonObs.getString("create_date");
                        entity.mModifyDate = jsonObs.getString("modify_date");
                        entity.mPrefecture = jsonObs.getString("prefecture");
                        entity.mPrefectureName = jsonObs.getString("prefecture_name");

                        headerEntity.mList.add(entity);
                    }
                }

                responseData.setHeaderEntity(headerEntity);

            } catch (JSONException e) {

                DebugDevelopment.printStackTrace(e);

                // On failure every entity built so far is discarded along with the result.
                responseData = null;
            }

            return responseData;
        }
    }
}
