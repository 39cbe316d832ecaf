package jp.teldenia.android.namidensetsu.net;

import jp.teldenia.android.namidensetsu.BuildConfig;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers for the JSON bodies of the WebAPI, the counterpart of the form-encoded GmoApiCommon.
 */
public final class WebApiCommon {

    /**
     * 共通のリクエストパラメータを設定（送信に使うのでJSON型）
     * 設定項目は以下
     * os : "2" (Android)
     * pg : "2"
     * av : BuildConfig.WEBAPI_VERSION (e.g. "1.3")
     * These are the same values the map UI sends (TransactionCommon.setMapUIRequestParameter).
     * put overwrites, so a caller adding the same key afterwards wins.
     */
    public static void setDefaultRequestParameter(JSONObject requestParameter) {
        try {
            requestParameter.put("os", "2");
            requestParameter.put("pg", "2");
            requestParameter.put("av", BuildConfig.WEBAPI_VERSION);
        } catch (JSONException e) {
            DebugDevelopment.printStackTrace(e);
        }
    }
}
