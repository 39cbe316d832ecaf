/*
 * Wraps a POST request whose body is a form-encoded string and whose reply is JSON, turning the
 * reply's numeric status into a NetCommonResponse.Result. The constructor builds a
 * NetCommonGmoApiJsonObjectRequest with the caller's response and parse callbacks plus an inline
 * result callback. It then logs the start, sets a fixed timeout with no retries, and hands the
 * request to the base class through setRequest. Transport failures are logged, timeouts are also
 * posted on the default EventBus, and a failure maps to UNKNOWN_ERROR unless a known status code
 * applies.
 */
package jp.teldenia.android.namidensetsu.net;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import de.greenrobot.event.EventBus;

import jp.teldenia.android.namidensetsu.activity.TransitionManager;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;
import jp.teldenia.android.namidensetsu.debug.DebugNet;
import jp.teldenia.android.namidensetsu.util.SharedStringBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GMO APIの共通部分を実装するクラス.
 */
public class GmoApiHandler<T> extends NetCommonHandler<T> {

    /**
     * Package-private, so only classes in this package can create it; postData is expected already
     * encoded, for example by GmoApiCommon.
     */
    GmoApiHandler(String requestPath, String postData, NetCommonResponse<T> response, ParseJsonCallback<T> parseJsonCallback) {
        final JsonObjectRequest request = new NetCommonGmoApiJsonObjectRequest<T>(Request.Method.POST, requestPath,postData,response,
                new OnGetResultCallback() {
                    @Override
                    public NetCommonResponse.Result onGetResult(JSONObject jsonObject) {
                        try {
                            NetCommonResponse.Result result;
                            // status is required; if it is absent, the catch below returns
                            // UNKNOWN_ERROR.
                            int status = jsonObject.getInt("status");
                            // Only 0 counts as success. For any other value the failure log also
                            // reads message and description, and if either is missing the catch
                            // returns UNKNOWN_ERROR even for a known status such as 20.
                            if(status == 0) {
                                //成功
                                result = NetCommonResponse.Result.SUCCEEDED;
                                DebugNet.putLog(SharedStringBuilder.get().append("成功(").append(GmoApiHandler.this)
                                        .append(')').toString());
                            }else{
                                //失敗
                                DebugNet.putFailLog(SharedStringBuilder.get().append("失敗(").append(GmoApiHandler.this)
                                        .append(")：[").append(jsonObject.getInt("status")).append("]")
                                        .append(jsonObject.getString("message")).append("(").append(jsonObject.getString("description")).append(")").toString());

                                // 36 gives DATA_ALREADY_EXITS, 20 gives INVALID_MEMBER_TOKEN and 5
                                // gives RECEIPT_ID_NOT_USED; any other non-zero value, such as 7,
                                // gives UNKNOWN_ERROR.
                                switch (jsonObject.getInt("status")) {
                                    case 36:
                                        result = NetCommonResponse.Result.DATA_ALREADY_EXITS;
                                        break;

                                    case 20:
                                        result = NetCommonResponse.Result.INVALID_MEMBER_TOKEN;
                                        break;

                                    case 5:
                                        result = NetCommonResponse.Result.RECEIPT_ID_NOT_USED;
                                        break;

                                    default:
                                        result = NetCommonResponse.Result.UNKNOWN_ERROR;
                                        break;
                                }
                            }
                            return result;
                        } catch (JSONException e) {
                            DebugDevelopment.printStackTrace(e);
                            return NetCommonResponse.Result.UNKNOWN_ERROR;
                        }
                    }

                    @Override
                    public NetCommonResponse.Result onError(final VolleyError error) {
                        DebugNet.putFailLog(SharedStringBuilder.get().append("通信失敗(").append(GmoApiHandler.this)
                                .append(")：").append(error).toString());
                        // Only a timeout is posted, as NetworkTimeoutErrorEvent, to subscribers on
                        // the default EventBus; other Volley errors are only logged, and every
                        // case returns UNKNOWN_ERROR.
                        if (error instanceof TimeoutError) {
                            EventBus.getDefault().post(
                                    new TransitionManager.NetworkTimeoutErrorEvent());
                        }
                        return NetCommonResponse.Result.UNKNOWN_ERROR;
                    }
                },parseJsonCallback) {
            // Replaces Volley's JSON content type, because the body is a form-encoded string
            // rather than JSON.
            @Override
            public String getBodyContentType(){
                return "application/x-www-form-urlencoded";
            }
        };

        DebugNet.putLog(SharedStringBuilder.get().append("接続開始(").append(GmoApiHandler.this)
                .append(")→").append(requestPath).append("：").append(postData).toString());
        //タイムアウト設定。
        request.setRetryPolicy(new DefaultRetryPolicy(15000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The retry policy above gives the request a 15000 ms timeout and 0 retries, so a server
        // that does not answer within 15 seconds produces a single TimeoutError and no second
        // attempt.
        setRequest(request);
    }
}
