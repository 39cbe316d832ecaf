/*
 * Fetches the list data over the network unless it was confirmed within the last day, then posts a
 * Ww3ListTransactionProcessFinishedEvent with the outcome. startProcess checks the stored header's
 * last confirm time; if the data is not fresh, it starts a TransactionHandler whose callback
 * stamps and saves the header and then hands off to finish. finish updates the shared DataHolder
 * copy on the main thread before posting. cancel stops a handler that is still pending.
 */
package jp.teldenia.android.namidensetsu.process;

import android.os.Handler;
import android.os.Looper;

import de.greenrobot.event.EventBus;

import java.util.Date;

import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.data.Ww3ListData;
import jp.teldenia.android.namidensetsu.db.Ww3ListHeaderEntity;
import jp.teldenia.android.namidensetsu.debug.DebugProcess;
import jp.teldenia.android.namidensetsu.net.NetCommonResponse;
import jp.teldenia.android.namidensetsu.net.TransactionHandler;
import jp.teldenia.android.namidensetsu.net.Ww3ListTransaction;

/**
 * 一覧データを取得するプロセスを表現するクラスです。
 */
public class Ww3ListTransactionProcess extends BaseProcess {
    /**
     * 取得の進捗です。
     */
    public static final int COMPLETION_PERCENT = 4;

    /**
     * トランザクションハンドラです。
     */
    private TransactionHandler<Ww3ListData> mHandler;

    /**
     * 強制取得を示す値です。
     */
    private boolean mIsForce;

    /**
     * コンストラクタです。
     *
     * @param isForce 強制取得を示す値です。
     */
    public Ww3ListTransactionProcess(boolean isForce) {
        mIsForce = isForce;
        setCompletionProcess(COMPLETION_PERCENT);
    }

    @Override
    public void cancel() {
        super.cancel();

        DebugProcess.putCancelLog(this);

        // mHandler is nulled when the response arrives, so a cancel after completion leaves the
        // handler alone.
        if (mHandler != null) {
            mHandler.cancel();
            mHandler = null;
        }
    }

    @Override
    public void startProcess() {
        DebugProcess.putStartLog(this);

        final Ww3ListHeaderEntity ww3ListHeaderEntity = DataHolder.getInstance().mWw3ListData.getHeaderEntityWithReadDb();
        // The skip window is 1000 * 60 * 60 * 24 = 86,400,000 ms: a header confirmed 23 hours ago
        // (82,800,000 ms) counts as fresh, and one confirmed 25 hours ago is refetched. The skip
        // posts SUCCEEDED with mData null and leaves DataHolder untouched.
        if (!mIsForce &&
                ww3ListHeaderEntity != null &&
                ww3ListHeaderEntity.mLastConfirmTime != null &&
                ww3ListHeaderEntity.mLastConfirmTime.getTime() >= new Date().getTime() - 1000 * 60 * 60 * 24) {

            // 前回の確認から1日以内なら取得せずに成功を通知
            Ww3ListTransactionProcessFinishedEvent event = new Ww3ListTransactionProcessFinishedEvent();
            event.mResult = NetCommonResponse.Result.SUCCEEDED;
            EventBus.getDefault().post(event);

            DebugProcess.putEndShortCircuitLog(this);
            return;
        }

        mHandler = Ww3ListTransaction.createTransactionHandler(new NetCommonResponse<Ww3ListData>() {
            @Override
            public void onFinished(NetCommonResponse.Result result, Ww3ListData data) {
                mHandler = null;

                if (result == NetCommonResponse.Result.SUCCEEDED) {
                    Ww3ListHeaderEntity entity = data.getHeaderEntity();
                    if (entity != null) {
                        // Stamping the confirm time before writing is what lets a run within the
                        // next day skip the network.
                        entity.mLastConfirmTime = new Date();
                        data.writeToDb();
                    } else {
                        // A successful response without a header is reported as JSON_PARSE_ERROR
                        // and is not written, so the next run fetches again.
                        result = NetCommonResponse.Result.JSON_PARSE_ERROR;
                    }
                }

                DebugProcess.putEndLog(Ww3ListTransactionProcess.this);
                Ww3ListTransactionProcess.this.finish(result, data);
            }
        });
        mHandler.connect();
    }

    /**
     * 終了処理です。
     *
     * @param result 結果です。
     * @param data   データです。
     */
    private void finish(final NetCommonResponse.Result result, final Ww3ListData data) {
        // On success the work is posted to the main looper, so the shared DataHolder copy changes
        // on the main thread before subscribers see the event; on failure the event is posted at
        // once on the calling thread and DataHolder is not touched.
        if (result == NetCommonResponse.Result.SUCCEEDED && data != null) {
            // データの更新をする
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    DataHolder.getInstance().mWw3ListData.update(data);
                    Ww3ListTransactionProcessFinishedEvent event = new Ww3ListTransactionProcessFinishedEvent();
                    event.mResult = result;
                    event.mData = data;
                    EventBus.getDefault().post(event);
                }
            });
        } else {
            // データを更新せずに通知
            Ww3ListTransactionProcessFinishedEvent event = new Ww3ListTransactionProcessFinishedEvent();
            event.mResult = result;
            event.mData = data;
            EventBus.getDefault().post(event);
        }
    }

    /**
     * 一覧データ終了時のイベントを表現するクラスです。
     */
    public static class Ww3ListTransactionProcessFinishedEvent implements BaseProcessEvent {
        public NetCommonResponse.Result mResult;
        public Ww3ListData mData;
    }
}
