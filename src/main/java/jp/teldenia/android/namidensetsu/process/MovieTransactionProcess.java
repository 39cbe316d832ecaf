/*
 * Refreshes the movie list and confirmation details for a set of spots, requesting only spots
 * whose stored header is missing or older than the configured check cycle. The filtered map goes
 * to one transaction; on success the callback stamps the confirmation time, sorts and writes to
 * the database, then finish updates DataHolder on the main thread and posts
 * MovieTransactionProcessFinishedEvent. Each event carries the caller's tag so subscribers can
 * tell requests apart.
 */
package jp.teldenia.android.namidensetsu.process;

import android.os.Handler;
import android.os.Looper;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import jp.teldenia.android.namidensetsu.config.Config;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.data.MovieData;
import jp.teldenia.android.namidensetsu.db.MovieHeaderEntity;
import jp.teldenia.android.namidensetsu.debug.DebugProcess;
import jp.teldenia.android.namidensetsu.net.MovieTransaction;
import jp.teldenia.android.namidensetsu.net.NetCommonResponse;
import jp.teldenia.android.namidensetsu.net.TransactionHandler;

/**
 * 動画一覧・確認情報取得接続処理
 */
public class MovieTransactionProcess extends BaseProcess {

    /**
     * Copied unchanged into every finished event this process posts.
     */
    private String mTag;

    private boolean mIsForce;
    private Map<String, Integer> mSpotIds;
    private TransactionHandler<MovieData> mHandler;

    public MovieTransactionProcess(final Map<String, Integer> spotIds, final String tag, final boolean isForce) {
        // Copied so later changes to the caller's map don't alter which spots this process checks.
        mSpotIds = new HashMap<String, Integer>(spotIds);
        mTag = tag;
        mIsForce = isForce;
    }

    @Override
    public void cancel() {
        super.cancel();

        DebugProcess.putCancelLog(this);

        if(mHandler != null) {
            mHandler.cancel();
            // Cleared so a repeated cancel does nothing more.
            mHandler = null;
        }
    }

    @Override
    public void startProcess() {
        DebugProcess.putStartLog(this);

        Map<String, Integer> spotIds = new HashMap<>();
        MovieData movieData = DataHolder.getInstance().mMovieData;
        // Headers confirmed at or after this instant count as fresh; e.g. with a cycle of 600000
        // ms and now at 1000000, the threshold is 400000, so a spot confirmed at 500000 is skipped
        // and one confirmed at 300000 is requested.
        final long timeThreshold = new Date().getTime() - Config.MOVIE_TRANSACTION_CHECK_CYCLE_MILLIS;
        for(Map.Entry<String, Integer> entry : mSpotIds.entrySet()) {
            MovieHeaderEntity entity = movieData.getHeaderEntityWithReadDb(entry.getKey());
            // A missing header or the force flag keeps the spot in the request.
            if(!mIsForce && entity != null && entity.mLastConfirmTime.getTime() >= timeThreshold) {
                continue;
            }

            spotIds.put(entry.getKey(), entry.getValue());
        }
        // When no spot is stale the event is posted directly here, with SUCCEEDED and the tag,
        // without going through finish.
        if(spotIds.size() == 0) {
            //取得リクエストを送る必要が無い場合
            MovieTransactionProcessFinishedEvent event = new MovieTransactionProcessFinishedEvent();
            event.mResult = NetCommonResponse.Result.SUCCEEDED;
            event.mTag = mTag;
            EventBus.getDefault().post(event);

            DebugProcess.putEndShortCircuitLog(this);
            return;
        }

        mHandler = MovieTransaction.createTransactionHandler(spotIds, new NetCommonResponse<MovieData>() {

            @Override
            public void onFinished(final NetCommonResponse.Result result, final MovieData data) {

                // Cleared first so a cancel arriving after completion doesn't reach the finished
                // handler.
                mHandler = null;

                if(result == NetCommonResponse.Result.SUCCEEDED) {
                    // Every entry gets the same confirmation time, which later runs compare
                    // against the threshold.
                    data.setAllLastConfirmTime(new Date());
                    MovieData.sort(data);
                    data.writeToDb();
                }

                DebugProcess.putEndLog(MovieTransactionProcess.this);
                finish(result, data);
            }
        });
        mHandler.connect();
    }

    private void finish(final NetCommonResponse.Result result, final MovieData data) {
        if(result != NetCommonResponse.Result.SUCCEEDED || data == null) {
            MovieTransactionProcessFinishedEvent event = new MovieTransactionProcessFinishedEvent();
            event.mResult = result;
            event.mTag = mTag;
            EventBus.getDefault().post(event);

        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    DataHolder.getInstance().mMovieData.update(data);

                    MovieTransactionProcessFinishedEvent event = new MovieTransactionProcessFinishedEvent();
                    event.mResult = result;
                    event.mTag = mTag;
                    EventBus.getDefault().post(event);
                }
            });
        }
    }

    public static class MovieTransactionProcessFinishedEvent implements BaseProcessEvent {
        public NetCommonResponse.Result mResult;
        public String mTag;
    }
}
