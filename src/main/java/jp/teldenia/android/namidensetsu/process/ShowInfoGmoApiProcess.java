/*
 * Fetches the user's information from the server, optionally with a purchase user token, and
 * publishes it. startProcess sends the token through ShowInfoGmoApi, and the callback clears the
 * handle and passes the response to finish. On success with data, finish logs the user ID into
 * OneSignal. When requested, it also copies the name, ID and payment into the shared UserData and
 * writes it to the database. It then posts an event with the data and the token. Failures and
 * empty success responses post an event without data.
 */
package jp.teldenia.android.namidensetsu.process;

import de.greenrobot.event.EventBus;

import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.data.ShowInfoData;
import jp.teldenia.android.namidensetsu.data.UserData;
import jp.teldenia.android.namidensetsu.debug.DebugProcess;
import jp.teldenia.android.namidensetsu.net.GmoApiHandler;
import jp.teldenia.android.namidensetsu.net.NetCommonResponse;
import jp.teldenia.android.namidensetsu.net.ShowInfoGmoApi;
import jp.teldenia.android.namidensetsu.util.OnesignalUtil;

/**
 * gmoapiを介したユーザ情報取得プロセス
 */
public class ShowInfoGmoApiProcess extends BaseProcess {
    //------------ ダイアログ/イベント/DM ---------------//
    /** ユーザ情報取得完了イベント */
    public static class ShowInfoProcessFinishedEvent implements BaseProcessEvent {
        public NetCommonResponse.Result mResult;   // 取得結果
        public ShowInfoData mData;  // 取得データ
        /**
         * Filled only when a successful response carried data; the other two outcomes leave it
         * null.
         */
        public String mPurchaseUserToken;
    }

    //------------- パラメータ -------------//
    private boolean mIsForce;
    /**
     * When true, a successful response overwrites the shared UserData and persists it.
     */
    private boolean mIsSaveUserInfo;
    /**
     * Sent with the request and copied back into the success event.
     */
    private String purchaseUserToken;


    private GmoApiHandler<ShowInfoData> mHandler;

    /**
     * コンストラクタ
     * @param isForce  強制的にデータ更新するか
     * @param isSaveUserInfo  取得したユーザ情報を保存するか
     */
    public ShowInfoGmoApiProcess(boolean isForce, boolean isSaveUserInfo, String purchaseUserToken) {
        mIsForce = isForce;
        mIsSaveUserInfo = isSaveUserInfo;
        this.purchaseUserToken = purchaseUserToken;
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
        mHandler = ShowInfoGmoApi.createGmoApiHandler(purchaseUserToken, new NetCommonResponse<ShowInfoData>() {
            @Override
            public void onFinished(NetCommonResponse.Result result, ShowInfoData data) {
                // Cleared before finish so a later cancel does not touch a request that has
                // already answered.
                mHandler = null;
                DebugProcess.putEndLog(ShowInfoGmoApiProcess.this);
                finish(result, data);
            }
        });
        mHandler.connect();
    }

    private void finish(NetCommonResponse.Result result, ShowInfoData data) {
        if (result == NetCommonResponse.Result.SUCCEEDED) {
            if (data != null) {
                //Onesignalにログイン
                OnesignalUtil.login(data.mUserID);
                // The OneSignal login above happens whether or not the data is saved; only the
                // local copy depends on this flag.
                if (mIsSaveUserInfo) {
                    UserData mUserData = DataHolder.getInstance().mUserData;
                    mUserData.setUserName(data.mUserName);
                    mUserData.setUserId(data.mUserID);
                    mUserData.setPayment(data.mPayment);
                    // All three fields are set before writeToDb, so the stored record reflects the
                    // whole response.
                    mUserData.writeToDb();
                }
                ShowInfoProcessFinishedEvent finishedEvent = new ShowInfoProcessFinishedEvent();
                finishedEvent.mResult = result;
                finishedEvent.mData = data;
                finishedEvent.mPurchaseUserToken = purchaseUserToken;
                EventBus.getDefault().post(finishedEvent);
            } else {
                ShowInfoProcessFinishedEvent finishedEvent = new ShowInfoProcessFinishedEvent();
                finishedEvent.mResult = result;
                finishedEvent.mData = null;
                EventBus.getDefault().post(finishedEvent);
            }
        } else {
            // Any non-success result carries neither data nor token.
            ShowInfoProcessFinishedEvent finishedEvent = new ShowInfoProcessFinishedEvent();
            finishedEvent.mResult = result;
            EventBus.getDefault().post(finishedEvent);
        }
    }
}
