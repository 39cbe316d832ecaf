/*
 * Creates the login request: the defaults without a member token, the credentials, the device name
 * and fixed type codes, serialized by createPayload. The parser reads the session fields from the
 * "result" object.
 */
package jp.teldenia.android.namidensetsu.net;

import java.util.HashMap;
import java.util.Map;

import jp.teldenia.android.namidensetsu.data.LoginData;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ログインGMO API
 */
public final class LoginGmoApi {

    /**
     * GMO APIハンドラ生成
     *
     * @param loginId  ログインID
     * @param password パスワード
     * @param response レスポンス
     * @return GMO APIハンドラ
     */
    public static GmoApiHandler<LoginData> createGmoApiHandler(String loginId, String password, String deviceName, NetCommonResponse<LoginData> response) {
        Map<String, String> param = new HashMap<>();
        // The member token is left out here, since it is one of the values this login returns.
        GmoApiCommon.setDefaultRequestParameterWithoutMemberToken(param);
        param.put("login_id", loginId);
        param.put("password", password);
        // These type codes are sent with the same fixed values on every login.
        param.put("app_type", "2");
        param.put("platform_type", "3");
        param.put("device_name", deviceName);
        param.put("login_type", "1");
        String s = GmoApiCommon.createPayload(param);
        return new GmoApiHandler<>("https://api3.service.example/gmo-api/v1/auth/login", s, response, new ParseJson());
    }

    private static class ParseJson implements NetCommonHandler.ParseJsonCallback<LoginData> {
        @Override
        public LoginData parseJson(JSONObject responseJsonObject) {
            LoginData model = new LoginData();
            try {
                // Each result field is required; if any one is missing, the whole model becomes
                // null.
                JSONObject result = responseJsonObject.getJSONObject("result");
                model.mMemberToken = result.getString("member_token");
                model.mJoinStatus = result.getInt("join_status");
                // The JSON boolean is stored as the int 1 or 0.
                model.mIsSuperLive = result.getBoolean("is_super_live") ? 1 : 0;
                model.mRegistrationDate = result.getString("registration_date");
            } catch (JSONException e) {
                DebugDevelopment.printStackTrace(e);
                model = null;
            }
            return model;
        }
    }
}
