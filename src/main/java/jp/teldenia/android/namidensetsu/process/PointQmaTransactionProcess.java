/*
 * Fetches QMA data for one or more points in a single request, and skips the network when every
 * listed point already has a header confirmed within the configured cycle. startProcess collects
 * the points that are forced, missing or older than the cycle. If any are found, it sends the full
 * id list through PointQmaTransaction. The callback sorts and timestamps every returned header,
 * writes the data to the database and calls finish. finish posts a
 * PointQmaTransactionProcessFinishedEvent on EventBus, and when data came back it first merges
 * that data into DataHolder on the main looper. mHandler tracks the live request.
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
import jp.teldenia.android.namidensetsu.data.PointQmaData;
import jp.teldenia.android.namidensetsu.db.PointQmaHeaderEntity;
import jp.teldenia.android.namidensetsu.debug.DebugProcess;
import jp.teldenia.android.namidensetsu.net.NetCommonResponse;
import jp.teldenia.android.namidensetsu.net.PointQmaTransaction;
import jp.teldenia.android.namidensetsu.net.TransactionHandler;

/**
 * ポイントQMA取得処理制御クラス
 */
public class PointQmaTransactionProcess extends BaseProcess {

    /**
     * 処理を通知するイベント
     */
    public static class PointQmaTransactionProcessFinishedEvent implements BaseProcessEvent {
        /** 通信結果 */
        public NetCommonResponse.Result mResult;
    }

    /** 取得ポイントID */
    private String mPointId;
    /** 取得ポイントID一覧 */
    private List<String> mPointIds;
    /** 直接通信 */
    private boolean mIsForce;
    /** 通信処理管理ハンドラ */
    private TransactionHandler<PointQmaData> mHandler;

    /**
     * コンストラクタ
     * @param pointId 取得ポイントID
     * @param isForce 直接通信
     */
    public PointQmaTransactionProcess(String pointId, boolean isForce) {
        mPointId = pointId;
        // One id is turned into a one-element list, so the single-point and multi-point paths
        // share the same loop and request.
        mPointIds = Arrays.asList(pointId);
        mIsForce = isForce;
    }

    public PointQmaTransactionProcess(List<String> pointIds, boolean isForce) {
        // The given list is kept as is and read both before the request and in its callback.
        mPointIds = pointIds;
        mIsForce = isForce;
    }

    /**
     * 処理中断
     */
    @Override
    public void cancel() {
        // The base cancel runs first, and then any pending request is stopped and forgotten.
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
        List<PointQmaHeaderEntity> targets = new ArrayList<>();
        PointQmaData pointQmaData = DataHolder.getInstance().mPointQmaData;
        for(String id : mPointIds){
            // A point needs fetching when the fetch is forced, when no header is cached, or when
            // the cached confirm time is older than now minus the cycle. For example, with a
            // 30-minute cycle, a confirm 45 minutes ago selects that point.
            PointQmaHeaderEntity headerEntity = pointQmaData.getHeaderEntity(id);
            if(mIsForce ||
                    headerEntity == null ||
                    headerEntity.mLastConfirmTime.getTime() < new Date().getTime() - Config.POINT_QMA_TRANSACTION_CHECK_CYCLE_MILLIS) {
                // 強制的に通信する OR データが存在しない OR 前回の通信から規定時間が経過している場合
                targets.add(headerEntity);
            }
        }

        // No point needed fetching, so the process reports SUCCEEDED with null data. finish then
        // only posts the event.
        if(targets.size() == 0) {
            // 短絡 最新のデータが既に存在する
            // ログ
            DebugProcess.putEndShortCircuitLog(this);
            finish(NetCommonResponse.Result.SUCCEEDED, null);
            return;  // 処理終了
        }

        // 通信
        mHandler = PointQmaTransaction.createTransactionHandler(mPointIds,
                                                                new NetCommonResponse<PointQmaData>() {
            @Override
            public void onFinished(Result result, PointQmaData data) {
                // The handler is cleared as the request ends, so a later cancel skips it.
                mHandler = null;
                if (result == Result.SUCCEEDED) {
                    // 成功

                    List<PointQmaHeaderEntity> headerEntities = data.getHeaderEntities(mPointIds);
                    // The headers are sorted and stamped before the single writeToDb, so the
                    // stored copies carry the new confirm time. A null list becomes a parse
                    // failure instead.
                    if (headerEntities != null) {
                        for(PointQmaHeaderEntity headerEntity : headerEntities) {
                            // ソート
                            PointQmaData.sort(headerEntity.mList);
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
                DebugProcess.putEndLog(PointQmaTransactionProcess.this);

                // 終了
                finish(result, data);
            }
        });
        // The handler is set before connect, so cancel can reach the request while it is in
        // progress.
        mHandler.connect();
    }

    /**
     * 実処理を終了
     * @param result 通信結果
     * @param data 取得したデータ群
     */
    private void finish(NetCommonResponse.Result result, final PointQmaData data) {
        // The merge and the event are posted together to the main looper. Subscribers therefore
        // see the event only after DataHolder has the new data.
        if (result == NetCommonResponse.Result.SUCCEEDED && data != null) {
            // 取得成功

            // 別スレッドになっている可能性がある
            // その場合、データがメモリに存在しない可能性を考慮して更新する
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {

                    DataHolder dataHolder = DataHolder.getInstance();
                    // データ更新
                    dataHolder.mPointQmaData.update(data);

                    // 終了通知
                    PointQmaTransactionProcessFinishedEvent event = new PointQmaTransactionProcessFinishedEvent();
                    event.mResult = result;
                    EventBus.getDefault().post(event);
                }
            });
        } else {
            // 失敗

            // 終了通知
            PointQmaTransactionProcessFinishedEvent event = new PointQmaTransactionProcessFinishedEvent();
            // Failures and short circuits post the event directly, on the thread that called
            // finish.
            event.mResult = result;
            EventBus.getDefault().post(event);
        }
    }
}
