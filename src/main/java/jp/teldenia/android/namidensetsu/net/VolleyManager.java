package jp.teldenia.android.namidensetsu.net;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.Volley;

import jp.teldenia.android.namidensetsu.NamidensetsuApplication;

/**
 * Holds the app's single Volley RequestQueue. connect() only queues a request; cancelling is done
 * on the request itself (NetCommonHandler.cancel), and Volley delivers every reply on the main
 * thread.
 */
public class VolleyManager {

    /**
     * Set by initialize(). getInstance() returns null before that.
     */
    private static VolleyManager sThis;

    private final RequestQueue mRequestQueue;

    private VolleyManager(NamidensetsuApplication application) {
        // The application context keeps the queue from holding an Activity.
        mRequestQueue = Volley.newRequestQueue(application.getApplicationContext());
    }

    /**
     * Creates the queue. A later call stops the previous queue before replacing it, so its
     * dispatcher threads do not pile up.
     */
    public static void initialize(NamidensetsuApplication application) {
        if (sThis != null) {
            sThis.mRequestQueue.stop();
        }
        sThis = new VolleyManager(application);
    }

    public static VolleyManager getInstance() {
        return sThis;
    }

    /**
     * 通信キューにリクエストを追加する
     */
    public void connect(JsonRequest request) {
        mRequestQueue.add(request);
    }
}
