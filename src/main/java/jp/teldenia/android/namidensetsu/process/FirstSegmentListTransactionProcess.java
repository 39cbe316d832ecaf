/*
 * Supplies the first segment list to EventBus subscribers, either from the data already held in
 * DataHolder or by running FirstSegmentListTransaction. startProcess posts the held data at once
 * when the request is not forced and the stored header was confirmed within
 * CalendarUtil.SERIAL_1DAY of now. Otherwise it connects the handler, and the callback stamps the
 * header, writes it to the database and posts the finished event. cancel stops a request that is
 * still in flight, and the callback clears mHandler so a later cancel leaves a finished request
 * alone.
 */
package jp.teldenia.android.namidensetsu.process;

import de.greenrobot.event.EventBus;

import java.util.Date;

import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.data.FirstSegmentListData;
import jp.teldenia.android.namidensetsu.db.FirstSegmentListHeaderEntity;
import jp.teldenia.android.namidensetsu.debug.DebugProcess;
import jp.teldenia.android.namidensetsu.net.FirstSegmentListTransaction;
import jp.teldenia.android.namidensetsu.net.NetCommonResponse;
import jp.teldenia.android.namidensetsu.net.NetCommonResponse.Result;
import jp.teldenia.android.namidensetsu.net.TransactionHandler;
import jp.teldenia.android.namidensetsu.util.CalendarUtil;

/**
 * 最初のセグメント一覧トランザクション。
 */
public class FirstSegmentListTransactionProcess extends BaseProcess {
    // 完了通知イベント。
    public static class FirstSegmentListTransactionProcessFinishedEvent
            implements BaseProcessEvent {
        // 結果コード。
        public Result mResult;
        // データ。
        public FirstSegmentListData mData;
    }

    // 通信ハンドラ。
    private TransactionHandler<FirstSegmentListData> mHandler;
    // 強制実行フラグ。
    private boolean mIsForce;

    /**
     * コンストラクタ。強制実行できる。
     */
    public FirstSegmentListTransactionProcess(final boolean isForce) {
        mIsForce = isForce;
    }

    /**
     * データ取得をキャンセルする。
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

    @Override
    public void startProcess() {
        DebugProcess.putStartLog(this);

        // Reads the shared list from DataHolder; a null header means nothing has been fetched yet,
        // so a fetch always follows.
        FirstSegmentListData data
                = DataHolder.getInstance().mFirstSegmentListData;
        FirstSegmentListHeaderEntity he = data.getHeaderEntity();

        // 何も取得されていない場合は初回なので必ず取得する。
        // 取得済みの場合は前回から一定時間経っているか判断して、
        // 経っていたら強制実行フラグに関わらず取得する、
        // 経っていなければ強制実行フラグに依存させる。
        if (mIsForce == false && (he != null)
                && (he.mLastConfirmTime.getTime()
                    >= new Date().getTime() - CalendarUtil.SERIAL_1DAY)) {
            // Reached when the request is not forced, a header exists and its last confirm time is
            // no older than SERIAL_1DAY. For example, with a header confirmed half that span ago,
            // the held data is posted synchronously on the calling thread with SUCCEEDED and no
            // request is made.
            FirstSegmentListTransactionProcessFinishedEvent event
                    = new FirstSegmentListTransactionProcessFinishedEvent();
            event.mResult = Result.SUCCEEDED;
            event.mData = data;
            EventBus.getDefault().post(event);
            DebugProcess.putEndShortCircuitLog(this);
            return;
        }

        mHandler = FirstSegmentListTransaction.createTransactionHandler(
                new NetCommonResponse<FirstSegmentListData>() {
                    @Override
                    public void onFinished(final Result result, final FirstSegmentListData data) {
                        // Cleared first, so a cancel after completion does not reach the finished
                        // handler.
                        mHandler = null;
                        FirstSegmentListTransactionProcessFinishedEvent event
                                = new FirstSegmentListTransactionProcessFinishedEvent();
                        event.mResult = result;
                        if (result == Result.SUCCEEDED) {
                            FirstSegmentListHeaderEntity he = data.getHeaderEntity();
                            if (he != null) {
                                // Stamped before writeToDb, so the stored confirm time is the one
                                // the next startProcess compares against.
                                he.mLastConfirmTime = new Date();
                                data.writeToDb();
                                event.mData = data;
                            } else {
                                // A successful response without a header is reported as
                                // JSON_PARSE_ERROR with mData left null; failed results also carry
                                // a null mData.
                                event.mResult = Result.JSON_PARSE_ERROR;
                            }
                        }
                        DebugProcess.putEndLog(FirstSegmentListTransactionProcess.this);
                        EventBus.getDefault().post(event);
                    }
                });
        mHandler.connect();
    }

}
