/*
 * Fetches the present catalogue for the target month and turns it into one header with that month
 * and a list of items. The request adds a fixed present_type of "0" to the common parameters.
 * ParseJson creates one entity per present_item_list element and returns null if a required key is
 * missing.
 */
package jp.teldenia.android.namidensetsu.net;

import jp.teldenia.android.namidensetsu.data.GetPresentInformationData;
import jp.teldenia.android.namidensetsu.db.GetPresentInformationEntity;
import jp.teldenia.android.namidensetsu.db.GetPresentInformationHeaderEntity;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;
import jp.teldenia.android.namidensetsu.util.CalendarUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * WebAPI「プレゼント情報取得」
 */
public class GetPresentInformationWebApi{
    //レスポンスからのデータパース
    private static class ParseJson implements NetCommonHandler.ParseJsonCallback<GetPresentInformationData> {

        @Override
        public GetPresentInformationData parseJson(JSONObject jsonObject){
            GetPresentInformationData data = new GetPresentInformationData();
            try{
                GetPresentInformationHeaderEntity header = new GetPresentInformationHeaderEntity();
                // Stored as the epoch milliseconds of the yyyyMM month read in GMT+9, and copied
                // into each item below so each entity carries its month on its own.
                header.mTargetDateSerial = CalendarUtil.getDateFromGmt9yyyyMMDateString(jsonObject.getString("present_target_month")).getTime();
                // If present_item_list is absent, the header is still stored, with an empty list.
                if(jsonObject.has("present_item_list") == true){
                    JSONArray priceArray = jsonObject.getJSONArray("present_item_list");
                    // Items keep reply order; item_order is stored separately as mDisplayOrder, so
                    // any sorting is left to whoever reads the list.
                    for(int i=0;i<priceArray.length();i++){
                        JSONObject priceObj = priceArray.getJSONObject(i);
                        GetPresentInformationEntity entity = new GetPresentInformationEntity();
                        entity.mTargetDateSerial = header.mTargetDateSerial;
                        entity.mUserRankId = priceObj.getInt("user_rank_id");
                        entity.mDisplayOrder = priceObj.getInt("item_order");
                        entity.mThumbnailUrl = priceObj.getString("item_url");
                        header.mList.add(entity);
                    }
                }

                data.setHeaderEntity(header);
            }catch(JSONException e){
                DebugDevelopment.printStackTrace(e);
                // A single item with a missing or mistyped key discards the whole header, and the
                // callback returns null.
                data = null;
            }
            return data;
        }
    }

    /**
     * プレゼント情報のリクエストを作成
     */
    public static WebApiHandler<GetPresentInformationData> createWebApiHandler(NetCommonResponse<GetPresentInformationData> response){
        //リクエストのパラメータを設定
        JSONObject requestJsonObject = new JSONObject();
        WebApiCommon.setDefaultRequestParameter(requestJsonObject);
        try{
            requestJsonObject.put("present_type", "0");
        }catch(JSONException e){
            DebugDevelopment.printStackTrace(e);
        }

        //APIを生成
        WebApiHandler<GetPresentInformationData> apiHandler = new WebApiHandler<>("https://api.forecast.example/api/getpresentinformation",requestJsonObject,response,new ParseJson());

        return apiHandler;
    }
}
