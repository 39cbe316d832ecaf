package jp.teldenia.android.namidensetsu.net;

import android.util.Base64;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import jp.teldenia.android.namidensetsu.DevelopmentConfig;
import jp.teldenia.android.namidensetsu.activity.TransitionManager;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;
import jp.teldenia.android.namidensetsu.debug.DebugNet;
import jp.teldenia.android.namidensetsu.util.SharedStringBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WebAPIの共通部分を実装するクラス.
 * <p>
 * The request is a POST whose body is the JSON object (Content-Type application/json), with a
 * 15 second timeout and no retry. When DevelopmentConfig.IS_WEBAPI_WITH_BASIC_AUTH is true it
 * carries "Authorization: Basic base64(DevelopmentConfig.WEBAPI_BASIC_AUTH_STRING)".
 * <p>
 * The reply must be a JSON object with an integer "status" next to the keys the parser reads:
 * <ul>
 * <li>0 : SUCCEEDED (only then the parser runs)</li>
 * <li>1 : OUT_OF_SERVICE</li>
 * <li>2 : VALIDATION_ERROR</li>
 * <li>3 : AUTHENTICATION_ERROR</li>
 * <li>4 : SERVER_INTERNAL_ERROR</li>
 * <li>5 : VERSION_UP_ERROR</li>
 * <li>any other value, or no "status" : UNKNOWN_ERROR</li>
 * </ul>
 * On failure an optional "message" is logged. Transport errors give UNKNOWN_ERROR, and timeouts
 * also post NetworkTimeoutErrorEvent.
 */
public class WebApiHandler<T> extends NetCommonHandler<T> {

    /**
     * requestBody is sent as-is; the common keys are added beforehand by
     * WebApiCommon.setDefaultRequestParameter.
     */
    WebApiHandler(String url, JSONObject requestBody, NetCommonResponse<T> response, ParseJsonCallback<T> parseJsonCallback) {
        final JsonObjectRequest request = new NetCommonJsonObjectRequest<T>(Request.Method.POST, url, requestBody, response,
                new OnGetResultCallback() {
                    @Override
                    public NetCommonResponse.Result onGetResult(JSONObject jsonObject) {
                        try {
                            NetCommonResponse.Result result;
                            // A missing status throws, and the catch below turns that into
                            // UNKNOWN_ERROR.
                            int status = jsonObject.getInt("status");
                            switch (status) {
                                case 0:
                                    result = NetCommonResponse.Result.SUCCEEDED;
                                    break;

                                case 1:
                                    result = NetCommonResponse.Result.OUT_OF_SERVICE;
                                    break;

                                case 2:
                                    result = NetCommonResponse.Result.VALIDATION_ERROR;
                                    break;

                                case 3:
                                    result = NetCommonResponse.Result.AUTHENTICATION_ERROR;
                                    break;

                                case 4:
                                    result = NetCommonResponse.Result.SERVER_INTERNAL_ERROR;
                                    break;

                                case 5:
                                    result = NetCommonResponse.Result.VERSION_UP_ERROR;
                                    break;

                                default:
                                    result = NetCommonResponse.Result.UNKNOWN_ERROR;
                                    break;
                            }
                            if (result == NetCommonResponse.Result.SUCCEEDED) {
                                //成功
                                DebugNet.putLog(SharedStringBuilder.get().append("成功(").append(WebApiHandler.this)
                                        .append(')').toString());
                            } else {
                                //失敗
                                DebugNet.putFailLog(SharedStringBuilder.get().append("失敗(").append(WebApiHandler.this)
                                        .append(")：[").append(status).append("]")
                                        .append(jsonObject.optString("message")).toString());
                            }
                            return result;
                        } catch (JSONException e) {
                            DebugDevelopment.printStackTrace(e);
                            return NetCommonResponse.Result.UNKNOWN_ERROR;
                        }
                    }

                    @Override
                    public NetCommonResponse.Result onError(final VolleyError error) {
                        DebugNet.putFailLog(SharedStringBuilder.get().append("通信失敗(").append(WebApiHandler.this)
                                .append(")：").append(error).toString());
                        // 通信タイムアウトを通知する
                        if (error instanceof TimeoutError) {
                            EventBus.getDefault().post(
                                    new TransitionManager.NetworkTimeoutErrorEvent());
                        }
                        return NetCommonResponse.Result.UNKNOWN_ERROR;
                    }
                }, parseJsonCallback) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // 基本認証ヘッダを作成
                if (DevelopmentConfig.IS_WEBAPI_WITH_BASIC_AUTH) {
                    // Volley's default headers may be an immutable empty map, so they are copied
                    // before adding to them.
                    Map<String, String> headerMap = new HashMap<>(super.getHeaders());
                    headerMap.put("Authorization", "Basic " + Base64.encodeToString(
                            DevelopmentConfig.WEBAPI_BASIC_AUTH_STRING.getBytes(), Base64.NO_WRAP));
                    return headerMap;
                } else {
                    return super.getHeaders();
                }
            }
        };

        DebugNet.putLog(SharedStringBuilder.get().append("接続開始(").append(WebApiHandler.this)
                .append(")→").append(url).append("：").append(requestBody).toString());
        // タイムアウトの設定（リトライなし）
        request.setRetryPolicy(new DefaultRetryPolicy(15000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The request is only stored here; connect() queues it.
        setRequest(request);
    }
}
