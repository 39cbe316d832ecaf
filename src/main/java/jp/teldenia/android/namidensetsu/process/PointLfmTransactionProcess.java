/*
 * Refreshes the cached Lfm data for one point ID, going to the network only when forced, when no
 * header is cached, or when the last confirm time is older than a fixed window. No point type is
 * sent. startProcess checks DataHolder, then either short-circuits or starts a TransactionHandler.
 * The callback sorts the fetched list, stamps the confirm time and writes to the database before
 * calling finish. finish merges successful data into DataHolder on the main looper and then posts
 * the finished event; other outcomes post at once.
 */
package jp.teldenia.android.namidensetsu.process;

import android.os.Handler;
import android.os.Looper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;

import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.data.PointLfmData;
import jp.teldenia.android.namidensetsu.db.PointLfmHeaderEntity;
import jp.teldenia.android.namidensetsu.debug.DebugProcess;
import jp.teldenia.android.namidensetsu.net.NetCommonResponse.Result;
import jp.teldenia.android.namidensetsu.net.PointLfmTransaction;
import jp.teldenia.android.namidensetsu.net.TransactionHandler;

public class PointLfmTransactionProcess extends BaseProcess {
    public static final String TAG_LFM = "TAG_LFM";
    private String mPointId;
    private boolean mIsForce;
    /**
     * Non-null only while a request is in flight; cleared by the callback and by cancel.
     */
    private TransactionHandler<PointLfmData> mHandler;

    public PointLfmTransactionProcess(String pointId, boolean isForce) {
        mPointId = pointId;
        mIsForce = isForce;
    }

    @Override
    public void cancel() {
        // The base class is cancelled before the handler, so cancellation holds even with no
        // request running.
        super.cancel();
        DebugProcess.putCancelLog(this);
        if(mHandler != null) {
            mHandler.cancel();
            mHandler = null;
        }
    }

    @Override
    public void startProcess() {
        DebugProcess.putStartLog(this);
        ArrayList<Integer> ids = new ArrayList<Integer>();

        PointLfmHeaderEntity headerEntity = DataHolder.getInstance().mPointLfmData.getHeaderEntity(mPointId);
        // 最終確認から30分以内なら通信しない
        if(mIsForce ||
                (headerEntity == null ||
                        headerEntity.mLastConfirmTime.getTime() < new Date().getTime() - 1800000L)) {
            mHandler = PointLfmTransaction.createTransactionHandler(mPointId, (result, data) -> {
                // Cleared first so a cancel after completion does nothing.
                mHandler = null;
                if(result == Result.SUCCEEDED) {
                    PointLfmHeaderEntity headerEntity1 = data.getHeaderEntity(mPointId);
                    if(headerEntity1 != null) {
                        // Sorting and stamping happen before writeToDb, so the database and the
                        // later merge agree.
                        PointLfmData.sort(headerEntity1.mList);
                        headerEntity1.mLastConfirmTime = new Date();
                        data.writeToDb();
                    } else {
                        // A success without this point's header becomes a parse error, which skips
                        // the DataHolder merge.
                        result = Result.JSON_PARSE_ERROR;
                    }
                }
                DebugProcess.putEndLog(PointLfmTransactionProcess.this);
                finish(result, data);
            });

            mHandler.connect();
        } else {
            DebugProcess.putEndShortCircuitLog(this);
            // Null data makes finish post SUCCEEDED without touching DataHolder.
            finish(Result.SUCCEEDED, null);
        }
    }

    private void finish(final Result result, final PointLfmData data) {
        if(result == Result.SUCCEEDED && data != null) {
            // The merge and the event run together on the main thread, so subscribers read the
            // updated DataHolder.
            new Handler(Looper.getMainLooper()).post(() -> {
                DataHolder.getInstance().mPointLfmData.update(data);
                PointLfmTransactionProcessFinishedEvent event = new PointLfmTransactionProcessFinishedEvent();
                event.mResult = result;
                EventBus.getDefault().post(event);
            });
        } else {
            // Failures post on the calling thread with DataHolder unchanged.
            PointLfmTransactionProcessFinishedEvent event = new PointLfmTransactionProcessFinishedEvent();
            event.mResult = result;
            EventBus.getDefault().post(event);
        }
    }

    public static class PointLfmTransactionProcessFinishedEvent implements BaseProcessEvent {
        public Result mResult;
    }
}
