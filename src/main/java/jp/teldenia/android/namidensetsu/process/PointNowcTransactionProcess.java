/*
 * Fetches NowC data for one or more points in a single request, and skips the network only when
 * every listed point has a recently confirmed cached header. startProcess gathers the points that
 * are forced, missing or stale. If any remain, it requests the whole id list through
 * PointNowcTransaction. The callback sorts and stamps each returned header, saves them all with
 * one writeToDb and calls finish. finish posts a PointNowcTransactionProcessFinishedEvent on
 * EventBus; when data arrived, it first merges that data into DataHolder on the main looper.
 * mHandler holds the in-flight request and is cleared by the callback or by cancel.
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
import jp.teldenia.android.namidensetsu.data.PointNowcData;
import jp.teldenia.android.namidensetsu.db.PointNowcHeaderEntity;
import jp.teldenia.android.namidensetsu.debug.DebugProcess;
import jp.teldenia.android.namidensetsu.net.NetCommonResponse;
import jp.teldenia.android.namidensetsu.net.PointNowcTransaction;
import jp.teldenia.android.namidensetsu.net.TransactionHandler;

/**
 * ポイントNowC取得処理制御クラス
 */
public class PointNowcTransactionProcess extends BaseProcess {

    /**
     * 処理を通知するイベント
     */
    public static class PointNowcTransactionProcessFinishedEvent implements BaseProcessEvent {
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
    private TransactionHandler<PointNowcData> mHandler;

    /**
     * コンストラクタ
     * @param pointId 取得ポイントID
     * @param isForce 直接通信
     */
    public PointNowcTransactionProcess(String pointId, boolean isForce) {
        mPointId = pointId;
        // The single id is wrapped in a one-element list, so both constructors feed startProcess
        // and the request in the same way.
        mPointIds = Arrays.asList(pointId);
        mIsForce = isForce;
    }

    public PointNowcTransactionProcess(List<String> pointIds, boolean isForce) {
        // The caller's list is stored as given, and both startProcess and the callback read it.
        mPointIds = pointIds;
        mIsForce = isForce;
    }

    /**
     * 処理中断
     */
    @Override
    public void cancel() {
        // The base cancel runs first, and then any in-flight request is stopped and released.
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
        List<PointNowcHeaderEntity> targets = new ArrayList<>();
        PointNowcData pointNowcData = DataHolder.getInstance().mPointNowcData;
        // Each id is tested on its own. For example, if id A is fresh and id B has no header, B
        // alone makes the target list non-empty, yet the request still covers both A and B.
        for(String id : mPointIds){
            PointNowcHeaderEntity headerEntity = pointNowcData.getHeaderEntity(id);
            // A missing header or a null confirm time counts as stale. A missing header is added
            // as null, because only the size of the list is used afterwards.
            if(mIsForce ||
               headerEntity == null ||
               headerEntity.mLastConfirmTime == null ||
               headerEntity.mLastConfirmTime.getTime() < new Date().getTime() - Config.POINT_NOWC_TRANSACTION_CHECK_CYCLE_MILLIS) {
                // 強制的に通信する OR データが存在しない OR 前回の通信から規定時間が経過している場合
                targets.add(headerEntity);
            }
        }

        // The request is skipped only when no id needed one, and an empty id list also lands here.
        // The process ends with SUCCEEDED and null data, so DataHolder is left untouched.
        if(targets.size() == 0) {
            // 短絡 最新のデータが既に存在する
            // ログ
            DebugProcess.putEndShortCircuitLog(this);
            finish(NetCommonResponse.Result.SUCCEEDED, null);
            return;  // 処理終了
        }

        // 通信
        mHandler = PointNowcTransaction.createTransactionHandler(mPointIds,
                                                                 new NetCommonResponse<PointNowcData>() {
            @Override
            public void onFinished(Result result, PointNowcData data) {
                // The handler is cleared first, so a cancel after completion has nothing to stop.
                mHandler = null;
                if (result == Result.SUCCEEDED) {
                    // 成功

                    List<PointNowcHeaderEntity> headerEntities = data.getHeaderEntities(mPointIds);
                    // A null list from getHeaderEntities becomes a parse failure. Otherwise each
                    // header is sorted and stamped, and all of them are saved at once.
                    if (headerEntities != null) {
                        for(PointNowcHeaderEntity headerEntity : headerEntities) {
                            // ソート
                            PointNowcData.sort(headerEntity.mList);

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
                DebugProcess.putEndLog(PointNowcTransactionProcess.this);

                // 終了
                finish(result, data);
            }
        });
        // The handler is assigned before connect, so cancel can reach the request while it runs.
        mHandler.connect();
    }

    /**
     * 実処理を終了
     * @param result 通信結果
     * @param data 取得したデータ群
     */
    private void finish(NetCommonResponse.Result result, final PointNowcData data) {
        // A success with data is merged and announced on the main looper, because the callback may
        // run on another thread.
        if (result == NetCommonResponse.Result.SUCCEEDED && data != null) {
            // 取得成功

            // 別スレッドになっている可能性がある
            // その場合、データがメモリに存在しない可能性を考慮して更新する
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {

                    DataHolder dataHolder = DataHolder.getInstance();
                    // データ更新
                    dataHolder.mPointNowcData.update(data);

                    // 終了通知
                    PointNowcTransactionProcessFinishedEvent event = new PointNowcTransactionProcessFinishedEvent();
                    event.mResult = result;
                    EventBus.getDefault().post(event);
                }
            });
        } else {
            // 失敗

            // 終了通知
            PointNowcTransactionProcessFinishedEvent event = new PointNowcTransactionProcessFinishedEvent();
            // Every other outcome, including a short circuit, posts its result here without
            // updating DataHolder.
            event.mResult = result;
            EventBus.getDefault().post(event);
        }
    }
}
