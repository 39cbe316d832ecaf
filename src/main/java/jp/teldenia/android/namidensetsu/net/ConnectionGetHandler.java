/*
 * Sends a Volley GET that expects a JSON array, logs the start, success and failure, and can add
 * an HTTP Basic Authorization header. The constructor builds a NetCommonJsonArrayRequest, wires in
 * the result callbacks and the parse callback, sets its retry policy, and registers it through
 * setRequest on the NetCommonHandler base.
 */
package jp.teldenia.android.namidensetsu.net;

import android.util.Base64;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import jp.teldenia.android.namidensetsu.activity.TransitionManager;
import jp.teldenia.android.namidensetsu.debug.DebugNet;
import jp.teldenia.android.namidensetsu.util.OtherUtil;
import jp.teldenia.android.namidensetsu.util.SharedStringBuilder;

import org.json.JSONArray;

public class ConnectionGetHandler<T> extends NetCommonHandler<T> {
    ConnectionGetHandler(final String url, final NetCommonResponse<T> response, final ParseJsonArrayCallback<T> parse, final String basicAuthString) {
        JsonArrayRequest request = new NetCommonJsonArrayRequest<T>(Request.Method.GET
                , url, null
                , response, new OnGetResultArrayCallback() {
            @Override
            public NetCommonResponse.Result onGetResult(final JSONArray response) {
                // Any array the request delivers is reported as SUCCEEDED, and its contents are
                // not checked here.
                DebugNet.putLog(SharedStringBuilder.get().append("成功(").append(ConnectionGetHandler.this).append(')').toString());
                return NetCommonResponse.Result.SUCCEEDED;
            }

            @Override
            public NetCommonResponse.Result onError(final VolleyError error) {
                DebugNet.putFailLog(SharedStringBuilder.get().append("通信失敗(").append(ConnectionGetHandler.this).append(")：").append(error).toString());
                // Only timeouts post the app-wide NetworkTimeoutErrorEvent on the default
                // EventBus, but every failure, timeout or not, maps to UNKNOWN_ERROR.
                if (error instanceof TimeoutError) {
                    EventBus.getDefault().post(new TransitionManager.NetworkTimeoutErrorEvent());
                }
                return NetCommonResponse.Result.UNKNOWN_ERROR;
            }
        }, parse) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // 基本認証ヘッダを作成
                if (!OtherUtil.isEmptyString(basicAuthString)) {
                    Map<String, String> defaultHeaderMap = super.getHeaders();
                    // The parent map is copied before Authorization is added, so the map returned
                    // by super.getHeaders() is left as it was.
                    Map<String, String> headerMap = new HashMap<>(defaultHeaderMap);
                    // NO_WRAP keeps the Base64 text on one line, since a line break inside a
                    // header value would split the header. For example, "user:pass" becomes "Basic
                    // dXNlcjpwYXNz".
                    headerMap.put("Authorization", "Basic " + new String(Base64.encodeToString(basicAuthString.getBytes(), Base64.NO_WRAP)));
                    return headerMap;
                } else {
                    return super.getHeaders();
                }
            }
        };

        DebugNet.putLog(SharedStringBuilder.get().append("接続開始(") .append(this).append(")→").append(url).toString());
        // 15000 ms timeout, zero retries and a backoff multiplier of 1, so the request fails after
        // a single 15-second attempt instead of being resent.
        request.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1));
        // The request is stored only after its retry policy is set, so the stored request already
        // carries the policy.
        setRequest(request);
    }
}
