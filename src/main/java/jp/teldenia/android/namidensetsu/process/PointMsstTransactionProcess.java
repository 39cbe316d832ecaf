/*
 * Refreshes the cached Msst data for one or more point IDs in a single request. startProcess
 * checks each ID's cached header in DataHolder. If none are forced, missing or stale it
 * short-circuits with SUCCEEDED; otherwise it requests all of mPointIds, not only the stale ones.
 * The callback sorts and stamps every returned header, writes the batch to the database and calls
 * finish. finish merges successful data into DataHolder on the main looper before posting the
 * finished event; other outcomes post at once. mHandler holds the request in flight so cancel can
 * stop it.
 */
package jp.teldenia.android.namidensetsu.process;

import android.os.Handler;
import android.os.Looper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import jp.teldenia.android.namidensetsu.config.Config;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.data.PointMsstData;
import jp.teldenia.android.namidensetsu.db.PointMsstHeaderEntity;
import jp.teldenia.android.namidensetsu.debug.DebugProcess;
import jp.teldenia.android.namidensetsu.net.NetCommonResponse;
import jp.teldenia.android.namidensetsu.net.NetCommonResponse.Result;
import jp.teldenia.android.namidensetsu.net.PointMsstTransaction;
import jp.teldenia.android.namidensetsu.net.TransactionHandler;

public class PointMsstTransactionProcess extends BaseProcess {
    private String mPointId;
    /**
     * The single-ID constructor wraps its ID in a fixed-size one-element list; both constructors
     * drive the request only through this list.
     */
    private List<String> mPointIds;
    private boolean mIsForce;
    /**
     * Non-null only while a request is in flight; cleared by the callback and by cancel.
     */
    private TransactionHandler<PointMsstData> mHandler;

    /**
     * 単一のポイントIDを指定する場合はこのコンストラクタを使う。
     * @param pointId ポイントID
     * @param isForce 強制的に更新したい場合にtrue
     */
    public PointMsstTransactionProcess(String pointId, boolean isForce) {
        mPointId = pointId;
        mPointIds = Arrays.asList(pointId);
        mIsForce = isForce;
    }

    /**
     * 複数ポイントIDを指定する可能性がある場合はこのコンストラクタを使う。
     * @param pointIds POINT IDの一覧。
     * @param isForce 強制的に更新したい場合にtrue
     */
    public PointMsstTransactionProcess(List<String> pointIds, boolean isForce) {
        mPointIds = pointIds;
        mIsForce = isForce;
    }

    @Override
    public void cancel() {
        // The base class is cancelled first, so cancellation holds even with no request running.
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
        List<PointMsstHeaderEntity> entities = new ArrayList<>();
        // Example: for IDs [a, b] with a fresh and b stale, one entry is collected, so the request
        // goes out for both a and b. With isForce, every ID is collected.
        for(String id : mPointIds) {
            PointMsstHeaderEntity entity = DataHolder.getInstance().mPointMsstData.getHeaderEntity(id);
            if(mIsForce || entity == null ||
                    entity.mLastConfirmTime.getTime() < new Date().getTime() - Config.POINT_MSST_TRANSACTION_CHECK_CYCLE_MILLIS) {
                // Only the count of this list is used; a missing header adds a null entry, which
                // still counts as needing a fetch.
                entities.add(entity);
            }
        }
        // An empty ID list also ends here, as a success with nothing fetched.
        if(entities.size() == 0) {
            DebugProcess.putEndShortCircuitLog(this);
            finish(Result.SUCCEEDED, null);
            return;
        }
        mHandler = PointMsstTransaction.createTransactionHandler(mPointIds, new NetCommonResponse<PointMsstData>() {
            @Override
            public void onFinished(Result result, PointMsstData data) {
                // Cleared first so a later cancel does nothing.
                mHandler = null;
                if(result == Result.SUCCEEDED) {
                    // Every returned header gets the same fresh confirm time, and the database is
                    // written once after the loop.
                    List<PointMsstHeaderEntity> entites = data.getHeaderEntities(mPointIds);
                    if(entites != null) {
                        for(PointMsstHeaderEntity entity : entites) {
                            PointMsstData.sort(entity.mList);
                            entity.mLastConfirmTime = new Date();
                        }
                        data.writeToDb();
                    } else {
                        // A null header list becomes a parse error, which skips the DataHolder
                        // merge.
                        result = Result.JSON_PARSE_ERROR;
                    }
                }
                DebugProcess.putEndLog(PointMsstTransactionProcess.this);
                finish(result, data);
            }
        });
        mHandler.connect();
    }

    private void finish(final Result result, final PointMsstData data) {
        if(result == Result.SUCCEEDED && data != null) {
            // The merge and the event run together on the main thread, so subscribers read fresh
            // data when the event arrives.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    DataHolder.getInstance().mPointMsstData.update(data);
                    PointMsstTransactionProcessFinishedEvent event = new PointMsstTransactionProcessFinishedEvent();
                    event.mResult = result;
                    EventBus.getDefault().post(event);
                }
            });
        } else {
            // A short-circuit or a failure posts on the calling thread, and DataHolder is left
            // unchanged.
            PointMsstTransactionProcessFinishedEvent event = new PointMsstTransactionProcessFinishedEvent();
            event.mResult = result;
            EventBus.getDefault().post(event);
        }
    }

    public static class PointMsstTransactionProcessFinishedEvent implements BaseProcessEvent {
        public Result mResult;
    }
}
