/*
 * Builds the member-deletion call. The member token and app type go into a parameter map on top of
 * the common defaults, which is serialized and sent to member/set_delete_member through a
 * GmoApiHandler. ParseJson copies status and result from the reply into DeleteAccountData.
 */
package jp.teldenia.android.namidensetsu.net;

import java.util.HashMap;
import java.util.Map;

import jp.teldenia.android.namidensetsu.data.DeleteAccountData;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteAccountGmoApi {

    /**
     * 項目：会員情報削除実行API
     * @param memberToken    会員トークン
     */
    public static GmoApiHandler<DeleteAccountData> createGmoApiHandler(
            final String memberToken,
            final NetCommonResponse<DeleteAccountData> response
    ) {

        Map<String, String> map = new HashMap<>();
        GmoApiCommon.setDefaultRequestParameterWithoutMemberToken(map);
        // アプリ識別
        map.put("app_type", "2");
        // The token is added here by hand because the defaults variant used above leaves it out.
        map.put("member_token", memberToken);

        String payload = GmoApiCommon.createPayload(map);
        // URL
        String url = "https://api3.api-host.example/gmo-api/v1/";
        url += "member/set_delete_member";
        return new GmoApiHandler<>(url, payload, response, new ParseJson());
    }

    private static class ParseJson implements NetCommonHandler.ParseJsonCallback<DeleteAccountData> {

        @Override
        public DeleteAccountData parseJson(final JSONObject response) {
            DeleteAccountData data = new DeleteAccountData();
            try {
                // result is read only when status exists. A reply with neither key returns an
                // empty DeleteAccountData rather than null, while a non-integer status throws and
                // returns null.
                if (response.has("status")) {
                    data.status = response.getInt("status");
                    if (response.has("result")) {
                        data.result = response.getString("result");
                    }
                }
            } catch (JSONException e) {
                DebugDevelopment.printStackTrace(e);
                data = null;
            }

            return data;
        }
    }
}
