package jp.teldenia.android.namidensetsu.net;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;

import jp.teldenia.android.namidensetsu.debug.DebugNet;
import jp.teldenia.android.namidensetsu.util.NetworkUtil;
import jp.teldenia.android.namidensetsu.util.SharedStringBuilder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Place-name search through the local search API.
 * <p>
 * GET {@code https://map.yahooapis.example/search/local/V1/localSearch?query=<URL-encoded name>&output=json&results=20}.
 * The reply is a JSON object whose "Feature" array holds
 * {@code {"Name": str, "Geometry": {"Coordinates": "lon,lat"}}}; a reply without "Feature" means
 * no hit. The places reach the callback on the main thread (Volley's delivery thread), in reply
 * order; a transport error gives an empty list.
 */
public class YahooPlaceAPI {

    private static final String SEARCH_URL = "https://map.yahooapis.example/search/local/V1/localSearch";

    /** 1回の検索で取得する最大件数 */
    private static final int MAX_RESULTS = 20;

    /**
     * 検索結果の地点
     */
    public static class YahooPlace {
        public double mLatitude;
        public double mLongitude;
        public String mName;
    }

    /**
     * 検索結果を受け取るコールバック
     */
    public interface YahooPlaceCallBack {
        void resultSearchLocationYahooAPI(ArrayList<YahooPlaceAPI.YahooPlace> array);
    }

    private final YahooPlaceCallBack mCallBack;

    /** 実行中のリクエスト */
    private JsonObjectRequest mRequest;

    public YahooPlaceAPI(YahooPlaceCallBack callBack) {
        mCallBack = callBack;
    }

    /**
     * 地名で地点を検索する。結果はコールバックに通知する。
     * A search still running is cancelled, so only the newest answer is delivered.
     */
    public void searchPointByName(String name) {
        if (mRequest != null) {
            mRequest.cancel();
        }

        String url = SharedStringBuilder.get().append(SEARCH_URL)
                .append("?query=").append(NetworkUtil.getUrlEncodedText(name))
                .append("&output=json&results=").append(MAX_RESULTS).toString();

        mRequest = new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        mRequest = null;
                        DebugNet.putLog(SharedStringBuilder.get().append("成功(").append(YahooPlaceAPI.this).append(')').toString());
                        mCallBack.resultSearchLocationYahooAPI(parsePlaces(response));
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mRequest = null;
                DebugNet.putFailLog(SharedStringBuilder.get().append("通信失敗(").append(YahooPlaceAPI.this).append(")：").append(error).toString());
                mCallBack.resultSearchLocationYahooAPI(new ArrayList<YahooPlace>());
            }
        });

        DebugNet.putLog(SharedStringBuilder.get().append("接続開始(").append(this).append(")→").append(url).toString());
        // タイムアウトの設定（リトライなし）
        mRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleyManager.getInstance().connect(mRequest);
    }

    /**
     * Reads "Feature"[]: Name and Geometry.Coordinates ("lon,lat"). A feature missing either, or
     * with coordinates that do not parse, is skipped.
     */
    private static ArrayList<YahooPlace> parsePlaces(JSONObject response) {
        ArrayList<YahooPlace> places = new ArrayList<>();
        JSONArray features = response.optJSONArray("Feature");
        if (features == null) {
            return places;
        }
        for (int i = 0; i < features.length(); i++) {
            JSONObject feature = features.optJSONObject(i);
            if (feature == null) {
                continue;
            }
            JSONObject geometry = feature.optJSONObject("Geometry");
            String name = feature.optString("Name", null);
            String coordinates = (geometry != null) ? geometry.optString("Coordinates", null) : null;
            if (name == null || coordinates == null) {
                continue;
            }
            String[] lonLat = coordinates.split(",");
            if (lonLat.length < 2) {
                continue;
            }
            try {
                YahooPlace place = new YahooPlace();
                place.mLongitude = Double.parseDouble(lonLat[0].trim());
                place.mLatitude = Double.parseDouble(lonLat[1].trim());
                place.mName = name;
                places.add(place);
            } catch (NumberFormatException e) {
                // 座標が数値でない地点は除外
            }
        }
        return places;
    }
}
