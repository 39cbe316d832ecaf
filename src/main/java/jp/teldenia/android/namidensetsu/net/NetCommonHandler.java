/*
 * Base for the app's JSON requests over Volley. Subclasses build one of the three request classes,
 * store it with setRequest, then connect queues it through VolleyManager and cancel stops it. Each
 * request class's success listener first asks an OnGetResult callback to classify the raw JSON.
 * Only a SUCCEEDED response is passed to a ParseJson callback, and every path ends in exactly one
 * NetCommonResponse.onFinished call.
 */
package jp.teldenia.android.namidensetsu.net;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;


import org.json.JSONArray;
import org.json.JSONObject;

public class NetCommonHandler<T> {
  /**
   * Null until setRequest runs, so connect and cancel must be called only after a subclass has
   * stored a request.
   */
  private JsonRequest mRequest;

  /**
   * 接続を開始する
   */
  public void connect() {
    // Queuing goes through the VolleyManager singleton, so all requests share its queue.
    VolleyManager.getInstance().connect(mRequest);
  }

  /**
   * 接続を中断する
   */
  public void cancel() {
    // Cancels the stored Volley request; the call is not guarded against a null mRequest.
    mRequest.cancel();
  }

  /**
   * Volleyのレスポンスからロック表示非表示、エラー処理を除いたコールバックを取得する<br/> 他のTransactionと一緒に使う場合、このコールバックを使用するする
   */
  protected interface OnGetResultArrayCallback {
    /**
     * Returns SUCCEEDED to let parsing go ahead; any other value is passed straight to onFinished
     * with a null object.
     */
    NetCommonResponse.Result onGetResult(JSONArray jsonArray);

    /**
     * Maps a Volley transport or HTTP error to the Result passed to onFinished.
     */
    NetCommonResponse.Result onError(VolleyError error);
  }

  /**
   * Volleyのレスポンスからロック表示非表示、エラー処理を除いたコールバックを取得する<br/> 他のTransactionと一緒に使う場合、このコールバックを使用するする
   */
  protected interface OnGetResultCallback {
    /**
     * Same contract as the array form, for object responses.
     */
    NetCommonResponse.Result onGetResult(JSONObject response);

    NetCommonResponse.Result onError(VolleyError error);
  }

  /**
   * HttpくリエストのレスポンスからJsonObjectを取得する
   */
  /**
   * JsonObject型のレスポンスの処理を行う
   *
   * @param <T>
   */
  protected class NetCommonGmoApiJsonObjectRequest<T> extends JsonObjectRequest {

    /**
     * Takes the request body as a JSON string. The other object request class takes a JSONObject
     * and is otherwise identical.
     */
    public NetCommonGmoApiJsonObjectRequest(int method, String url,
        String jsonString,
        final NetCommonResponse<T> netCommonResponse,
        final OnGetResultCallback getResultCallback,
        final ParseJsonCallback<T> parseJsonCallback) {
      super(method, url, jsonString,
          new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
              NetCommonResponse.Result result = getResultCallback
                  .onGetResult(response);
              // A parser that returns null turns a server-side success into JSON_PARSE_ERROR, so
              // onFinished receives a non-null object only with SUCCEEDED.
              if (result == NetCommonResponse.Result.SUCCEEDED) {
                T res = parseJsonCallback.parseJson(response);
                if (res != null) {
                  netCommonResponse.onFinished(NetCommonResponse.Result.SUCCEEDED,
                      res);
                } else {
                  netCommonResponse
                      .onFinished(NetCommonResponse.Result.JSON_PARSE_ERROR, null);
                }
              } else {
                netCommonResponse.onFinished(result, null);
              }
            }
          }, new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
          // Error responses skip parsing entirely; the mapped Result is reported with a null
          // object.
          NetCommonResponse.Result result = getResultCallback.onError(error);
          netCommonResponse.onFinished(result, null);
        }
      }
      );
    }
  }

  /**
   * HttpくリエストのレスポンスからJsonObjectを取得する
   */
  /**
   * JsonObject型のレスポンスの処理を行う
   *
   * @param <T>
   */
  protected class NetCommonJsonObjectRequest<T> extends JsonObjectRequest {

    /**
     * The same flow as the string-body class, but with a JSONObject request body.
     */
    public NetCommonJsonObjectRequest(int method, String url,
        JSONObject jsonRequest,
        final NetCommonResponse<T> netCommonResponse,
        final OnGetResultCallback getResultCallback,
        final ParseJsonCallback<T> parseJsonCallback) {
      super(method, url, jsonRequest,
          new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
              NetCommonResponse.Result result = getResultCallback
                  .onGetResult(response);
              if (result == NetCommonResponse.Result.SUCCEEDED) {
                T res = parseJsonCallback.parseJson(response);
                if (res != null) {
                  netCommonResponse.onFinished(NetCommonResponse.Result.SUCCEEDED,
                      res);
                } else {
                  netCommonResponse
                      .onFinished(NetCommonResponse.Result.JSON_PARSE_ERROR, null);
                }
              } else {
                netCommonResponse.onFinished(result, null);
              }
            }
          }, new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
          NetCommonResponse.Result result = getResultCallback.onError(error);
          netCommonResponse.onFinished(result, null);
        }
      }
      );
    }
  }


  /**
   * JsonArray型のレスポンスの処理を行う
   *
   * @param <T>
   */
  protected class NetCommonJsonArrayRequest<T> extends JsonArrayRequest {

    /**
     * For replies whose top level is a JSON array. It uses the array forms of both callbacks but
     * keeps the same status mapping: SUCCEEDED plus a null parse gives JSON_PARSE_ERROR.
     */
    public NetCommonJsonArrayRequest(int method, String url,
        JSONArray jsonRequest,
        final NetCommonResponse<T> netCommonResponse,
        final OnGetResultArrayCallback getResultCallback,
        final ParseJsonArrayCallback<T> parseJsonCallback) {
      super(method, url, jsonRequest,
          new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
              NetCommonResponse.Result result = getResultCallback
                  .onGetResult(response);
              if (result == NetCommonResponse.Result.SUCCEEDED) {
                T res = parseJsonCallback.parseJson(response);
                if (res != null) {
                  netCommonResponse.onFinished(NetCommonResponse.Result.SUCCEEDED,
                      res);
                } else {
                  netCommonResponse
                      .onFinished(NetCommonResponse.Result.JSON_PARSE_ERROR, null);
                }
              } else {
                netCommonResponse.onFinished(result, null);
              }
            }
          }, new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
          NetCommonResponse.Result result = getResultCallback.onError(error);
          netCommonResponse.onFinished(result, null);
        }
      }
      );
    }
  }

  /**
   * Json解析実施
   */
  interface ParseJsonArrayCallback<T> {
    /**
     * Implementations return null to report a parse failure; the request listener then sends
     * JSON_PARSE_ERROR.
     */
    T parseJson(JSONArray jsonObject);
  }


  /**
   * Json解析実施
   */
  interface ParseJsonCallback<T> {
    /**
     * The object counterpart of ParseJsonArrayCallback, with the same null-means-failure rule.
     */
    T parseJson(JSONObject jsonObject);
  }

  /**
   * Must run before connect or cancel, because both methods use this field.
   */
  protected void setRequest(JsonRequest request) {
    mRequest = request;
  }
}
