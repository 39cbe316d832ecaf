/*
 * Fetches typhoon data over the network unless it was confirmed within the last 30 minutes.
 * startProcess reads the stored header through DataHolder and, without force, ends at once when
 * the last confirm time is recent enough. Otherwise a TransactionHandler is connected, and its
 * callback stamps the confirm time, writes the data to the database and passes it to finish.
 * finish posts a TyphoonTransactionProcessFinishedEvent, first updating DataHolder on the main
 * thread when data arrived. mHandler is shared between that callback and cancel.
 */
package jp.teldenia.android.namidensetsu.process;

import android.os.Handler;
import android.os.Looper;

import de.greenrobot.event.EventBus;

import java.util.Date;

import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.data.TyphoonData;
import jp.teldenia.android.namidensetsu.db.TyphoonHeaderEntity;
import jp.teldenia.android.namidensetsu.debug.DebugProcess;
import jp.teldenia.android.namidensetsu.net.NetCommonResponse;
import jp.teldenia.android.namidensetsu.net.TransactionHandler;
import jp.teldenia.android.namidensetsu.net.TyphoonTransaction;

/**
 * 台風情報取得
 */
public class TyphoonTransactionProcess extends BaseProcess {

    private boolean mIsForce;

    /** 取得ハンドラ */
    private TransactionHandler<TyphoonData> mHandler;

    public TyphoonTransactionProcess(boolean isForce){
        super();
        mIsForce = isForce;
    }

    /**
     * キャンセル
     */
    @Override
    public void cancel(){
        super.cancel();

        DebugProcess.putCancelLog(TyphoonTransactionProcess.this);

        // The callback nulls mHandler once the reply arrives, so only a request still running is
        // cancelled.
        if(mHandler != null){
            mHandler.cancel();
            mHandler = null;
        }
    }

    @Override
    public void startProcess() {

        DebugProcess.putStartLog(TyphoonTransactionProcess.this);

        TyphoonHeaderEntity headerEntity = DataHolder.getInstance().mTyphoonData.getHeaderEntityWithReadDb();

        long confirmMillis = 0;
        if(headerEntity != null) {
            // Without a header, confirmMillis stays 0 and counts as never confirmed.
            confirmMillis = headerEntity.mLastConfirmTime.getTime();
        }

        // 確認周期 30分
        long originTime = new Date().getTime() - 1800000L;

        // ショートカット
        if(!mIsForce && confirmMillis >= originTime){
            // If now is 10:00, originTime is 09:30. A confirmation at 09:40 lands here, while one
            // at 09:20 does not, and a request goes out.
            DebugProcess.putEndShortCircuitLog(TyphoonTransactionProcess.this);
            finish(NetCommonResponse.Result.SUCCEEDED, null);
            return;
        }

        mHandler = TyphoonTransaction.createTransactionHandler(new NetCommonResponse<TyphoonData>() {
            @Override
            public void onFinished(Result result, TyphoonData typhoonData) {

                // 結果で確認日時を更新
                mHandler = null;

                if(result == NetCommonResponse.Result.SUCCEEDED){
                    if(typhoonData != null) {
                        // Set before writeToDb so the written data carries this time for the next
                        // 30-minute comparison.
                        typhoonData.getHeaderEntity().mLastConfirmTime = new Date();
                        typhoonData.writeToDb();
                    }
                    else{
                        // A success without data is reported as a parse error, and nothing is
                        // written.
                        result = NetCommonResponse.Result.JSON_PARSE_ERROR;
                    }
                }

                DebugProcess.putEndLog(TyphoonTransactionProcess.this);

                finish(result, typhoonData);
            }
        });
        mHandler.connect();
    }

    /**
     * 処理後処理
     */
    private void finish(final NetCommonResponse.Result result, final TyphoonData data){
        // Success with data updates DataHolder on the main looper before the event is posted.
        // Other outcomes post the event directly on the current thread.
        if(result == NetCommonResponse.Result.SUCCEEDED && data != null){

            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    DataHolder.getInstance().mTyphoonData.update(data);

                    TyphoonTransactionProcessFinishedEvent event = new TyphoonTransactionProcessFinishedEvent();
                    event.mResult = result;
                    EventBus.getDefault().post(event);
                }
            });
        }
        else{
            TyphoonTransactionProcessFinishedEvent event = new TyphoonTransactionProcessFinishedEvent();
            event.mResult = result;
            EventBus.getDefault().post(event);
        }
    }

    public static class TyphoonTransactionProcessFinishedEvent implements BaseProcessEvent {
        public NetCommonResponse.Result mResult;
    }
}
