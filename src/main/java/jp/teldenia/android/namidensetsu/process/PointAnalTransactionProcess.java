/*
 * Fetches point analysis data for one or more point ids, skipping the request when every requested
 * point has a header confirmed within the configured check cycle, unless forced. If any point is
 * stale or missing, a single transaction is sent for the whole id list. Its callback sorts and
 * stamps each returned header and writes the data to the database; finish then updates DataHolder
 * on the main thread before posting PointAnalTransactionProcessFinishedEvent.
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
import jp.teldenia.android.namidensetsu.data.PointAnalData;
import jp.teldenia.android.namidensetsu.db.PointAnalHeaderEntity;
import jp.teldenia.android.namidensetsu.debug.DebugProcess;
import jp.teldenia.android.namidensetsu.net.NetCommonResponse;
import jp.teldenia.android.namidensetsu.net.PointAnalTransaction;
import jp.teldenia.android.namidensetsu.net.TransactionHandler;

/**
 * ポイント分析型取得接続処理
 */
public class PointAnalTransactionProcess extends BaseProcess {

    private boolean mIsForce;
    private List<String> mPointIds;
    /**
     * Set only by the single-id constructor; the list constructor leaves it null and startProcess
     * doesn't read it.
     */
    private String mPointId;
    private TransactionHandler<PointAnalData> mHandler;

    public PointAnalTransactionProcess(final String pointId, final boolean isForce) {
        mPointId = pointId;
        // Wraps the one id in a fixed-size list so startProcess and the callback handle both
        // constructors the same way.
        mPointIds = Arrays.asList(pointId);
        mIsForce = isForce;
    }

    public PointAnalTransactionProcess(final List<String> pointIds, final boolean isForce) {
        // The caller's list is kept as given, not copied, so changes made to it before
        // startProcess or the callback affect which points are checked and requested.
        mPointIds = pointIds;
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

        //リクエスト送信が必要なポイント
        List<PointAnalHeaderEntity> entities = new ArrayList<>();
        PointAnalData pointAnalData = DataHolder.getInstance().mPointAnalData;
        final long timeThreshold = new Date().getTime() - Config.POINT_ANAL_TRANSACTION_CHECK_CYCLE_MILLIS;
        for(String pointId : mPointIds) {
            PointAnalHeaderEntity entity = pointAnalData.getHeaderEntity(pointId);
            if(!mIsForce && entity != null && entity.mLastConfirmTime.getTime() >= timeThreshold) {
                continue;
            }

            // A null entity (no stored header) is added too; only the list's size is used, so each
            // stale or missing point counts once.
            entities.add(entity);
        }
        // E.g. with ids A and B, A fresh and B never fetched, the list holds one null entry, and
        // the request is then sent for both A and B.
        if(entities.size() == 0) {
            DebugProcess.putEndShortCircuitLog(this);
            //取得リクエストを送る必要が無い場合
            finish(NetCommonResponse.Result.SUCCEEDED, null);
            return;
        }

        mHandler = PointAnalTransaction.createTransactionHandler(
                mPointIds, new NetCommonResponse<PointAnalData>() {

            @Override
            public void onFinished(final NetCommonResponse.Result result, final PointAnalData data) {
                mHandler = null;

                NetCommonResponse.Result result1 = result;
                if(result == NetCommonResponse.Result.SUCCEEDED) {
                    // Headers are looked up by the same id list; a null result means the response
                    // couldn't supply them and becomes JSON_PARSE_ERROR below.
                    List<PointAnalHeaderEntity> entities = data.getHeaderEntities(mPointIds);
                    if(entities != null) {
                        for(PointAnalHeaderEntity entity : entities) {
                            PointAnalData.sort(entity.mList);
                            // Each returned header gets its own new Date, taken after sorting and
                            // before the single writeToDb.
                            entity.mLastConfirmTime = new Date();
                        }
                        data.writeToDb();
                    } else {
                        result1 = NetCommonResponse.Result.JSON_PARSE_ERROR;
                    }
                }

                DebugProcess.putEndLog(PointAnalTransactionProcess.this);
                finish(result1, data);
            }
        });
        mHandler.connect();
    }

    private void finish(final NetCommonResponse.Result result, final PointAnalData data) {
        if(result != NetCommonResponse.Result.SUCCEEDED || data == null) {
            PointAnalTransactionProcessFinishedEvent event = new PointAnalTransactionProcessFinishedEvent();
            event.mResult = result;
            EventBus.getDefault().post(event);

        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    DataHolder.getInstance().mPointAnalData.update(data);

                    PointAnalTransactionProcessFinishedEvent event = new PointAnalTransactionProcessFinishedEvent();
                    event.mResult = result;
                    EventBus.getDefault().post(event);
                }
            });
        }
    }

    public static class PointAnalTransactionProcessFinishedEvent implements BaseProcessEvent {
        public NetCommonResponse.Result mResult;
    }
}
