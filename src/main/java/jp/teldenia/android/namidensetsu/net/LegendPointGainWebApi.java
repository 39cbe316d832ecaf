/*
 * Builds a JSON request body from the default parameters, the stored member token and a fixed
 * gain_type of "0". It returns a WebApiHandler whose parser reads the gained point count.
 */
package jp.teldenia.android.namidensetsu.net;

import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.data.LegendPointGainData;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * レジェンドポイント獲得WebAPI
 */
public final class LegendPointGainWebApi {

    /**
     * WebAPIハンドラ生成
     *
     * @param response レスポンス
     * @return WebAPIハンドラ
     */
    public static WebApiHandler<LegendPointGainData> createWebApiHandler(NetCommonResponse<LegendPointGainData> response) {
        JSONObject param = new JSONObject();
        WebApiCommon.setDefaultRequestParameter(param);
        try {
            // If either put throws, the error is only logged and the handler is still created with
            // the parameters added so far.
            param.put("access_token", DataHolder.getInstance().mUserData.getMemberToken());
            param.put("gain_type", "0");
        } catch (JSONException e) {
            DebugDevelopment.printStackTrace(e);
        }
        return new WebApiHandler<>("https://api3.service.example/api/legendpointgain", param, response, new ParseJson());
    }

    private static class ParseJson implements NetCommonHandler.ParseJsonCallback<LegendPointGainData> {
        @Override
        public LegendPointGainData parseJson(JSONObject responseJsonObject) {
            LegendPointGainData model = new LegendPointGainData();
            try {
                // A missing or non-integer "gain_point" makes the parser return null.
                model.mGainPoint = responseJsonObject.getInt("gain_point");
            } catch (JSONException e) {
                DebugDevelopment.printStackTrace(e);
                model = null;
            }
            return model;
        }
    }
}
