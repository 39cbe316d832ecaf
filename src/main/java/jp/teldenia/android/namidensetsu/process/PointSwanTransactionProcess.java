/*
 * Fetches Swan data for one point on every start, with no freshness check. It also resets the
 * saved list when the server reports no data. startProcess first loads the saved header through
 * getHeaderEntityWithReadDb and then connects a PointSwanTransaction request. On success, the
 * callback sorts and stamps the new header and writes it. On NO_DATA with a saved header, the
 * callback clears that header's list and writes the emptied header back. finish posts a
 * PointSwanTransactionProcessFinishedEvent on EventBus, and merges data into DataHolder on the
 * main looper only for a success.
 */
package jp.teldenia.android.namidensetsu.process;

import android.os.Handler;
import android.os.Looper;

import de.greenrobot.event.EventBus;

import java.util.Date;

import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.data.PointSwanData;
import jp.teldenia.android.namidensetsu.db.PointSwanHeaderEntity;
import jp.teldenia.android.namidensetsu.debug.DebugProcess;
import jp.teldenia.android.namidensetsu.net.NetCommonResponse;
import jp.teldenia.android.namidensetsu.net.PointSwanTransaction;
import jp.teldenia.android.namidensetsu.net.TransactionHandler;
import jp.teldenia.android.namidensetsu.table.Constants;

/**
 * ポイントスワン取得処理制御クラス
 */
public class PointSwanTransactionProcess extends BaseProcess {

    /**
     * 処理を通知するイベント
     */
    public static class PointSwanTransactionProcessFinishedEvent implements BaseProcessEvent {
        /** 通信結果 */
        public NetCommonResponse.Result mResult;
    }

    /** 取得ポイントID */
    private String mPointId;
    /** 取得ポイントのタイプ */
    private Constants.POINT_TYPE mType = Constants.POINT_TYPE.POINT;
    /** 直接通信 */
    private boolean mIsForce;
    /** 通信処理管理ハンドラ */
    private TransactionHandler<PointSwanData> mHandler;

    /**
     * コンストラクタ
     * @param pointId 取得ポイントID
     * @param isForce 直接通信
     */
    public PointSwanTransactionProcess(String pointId, boolean isForce) {
        // This form leaves mType at POINT; the other constructor sets the type that is sent with
        // the request.
        mPointId = pointId;
        mIsForce = isForce;
    }

    public PointSwanTransactionProcess(Constants.POINT_TYPE type, String pointId, boolean isForce) {
        mType = type;
        mPointId = pointId;
        mIsForce = isForce;
    }

    /**
     * 処理中断
     */
    @Override
    public void cancel() {
        // The base cancel runs first, and then any in-flight request is stopped and dropped.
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

        final DataHolder dataHolder = DataHolder.getInstance();

        // 保存済みのデータ
        final PointSwanHeaderEntity headerEntity = dataHolder.mPointSwanData.getHeaderEntityWithReadDb(mPointId);

        // 通信
        mHandler = PointSwanTransaction.createTransactionHandler(mType,
                                                                 mPointId,
                                                                 new NetCommonResponse<PointSwanData>() {
            @Override
            public void onFinished(Result result, PointSwanData data) {
                // The handler is cleared first, so a cancel after completion does nothing.
                mHandler = null;
                if (result == Result.SUCCEEDED) {
                    // 成功

                    PointSwanHeaderEntity headerEntity = data.getHeaderEntity(mPointId);
                    // This header comes from the response and shadows the saved one. If it is
                    // missing, the success becomes a parse failure.
                    if (headerEntity != null) {
                        // ソート
                        PointSwanData.sort(headerEntity.mList);

                        // 取得時間を変更
                        headerEntity.mLastConfirmTime = new Date();

                        // データベースへ保存
                        data.writeToDb();
                    } else {
                        result = Result.JSON_PARSE_ERROR;
                    }
                }else if(result == Result.NO_DATA && headerEntity != null) {
                    // 失敗 情報が取得できない

                    // 過去のデータをリセット
                    // NetCommonResponse.ResultがNO_DATA以外の場合、何もしない

                    // データ保存
                    data = new PointSwanData();
                    // The saved header is reused with an empty list, so writeToDb overwrites the
                    // old entries while keeping the header.
                    headerEntity.mList.clear();
                    data.setHeaderEntity(headerEntity);

                    data.writeToDb();
                }

                // ログ
                DebugProcess.putEndLog(PointSwanTransactionProcess.this);

                // 終了
                finish(result, data);
            }
        });
        mHandler.connect();
    }

    /**
     * 実処理を終了
     * @param result 通信結果
     * @param data 取得したデータ群
     */
    private void finish(NetCommonResponse.Result result, final PointSwanData data) {
        // Only a success with data reaches this branch. A NO_DATA reset is written to the database
        // here but is not merged into DataHolder.
        if (result == NetCommonResponse.Result.SUCCEEDED && data != null) {
            // 取得成功

            // 別スレッドになっている可能性がある
            // その場合、データがメモリに存在しない可能性を考慮して更新する
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {

                    DataHolder dataHolder = DataHolder.getInstance();
                    // データ更新
                    dataHolder.mPointSwanData.update(data);

                    // 終了通知
                    PointSwanTransactionProcessFinishedEvent event = new PointSwanTransactionProcessFinishedEvent();
                    event.mResult = result;
                    EventBus.getDefault().post(event);
                }
            });
        } else {
            // 失敗

            // 終了通知
            PointSwanTransactionProcessFinishedEvent event = new PointSwanTransactionProcessFinishedEvent();
            // NO_DATA, parse failures and other errors post their result directly from the thread
            // that called finish.
            event.mResult = result;
            EventBus.getDefault().post(event);
        }
    }
}
