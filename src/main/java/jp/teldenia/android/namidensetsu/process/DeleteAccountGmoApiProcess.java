/*
 * Deletes the account for a member token through DeleteAccountGmoApi and reports the outcome with
 * OnDeleteAccountGmoApiProcessFinishedEvent. The response callback clears mHandler, logs, and
 * hands the result to finish. A deletion counts as successful only when the result is SUCCEEDED,
 * data is non-null and data.status is 0. Only then does the app log out on the main thread, before
 * the event goes out with isSuccess true.
 */
package jp.teldenia.android.namidensetsu.process;

import android.os.Handler;
import android.os.Looper;

import de.greenrobot.event.EventBus;

import jp.teldenia.android.namidensetsu.activity.TransitionManager;
import jp.teldenia.android.namidensetsu.data.DeleteAccountData;
import jp.teldenia.android.namidensetsu.debug.DebugProcess;
import jp.teldenia.android.namidensetsu.net.DeleteAccountGmoApi;
import jp.teldenia.android.namidensetsu.net.GmoApiHandler;
import jp.teldenia.android.namidensetsu.net.NetCommonResponse;

/**
 * Webからアカウントの削除を行う.
 */
public class DeleteAccountGmoApiProcess extends BaseProcess {

    public DeleteAccountGmoApiProcess(final String memberToken) {
        this.mMemberToken = memberToken;
    }

	private final String mMemberToken;
    private GmoApiHandler<DeleteAccountData> mHandler;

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
        // The lambda serves as the response callback. mHandler is stored before connect so that
        // cancel can stop a pending request.
        mHandler = DeleteAccountGmoApi.createGmoApiHandler(
                mMemberToken,
                (result, data) -> {
                    mHandler = null;
                    // ログ
                    DebugProcess.putEndLog(DeleteAccountGmoApiProcess.this);

                    // イベント
                    finish(result, data);
                });
        mHandler.connect();
    }

    /**
     * 完了時の処理.
     * @param result Result.
     * @param data 取得したデータ.
     */
    private void finish(final NetCommonResponse.Result result, final DeleteAccountData data) {
        // A SUCCEEDED response with status 1 still counts as a failure: the event carries
        // SUCCEEDED, the data and isSuccess false, and no logout happens. mData is null when no
        // data came back.
        if (result != NetCommonResponse.Result.SUCCEEDED || data == null || data.status != 0) {
            // 失敗のときは、isSuccessをfalseにする
            final OnDeleteAccountGmoApiProcessFinishedEvent event = new OnDeleteAccountGmoApiProcessFinishedEvent();
            event.mResult = result;
            event.mData = data;
            event.isSuccess = false;
            EventBus.getDefault().post(event);

        } else {

            // 成功時はメインスレッドでログアウトとイベント送信を行う
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(
                    () -> {
                        // ログアウト処理
                        TransitionManager.getInstance().logout(TransitionManager.LOGOUT_TYPE.NORMAL);
                        final OnDeleteAccountGmoApiProcessFinishedEvent event = new OnDeleteAccountGmoApiProcessFinishedEvent();
                        event.mResult = result;
                        event.mData = data;
                        event.isSuccess = true;
                        EventBus.getDefault().post(event);
                    }
            );
        }
    }

    /**
     * アカウント削除が完了したときに送るイベント.
     */
    public static class OnDeleteAccountGmoApiProcessFinishedEvent implements BaseProcess.BaseProcessEvent {
        public NetCommonResponse.Result mResult;
        public DeleteAccountData mData;
        /**
         * Boxed, but finish sets it on both paths, so it is never null in a posted event.
         */
        public Boolean isSuccess;
    }
}
