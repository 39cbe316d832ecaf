/*
 * Requests the general wave outlook for a set of areas and converts the reply into one header per
 * area, each with a list of daily forecasts. createWebApiHandler sends the area type and, for each
 * area, the update index the caller already holds. The same area type goes to ParseJson, which
 * stamps it on every header and entity because it reads no type from the reply. A missing required
 * key makes the parser return null instead of partial data.
 */
package jp.teldenia.android.namidensetsu.net;

import java.util.Map;
import java.util.Set;

import jp.teldenia.android.namidensetsu.data.GetWaveGeneralSituationData;
import jp.teldenia.android.namidensetsu.db.GetWaveGeneralSituationEntity;
import jp.teldenia.android.namidensetsu.db.GetWaveGeneralSituationHeaderEntity;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;
import jp.teldenia.android.namidensetsu.util.CalendarUtil;
import jp.teldenia.android.namidensetsu.util.OtherUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * WebAPI「波の概況情報取得」
 */
public class GetWaveGeneralSituationWebApi{
    //レスポンスからのデータパース
    private static class ParseJson implements NetCommonHandler.ParseJsonCallback<GetWaveGeneralSituationData> {
        /**
         * The target_area_type sent in the request, kept here so parsed rows can be tagged with
         * it.
         */
        int mDataType;

        private ParseJson(final int dataType){
            mDataType = dataType;
        }

        @Override
        public GetWaveGeneralSituationData parseJson(JSONObject jsonObject){
            GetWaveGeneralSituationData data = new GetWaveGeneralSituationData();
            try{
                //海況情報を取得
                JSONArray generalSituations = jsonObject.getJSONArray("general_situation_list");
                for(int i=0;i<generalSituations.length();i++){
                    GetWaveGeneralSituationHeaderEntity header = new GetWaveGeneralSituationHeaderEntity();
                    JSONObject jsonSituation = generalSituations.getJSONObject(i);
                    //エリアID
                    header.mAreaId = jsonSituation.getInt("area_id");
                    //タイプ
                    header.mDataType = mDataType;
                    //更新インデックス
                    header.mUpdateIdx = jsonSituation.getInt("update_idx");
                    //タイトル
                    header.mTitle = jsonSituation.getString("title");
                    //概況
                    if(jsonSituation.has("overview") == true){
                        header.mHeader = jsonSituation.getString("overview");
                    }else{
                        header.mHeader = "";
                    }
                    //本文
                    header.mInfo = jsonSituation.getString("detail");
                    //発信者
                    header.mWriter = jsonSituation.getString("author_name");
                    //発信日
                    header.mUdateDate = CalendarUtil.getDateFromGmt9String(jsonSituation.getString("view_start_date"));

                    //予測リスト
                    if(jsonSituation.has("forecast") == true){
                        JSONArray forecasts = jsonSituation.getJSONArray("forecast");
                        for(int k=0;k<forecasts.length();k++){
                            GetWaveGeneralSituationEntity entity = new GetWaveGeneralSituationEntity();
                            // Area id and type are copied from the header so each forecast row can
                            // be stored and looked up on its own.
                            entity.mAreaId = header.mAreaId;
                            entity.mDataType = header.mDataType;
                            JSONObject forecast = forecasts.getJSONObject(k);
                            //表示順
                            entity.mSortOrder = k+1;
                            //日付
                            entity.mDate = CalendarUtil.getDateFromyyyynMMnddString(forecast.getString("date"));
                            //星
                            entity.mStar = forecast.getInt("star");
                            //天気
                            String weatherStr = forecast.getString("weather_id");
                            {
                                // An empty weather_id is stored as -1, which keeps it apart from
                                // any parsed value; "2" stores 2.
                                if(OtherUtil.isEmptyString(weatherStr) == true){
                                    entity.mWeatherId = -1;
                                }else{
                                    entity.mWeatherId = Integer.parseInt(weatherStr);
                                }
                            }

                            header.mList.add(entity);
                        }
                    }
                    data.addHeaderEntity(header);
                }
            }catch(JSONException e){
                // A JSONException anywhere drops every header already parsed.
                DebugDevelopment.printStackTrace(e);
                data = null;
            }
            return data;
        }
    }

    /**
     * 波の概況情報のリクエストを作成
     */
    public static WebApiHandler<GetWaveGeneralSituationData> createWebApiHandler(int targetType, Map<Integer,Integer> targetAreaMap, NetCommonResponse<GetWaveGeneralSituationData> response){
        //リクエストのパラメータを設定
        JSONObject requestJsonObject = new JSONObject();
        WebApiCommon.setDefaultRequestParameter(requestJsonObject);
        try{
            // The area type is sent even when no area entries follow, and the same value is passed
            // to ParseJson below.
            requestJsonObject.put("target_area_type",targetType);

            // targetAreaMap must be non-null; when it is empty, target_arealist is left out of the
            // body.
            if(targetAreaMap.size() > 0){
                JSONArray areaListArray = new JSONArray();
                Set<Map.Entry<Integer, Integer>> set = targetAreaMap.entrySet();
                // Each map entry maps an area id to the update index already held, so 3→10 becomes
                // {"target_area_id":3,"update_idx":10}; the send order follows the map's own
                // iteration order.
                for(Map.Entry<Integer, Integer> info : set) {
                    JSONObject areaObj = new JSONObject();
                    areaObj.put("target_area_id",info.getKey());
                    areaObj.put("update_idx",info.getValue());
                    areaListArray.put(areaObj);
                }
                requestJsonObject.put("target_arealist", areaListArray);
            }
        }catch(JSONException e){
            // Only logged; the handler is still created with the parameters set so far.
            DebugDevelopment.printStackTrace(e);
        }

        //APIを生成
        WebApiHandler<GetWaveGeneralSituationData> apiHandler = new WebApiHandler<>("https://api.forecast.example/api/getwavegeneralsituation",requestJsonObject,response,new ParseJson(targetType));

        return apiHandler;
    }
}
