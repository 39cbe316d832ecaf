/*
 * Builds the request for per-point sea and weather conditions and turns the reply into
 * GetPointWeatherInformationData. createWebApiHandler writes one list entry per point. Each entry
 * pairs the point id with the update index the caller already holds and, optionally, a past date.
 * It then passes the JSON body, the caller's response callback and a ParseJson instance to
 * WebApiHandler. ParseJson later walks point_list, creating one header per point and one entity
 * per reported record, and returns null instead of partial data if a required key is missing or
 * mistyped.
 */
package jp.teldenia.android.namidensetsu.net;

import android.util.SparseIntArray;

import java.util.Date;

import jp.teldenia.android.namidensetsu.data.GetPointWeatherInformationData;
import jp.teldenia.android.namidensetsu.db.GetPointWeatherInformationEntity;
import jp.teldenia.android.namidensetsu.db.GetPointWeatherInformationHeaderEntity;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;
import jp.teldenia.android.namidensetsu.util.CalendarUtil;
import jp.teldenia.android.namidensetsu.util.OtherUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * WebAPI「ポイントの気象情報取得」
 */
public class GetPointWeatherInformationWebApi{
    //レスポンスからのデータパース
    private static class ParseJson implements NetCommonHandler.ParseJsonCallback<GetPointWeatherInformationData>{

        /**
         * Receives the decoded reply and adds one header per point_list element in reply order, so
         * the result holds as many headers as point_list has elements.
         */
        @Override
        public GetPointWeatherInformationData parseJson(JSONObject jsonObject){
            // Stays empty but non-null when point_list is absent, so callers can tell "no points"
            // apart from a parse failure, which returns null.
            GetPointWeatherInformationData data = new GetPointWeatherInformationData();
            try{
                //海況情報
                if(jsonObject.has("point_list") == true){
                    JSONArray pointList = jsonObject.getJSONArray("point_list");
                    for(int i=0;i<pointList.length();i++){
                        JSONObject targetObj = pointList.getJSONObject(i);
                        GetPointWeatherInformationHeaderEntity header = new GetPointWeatherInformationHeaderEntity();
                        // The point id is kept in pinponitId so that every entity of this point
                        // carries the same id without reading it back from the header.
                        String pinponitId = header.mPointId = targetObj.getString("point_id");
                        // max_update_idx is required: getInt throws when it is missing, and that
                        // discards the whole reply.
                        header.mUpdateIdx = targetObj.getInt("max_update_idx");
                        // A point without point_data still yields a header with an empty list that
                        // keeps its update index.
                        if(targetObj.has("point_data") == true){
                            JSONArray dataList = targetObj.getJSONArray("point_data");
                            for(int k=0;k<dataList.length();k++){
                                JSONObject dataObj = dataList.getJSONObject(k);
                                {
                                    GetPointWeatherInformationEntity entity = new GetPointWeatherInformationEntity();
                                    entity.mPointId = pinponitId;
                                    entity.mUpdateIdx = dataObj.getInt("update_idx");
                                    // measurement_time goes through
                                    // CalendarUtil.getDateFromGmt9String, so the string is read as
                                    // a time in GMT+9.
                                    entity.mMeasurementDate = CalendarUtil.getDateFromGmt9String(dataObj.getString("measurement_time"));
                                    entity.mWeatherId = dataObj.getInt("weather_id");
                                    entity.mWindDirectionId = dataObj.getInt("wind_direction_id");
                                    String windPower = dataObj.getString("wind_strength_id");
                                    {
                                        // "00" means no value was entered and maps to the
                                        // WIND_POWER_ID_NO_INPUT constant rather than to 0; any
                                        // other string is parsed as decimal, so "03" becomes 3.
                                        if(windPower.equals("00") == true){
                                            entity.mWindPowerId = GetPointWeatherInformationEntity.WIND_POWER_ID_NO_INPUT;
                                        }else{
                                            entity.mWindPowerId = Integer.parseInt(windPower);
                                        }
                                    }
                                    entity.mWindTypeId = dataObj.getInt("wind_type_id");
                                    String tideHeight = dataObj.getString("wave_size_id");
                                    {
                                        // An empty wave size string, as judged by
                                        // OtherUtil.isEmptyString, stores 0, while "07" would
                                        // store 7.
                                        if(OtherUtil.isEmptyString(tideHeight) == true){
                                            entity.mTideHeightId = 0;
                                        }else{
                                            entity.mTideHeightId = Integer.parseInt(tideHeight);
                                        }
                                    }
                                    entity.mTideInformationId = dataObj.getInt("wave_info_id");
                                    entity.mRegulationId = dataObj.getInt("regulation_id");
                                    entity.mPeople = dataObj.getString("people");
                                    String condition1 = dataObj.getString("wave_condition1_id");
                                    {
                                        // Uses the same "00" convention as wind strength, mapped
                                        // to CONDITION1_ID_NO_INPUT; "12" would store 12.
                                        if(condition1.equals("00") == true){
                                            entity.mCondition1Id = GetPointWeatherInformationEntity.CONDITION1_ID_NO_INPUT;
                                        }else{
                                            entity.mCondition1Id = Integer.parseInt(condition1);
                                        }
                                    }
                                    entity.mCondition2Id = dataObj.getInt("wave_condition2_id");
                                    entity.mCrowdedSituationId = dataObj.getInt("crowded_situation_id");
                                    entity.mWetsuitStatusId = dataObj.getInt("wetsuit_status_id");
                                    entity.mBeginnerCommentId = dataObj.getInt("beginner_comment_id");
                                    entity.mTweet = dataObj.getString("tweet");
                                    entity.mComment = dataObj.getString("comment");
                                    entity.mSurfaceTemperature = dataObj.getString("surface_temperature");
                                    entity.mSurfaceTemperatureDifference = dataObj.getString("temperature_difference");
                                    // jellyfish_flag is the last required key; the four keys that
                                    // follow are optional and become an empty string when absent.
                                    entity.mJellyFishFlag = dataObj.getInt("jellyfish_flag");
                                    //海面状況
                                    entity.mSeasurfaceSituation = dataObj.has("seasurface_situation") ? dataObj.getString("seasurface_situation") : "";
                                    //セット間隔
                                    entity.mSetInterval = dataObj.has("set_interval") ? dataObj.getString("set_interval") : "";
                                    //波数
                                    entity.mWaveNumber = dataObj.has("wavenumber") ? dataObj.getString("wavenumber") : "";
                                    //波の動き
                                    entity.mWaveMotion = dataObj.has("wave_motion") ? dataObj.getString("wave_motion") : "";
                                    // Entities are appended in point_data order, so the list keeps
                                    // the reply's record order.
                                    header.mList.add(entity);
                                }
                            }
                        }
                        data.addHeaderEntity(header);
                    }
                }
            }catch(JSONException e){
                // A JSONException from any record drops every header parsed so far, and the
                // callback returns null.
                DebugDevelopment.printStackTrace(e);
                data = null;
            }
            return data;
        }
    }

