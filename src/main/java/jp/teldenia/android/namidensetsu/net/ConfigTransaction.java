/*
 * Builds the handler that fetches the app configuration from the config host and turns its JSON
 * reply into a ConfigData. The factory pairs the URL with a ParseJson instance, and the
 * TransactionHandler runs the request and passes the parsed object to the supplied response.
 */
package jp.teldenia.android.namidensetsu.net;

import com.google.gson.Gson;

import jp.teldenia.android.namidensetsu.data.ConfigData;
import jp.teldenia.android.namidensetsu.data.MapUiConfigData;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 設定情報の更新
 */
public class ConfigTransaction {

    /**
     * 設定情報の更新用ハンドラを作成
     */
    public static TransactionHandler<ConfigData> createTransactionHandler(NetCommonResponse<ConfigData> response) {
        // No query parameter map is passed, so the URL is just the host plus the script path.
        String url = TransactionCommon.createUrl("https://www.config-host.example/", "common/php/config.php");
        return new TransactionHandler<>(url, response, new ParseJson());
    }

    private static class ParseJson implements NetCommonHandler.ParseJsonCallback<ConfigData> {
        @Override
        public ConfigData parseJson(JSONObject response) {
            try {
                ConfigData configData = new ConfigData();

                // Both keys are optional: a missing key leaves the matching ConfigData field at
                // its default instead of failing the parse.
                if (response.has("ip")) {
                    configData.myIp = response.getString("ip");
                }
                if (response.has("android_mapui_config")) {
                    JSONObject tmpJson = response.getJSONObject("android_mapui_config");
                    Gson gson = new Gson();
                    // The nested object is turned back into a string so that Gson can map its keys
                    // onto MapUiConfigData fields.
                    configData.mapUIConfig = gson.fromJson(tmpJson.toString(), MapUiConfigData.class);
                }

                return configData;
            } catch (JSONException e) {
                DebugDevelopment.printStackTrace(e);
            }
            // Reached only after a JSONException, so callers get null rather than a partly filled
            // ConfigData.
            return null;
        }
    }
}
