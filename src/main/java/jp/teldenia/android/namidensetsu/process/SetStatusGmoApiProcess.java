/*
 * Reports a purchase status to the server and broadcasts the outcome. The constructor stores the
 * order, product and purchase-token details, putting a fixed test order ID in place of an empty
 * one in staging or development builds. startProcess sends these through SetStatusGmoApi with
 * USER_TYPE.NORMAL. On success the callback writes billing debug logs before finish; on any other
 * result it clears the handle first. finish posts an event with the result, the user type given to
 * the constructor and the caller's tag; the SetStatusData response is not passed on.
 */
package jp.teldenia.android.namidensetsu.process;

import android.content.Context;

import de.greenrobot.event.EventBus;

import jp.teldenia.android.namidensetsu.data.SetStatusData;
import jp.teldenia.android.namidensetsu.data.UserData;
import jp.teldenia.android.namidensetsu.debug.DebugBilling;
import jp.teldenia.android.namidensetsu.debug.DebugProcess;
import jp.teldenia.android.namidensetsu.debug.DebugUtil;
import jp.teldenia.android.namidensetsu.net.GmoApiHandler;
import jp.teldenia.android.namidensetsu.net.NetCommonResponse;
import jp.teldenia.android.namidensetsu.net.SetStatusGmoApi;
import jp.teldenia.android.namidensetsu.util.OtherUtil;

public class SetStatusGmoApiProcess extends BaseProcess {
    /**
     * mUserType is the value passed to the constructor, not one read from the response.
     */
    public static class SetStatusGmoApiProcessFinishedEvent implements BaseProcessEvent {
        public NetCommonResponse.Result mResult;
        public UserData.USER_TYPE mUserType;
        public String mTag;
    }

    private UserData.USER_TYPE mUserType;	// ユーザのステータス
    private String mOrderId;	// オーダーID
    private String mProductId;	// プロダクトID
    /**
     * The billing log records only whether this is empty or set, never its value.
     */
    private String mPurchaseToken;
    private boolean mIsRelease;	// リリース用フラグ
    /**
     * Passed through to SetStatusGmoApi when the request is created.
     */
    private Context mContext;	// コンテキスト
    private String mTag;	// 結果発行者識別用タグ
    private boolean mIsForce;	// 強制更新パラメータ

    private GmoApiHandler<SetStatusData> mHandler;

    /**
     * コンストラクタ
     * @param userType ユーザのステータス
     * @param orderId オーダーID
     * @param productId プロダクトID
     * @param purchaseToken 購入トークン
     * @param isRelease リリース用フラグ
     * @param context コンテキスト
     * @param tag 結果発行者識別用タグ
     * @param isForce 強制更新パラメータ
     */
    public SetStatusGmoApiProcess(UserData.USER_TYPE userType, String orderId, String productId, String purchaseToken, boolean isRelease,
                                  Context context, String tag, boolean isForce) {
        mUserType = userType;
        mOrderId = orderId;
        // Example: a development build given an empty order ID sends the fixed test ID instead;
        // other builds keep the order ID as given.
        if ((DebugUtil.isStaging()||DebugUtil.isDevelopment())&&OtherUtil.isEmptyString(mOrderId)) {
            mOrderId = "UMIK_SUBSCRIPTION_TEST";
        }
        mProductId = productId;
		mPurchaseToken = purchaseToken;
        mIsRelease = isRelease;
        mContext = context;
        mTag = tag;
        mIsForce = isForce;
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
        	mHandler = SetStatusGmoApi.createGmoApiHandler(UserData.USER_TYPE.NORMAL, mOrderId, mProductId, mPurchaseToken, mIsRelease, mContext,
                    new NetCommonResponse<SetStatusData>() {
                        @Override
                        public void onFinished(NetCommonResponse.Result result, SetStatusData data) {
							// Only the success path writes the billing log lines.
							if(result== NetCommonResponse.Result.SUCCEEDED){
								DebugBilling.putLog("Buy success:");
								DebugBilling.putLog("mOrderId: " + mOrderId);
								DebugBilling.putLog("mProductId: " + mProductId);
								// トークン自体はログに出さない
								DebugBilling.putLog("mPurchaseToken: " + (OtherUtil.isEmptyString(mPurchaseToken) ? "(empty)" : "(set)"));
								DebugProcess.putEndLog(SetStatusGmoApiProcess.this);
								finish(result, data);
                            }else{
                                // On failure the handle is cleared before logging and posting.
                                mHandler = null;
                                DebugProcess.putEndLog(SetStatusGmoApiProcess.this);
                                finish(result, data);
                            }
                        }
                    });
        mHandler.connect();
    }

    /**
     * The response data is accepted, but the event carries only the result, the user type and the
     * tag.
     */
    private void finish(NetCommonResponse.Result result, SetStatusData data) {
        SetStatusGmoApiProcessFinishedEvent event = new SetStatusGmoApiProcessFinishedEvent();
        event.mResult = result;
        event.mUserType = mUserType;
    	event.mTag = mTag;
        EventBus.getDefault().post(event);
    }
}
