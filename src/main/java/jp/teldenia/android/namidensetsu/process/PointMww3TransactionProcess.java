/*
 * Fetches MWW3 data for a single point, and skips the network when the cached header was confirmed
 * within the configured cycle, unless the fetch is forced. startProcess checks the cached header
 * in DataHolder. When it finds no fresh copy, it builds a request through PointMww3Transaction and
 * connects it. The callback sorts the returned list, stamps the confirm time, writes the data to
 * the database and then calls finish. Every path ends in finish, which posts a
 * PointMww3TransactionProcessFinishedEvent on EventBus. mHandler is the one piece of mutable
 * state: it is set while a request is in flight and cleared by the callback or by cancel.
 */
package jp.teldenia.android.namidensetsu.process;

import android.os.Handler;
import android.os.Looper;

import de.greenrobot.event.EventBus;

import java.util.Date;

import jp.teldenia.android.namidensetsu.config.Config;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.data.PointMww3Data;
import jp.teldenia.android.namidensetsu.db.PointMww3HeaderEntity;
import jp.teldenia.android.namidensetsu.debug.DebugProcess;
import jp.teldenia.android.namidensetsu.net.NetCommonResponse;
import jp.teldenia.android.namidensetsu.net.PointMww3Transaction;
import jp.teldenia.android.namidensetsu.net.TransactionHandler;
import jp.teldenia.android.namidensetsu.table.Constants;

/**
 * ポイントMWW3取得処理制御クラス
 */
public class PointMww3TransactionProcess extends BaseProcess {

    /**
     * 処理を通知するイベント
     */
    public static class PointMww3TransactionProcessFinishedEvent implements BaseProcessEvent {
        /** 通信結果 */
        public NetCommonResponse.Result mResult;
    }

    /** 取得ポイントID */
    private String mPointId;
    /** 取得ポイントのタイプ */
    private Constants.POINT_TYPE mType = Constants.POINT_TYPE.POINT;
    /** 直接通信 */
    private boolean mIsForce;
    /** 通信処理管理ハンドラ */
    private TransactionHandler<PointMww3Data> mHandler;

    /**
     * コンストラクタ
     * @param pointId 取得ポイントID
     * @param isForce 直接通信
     */
    public PointMww3TransactionProcess(String pointId, boolean isForce) {
        // This form leaves mType at its POINT default, and that type is passed on to the request.
        mPointId = pointId;
        mIsForce = isForce;
    }

    public PointMww3TransactionProcess(Constants.POINT_TYPE type, String pointId, boolean isForce) {
        mType = type;
        mPointId = pointId;
        mIsForce = isForce;
    }

    /**
     * 処理中断
     */
    @Override
    public void cancel() {
        // The base cancel runs first. Then any in-flight request is stopped and dropped, so a
        // second cancel does nothing more.
        super.cancel();

        // ログ
        DebugProcess.putCancelLog(this);

        if (mHandler != null) {
            //　通信中断
            mHandler.cancel();
            mHandler = null;
        }
    }

    /**
     * 処理開始
     */
    @Override
    public void startProcess() {
        // ログ
        DebugProcess.putStartLog(this);

        final DataHolder dataHolder = DataHolder.getInstance();

        // 通信判定
        PointMww3HeaderEntity headerEntity = dataHolder.mPointMww3Data.getHeaderEntity(mPointId);
        // The request is skipped only when it is not forced, a header is cached, and that header's
        // confirm time is no older than the cycle. For example, with a 10-minute cycle, a confirm
        // 4 minutes ago skips the request and one 11 minutes ago does not.
        if(!mIsForce &&
           headerEntity != null &&
           headerEntity.mLastConfirmTime.getTime() >= new Date().getTime() - Config.POINT_MWW3_TRANSACTION_CHECK_CYCLE_MILLIS) {
            // 短絡 前回の通信から規定時間が経過していない
            // ログ
            DebugProcess.putEndShortCircuitLog(this);
            // Null data sends finish down its event-only branch. DataHolder stays as it is, and
            // SUCCEEDED is posted on the calling thread.
            finish(NetCommonResponse.Result.SUCCEEDED, null);
            return;  // 処理終了
        }

        // 通信
        mHandler = PointMww3Transaction.createTransactionHandler(mType,
                                                                 mPointId,
                                                                 new NetCommonResponse<PointMww3Data>() {
            @Override
            public void onFinished(Result result, PointMww3Data data) {
                // The handler is cleared first, so a cancel after completion no longer reaches a
                // finished handler.
                mHandler = null;
                // The list is sorted and stamped before writeToDb, so the saved copy already
                // carries the new confirm time.
                if (result == Result.SUCCEEDED) {
                    // 成功

                    PointMww3HeaderEntity headerEntity = data.getHeaderEntity(mPointId);
                    if (headerEntity != null) {
                        // ソート
                        PointMww3Data.sort(headerEntity.mList);

                        // 取得時間を変更
                        headerEntity.mLastConfirmTime = new Date();

                        // データベースへ保存
                        data.writeToDb();
                    } else {
                        // A success whose data has no header for this point is reported as a parse
                        // failure. Because the result is no longer SUCCEEDED, finish does not
                        // merge the data.
                        result = Result.JSON_PARSE_ERROR;
                    }
                }

                // ログ
                DebugProcess.putEndLog(PointMww3TransactionProcess.this);

                // 終了
                finish(result, data);
            }
        });
        // The handler is assigned before connect, so both the callback and cancel see the live
        // request.
        mHandler.connect();
    }

    /**
     * 実処理を終了
     * @param result 通信結果
     * @param data 取得したデータ群
     */
    private void finish(NetCommonResponse.Result result, final PointMww3Data data) {
        // Only a success that carries data is merged. The merge and the event are posted together
        // to the main looper, so subscribers receive the event after DataHolder holds the new
        // data.
        if (result == NetCommonResponse.Result.SUCCEEDED && data != null) {
            // 取得成功

            // 別スレッドになっている可能性がある
            // その場合、データがメモリに存在しない可能性を考慮して更新する
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {

                    DataHolder dataHolder = DataHolder.getInstance();
                    // データ更新
                    dataHolder.mPointMww3Data.update(data);

                    // 終了通知
                    PointMww3TransactionProcessFinishedEvent event = new PointMww3TransactionProcessFinishedEvent();
                    event.mResult = result;
                    EventBus.getDefault().post(event);
                }
            });
        } else {
            // 失敗

            // 終了通知
            PointMww3TransactionProcessFinishedEvent event = new PointMww3TransactionProcessFinishedEvent();
            // Failures, short circuits and missing-header results all post here, on the thread
            // that called finish, without touching DataHolder.
            event.mResult = result;
            EventBus.getDefault().post(event);
        }
    }
}
