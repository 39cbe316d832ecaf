/*
 * Builds the web API call that records one display or one click of an advertising frame. The
 * factory fills a JSON body with the common defaults plus the session, frame and count type, and
 * ParseJson turns any successful reply into a CountAdvertiseData.
 */
package jp.teldenia.android.namidensetsu.net;

import jp.teldenia.android.namidensetsu.data.CountAdvertiseData;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 広告の表示カウント、クリックカウント.
 */
public class CountAdvertiseWebApi {
    /**
     * 種別（表示：クリック）.
     */
    public enum TYPE {
        DISPLAY,
        CLICK,
    }

    /**
     * 広告の表示カウント、クリックカウント.
     */
    public static WebApiHandler<CountAdvertiseData> createWebApiHandler(
            String advertisingFrameManagementId, CountAdvertiseWebApi.TYPE type, String advertisingSessionId, NetCommonResponse<CountAdvertiseData> response) {
        JSONObject jsonBody = new JSONObject();
        WebApiCommon.setDefaultRequestParameter(jsonBody);
        try {
            jsonBody.put("advertising_session_id", advertisingSessionId);
            jsonBody.put("advertising_frame_management_id", advertisingFrameManagementId);
            // DISPLAY sends "1", and every other value sends "2", which here means CLICK or a null
            // type.
            jsonBody.put("count_type", type == TYPE.DISPLAY ? "1" : "2");
        } catch (JSONException e) {
            // A JSONException is only logged, and the handler is still built with whatever keys
            // were put before it.
            DebugDevelopment.printStackTrace(e);
        }

        String url = "https://api3.api-host.example/api/countadvertise";
        return new WebApiHandler<>(url, jsonBody, response, new ParseJson());
    }

    private static class ParseJson implements NetCommonHandler.ParseJsonCallback<CountAdvertiseData> {
        @Override
        public CountAdvertiseData parseJson(JSONObject body) {
            // The reply body is not read, so a success yields a fresh CountAdvertiseData with
            // default fields.
            CountAdvertiseData data = new CountAdvertiseData();
            return data;
        }
    }
}
