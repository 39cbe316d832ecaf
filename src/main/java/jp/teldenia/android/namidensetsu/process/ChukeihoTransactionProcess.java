/*
 * Fetches the Chukeiho data for one pin point and refreshes both the database and the in-memory
 * copy. startProcess skips the network when the stored header was confirmed within
 * Config.CHUKEIHO_TRANSACTION_CHECK_CYCLE_MILLIS, unless isForce is set. Otherwise it runs a
 * transaction and stamps and saves a successful response. finish decides how the finished event is
 * posted: error or no-data results are posted directly, while new data is first applied to
 * DataHolder on the main thread and only then announced.
 */
package jp.teldenia.android.namidensetsu.process;

import android.os.Handler;
import android.os.Looper;

import de.greenrobot.event.EventBus;

import java.util.Date;

import jp.teldenia.android.namidensetsu.config.Config;
import jp.teldenia.android.namidensetsu.data.ChukeihoData;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.db.ChukeihoHeaderEntity;
import jp.teldenia.android.namidensetsu.debug.DebugProcess;
import jp.teldenia.android.namidensetsu.net.ChukeihoTransaction;
import jp.teldenia.android.namidensetsu.net.NetCommonResponse;
import jp.teldenia.android.namidensetsu.net.TransactionHandler;

/**
 * 中計報データトランザクションプロセス
 */
public class ChukeihoTransactionProcess extends BaseProcess {
    /** ピンポイント */
    private String mPinPoint;
    /** 通信可能な状態か判定して無視しない場合はtrue */
    private boolean mIsForce;
    /** ハンドラ（キャンセル処理のため） */
    private TransactionHandler<ChukeihoData> mHandler;

    /**
     * コンストラクタ
     * @param pinPoint ピンポイント
     * @param isForce 通信可能な状態か判定して無視しない場合はtrue
     */
    public ChukeihoTransactionProcess(String pinPoint, boolean isForce) {
        mPinPoint = pinPoint;
        mIsForce = isForce;
    }

    /**
     * プロセスのキャンセル
     */
    @Override
    public void cancel() {
        super.cancel();

        DebugProcess.putCancelLog(this);

        if (mHandler != null) {
            mHandler.cancel();
            mHandler = null;
        }
    }

    /**
     * プロセスの起動
     */
    @Override
    public void startProcess() {
        DebugProcess.putStartLog(this);

        // Reads the header for this pin point, going through the database according to the method
        // name; null means nothing is stored yet and forces a fetch.
        ChukeihoHeaderEntity chukeihoHeaderEntity = DataHolder.getInstance().mChukeihoData.getHeaderEntityWithReadDb(mPinPoint);
        // With a cycle of C ms, a header confirmed C/2 ms ago is skipped and one confirmed 2C ms
        // ago is fetched again; isForce bypasses the check.
        if (!mIsForce && (chukeihoHeaderEntity != null) &&
            (chukeihoHeaderEntity.mLastConfirmTime.getTime() >= (new Date().getTime() - Config.CHUKEIHO_TRANSACTION_CHECK_CYCLE_MILLIS))) {
            // 既に取得済みのデータ
            // 一定期間内にアクセスがあったので通信は行わない
            DebugProcess.putEndShortCircuitLog(this);

            // Passing null data makes finish post SUCCEEDED immediately without touching the
            // in-memory Chukeiho data.
            finish(NetCommonResponse.Result.SUCCEEDED, null);
            return;
        }

        mHandler = ChukeihoTransaction.createTransactionHandler(mPinPoint, new NetCommonResponse<ChukeihoData>() {
            @Override
            public void onFinished(Result result, ChukeihoData data) {
                // Cleared so that cancel after completion does nothing.
                mHandler = null;

                if (result == Result.SUCCEEDED) {
                    if (data != null) {
                        // Every entry gets the same confirm time before saving, which the cache
                        // check above later compares against.
                        data.setAllLastConfirmTime(new Date());
                        data.writeToDb();
                    } else {
                        // A success with no data is downgraded so that subscribers never see
                        // SUCCEEDED without an update having happened, apart from the cache
                        // short-circuit.
                        result = NetCommonResponse.Result.JSON_PARSE_ERROR;
                    }
                }

                DebugProcess.putEndLog(ChukeihoTransactionProcess.this);
                finish(result, data);
            }
        });
        // mHandler is assigned before connect, so cancel can stop the request while it is in
        // flight.
        mHandler.connect();
    }

    /**
     * プロセスの終了
     * @param result 終了ステータス
     * @param data データ
     */
    private void finish(NetCommonResponse.Result result, final ChukeihoData data) {
        // Non-success results and null data post on the calling thread; only successful data goes
        // through the main looper.
        if ((result != NetCommonResponse.Result.SUCCEEDED) || (data == null)) {
            ChukeihoTransactionProcessFinishedEvent event = new ChukeihoTransactionProcessFinishedEvent();
            event.mResult = result;
            EventBus.getDefault().post(event);
        } else {
            // メインスレッドでデータを更新してからイベントを発行する
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                // Runs on the main thread, so DataHolder is updated before subscribers receive the
                // event.
                @Override
                public void run() {
                    // 中計報データ更新
                    DataHolder.getInstance().mChukeihoData.update(data);

                    ChukeihoTransactionProcessFinishedEvent event = new ChukeihoTransactionProcessFinishedEvent();
                    event.mResult = result;
                    EventBus.getDefault().post(event);
                }
            });
        }
    }

    /** プロセス完了イベントクラス */
    public static class ChukeihoTransactionProcessFinishedEvent implements BaseProcessEvent {
        /** 結果状態 */
        public NetCommonResponse.Result mResult;
    }
}
