/*
 * Builds a logout request from the default parameters only. Its parser ignores the response body
 * and always returns a new, empty LogoutData.
 */
package jp.teldenia.android.namidensetsu.net;

import java.util.HashMap;

import jp.teldenia.android.namidensetsu.data.LogoutData;

import org.json.JSONObject;

/**
 * ログアウトGMO API
 */
public class LogoutGmoApi {
    /**
     * GMO APIハンドラ生成
     *
     * @param response レスポンス
     * @return ハンドラ
     */
    public static GmoApiHandler<LogoutData> createGmoApiHandler(NetCommonResponse<LogoutData> response) {
        HashMap<String, String> param = new HashMap<>();
        GmoApiCommon.setDefaultRequestParameter(param);
        String s = GmoApiCommon.createPayload(param);
        return new GmoApiHandler<>("https://api3.service.example/gmo-api/v1/auth/logout", s, response, new LogoutGmoApi.ParseJson());
    }

    private static class ParseJson implements NetCommonHandler.ParseJsonCallback<LogoutData> {
        @Override
        public LogoutData parseJson(JSONObject responseJsonObject) {
            // No field is read, so parsing cannot fail on any response content.
            return new LogoutData();
        }
    }
}
