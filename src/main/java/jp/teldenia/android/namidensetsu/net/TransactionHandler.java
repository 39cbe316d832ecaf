/*
 * Wraps one GET JSON request with the result handling shared by every request builder in this
 * package. The constructor creates a NetCommonJsonObjectRequest that carries the caller's response
 * callback, the parse callback and an inner OnGetResultCallback. It gives the request a single
 * 15-second attempt and stores it through setRequest. The inner callback maps a reply to a Result:
 * no error_code means SUCCEEDED, error_code 6 means NO_DATA, and any other value means
 * UNKNOWN_ERROR.
 */
package jp.teldenia.android.namidensetsu.net;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import de.greenrobot.event.EventBus;

import jp.teldenia.android.namidensetsu.activity.TransitionManager;
import jp.teldenia.android.namidensetsu.debug.DebugNet;
import jp.teldenia.android.namidensetsu.util.SharedStringBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class TransactionHandler<T> extends NetCommonHandler<T> {

	TransactionHandler(String url, NetCommonResponse<T> onResponseCallback, ParseJsonCallback<T> parseJsonCallback) {
		OnGetResultCallback callback = new OnGetResultCallback() {
			@Override
			public NetCommonResponse.Result onGetResult(JSONObject responce) {
				boolean success = !responce.has("error_code");
				if (!success) {
					try {
						if (responce.has("error_code")) {
							String errorCode = responce.getString("error_code");
							// The code is compared as a string, so the reply must hold exactly 6
							// for NO_DATA.
							switch (errorCode) {
							case "6":
								DebugNet.putFailLog(SharedStringBuilder.get().append("失敗(").append(TransactionHandler.this).append(")：").append(responce).toString());
								return NetCommonResponse.Result.NO_DATA;
							default:
								DebugNet.putFailLog(SharedStringBuilder.get().append("失敗(").append(TransactionHandler.this).append(")：").append(responce).toString());
								return NetCommonResponse.Result.UNKNOWN_ERROR;
							}
						} else {
							DebugNet.putFailLog(SharedStringBuilder.get().append("失敗(").append(TransactionHandler.this).append(")：").append(responce).toString());
							return NetCommonResponse.Result.UNKNOWN_ERROR;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						return null;
					}
				}
				DebugNet.putLog(SharedStringBuilder.get().append("成功(").append(TransactionHandler.this).append(')').toString());
				return NetCommonResponse.Result.SUCCEEDED;
			}

			@Override
			public NetCommonResponse.Result onError(VolleyError error) {
				DebugNet.putFailLog(SharedStringBuilder.get().append("通信失敗(").append(TransactionHandler.this).append(")：").append(error).toString());
				// 通信タイムアウトを通知する
				if (error instanceof TimeoutError) {
					EventBus.getDefault().post(new TransitionManager.NetworkTimeoutErrorEvent());
				}
				return NetCommonResponse.Result.UNKNOWN_ERROR;
			}
		};

		JsonObjectRequest request = new NetCommonJsonObjectRequest<T>(Request.Method.GET, url, null, onResponseCallback, callback, parseJsonCallback);
		// Start, success and failure logs all print this handler's toString, so log lines for one
		// request can be matched.
		DebugNet.putLog(SharedStringBuilder.get().append("接続開始(").append(this).append(")→").append(url).toString());

		// タイムアウトの設定（リトライなし）
		request.setRetryPolicy(new DefaultRetryPolicy(
				15000,
				0,
				1.0F));

		// The policy above gives one attempt of 15000 ms with no retry, so a slow reply ends as a
		// TimeoutError after about 15 seconds. The policy is set before the request goes to
		// setRequest.
		setRequest(request);
	}

}
