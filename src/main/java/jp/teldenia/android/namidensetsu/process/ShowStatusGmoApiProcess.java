/*
 * Asks a remote API for a member's join status and publishes the answer as a
 * ShowStatusGmoApiProcessFinishedEvent on EventBus. startProcess creates the request through
 * ShowStatusGmoApi with the member token and connects it. The callback clears mHandler and calls
 * finish. On success with data, finish builds the event on the main thread, copying the token,
 * join status, live flag and registration date, and keeps a device-side status of 8 when the API
 * reports 6. Otherwise it posts an event with only the result and tag on the current thread.
 * Nothing is written to the database or to DataHolder here.
 */
package jp.teldenia.android.namidensetsu.process;

import android.os.Handler;
import android.os.Looper;

import de.greenrobot.event.EventBus;

import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.data.ShowStatusData;
import jp.teldenia.android.namidensetsu.debug.DebugProcess;
import jp.teldenia.android.namidensetsu.net.GmoApiHandler;
import jp.teldenia.android.namidensetsu.net.NetCommonResponse;
import jp.teldenia.android.namidensetsu.net.ShowStatusGmoApi;

/**
 * 入会ステータスを取得するプロセス
 */
public class ShowStatusGmoApiProcess extends BaseProcess {

    /**
     * Sent to the API and copied into the success event.
     */
    private String mMemberToken;
    /**
     * Activityに戻るときにEventBusに渡すタグ
     */
    private String mTag;
    private boolean mIsForce;

    /**
     * The pending request, cleared on completion or cancel.
     */
    private GmoApiHandler<ShowStatusData> mHandler;

    /**
     * メンバートークンをセットする
     * @param memberToken メンバートークン
     * @param tag アクティビティに返すタグ
     */
    public ShowStatusGmoApiProcess( String memberToken, String tag, boolean isForce ) {
        mMemberToken = memberToken;
        mTag = tag;
        mIsForce = isForce;
    }

    /**
     * 入会ステータスを取得する開始地点、処理本体
     */
    @Override
    public void startProcess() {
        //ログ出力
        DebugProcess.putStartLog( this );
        //APIを実行する
        mHandler = ShowStatusGmoApi.createGmoApiHandler( mMemberToken, new NetCommonResponse<ShowStatusData>() {
            @Override
            public void onFinished(Result result, ShowStatusData data) {
                // Cleared before finish so a cancel after completion has nothing to stop.
                mHandler = null;
                DebugProcess.putEndLog(ShowStatusGmoApiProcess.this);
                finish( result, data );
            }
        });
        mHandler.connect();
    }

    /**
     * GMOのAPIから情報を取得するプロセスが完了した
     * @param result 結果
     * @param data データ
     */
    private void finish( final NetCommonResponse.Result result, final ShowStatusData data ) {
        //成功の場合のイベントの送り先はUIスレッド
        if( result == NetCommonResponse.Result.SUCCEEDED && data != null ) {
            // A handler on the main looper: the event, including the comparison with DataHolder's
            // user data, is built and posted on the UI thread.
            final Handler handler = new Handler( Looper.getMainLooper() );
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ShowStatusGmoApiProcessFinishedEvent event = new ShowStatusGmoApiProcessFinishedEvent();
                    event.mMemberToken = mMemberToken;
                    event.mJoinStatus = data.mJoinStatus;
                    event.mIsSuperLive = data.mIsSuperLive;
                    event.mRegistrationDateText = data.mRegistrationDateText;
                    event.mResult = result;
                    event.mTag = mTag;
                    //端末側のステータスが8でAPIが6を返した場合は8のままにする
                    if( DataHolder.getInstance().mUserData.getJoinStatus() == 8
                            && event.mJoinStatus == 6 ) {
                        // Only this exact pair is overridden, and the device status is read when
                        // the runnable runs rather than when the response arrives. Device 8 with
                        // API 7, or device 5 with API 6, passes the API value through unchanged.
                        event.mJoinStatus = 8;
                    }
                    EventBus.getDefault().post( event );
                }
            });
        }
        else {
            //失敗の場合はそのままのスレッドで通知する
            ShowStatusGmoApiProcessFinishedEvent event = new ShowStatusGmoApiProcessFinishedEvent();
            // On failure the token, join status, live flag and date keep their defaults (null or
            // 0), so receivers must check mResult before reading them.
            event.mResult = result;
            event.mTag = mTag;
            EventBus.getDefault().post( event );
        }
    }
    /**
     * 処理完了時に送るイベント
     */
    public static class ShowStatusGmoApiProcessFinishedEvent implements BaseProcessEvent {
        public String mMemberToken;
        public int mJoinStatus;
        public int mIsSuperLive;
        public String mRegistrationDateText;
        public NetCommonResponse.Result mResult;
        public String mTag;
    }
    /**
     * キャンセルの場合
     */
    @Override
    public void cancel() {
        // Base cancellation runs first, then any pending request is stopped and cleared.
        super.cancel();
        //ログ出力
        DebugProcess.putCancelLog(this);
        if( mHandler != null ) {
            mHandler.cancel();
            mHandler = null;
        }
    }
}
