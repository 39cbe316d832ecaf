/*
 * Fetches RVB data for a list of points in a single request, and skips the network only when every
 * point already has a header confirmed within the configured cycle. startProcess checks each id
 * against the cache in DataHolder. If any id is forced, missing or stale, it requests the whole
 * list through PointRvbTransaction. The callback sorts and timestamps each returned header, saves
 * the data and calls finish. finish posts a PointRvbTransactionProcessFinishedEvent on EventBus,
 * after merging any received data into DataHolder on the main looper. mHandler holds the in-flight
 * request, and both the callback and cancel clear it.
 */
package jp.teldenia.android.namidensetsu.process;

import android.os.Handler;
import android.os.Looper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.teldenia.android.namidensetsu.config.Config;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.data.PointRvbData;
import jp.teldenia.android.namidensetsu.db.PointRvbHeaderEntity;
import jp.teldenia.android.namidensetsu.debug.DebugProcess;
import jp.teldenia.android.namidensetsu.net.NetCommonResponse;
import jp.teldenia.android.namidensetsu.net.PointRvbTransaction;
import jp.teldenia.android.namidensetsu.net.TransactionHandler;

/**
 * ポイントRVB取得処理制御クラス
 */
public class PointRvbTransactionProcess extends BaseProcess {

    /**
     * 処理を通知するイベント
     */
    public static class PointRvbTransactionProcessFinishedEvent implements BaseProcessEvent {
        /** 通信結果 */
        public NetCommonResponse.Result mResult;
    }

    /** 取得ポイントID */
    private List<String> mPointIds;
    /** 直接通信 */
    private boolean mIsForce;
    /** 通信処理管理ハンドラ */
    private TransactionHandler<PointRvbData> mHandler;

    /**
     * コンストラクタ
     * @param pointIds 取得ポイントID
     * @param isForce 直接通信
     */
    public PointRvbTransactionProcess(List<String> pointIds, boolean isForce) {
        // The list is stored without a copy, and both startProcess and the callback iterate it.
        mPointIds = pointIds;
        mIsForce = isForce;
    }

    /**
     * 処理中断
     */
    @Override
    public void cancel() {
        // The base cancel runs before the pending request is stopped and released.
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

        // 通信判定
        List<PointRvbHeaderEntity> targets = new ArrayList<>();
        PointRvbData pointRvbData = DataHolder.getInstance().mPointRvbData;
        for(String id : mPointIds){
            // A cached header counts as fresh when its confirm time is at least now minus the
            // cycle. For example, with a 20-minute cycle, a confirm 5 minutes ago is fresh.
            PointRvbHeaderEntity headerEntity = pointRvbData.getHeaderEntity(id);
            // A stale, missing or forced id adds its header, which may be null, because only the
            // count of targets matters.
            if(mIsForce ||
               headerEntity == null ||
               headerEntity.mLastConfirmTime.getTime() < new Date().getTime() - Config.POINT_RVB_TRANSACTION_CHECK_CYCLE_MILLIS) {
                // 強制的に通信する OR データが存在しない OR 前回の通信から規定時間が経過している場合
                targets.add(headerEntity);
            }
        }
        // An empty result, whether from all-fresh ids or an empty id list, ends with SUCCEEDED and
        // null data. finish then posts only the event.
        if(targets.size() == 0) {
            // 短絡 最新のデータが既に存在する
            // ログ
            DebugProcess.putEndShortCircuitLog(this);
            finish(NetCommonResponse.Result.SUCCEEDED, null);
            return;  // 処理終了
        }

        // 通信
        mHandler = PointRvbTransaction.createTransactionHandler(mPointIds,
                                                                new NetCommonResponse<PointRvbData>() {
            @Override
            public void onFinished(Result result, PointRvbData data) {
                // The handler is dropped as soon as the response arrives, so cancel no longer
                // affects it.
                mHandler = null;
                if (result == Result.SUCCEEDED) {
                    // 成功

                    List<PointRvbHeaderEntity> headerEntities = data.getHeaderEntities(mPointIds);
                    // A null header list is reported as a parse failure. Otherwise every header is
                    // sorted and stamped before one database write.
                    if (headerEntities != null) {
                        for(PointRvbHeaderEntity headerEntity : headerEntities) {
                            // ソート
                            PointRvbData.sort(headerEntity.mList);

                            // 取得時間を変更
                            headerEntity.mLastConfirmTime = new Date();
                        }

                        // データベースへ保存
                        data.writeToDb();
                    } else {
                        result = Result.JSON_PARSE_ERROR;
                    }
                }

                // ログ
                DebugProcess.putEndLog(PointRvbTransactionProcess.this);

                // 終了
                finish(result, data);
            }
        });
        // The handler is assigned before connect, so cancel can stop this request.
        mHandler.connect();
    }

    /**
     * 実処理を終了
     * @param result 通信結果
     * @param data 取得したデータ群
     */
    private void finish(NetCommonResponse.Result result, final PointRvbData data) {
        // Data is merged and the event is posted on the main looper, because the callback may
        // arrive on another thread.
        if (result == NetCommonResponse.Result.SUCCEEDED && data != null) {
            // 取得成功

            // 別スレッドになっている可能性がある
            // その場合、データがメモリに存在しない可能性を考慮して更新する
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {

                    DataHolder dataHolder = DataHolder.getInstance();
                    // データ更新
                    dataHolder.mPointRvbData.update(data);

                    // 終了通知
                    PointRvbTransactionProcessFinishedEvent event = new PointRvbTransactionProcessFinishedEvent();
                    event.mResult = result;
                    EventBus.getDefault().post(event);
                }
            });
        } else {
            // 失敗

            // 終了通知
            PointRvbTransactionProcessFinishedEvent event = new PointRvbTransactionProcessFinishedEvent();
            event.mResult = result;
            // In this branch the event is posted immediately and DataHolder is left as it is.
            EventBus.getDefault().post(event);
        }
    }
}
