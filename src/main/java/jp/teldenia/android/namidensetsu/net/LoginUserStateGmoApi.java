/*
 * Offers two ways to build the login-state request: one relies on the default parameters, the
 * other takes the member token from the caller. Both hit the same endpoint and share one parser.
 * The parser requires "valid"; the other three fields are optional, and each has a flag that says
 * whether its value was filled in.
 */
package jp.teldenia.android.namidensetsu.net;

import java.util.HashMap;
import java.util.Map;

import jp.teldenia.android.namidensetsu.data.LoginUserStateData;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ログインユーザー状態GMO API
 */
public final class LoginUserStateGmoApi {

    /**
     * GMO APIハンドラ生成
     *
     * @param useCache true:キャッシュ使用、false:キャッシュ非使用
     * @param response レスポンス
     * @return GMO APIハンドラ
     */
    public static GmoApiHandler<LoginUserStateData> createGmoApiHandler(boolean useCache, NetCommonResponse<LoginUserStateData> response) {
        Map<String, String> param = new HashMap<>();
        // Unlike createLoginGmoApiHandler, this adds no member_token itself.
        GmoApiCommon.setDefaultRequestParameter(param);
        param.put("state_type", "1");
        //キャッシュ使用をしない場合のみ、no_cacheを指定する。
        if (!useCache) {
            param.put("no_cache", "1");
        }
        String s = GmoApiCommon.createPayload(param);
        return new GmoApiHandler<>("https://api3.service.example/gmo-api/v1/auth/login_user_state", s, response, new ParseJson());
    }

    /**
     * Uses the caller's token in place of the default parameter set, and never sends no_cache.
     */
    public static GmoApiHandler<LoginUserStateData> createLoginGmoApiHandler(String memberToken, NetCommonResponse<LoginUserStateData> response) {
        Map<String, String> param = new HashMap<>();
        GmoApiCommon.setDefaultRequestParameterWithoutMemberToken(param);
        param.put("state_type", "1");
        param.put("member_token", memberToken);
        String s = GmoApiCommon.createPayload(param);
        return new GmoApiHandler<>("https://api3.service.example/gmo-api/v1/auth/login_user_state", s, response, new ParseJson());
    }

    private static class ParseJson implements NetCommonHandler.ParseJsonCallback<LoginUserStateData> {
        @Override
        public LoginUserStateData parseJson(JSONObject responseJsonObject) {
            LoginUserStateData model = new LoginUserStateData();
            try {
                JSONObject result = responseJsonObject.getJSONObject("result");
                // A missing "valid" throws, so the parser returns null.
                model.mValid = result.getBoolean("valid");

                // When a flag is false, the matching value field keeps whatever default
                // LoginUserStateData gives it, so callers must check the flag first.
                if (result.has("join_status")) {
                    model.mIsValidJoinStatus = true;
                    model.mJoinStatus = result.getInt("join_status");
                } else {
                    model.mIsValidJoinStatus = false;
                }

                if (result.has("is_super_live")) {
                    model.mIsValidIsSuperLive = true;
                    // Stored as 1 or 0, the same as in the login response.
                    model.mIsSuperLive = result.getBoolean("is_super_live") ? 1 : 0;
                } else {
                    model.mIsValidIsSuperLive = false;
                }

                if (result.has("registration_date")) {
                    model.mIsValidRegistrationDate = true;
                    model.mRegistrationDateText = result.getString("registration_date");
                } else {
                    model.mIsValidRegistrationDate = false;
                }
            } catch (JSONException e) {
                DebugDevelopment.printStackTrace(e);
                model = null;
            }
            return model;
        }
    }

}
