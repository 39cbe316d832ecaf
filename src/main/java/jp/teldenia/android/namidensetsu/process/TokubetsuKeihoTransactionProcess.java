/*
 * Fetches special-warning data over the network unless it was confirmed recently enough.
 * startProcess reads the stored header through DataHolder and compares its last confirm time with
 * now minus Config.TOKUBETSU_KEIHO_TRANSACTION_CHECK_CYCLE_MILLIS. Without force, a recent enough
 * confirmation ends the process at once. Otherwise a TransactionHandler is connected, and its
 * callback stamps the confirm time, writes the data to the database and hands it to finish. finish
 * posts a TokubetsuKeihoTransactionProcessFinishedEvent, first updating DataHolder on the main
 * thread when data arrived. mHandler is shared between that callback and cancel.
 */
package jp.teldenia.android.namidensetsu.process;

import android.os.Handler;
import android.os.Looper;

import de.greenrobot.event.EventBus;

import java.util.Date;

import jp.teldenia.android.namidensetsu.config.Config;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.data.TokubetsuKeihoData;
import jp.teldenia.android.namidensetsu.db.TokubetsuKeihoHeaderEntity;
import jp.teldenia.android.namidensetsu.debug.DebugProcess;
import jp.teldenia.android.namidensetsu.net.NetCommonResponse;
import jp.teldenia.android.namidensetsu.net.TokubetsuKeihoTransaction;
import jp.teldenia.android.namidensetsu.net.TransactionHandler;

/**
 * 特別警報取得
 */
public class TokubetsuKeihoTransactionProcess extends BaseProcess {

    private boolean mIsForce;

    /** 取得ハンドラ */
    private TransactionHandler<TokubetsuKeihoData> mHandler;

    public TokubetsuKeihoTransactionProcess(boolean isForce){
        super();
        mIsForce = isForce;
    }

    /**
     * キャンセル
     */
    @Override
    public void cancel(){
        super.cancel();

        DebugProcess.putCancelLog(TokubetsuKeihoTransactionProcess.this);

        // Only a request still in progress is cancelled; the callback clears mHandler when the
        // reply arrives.
        if(mHandler != null){
            mHandler.cancel();
            mHandler = null;
        }
    }

    @Override
    public void startProcess() {

        DebugProcess.putStartLog(TokubetsuKeihoTransactionProcess.this);

        TokubetsuKeihoHeaderEntity headerEntity = DataHolder.getInstance().mTokubetsuKeihoData.getHeaderEntityWithReadDb();

        // Starting at 0 makes a missing header count as never confirmed.
        long confirmMillis = 0;
        if(headerEntity != null) {
            confirmMillis = headerEntity.mLastConfirmTime.getTime();
        }

        // With a cycle of C milliseconds, a confirmation made C minus one second ago is at or
        // after originTime, so the shortcut is taken. One made C plus one second ago is earlier,
        // and the request goes out.
        long originTime = new Date().getTime() - Config.TOKUBETSU_KEIHO_TRANSACTION_CHECK_CYCLE_MILLIS;

        // ショートカット
        if(!mIsForce && confirmMillis >= originTime){
            DebugProcess.putEndShortCircuitLog(TokubetsuKeihoTransactionProcess.this);
            // Null data makes finish post the event at once, with no DataHolder update.
            finish(NetCommonResponse.Result.SUCCEEDED, null);
            return;
        }

        mHandler = TokubetsuKeihoTransaction.createTransactionHandler(new NetCommonResponse<TokubetsuKeihoData>() {
            @Override
            public void onFinished(Result result, TokubetsuKeihoData tokubetsuKeihoData) {

                // 結果で確認日時を更新
                mHandler = null;

                if(result == NetCommonResponse.Result.SUCCEEDED){
                    if(tokubetsuKeihoData != null) {
                        // Stamping before writeToDb lets the written data carry this confirm time,
                        // which the next run compares against originTime.
                        tokubetsuKeihoData.getHeaderEntity().mLastConfirmTime = new Date();
                        tokubetsuKeihoData.writeToDb();
                    }
                    else{
                        // A success without data is reported as a parse error, and nothing is
                        // written.
                        result = NetCommonResponse.Result.JSON_PARSE_ERROR;
                    }
                }

                DebugProcess.putEndLog(TokubetsuKeihoTransactionProcess.this);

                finish(result, tokubetsuKeihoData);
            }
        });
        mHandler.connect();
    }

    /**
     * 処理後処理
     */
    private void finish(final NetCommonResponse.Result result, final TokubetsuKeihoData data){
        // Only success with data goes through the main looper, updating DataHolder before the
        // event so subscribers read the new data. Other outcomes post directly from the current
        // thread.
        if(result == NetCommonResponse.Result.SUCCEEDED && data != null){

            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    DataHolder.getInstance().mTokubetsuKeihoData.update(data);

                    TokubetsuKeihoTransactionProcessFinishedEvent event = new TokubetsuKeihoTransactionProcessFinishedEvent();
                    event.mResult = result;
                    EventBus.getDefault().post(event);
                }
            });
        }
        else{
            TokubetsuKeihoTransactionProcessFinishedEvent event = new TokubetsuKeihoTransactionProcessFinishedEvent();
            event.mResult = result;
            EventBus.getDefault().post(event);
        }
    }

    public static class TokubetsuKeihoTransactionProcessFinishedEvent implements BaseProcessEvent {
        public NetCommonResponse.Result mResult;
    }

}