    /**
     * 海況情報のリクエストを作成
     */
    public static WebApiHandler<GetPointWeatherInformationData> createWebApiHandler(SparseIntArray pointArray, Date targetDate, NetCommonResponse<GetPointWeatherInformationData> response){
        //リクエストのパラメータを設定
        JSONObject requestJsonObject = new JSONObject();
        // The common parameters go in first, and the API-specific keys added below join them in
        // the same body.
        WebApiCommon.setDefaultRequestParameter(requestJsonObject);
        try{
            // Null means no past date is sent; otherwise the target date is formatted by
            // CalendarUtil and added to every point entry.
            String pastDate = null;
            {//過去データの取得日付
                if(targetDate != null){
                    pastDate = CalendarUtil.getDateStringFromDate(targetDate);
                }
            }
            // pointArray must be non-null; when it is empty, no target_point_list key is sent at
            // all.
            if(pointArray.size() > 0){
                JSONArray pointListArray = new JSONArray();
                // SparseIntArray keeps its keys sorted, so entries go out in ascending point id
                // order. Each key is a point id and its value the update index already held, so
                // key 105 with value 3 becomes {"pinpoint_id":105,"update_idx":3}.
                for(int i=0;i<pointArray.size();i++){
                    JSONObject pointObject = new JSONObject();
                    pointObject.put("pinpoint_id",pointArray.keyAt(i));
                    pointObject.put("update_idx",pointArray.valueAt(i));
                    if(pastDate != null){
                        pointObject.put("past_date",pastDate);
                    }
                    pointListArray.put(pointObject);
                }
                requestJsonObject.put("target_point_list", pointListArray);
            }
        }catch(JSONException e){
            // A failure here is only logged; the handler is still built with whatever parameters
            // were set before the exception.
            DebugDevelopment.printStackTrace(e);
        }

        //APIを生成
        WebApiHandler<GetPointWeatherInformationData> apiHandler = new WebApiHandler<>("https://api.forecast.example/api/getpointweatherinformation",requestJsonObject,response,new ParseJson());

        return apiHandler;
    }
}
