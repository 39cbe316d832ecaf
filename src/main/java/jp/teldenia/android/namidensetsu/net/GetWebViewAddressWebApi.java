/*
 * Fetches the web addresses used by the Web tab and returns them in one header keyed by webview
 * id, together with the server's update index. The request carries the common parameters plus the
 * update index the caller passes in. ParseJson returns null if update_idx or any address field is
 * missing.
 */
package jp.teldenia.android.namidensetsu.net;

import jp.teldenia.android.namidensetsu.data.GetWebViewAddressData;
import jp.teldenia.android.namidensetsu.db.GetWebViewAddressEntity;
import jp.teldenia.android.namidensetsu.db.GetWebViewAddressHeaderEntity;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * WebAPI「WebタブのWebViewアドレス取得」
 */
public class GetWebViewAddressWebApi{
    //レスポンスからのデータパース
    private static class ParseJson implements NetCommonHandler.ParseJsonCallback<GetWebViewAddressData>{

        @Override
        public GetWebViewAddressData parseJson(JSONObject jsonObject){
            GetWebViewAddressData data = new GetWebViewAddressData();
            try{
                //WebViewアドレス情報
                GetWebViewAddressHeaderEntity header = new GetWebViewAddressHeaderEntity();
                // update_idx is required and read before the list, so a reply without it yields
                // null even when address_list is present.
                header.mUpdateIdx = jsonObject.getInt("update_idx");
                // When address_list is absent, the header is still stored, with its update index
                // and an empty list.
                if(jsonObject.has("address_list") == true){
                    //アドレスリスト
                    JSONArray addressArray = jsonObject.getJSONArray("address_list");
                    for(int i = 0; i < addressArray.length(); ++i){
                        JSONObject obj = addressArray.getJSONObject(i);

                        GetWebViewAddressEntity entity = new GetWebViewAddressEntity();
                        entity.mWebViewId = obj.getInt("webview_id");
                        entity.mWebViewUrl = obj.getString("web_url");
                        // Entries are keyed by webview_id, so when two entries share an id, the
                        // later one in the list replaces the earlier.
                        header.mList.put(entity.mWebViewId, entity);
                    }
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
     * WebViewアドレス取得リクエストを作成
     * @param updateIdx 更新インデックス
     */
    public static WebApiHandler<GetWebViewAddressData> createWebApiHandler(final int updateIdx, NetCommonResponse<GetWebViewAddressData> response){
        //リクエストのパラメータを設定
        JSONObject requestJsonObject = new JSONObject();
        WebApiCommon.setDefaultRequestParameter(requestJsonObject);
        try{
            // updateIdx is sent as given; a JSONException is only logged, and the handler is still
            // built.
            requestJsonObject.put("update_idx", updateIdx);
        }catch(JSONException e){
            DebugDevelopment.printStackTrace(e);
        }

        //APIを生成
        WebApiHandler<GetWebViewAddressData> apiHandler = new WebApiHandler<>(
                "https://api.forecast.example/api/getwebviewaddress",requestJsonObject,response,new ParseJson());

        return apiHandler;
    }
}
