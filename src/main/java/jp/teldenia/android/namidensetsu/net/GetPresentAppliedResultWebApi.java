/*
 * Asks the server whether the member has won a present and reduces the reply to one header holding
 * the target month and a single won flag. createWebApiHandler sends the common parameters plus the
 * member's access token. ParseJson reads the reply and returns null if a required key is missing.
 */
package jp.teldenia.android.namidensetsu.net;

import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.data.GetPresentAppliedResultData;
import jp.teldenia.android.namidensetsu.db.GetPresentAppliedResultHeaderEntity;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;
import jp.teldenia.android.namidensetsu.util.CalendarUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * WebAPI「プレゼントの当選確認」
 */
public class GetPresentAppliedResultWebApi{
    //レスポンスからのデータパース
    private static class ParseJson implements NetCommonHandler.ParseJsonCallback<GetPresentAppliedResultData> {

        @Override
        public GetPresentAppliedResultData parseJson(JSONObject jsonObject){
            GetPresentAppliedResultData data = new GetPresentAppliedResultData();
            try{
                GetPresentAppliedResultHeaderEntity header = new GetPresentAppliedResultHeaderEntity();
                // present_target_month is read as a yyyyMM string in GMT+9 and stored as epoch
                // milliseconds; it is required, so a reply without it yields null.
                header.mTargetDateSerial = CalendarUtil.getDateFromGmt9yyyyMMDateString(jsonObject.getString("present_target_month")).getTime();
                if(jsonObject.has("applied_present_list") == true){
                    JSONArray priceArray = jsonObject.getJSONArray("applied_present_list");
                    boolean isExistPresent = false;
                    for(int i=0;i<priceArray.length();i++){
                        //当選確認
                        final int hitFlag = priceArray.getJSONObject(i).getInt("hit_flag");
                        // hit_flag values 1 and 2 both count as a win, and the loop stops at the
                        // first one, so for flags [0,2,1] it stops at index 1.
                        if(hitFlag == 1 || hitFlag == 2){
                            //当選している
                            isExistPresent = true;
                            break;
                        }
                    }
                    // Set only when applied_present_list exists; otherwise the header keeps
                    // whatever default it was created with.
                    header.mIsExistPresent = isExistPresent;
                }

                data.setHeaderEntity(header);
            }catch(JSONException e){
                DebugDevelopment.printStackTrace(e);
                data = null;
            }
            return data;
        }
    }

    /**
     * 当選確認のリクエストを作成
     */
    public static WebApiHandler<GetPresentAppliedResultData> createWebApiHandler(NetCommonResponse<GetPresentAppliedResultData> response){
        //リクエストのパラメータを設定
        JSONObject requestJsonObject = new JSONObject();
        WebApiCommon.setDefaultRequestParameter(requestJsonObject);
        try{
            // The token comes from the shared user data in DataHolder; a JSONException is only
            // logged, and the handler is built without the token.
            requestJsonObject.put("access_token", DataHolder.getInstance().mUserData.getMemberToken());
        }catch(JSONException e){
            DebugDevelopment.printStackTrace(e);
        }

        //APIを生成
        WebApiHandler<GetPresentAppliedResultData> apiHandler = new WebApiHandler<>("https://api.forecast.example/api/getpresentappliedresult",requestJsonObject,response,new ParseJson());

        return apiHandler;
    }
}
