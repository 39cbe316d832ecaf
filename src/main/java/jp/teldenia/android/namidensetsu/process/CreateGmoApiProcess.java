/*
 * Creates a user account through CreateGmoApi and, on success, logs the new member in on the main
 * thread before posting CreateProcessFinishedEvent. startProcess sends the id, password, name,
 * kana and join status. The callback clears mHandler, logs, and passes the result to finish.
 * mJoinStatus decides which login path finish takes, and mRealJoinStatus is used only for the
 * TransitionManager login. A failure or null data posts an event carrying only mResult, from the
 * callback's thread.
 */
package jp.teldenia.android.namidensetsu.process;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import de.greenrobot.event.EventBus;

import jp.teldenia.android.namidensetsu.activity.TransitionManager;
import jp.teldenia.android.namidensetsu.data.CreateData;
import jp.teldenia.android.namidensetsu.data.UserData;
import jp.teldenia.android.namidensetsu.debug.DebugProcess;
import jp.teldenia.android.namidensetsu.net.CreateGmoApi;
import jp.teldenia.android.namidensetsu.net.GmoApiHandler;
import jp.teldenia.android.namidensetsu.net.NetCommonResponse;

/**
 * Webからユーザー情報の作成を行う.
 */
public class CreateGmoApiProcess  extends BaseProcess {

	private String mId;
    private String mPassword;
    private String mName;
    private String mKana;
    /**
     * Sent to the API, and a value of 5 selects the UserData login path in finish.
     */
    private int mJoinStatus;
    /**
     * The join status handed to TransitionManager.login when mJoinStatus is not 5.
     */
    private int mRealJoinStatus;
    private boolean mIsForce;
    private GmoApiHandler<CreateData> mHandler;

    public CreateGmoApiProcess(final String id, final String password,
                            final  String name,
                            final  String kana,
                            final int joinStatus,
                            final int realJoinStatus,
                            final boolean isForce) {
        this.mId = id;
        this.mPassword = password;
        this.mName = name;
        this.mKana = kana;
        this.mJoinStatus = joinStatus;
        this.mRealJoinStatus = realJoinStatus;
        this.mIsForce = isForce;
    }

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
        // mHandler is stored before connect so that cancel can stop a pending request.
        // mRealJoinStatus is not part of the request.
        mHandler = CreateGmoApi.createGmoApiHandler(mId, mPassword, mName, mKana, mJoinStatus, new NetCommonResponse<CreateData>() {
            @Override
            public void onFinished(final Result result, final CreateData data) {
                mHandler = null;
                // ログ
                DebugProcess.putEndLog(CreateGmoApiProcess.this);

                // イベント
                CreateGmoApiProcess.this.finish(result, data);
            }
        });
        mHandler.connect();
    }

    /**
     * 完了時の処理.
     * @param result Result.
     * @param data 取得したデータ.
     */
    private void finish(final NetCommonResponse.Result result, final CreateData data) {
        // The failure event leaves mData null, so listeners must check mResult before reading it.
        if (result != NetCommonResponse.Result.SUCCEEDED || data == null) {
            // 失敗のときは、Resultのみ
            final CreateProcessFinishedEvent event = new CreateProcessFinishedEvent();
            event.mResult = result;
            EventBus.getDefault().post(event);

        } else {

            // 成功時はメインスレッドでログイン処理とイベント送信を行う
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {

                    // 参加ステータスが5の場合はユーザー情報を作成してログイン
                    if (mJoinStatus == 5) {
                        UserData userData = new  UserData();
                        userData.initialize(null);
                        userData.initUserEntity().mId = 1;
                        if (!TextUtils.isEmpty(data.memberId)) {
                            userData.setUserId(data.memberId);
                        }
                        userData.login(data.mMemberToken, mJoinStatus, 0,true);
                    } else {
                        TransitionManager.getInstance().login(data.mMemberToken, mRealJoinStatus, 0);
                    }

                    // The event is posted only after login has run, so listeners react to a
                    // logged-in state.
                    final CreateProcessFinishedEvent event = new CreateProcessFinishedEvent();
                    event.mResult = result;
                    event.mData = data;
                    EventBus.getDefault().post(event);
                }
            });
        }
    }

    /**
     * ユーザー作成が完了したときに送るイベント.
     */
    public static class CreateProcessFinishedEvent implements BaseProcess.BaseProcessEvent {
        public NetCommonResponse.Result mResult;
        /**
         * Set only on the success path; null in failure events.
         */
        public CreateData mData;
    }
}
