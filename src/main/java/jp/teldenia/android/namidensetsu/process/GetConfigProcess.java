/*
 * Fetches config data through ConfigTransaction and republishes the result as
 * GetConfigProcessFinishedEvent. The transaction callback clears mHandler, logs the end and hands
 * off to finish, which posts the event from the main looper, so subscribers using default EventBus
 * delivery receive it on the main thread.
 */
package jp.teldenia.android.namidensetsu.process;

import android.os.Handler;
import android.os.Looper;

import de.greenrobot.event.EventBus;

import jp.teldenia.android.namidensetsu.data.ConfigData;
import jp.teldenia.android.namidensetsu.debug.DebugProcess;
import jp.teldenia.android.namidensetsu.net.ConfigTransaction;
import jp.teldenia.android.namidensetsu.net.NetCommonResponse;
import jp.teldenia.android.namidensetsu.net.TransactionHandler;

/**
 * コンフィグ取得プロセス。
 */
public class GetConfigProcess extends BaseProcess {
    // 完了通知イベント。
    public static class GetConfigProcessFinishedEvent implements BaseProcessEvent {
        // 結果コード。
        public NetCommonResponse.Result mResult;
        // コンフィグーデータ。
        public ConfigData mConfig;
    }

    // 通信ハンドラ。
    private TransactionHandler<ConfigData> mHandler;

    /**
     * コンフィグ情報取得をキャンセルする。
     */
    @Override
    public void cancel() {
        super.cancel();
        DebugProcess.putCancelLog(this);
        if (mHandler != null) {
            mHandler.cancel();
            mHandler = null;
        }
    }

    @Override
    public void startProcess() {
        DebugProcess.putStartLog(this);
        // Inside the lambda, this refers to the process itself, so the end log names the process
        // rather than the callback.
        mHandler = ConfigTransaction.createTransactionHandler((result, data) -> {
            mHandler = null;
            DebugProcess.putEndLog(this);
            finish(result, data);
        });
        mHandler.connect();
    }

    /**
     * 終了通知。
     * @param result 結果コード。
     * @param data データ。
     */
    private void finish(NetCommonResponse.Result result, ConfigData data) {
        new Handler(Looper.getMainLooper()).post(() -> {
            GetConfigProcessFinishedEvent event = new GetConfigProcessFinishedEvent();
            event.mResult = result;
            // The data is set whatever the result is, so subscribers should check mResult before
            // they use mConfig.
            event.mConfig = data;
            EventBus.getDefault().post(event);
        });
    }

}
