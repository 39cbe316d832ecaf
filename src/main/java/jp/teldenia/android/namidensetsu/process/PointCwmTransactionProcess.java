/*
 * Refreshes the cached Cwm data for one point ID, going to the network only when forced, when no
 * header is cached, or when the cached header's last confirm time is older than
 * Config.POINT_CWM_TRANSACTION_CHECK_CYCLE_MILLIS. startProcess reads the header from DataHolder
 * and either short-circuits or starts a TransactionHandler. On success its callback sorts the
 * fetched list, stamps the confirm time and writes to the database, then hands off to finish.
 * finish merges fetched data into DataHolder on the main looper before posting
 * PointCwmTransactionProcessFinishedEvent; a short-circuit or a failure posts the event at once.
 * mHandler holds the request in flight so cancel can stop it.
 */
package jp.teldenia.android.namidensetsu.process;

import android.os.Handler;
import android.os.Looper;

import de.greenrobot.event.EventBus;

import java.util.Date;

import jp.teldenia.android.namidensetsu.config.Config;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.data.PointCwmData;
import jp.teldenia.android.namidensetsu.db.PointCwmHeaderEntity;
import jp.teldenia.android.namidensetsu.debug.DebugProcess;
import jp.teldenia.android.namidensetsu.net.NetCommonResponse;
import jp.teldenia.android.namidensetsu.net.NetCommonResponse.Result;
import jp.teldenia.android.namidensetsu.net.PointCwmTransaction;
import jp.teldenia.android.namidensetsu.net.TransactionHandler;
import jp.teldenia.android.namidensetsu.table.Constants;

public class PointCwmTransactionProcess extends BaseProcess {
    private String mPointId;
    private Constants.POINT_TYPE mType = Constants.POINT_TYPE.POINT;
    private boolean mIsForce;
    /**
     * Non-null only while a request is in flight; both the callback and cancel clear it, so a
     * cancel after completion does nothing.
     */
    private TransactionHandler<PointCwmData> mHandler;

    /**
     * ポイントタイプはPOINTになる。
     * @param pointId ポイントID
     * @param isForce 強制的に更新したい場合にtrue
     */
    public PointCwmTransactionProcess(String pointId, boolean isForce) {
        mPointId = pointId;
        mIsForce = isForce;
    }

    /**
     * ポイントタイプを指定したい場合はこのコンストラクタを使う。
     * @param type ポイントタイプ
     * @param pointId ポイントID
     * @param isForce 強制的に更新したい場合にtrue
     */
    public PointCwmTransactionProcess(Constants.POINT_TYPE type, String pointId, boolean isForce) {
        mType = type;
        mPointId = pointId;
        mIsForce = isForce;
    }

    @Override
    public void cancel() {
        // The base class is cancelled before the handler, so the process counts as cancelled even
        // if no request is running.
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
        PointCwmHeaderEntity entity = DataHolder.getInstance().mPointCwmData.getHeaderEntity(mPointId);
        // Strict less-than: with a cycle of 600000 ms and a confirm time of 1000000, now = 1600001
        // refetches but now = 1600000 does not.
        if(mIsForce || entity == null ||
                entity.mLastConfirmTime.getTime() < new Date().getTime() - Config.POINT_CWM_TRANSACTION_CHECK_CYCLE_MILLIS) {
            mHandler = PointCwmTransaction.createTransactionHandler(mType, mPointId, new NetCommonResponse<PointCwmData>() {
                @Override
                public void onFinished(Result result, PointCwmData data) {
                    // Cleared first so that a later cancel does not reach a handler that has
                    // already finished.
                    mHandler = null;
                    if(result == Result.SUCCEEDED) {
                        PointCwmHeaderEntity entity = data.getHeaderEntity(mPointId);
                        if(entity != null) {
                            // The list is sorted and the time stamped before writeToDb, so the
                            // stored copy matches what finish later merges into DataHolder.
                            PointCwmData.sort(entity.mList);
                            entity.mLastConfirmTime = new Date();
                            data.writeToDb();
                        } else {
                            // A success that lacks this point's header is reported as a parse
                            // error, so finish skips the DataHolder merge.
                            result = Result.JSON_PARSE_ERROR;
                        }
                    }
                    DebugProcess.putEndLog(PointCwmTransactionProcess.this);
                    finish(result, data);
                }
            });
            mHandler.connect();
        } else {
            DebugProcess.putEndShortCircuitLog(this);
            // Passing null data makes finish post SUCCEEDED at once and leave DataHolder as it is.
            finish(Result.SUCCEEDED, null);
        }
    }

    private void finish(final Result result, final PointCwmData data) {
        if(result == Result.SUCCEEDED && data != null) {
            // The merge and the event run together on the main thread, so subscribers see the
            // updated DataHolder when the event arrives.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    DataHolder.getInstance().mPointCwmData.update(data);
                    PointCwmTransactionProcessFinishedEvent event = new PointCwmTransactionProcessFinishedEvent();
                    event.mResult = result;
                    EventBus.getDefault().post(event);
                }
            });
        } else {
            // Failures post on the calling thread, and DataHolder is left as it was.
            PointCwmTransactionProcessFinishedEvent event = new PointCwmTransactionProcessFinishedEvent();
            event.mResult = result;
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Carries only the result; subscribers read the data itself from DataHolder.mPointCwmData.
     */
    public static class PointCwmTransactionProcessFinishedEvent implements BaseProcessEvent {
        public Result mResult;
    }
}
