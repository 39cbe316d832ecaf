/*
 * Refreshes the streaming information at most once a day unless forced, stores it, and announces
 * completion on EventBus. startProcess checks the header held in DataHolder. When the run is
 * forced, the header is absent, or it was confirmed more than CalendarUtil.SERIAL_1DAY ago, it
 * connects a StreamingTransaction request; otherwise it calls finish with success and no data. The
 * request callback stamps the header and writes to the database, or turns a success without a
 * header into JSON_PARSE_ERROR, then calls finish. finish updates DataHolder and posts on the main
 * thread only for success with data; every other case posts on the calling thread.
 */
package jp.teldenia.android.namidensetsu.process;

import android.os.Handler;
import android.os.Looper;

import de.greenrobot.event.EventBus;

import java.util.Date;

import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.data.StreamingData;
import jp.teldenia.android.namidensetsu.db.StreamingHeaderEntity;
import jp.teldenia.android.namidensetsu.debug.DebugProcess;
import jp.teldenia.android.namidensetsu.net.NetCommonResponse;
import jp.teldenia.android.namidensetsu.net.StreamingTransaction;
import jp.teldenia.android.namidensetsu.net.TransactionHandler;
import jp.teldenia.android.namidensetsu.util.CalendarUtil;

/**
 * ストリーミング情報を取得するプロセス
 */
public class StreamingTransactionProcess extends BaseProcess {

    //強制的に取得する場合はTrue
    private boolean mIsForce;

    /**
     * The pending request, cleared on completion or cancel.
     */
    private TransactionHandler< StreamingData > mHandler;

    /**
     * コンストラクタ
     * @param isForce 強制的に取得する場合はTrue
     */
    public StreamingTransactionProcess( boolean isForce ) {
        mIsForce = isForce;
    }

    /**
     * ストリーミング情報を取得する開始地点、処理本体
     */
    @Override
    public void startProcess() {
        //ログ出力
        DebugProcess.putStartLog(this);
        //データ領域のうちのヘッダデータを取得する
        final StreamingHeaderEntity he = DataHolder.getInstance().mStreamingData.getHeaderEntity();
        //強制取得、データなし、または取得日時から1日以上経っている場合
        if( mIsForce || he == null || he.mLastConfirmTime.getTime() < new Date().getTime() - CalendarUtil.SERIAL_1DAY ) {
            //処理を続行
        }
        else {
            //ログ出力
            DebugProcess.putEndShortCircuitLog(this);
            // A header confirmed 23 hours ago ends the run here, while one confirmed 25 hours ago
            // falls through to the request. Because data is null, finish takes its direct branch:
            // success is posted on the current thread and DataHolder is left as it is.
            finish( NetCommonResponse.Result.SUCCEEDED, null );
            return;
        }
        //ストリーミング情報を取得するAPIを実行する
        mHandler = StreamingTransaction.createTransactionHandler( new NetCommonResponse< StreamingData >() {
            @Override
            public void onFinished(Result result, StreamingData data) {
                // Cleared first so a later cancel does not act on a finished request.
                mHandler = null;
                //データに確認日時をセットする
                if( result == Result.SUCCEEDED ) {
                    StreamingHeaderEntity he = data.getHeaderEntity();
                    // A success without a header is downgraded to JSON_PARSE_ERROR, so finish
                    // skips the DataHolder update.
                    if( he != null ) {
                        // The stamp is set before writeToDb so the stored copy carries the new
                        // confirmation time.
                        he.mLastConfirmTime = new Date();
                        //データを保存する
                        data.writeToDb();
                    }
                    else {
                        //データがおかしいのでエラーとして扱う
                        result = Result.JSON_PARSE_ERROR;
                    }
                }
                //ログ出力
                DebugProcess.putEndLog(StreamingTransactionProcess.this);
                //処理完了を通知する
                finish(result, data);
            }
        });
        mHandler.connect();
    }

    /**
     * 情報を取得するプロセスが完了した
     * @param result 結果
     * @param data データ
     */
    private void finish( final NetCommonResponse.Result result, final StreamingData data ) {
        //成功の場合のイベントの送り先はUIスレッド
        if( result == NetCommonResponse.Result.SUCCEEDED && data != null ) {
            // A handler on the main looper makes the DataHolder update and the event post run on
            // the UI thread, in that order.
            final Handler handler = new Handler( Looper.getMainLooper() );
            handler.post(new Runnable() {
                @Override
                public void run() {
                    //データ領域をアップデートする
                    DataHolder.getInstance().mStreamingData.update( data );
                    // Posted after the update, so subscribers that read DataHolder see the new
                    // data.
                    StreamingTransactionProcessFinishedEvent event = new StreamingTransactionProcessFinishedEvent();
                    event.mResult = result;
                    EventBus.getDefault().post( event );
                }
            });
        }
        else {
            //失敗の場合はそのままのスレッドで通知する
            StreamingTransactionProcessFinishedEvent event = new StreamingTransactionProcessFinishedEvent();
            // Covers both failures and the short-circuit success with null data.
            event.mResult = result;
            EventBus.getDefault().post( event );
        }
    }
    /**
     * 処理完了時に送るイベント
     */
    public static class StreamingTransactionProcessFinishedEvent implements BaseProcessEvent {
        public NetCommonResponse.Result mResult;
    }
    /**
     * キャンセルの場合
     */
    @Override
    public void cancel() {
        // Base cancellation runs first, then any pending request is stopped and cleared.
        super.cancel();
        //ログ出力
        DebugProcess.putCancelLog(this);
        if( mHandler != null ) {
            mHandler.cancel();
            mHandler = null;
        }
    }
}
