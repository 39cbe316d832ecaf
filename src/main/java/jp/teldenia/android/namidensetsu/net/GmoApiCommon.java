/*
 * Helpers that build form-encoded request bodies in the key=value&key=value format. The static
 * methods fill or serialize a map the caller owns, while RequestParameter appends to its own
 * buffer one parameter at a time. Both add the member token and a fixed app_type of "2" as the
 * common parameters.
 */
package jp.teldenia.android.namidensetsu.net;

import java.util.Map;

import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.util.NetworkUtil;
import jp.teldenia.android.namidensetsu.util.SharedStringBuilder;

public final class GmoApiCommon {
    /**
     * 共通のリクエストパラメータを設定（送信に使うのでmap型）
     * 設定項目は以下
     * member_token
     * app_type
     */
    public static void setDefaultRequestParameter(Map<String,String> requestParameter){
        requestParameter.put("member_token", DataHolder.getInstance().mUserData.getMemberToken());
        // The token is put first and app_type second, but the order in which they reach the body
        // depends on the map's iteration order.
        setDefaultRequestParameterWithoutMemberToken(requestParameter);
    }

    /**
     * 共通のリクエストパラメータを設定（メンバートークンを含めない）
     * 設定項目は以下
     * app_type
     */
    public static void setDefaultRequestParameterWithoutMemberToken(Map<String,String> requestParameter){
        //共通パラメータ
        requestParameter.put("app_type", "2");
    }

    /**
     * Values are URL-encoded through NetworkUtil and keys are written as given. '&' goes only
     * between pairs, so a map holding just app_type gives "app_type=2" and an empty map gives "".
     */
    public static String createPayload(Map<String, String> requestParameter) {
        boolean isFirst = true;
        final StringBuilder sb = SharedStringBuilder.get();
        for (Map.Entry<String, String> entry : requestParameter.entrySet()) {
            if (isFirst) {
                isFirst = false;
            } else {
                sb.append('&');
            }
            final String value = NetworkUtil.getUrlEncodedText(entry.getValue());
            sb.append(entry.getKey()).append('=').append(value);
        }
        return sb.toString();
    }

    /**
     * Each instance owns its buffer, which only grows; repeated calls, such as calling addDefault
     * twice, add duplicate keys.
     */
    public static class RequestParameter {
        public RequestParameter() {
        }

        private StringBuilder mStringBuilder = new StringBuilder();

        /**
         * Writes member_token before app_type, giving "member_token=...&app_type=2" on an empty
         * buffer.
         */
        public void addDefault() {
            addParameterMemberToken();
            addDefaultWithoutMemberToken();
        }

        public void addParameterMemberToken() {
            addParameterMemberToken(DataHolder.getInstance().mUserData.getMemberToken());
        }

        public void addParameterMemberToken(String memberToken) {
            addParameter("member_token", memberToken);
        }

        public void addDefaultWithoutMemberToken() {
            addParameter("app_type", "2");
        }

        public String createPayload() {
            return mStringBuilder.toString();
        }

        /**
         * The value is written verbatim, so the caller must pass text that is already encoded; '&'
         * is inserted only when the buffer already holds a parameter.
         */
        public void addParameterWithoutUriEncode(String name, String value) {
            if (mStringBuilder.length() != 0) {
                mStringBuilder.append('&');
            }
            mStringBuilder.append(name).append('=').append(value);
        }

        public void addParameter(String name, String value) {
            addParameterWithoutUriEncode(name, NetworkUtil.getUrlEncodedText(value));
        }
    };
}
