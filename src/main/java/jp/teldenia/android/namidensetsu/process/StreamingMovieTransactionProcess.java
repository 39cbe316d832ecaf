/*
 * Fetches streaming video information for a set of spot IDs, skipping spots whose stored copy is
 * recent, then stores the result and announces completion on EventBus. startProcess reads each
 * spot's header from the database through the shared StreamingVideoData. It keeps only spots with
 * no header, spots in a forced run, or spots confirmed longer ago than
 * Config.MOVIE_TRANSACTION_CHECK_CYCLE_MILLIS, and posts success at once when none remain.
 * Otherwise it connects a StreamingVideoTransaction request, whose callback stamps all headers,
 * writes to the database and calls finish. finish updates DataHolder on the main thread before
 * posting on success, or posts directly on failure.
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
import jp.teldenia.android.namidensetsu.data.StreamingVideoData;
import jp.teldenia.android.namidensetsu.db.StreamingVideoHeaderEntity;
import jp.teldenia.android.namidensetsu.debug.DebugProcess;
import jp.teldenia.android.namidensetsu.net.NetCommonResponse;
import jp.teldenia.android.namidensetsu.net.StreamingVideoTransaction;
import jp.teldenia.android.namidensetsu.net.TransactionHandler;

/**
 * ムービー情報を取得するプロセス
 */
public class StreamingMovieTransactionProcess extends BaseProcess {

    /**
     * 取得対象のスポットID
     */
    private Map< String, Integer > mSpotIds;
    //強制的にフィードを取得する場合はTrue
    private boolean mIsForce;

    /**
     * Request handle used by cancel to stop a fetch in progress.
     */
    private TransactionHandler< StreamingVideoData > mHandler;

    //取得基準日時
    private Date mSelectedDate;
    //取得数
    private String mLimit;

    /**
     * Defaults to no base date and a limit of "1".
     */
    public StreamingMovieTransactionProcess( Map< String, Integer > spotIds, boolean isForce ) {
        this( spotIds, isForce, null, "1" );
    }

    public StreamingMovieTransactionProcess( Map< String, Integer > spotIds, boolean isForce, Date selectedDate, String limit ) {
        // The map is copied, so changes the caller makes after construction do not change which
        // spots are requested.
        mSpotIds = new HashMap< String, Integer >( spotIds );
        mIsForce = isForce;
        mSelectedDate = selectedDate;
        mLimit = limit;
    }


    /**
     * ムービー情報を取得する開始地点、処理本体
     */
    @Override
    public void startProcess() {
        //ログ出力
        DebugProcess.putStartLog( this );

        //取得すべきスポットID
        Map< String, Integer > realSpotIds = new HashMap< String, Integer >();

        //データ領域のうちのスポットIDリストを取得する
        final StreamingVideoData streamingVideoData = DataHolder.getInstance().mStreamingMovieData;

        // Each spot is either copied into realSpotIds with its original value or skipped. A
        // missing header always forces a fetch, even when mIsForce is false.
        for(Map.Entry<String, Integer> entrySet : mSpotIds.entrySet()){
            //ヘッダデータがない場合
            StreamingVideoHeaderEntity headerEntity = streamingVideoData.getHeaderEntityWithReadDb( entrySet.getKey() );
            // Checked first so the freshness test below never reads mLastConfirmTime from a
            // missing header.
            if( headerEntity == null) {
                realSpotIds.put( entrySet.getKey(), entrySet.getValue() );
                continue;
            }
            //強制的にすべてのフィードが取得される設定の場合
            else if( mIsForce ) {
                //スポットIDを別リストに保持する
                realSpotIds.put( entrySet.getKey(), entrySet.getValue() );
            }
            //取得日時から一定時間経っていないなら処理をスキップする
            else if( headerEntity != null && headerEntity.mLastConfirmTime.getTime() >= new Date().getTime() - Config.MOVIE_TRANSACTION_CHECK_CYCLE_MILLIS ) {
                // Fresh means confirmed no more than one cycle ago. With a cycle of C ms, a header
                // confirmed exactly C ms ago is still skipped, and one confirmed C+1 ms ago is
                // fetched again.
                continue;
            }
            else {
                //スポットIDを別リストに保持する
                realSpotIds.put( entrySet.getKey(), entrySet.getValue() );
            }
        }

        //取得すべきスポットIDが1件もない場合
        if( realSpotIds.size() == 0 ) {
            // With nothing to fetch, success is posted on the calling thread with no DataHolder
            // update and no request.
            StreamingMovieTransactionProcessFinishedEvent event = new StreamingMovieTransactionProcessFinishedEvent();
            event.mResult = NetCommonResponse.Result.SUCCEEDED;
            EventBus.getDefault().post( event );
            //ログ出力
            DebugProcess.putEndShortCircuitLog(this);
            return;
        }

        //ムービー情報を取得するAPIを実行する
        mHandler = StreamingVideoTransaction.createTransactionHandler( realSpotIds, mSelectedDate, mLimit, new NetCommonResponse< StreamingVideoData >() {
            @Override
            public void onFinished(Result result, StreamingVideoData data) {
                //データに確認日時をセットする
                if( result == Result.SUCCEEDED ) {
                    // Every header in the response gets the same timestamp, so all fetched spots
                    // become fresh together and are skipped together on the next run.
                    data.setAllLastConfirmTime( new Date() );
                    //データを保存する
                    data.writeToDb();
                }
                //ログ出力
                DebugProcess.putEndLog(StreamingMovieTransactionProcess.this);
                //処理完了を通知する
                finish(result, data);
            }
        });
        // Starts the request; the callback above runs when it completes.
        mHandler.connect();
    }

    /**
     * 情報を取得するプロセスが完了した
     * @param result 結果
     * @param data データ
     */
    private void finish( final NetCommonResponse.Result result, final StreamingVideoData data ) {
        //成功の場合のイベントの送り先はUIスレッド
        if( result == NetCommonResponse.Result.SUCCEEDED && data != null ) {
            // A handler on the main looper makes the DataHolder update and the event post run on
            // the UI thread, in that order.
            final Handler handler = new Handler( Looper.getMainLooper() );
            handler.post(new Runnable() {
                @Override
                public void run() {
                    //データ領域をアップデートする
                    DataHolder.getInstance().mStreamingMovieData.update( data );
                    // Posted after the update, so subscribers that read DataHolder see the new
                    // videos.
                    StreamingMovieTransactionProcessFinishedEvent event = new StreamingMovieTransactionProcessFinishedEvent();
                    event.mResult = result;
                    EventBus.getDefault().post( event );
                }
            });
        }
        else {
            //失敗の場合はそのままのスレッドで通知する
            StreamingMovieTransactionProcessFinishedEvent event = new StreamingMovieTransactionProcessFinishedEvent();
            // On failure, or when data is null, nothing is updated and the event is posted on the
            // current thread.
            event.mResult = result;
            EventBus.getDefault().post( event );
        }
    }
    /**
     * 処理完了時に送るイベント
     */
    public static class StreamingMovieTransactionProcessFinishedEvent implements BaseProcessEvent {
        public NetCommonResponse.Result mResult;
    }
    /**
     * キャンセルの場合
     */
    @Override
    public void cancel() {
        super.cancel();
        //ログ出力
        DebugProcess.putCancelLog(this);
        // Stops the request only if startProcess got past the freshness check and created one.
        if( mHandler != null ) {
            mHandler.cancel();
        }
    }
}
