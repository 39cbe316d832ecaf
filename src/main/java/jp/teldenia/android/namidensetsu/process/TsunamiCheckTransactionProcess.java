/*
 * Fetches tsunami advisory and warning data over the network unless it was confirmed recently
 * enough. startProcess reads the stored header through DataHolder and, without force, ends at once
 * when its last confirm time falls within Config.TOKUBETSU_KEIHO_TRANSACTION_CHECK_CYCLE_MILLIS of
 * now, the same cycle the special-warning process uses. Otherwise a TransactionHandler is
 * connected, and its callback stamps the confirm time, writes the data to the database and passes
 * it to finish. finish posts a TsunamiCheckTransactionProcessFinishedEvent, first updating
 * DataHolder on the main thread when data arrived.
 */
package jp.teldenia.android.namidensetsu.process;

import android.os.Handler;
import android.os.Looper;

import de.greenrobot.event.EventBus;

import java.util.Date;

import jp.teldenia.android.namidensetsu.config.Config;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.data.TsunamiCheckData;
import jp.teldenia.android.namidensetsu.db.TsunamiCheckHeaderEntity;
import jp.teldenia.android.namidensetsu.debug.DebugProcess;
import jp.teldenia.android.namidensetsu.net.NetCommonResponse;
import jp.teldenia.android.namidensetsu.net.TransactionHandler;
import jp.teldenia.android.namidensetsu.net.TsunamiCheckTransaction;

/**
 * 津波注意報・警報取得
 */
public class TsunamiCheckTransactionProcess extends BaseProcess {

    private boolean mIsForce;

    /** 取得ハンドラ */
    private TransactionHandler<TsunamiCheckData> mHandler;

    public TsunamiCheckTransactionProcess(boolean isForce){
        super();
        mIsForce = isForce;
    }

    /**
     * キャンセル
     */
    @Override
    public void cancel(){
        super.cancel();

        DebugProcess.putCancelLog(TsunamiCheckTransactionProcess.this);

        // mHandler is cleared by the callback once the reply arrives, so only an unfinished
        // request is cancelled here.
        if(mHandler != null){
            mHandler.cancel();
            mHandler = null;
        }
    }

    @Override
    public void startProcess() {

        DebugProcess.putStartLog(TsunamiCheckTransactionProcess.this);

        TsunamiCheckHeaderEntity headerEntity = DataHolder.getInstance().mTsunamiCheckData.getHeaderEntityWithReadDb();

        // A missing header leaves this at 0, treated as never confirmed.
        long confirmMillis = 0;
        if(headerEntity != null) {
            confirmMillis = headerEntity.mLastConfirmTime.getTime();
        }

        // With a cycle of C milliseconds, a confirmation made C minus one second ago is at or
        // after originTime and takes the shortcut. One made C plus one second ago is earlier and
        // triggers a request.
        long originTime = new Date().getTime() - Config.TOKUBETSU_KEIHO_TRANSACTION_CHECK_CYCLE_MILLIS;

        // ショートカット
        if(!mIsForce && confirmMillis >= originTime){
            DebugProcess.putEndShortCircuitLog(TsunamiCheckTransactionProcess.this);
            // Null data makes finish post the event directly, with no DataHolder update.
            finish(NetCommonResponse.Result.SUCCEEDED, null);
            return;
        }

        mHandler = TsunamiCheckTransaction.createTransactionHandler(new NetCommonResponse<TsunamiCheckData>() {
            @Override
            public void onFinished(Result result, TsunamiCheckData tsunamiCheckData) {

                // 結果で確認日時を更新
                mHandler = null;

                if(result == NetCommonResponse.Result.SUCCEEDED){
                    if(tsunamiCheckData != null) {
                        // The confirm time is set before writeToDb so the written data carries it
                        // for the next run's comparison.
                        tsunamiCheckData.getHeaderEntity().mLastConfirmTime = new Date();
                        tsunamiCheckData.writeToDb();
                    }
                    else{
                        // A success without data is reported as a parse error, and nothing is
                        // written.
                        result = NetCommonResponse.Result.JSON_PARSE_ERROR;
                    }
                }

                DebugProcess.putEndLog(TsunamiCheckTransactionProcess.this);

                finish(result, tsunamiCheckData);
            }
        });
        mHandler.connect();
    }

    /**
     * 処理後処理
     */
    private void finish(final NetCommonResponse.Result result, final TsunamiCheckData data){
        // Success with data updates DataHolder on the main looper before posting, so subscribers
        // see it. Any other outcome posts the event on the current thread.
        if(result == NetCommonResponse.Result.SUCCEEDED && data != null){

            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    DataHolder.getInstance().mTsunamiCheckData.update(data);

                    TsunamiCheckTransactionProcessFinishedEvent event = new TsunamiCheckTransactionProcessFinishedEvent();
                    event.mResult = result;
                    EventBus.getDefault().post(event);
                }
            });
        }
        else{
            TsunamiCheckTransactionProcessFinishedEvent event = new TsunamiCheckTransactionProcessFinishedEvent();
            event.mResult = result;
            EventBus.getDefault().post(event);
        }
    }

    public static class TsunamiCheckTransactionProcessFinishedEvent implements BaseProcessEvent {
        public NetCommonResponse.Result mResult;
    }
}
