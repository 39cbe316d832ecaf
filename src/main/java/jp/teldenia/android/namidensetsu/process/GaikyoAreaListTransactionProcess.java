/*
 * Supplies the area list for the overview photos to EventBus subscribers, either from the data
 * held in DataHolder or by running GaikyoAreaListTransaction. When the request is not forced and
 * the held header was confirmed within CalendarUtil.SERIAL_1DAY, the held data is posted at once.
 * Otherwise the callback sorts the received list, stamps the header with the current time, writes
 * it to the database and posts the finished event. cancel stops a request in flight and clears
 * mHandler, which the callback also clears on completion.
 */
package jp.teldenia.android.namidensetsu.process;

import de.greenrobot.event.EventBus;

import java.util.Date;

import jp.teldenia.android.namidensetsu.data.AreaListData;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.db.AreaListHeaderEntity;
import jp.teldenia.android.namidensetsu.debug.DebugProcess;
import jp.teldenia.android.namidensetsu.net.GaikyoAreaListTransaction;
import jp.teldenia.android.namidensetsu.net.NetCommonResponse;
import jp.teldenia.android.namidensetsu.net.NetCommonResponse.Result;
import jp.teldenia.android.namidensetsu.net.TransactionHandler;
import jp.teldenia.android.namidensetsu.util.CalendarUtil;

/**
 * 概況写真地方一覧トランザクションプロセス。
 */
public class GaikyoAreaListTransactionProcess extends BaseProcess {
    /**
     * Handed to setCompletionProcess in the constructor.
     */
    public static final int COMPLETION_PERCENT = 4;

    /**
     * 発生イベント。
     */
    public static class GaikyoAreaListTransactionProcessFinishedEvent
            implements BaseProcessEvent {
        // 結果。
        public Result mResult;
        // データ。
        public AreaListData mData;
    }
    // 通信ハンドラ。
    private TransactionHandler<AreaListData> mHandler;
    // 強制実行フラグ。
    private boolean mIsForce;

    /**
     * コンストラクタ。強制実行できる。
     */
    public GaikyoAreaListTransactionProcess(final boolean isForce) {
        mIsForce = isForce;
        setCompletionProcess(COMPLETION_PERCENT);
    }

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

        // The header of the shared list decides the short circuit; a null header always leads to a
        // fetch.
        AreaListData data = DataHolder.getInstance().mAreaListData;
        AreaListHeaderEntity he = data.getHeaderEntity();

        // 何も取得されていない場合は初回なので必ず取得する。
        // 取得済みの場合は前回から一定時間経っているか判断して、
        // 経っていたら強制実行フラグに関わらず取得する、
        // 経っていなければ強制実行フラグに依存させる。
        if (mIsForce == false && (he != null)
                && (he.mLastConfirmTime.getTime()
                    >= new Date().getTime() - CalendarUtil.SERIAL_1DAY)) {
            // Reached only when not forced and the header's confirm time is at or after now minus
            // SERIAL_1DAY; the held data is then posted synchronously as SUCCEEDED without any
            // request.
            GaikyoAreaListTransactionProcessFinishedEvent event
                    = new GaikyoAreaListTransactionProcessFinishedEvent();
            event.mResult = Result.SUCCEEDED;
            event.mData = data;
            EventBus.getDefault().post(event);
            DebugProcess.putEndShortCircuitLog(this);
            return;
        }

        mHandler = GaikyoAreaListTransaction.createTransactionHandler(new NetCommonResponse<AreaListData>() {
                    @Override
                    public void onFinished(final Result result, final AreaListData data) {
                        // Cleared on completion, so a later cancel finds no handler to cancel.
                        mHandler = null;

                        GaikyoAreaListTransactionProcessFinishedEvent event
                                = new GaikyoAreaListTransactionProcessFinishedEvent();
                        event.mResult = result;
                        if (result == Result.SUCCEEDED) {
                            AreaListHeaderEntity he = data.getHeaderEntity();
                            if (he != null) {
                                // Sorts the header's area list before stamping and saving, so both
                                // the database copy and the posted mData carry the sorted order.
                                AreaListData.sort(he.mList);
                                he.mLastConfirmTime = new Date();
                                data.writeToDb();
                                event.mData = data;
                            } else {
                                // A success without a header is turned into JSON_PARSE_ERROR and
                                // mData stays null, as it does for any failed result.
                                event.mResult = Result.JSON_PARSE_ERROR;
                            }
                        }
                        DebugProcess.putEndLog(GaikyoAreaListTransactionProcess.this);
                        EventBus.getDefault().post(event);
                    }
        });
        mHandler.connect();
    }
}
