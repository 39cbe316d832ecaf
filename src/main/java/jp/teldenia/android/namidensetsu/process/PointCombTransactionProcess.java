/*
 * Fetches combined data for one point, which bundles its own header with optional mWrfData,
 * mSwanData and mMsmData parts. Unless forced or the point's combined header was confirmed within
 * the configured cycle, one transaction is sent. On success the callback stamps the combined
 * header and writes it, then for each part present sorts that part, copies the same confirmation
 * time and writes it too. finish then updates the combined holder and each matching part holder on
 * the main thread before posting PointCombTransactionProcessFinishedEvent, so subscribers see all
 * parts updated together.
 */
package jp.teldenia.android.namidensetsu.process;

import android.os.Handler;
import android.os.Looper;

import de.greenrobot.event.EventBus;

import java.util.Date;

import jp.teldenia.android.namidensetsu.config.Config;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.data.PointCombData;
import jp.teldenia.android.namidensetsu.data.PointMsmData;
import jp.teldenia.android.namidensetsu.data.PointSwanData;
import jp.teldenia.android.namidensetsu.data.PointWrfData;
import jp.teldenia.android.namidensetsu.db.PointCombHeaderEntity;
import jp.teldenia.android.namidensetsu.db.PointMsmHeaderEntity;
import jp.teldenia.android.namidensetsu.db.PointSwanHeaderEntity;
import jp.teldenia.android.namidensetsu.db.PointWrfHeaderEntity;
import jp.teldenia.android.namidensetsu.debug.DebugProcess;
import jp.teldenia.android.namidensetsu.net.NetCommonResponse;
import jp.teldenia.android.namidensetsu.net.PointCombTransaction;
import jp.teldenia.android.namidensetsu.net.TransactionHandler;

/**
 * ポイント複合型取得接続処理
 */
public class PointCombTransactionProcess extends BaseProcess {

    /**
     * When true, the freshness check is skipped and a request is always sent.
     */
    private boolean mIsForce;
    private String mPointId;
    private TransactionHandler<PointCombData> mHandler;

    public PointCombTransactionProcess(final String pointId, final boolean isForce) {
        mPointId = pointId;
        mIsForce = isForce;
    }

    @Override
    public void cancel() {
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

        // Only the combined header's age is checked; the part headers don't affect whether a
        // request is sent.
        String pointId = mPointId;
        PointCombData pointCombData = DataHolder.getInstance().mPointCombData;
        PointCombHeaderEntity entity = pointCombData.getHeaderEntity(pointId);
        final long timeThreshold = new Date().getTime() - Config.POINT_COMB_TRANSACTION_CHECK_CYCLE_MILLIS;
        if(!mIsForce && entity != null && entity.mLastConfirmTime.getTime() >= timeThreshold) {
            DebugProcess.putEndShortCircuitLog(this);
            //取得リクエストを送る必要が無い場合
            finish(NetCommonResponse.Result.SUCCEEDED, null);
            return;
        }

        mHandler = PointCombTransaction.createTransactionHandler(
                pointId, new NetCommonResponse<PointCombData>() {

            @Override
            public void onFinished(final NetCommonResponse.Result result, final PointCombData data) {
                mHandler = null;

                NetCommonResponse.Result result1 = result;
                if(result == NetCommonResponse.Result.SUCCEEDED) {
                    // Looked up by the id this process was built with; a response lacking it
                    // becomes JSON_PARSE_ERROR and nothing is written.
                    PointCombHeaderEntity entity1 = data.getHeaderEntity(mPointId);
                    if(entity1 != null) {
                        // Set before the part blocks, which copy this exact instant so all parts
                        // of one response share one confirmation time.
                        entity1.mLastConfirmTime = new Date();
                        // The combined data is written first; each part present is then written
                        // separately by its own writeToDb.
                        data.writeToDb();
                        if(data.mWrfData != null) {
                            // The part header is looked up by the point id carried in the combined
                            // header, and its list is sorted before being stamped and written.
                            PointWrfHeaderEntity entity2 = data.mWrfData.getHeaderEntity(entity1.mPointId);
                            PointWrfData.sort(entity2.mList);
                            entity2.mLastConfirmTime = entity1.mLastConfirmTime;
                            data.mWrfData.writeToDb();
                        }
                        if(data.mSwanData != null) {
                            PointSwanHeaderEntity entity2 = data.mSwanData.getHeaderEntity(entity1.mPointId);
                            PointSwanData.sort(entity2.mList);
                            entity2.mLastConfirmTime = entity1.mLastConfirmTime;
                            data.mSwanData.writeToDb();
                        }
                        if(data.mMsmData != null) {
                            PointMsmHeaderEntity entity2 = data.mMsmData.getHeaderEntity(entity1.mPointId);
                            PointMsmData.sort(entity2.mList);
                            entity2.mLastConfirmTime = entity1.mLastConfirmTime;
                            data.mMsmData.writeToDb();
                        }

                    } else {
                        result1 = NetCommonResponse.Result.JSON_PARSE_ERROR;
                    }
                }

                DebugProcess.putEndLog(PointCombTransactionProcess.this);
                finish(result1, data);
            }
        });
        mHandler.connect();
    }

    private void finish(final NetCommonResponse.Result result, final PointCombData data) {
        // Failures reach here straight from the callback, on the thread that delivered onFinished,
        // and post the event without touching any holder.
        if(result != NetCommonResponse.Result.SUCCEEDED || data == null) {
            PointCombTransactionProcessFinishedEvent event = new PointCombTransactionProcessFinishedEvent();
            event.mResult = result;
            EventBus.getDefault().post(event);

        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    DataHolder.getInstance().mPointCombData.update(data);
                    // Each part holder is updated only when the response carried that part; absent
                    // parts keep their previous in-memory data.
                    if(data.mWrfData != null) {
                        DataHolder.getInstance().mPointWrfData.update(data.mWrfData);
                    }
                    if(data.mSwanData != null) {
                        DataHolder.getInstance().mPointSwanData.update(data.mSwanData);
                    }
                    if(data.mMsmData != null) {
                        DataHolder.getInstance().mPointMsmData.update(data.mMsmData);
                    }

                    // Posted last, after the combined data and every present part have been
                    // applied.
                    PointCombTransactionProcessFinishedEvent event = new PointCombTransactionProcessFinishedEvent();
                    event.mResult = result;
                    EventBus.getDefault().post(event);
                }
            });
        }
    }

    /**
     * Posted once per run with the final result; it carries nothing about which parts were
     * present.
     */
    public static class PointCombTransactionProcessFinishedEvent implements BaseProcessEvent {
        public NetCommonResponse.Result mResult;
    }
}
