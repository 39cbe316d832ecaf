/*
 * Builds the member-registration call. It collects login, profile and device fields into a
 * parameter map, serializes it with GmoApiCommon.createPayload, and sends it to the member/create
 * endpoint through a GmoApiHandler. ParseJson keeps the joinStatus given at creation and combines
 * it with the member token and the optional member id from the reply.
 */
package jp.teldenia.android.namidensetsu.net;

import java.util.HashMap;
import java.util.Map;

import jp.teldenia.android.namidensetsu.data.CreateData;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 項目：会員情報登録API
 */
public final class CreateGmoApi {
    /**
     * APIハンドラ.
     *
     * @param loginId     ログインＩＤ
     * @param password    パスワード
     * @param name        氏名
     * @param nameKana    氏名（カナ）
     * @param joinStatus  参加ステータス
     * @param response    結果レスポンス
     * @return APIハンドラ
     */
    public static GmoApiHandler<CreateData> createGmoApiHandler(
            final String loginId, final String password, final String name, final String nameKana,
            final int joinStatus, final NetCommonResponse<CreateData> response
    ) {
        String androidId = DataHolder.getInstance().mUserData.getAndroidId();

        Map<String, String> map = new HashMap<>();
        // Uses the defaults variant without a member token, since the member token is what this
        // call's reply supplies.
        GmoApiCommon.setDefaultRequestParameterWithoutMemberToken(map);
        // アプリ識別
        map.put("app_type", "2");
        // joinStatus is sent as decimal text because the map holds only strings; for example, 1
        // becomes "1".
        map.put("join_status", Integer.toString(joinStatus));
        map.put("carrier_type_code", "5");
        map.put("login_id", loginId);
        map.put("password", password);
        // device_name carries the Android ID read from DataHolder, not a readable device name.
        map.put("device_name", androidId);
        map.put("name", name);
        map.put("namekana", nameKana);
        // プラットフォーム
        map.put("platform_type", "2");

        String payload = GmoApiCommon.createPayload(map);
        // URL
        String url = "https://api3.api-host.example/gmo-api/v1/";
        url += "member/create";
        return new GmoApiHandler<>(url, payload, response, new ParseJson(joinStatus));
    }

    private static class ParseJson implements NetCommonHandler.ParseJsonCallback<CreateData> {
        /**
         * The parser does not read a join status from the reply, so the requested value is kept
         * here and copied into the result.
         */
        private int mJoinStatus;

        private ParseJson(final int joinStatus) {
            mJoinStatus = joinStatus;
        }

        @Override
        public CreateData parseJson(final JSONObject response) {
            CreateData data = new CreateData();
            try {
                // The result object and its member_token are both required, and a missing one
                // throws and yields null. member_id is optional.
                JSONObject result = response.getJSONObject("result");
                data.mMemberToken = result.getString("member_token");
                data.mJoinStatus = mJoinStatus;
                if (result.has("member_id")) {
                    data.memberId = result.getString("member_id");
                }
            } catch (JSONException e) {
                DebugDevelopment.printStackTrace(e);
                data = null;
            }

            return data;
        }
    }
}
