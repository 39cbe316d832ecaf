/*
 * Updates the server-side push delivery setting for one alarm type, then refreshes local push
 * state. startProcess sends the push flag, the alarm type and the device token through
 * SetPushConfGmoApi. When the response arrives, finish stores the device token locally and turns
 * on the OneSignal push flag for typhoon or weather alarms. It then posts an event tagged for the
 * caller. These local updates run for every result, not only for success.
 */
package jp.teldenia.android.namidensetsu.process;

import de.greenrobot.event.EventBus;

import jp.teldenia.android.namidensetsu.data.SetPushConfData;
import jp.teldenia.android.namidensetsu.db.MailConfEntity;
import jp.teldenia.android.namidensetsu.debug.DebugProcess;
import jp.teldenia.android.namidensetsu.net.GmoApiHandler;
import jp.teldenia.android.namidensetsu.net.NetCommonResponse;
import jp.teldenia.android.namidensetsu.net.SetPushConfGmoApi;
import jp.teldenia.android.namidensetsu.util.OtherUtil;

/**
 * gmoapiを介してプッシュ通知配信データを更新
 */
public class SetPushConfGmoApiProcess extends BaseProcess {

	//------------ ダイアログ/イベント/DM ---------------//
    /** プッシュ通知配信処理完了イベント */
    public static class SetPushConfGmoApiProcessFinishedEvent implements BaseProcessEvent {
    	public NetCommonResponse.Result mResult;
    	public String mTag;	// 結果発行者識別用タグ
    }

    private boolean mIsPush;	// プッシュ通知配信確認
    private MailConfEntity.ALARM_TYPE mAlarmType;	// 通知設定の種類
    private String mDeviceToken;	// デバイストークン
    private String mTag;	// 結果発行者識別用タグ
    private boolean mIsForce;	// 強制検索パラメータ

    /**
     * Non-null only between startProcess and the response callback, which clears it, or a cancel.
     */
    private GmoApiHandler<SetPushConfData> mHandler;

    /**
     * コンストラクタ
     * @param isPush プッシュ通知配信確認
     * @param alarmType 通知設定の種類
     * @param deviceToken デバイストークン
     * @param tag 結果発行者識別用タグ
     * @param isForce 強制検索パラメータ
     */
    public SetPushConfGmoApiProcess(boolean isPush, MailConfEntity.ALARM_TYPE alarmType, String deviceToken, String tag, boolean isForce) {
        mIsPush = isPush;
        mAlarmType = alarmType;
        mDeviceToken = deviceToken;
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
        mHandler = SetPushConfGmoApi.createGmoApiHandler(mIsPush, mAlarmType, mDeviceToken, new NetCommonResponse<SetPushConfData>() {
            @Override
            public void onFinished(NetCommonResponse.Result result, SetPushConfData data) {
                // Cleared first so a later cancel does not cancel a request that has already
                // answered.
                mHandler = null;
                DebugProcess.putEndLog(SetPushConfGmoApiProcess.this);
                finish(result, data);
            }
        });
        mHandler.connect();
    }

    private void finish(NetCommonResponse.Result result, SetPushConfData data) {
        SetPushConfGmoApiProcessFinishedEvent finishedEvent = new SetPushConfGmoApiProcessFinishedEvent();
        finishedEvent.mResult = result;
        finishedEvent.mTag = mTag;
        // ローカルとOneSignalに保持しているプッシュトークンを更新
        OtherUtil.saveLocalPushToken(mDeviceToken);
        // mAlarmType must be non-null here, since switching on a null enum throws
        // NullPointerException. Alarm types other than these two cases leave OneSignal untouched.
        switch (mAlarmType) {
			case TYPHOON_ALARM:
				OtherUtil.oneSignalPushForTyphoonAlarm(true);
        		break;
			case WEATHER_ALARM:
				OtherUtil.oneSignalPushForWeatherAlarm(true);
        		break;
        }
        // The event is posted last, so subscribers run after the token and OneSignal flags are
        // already updated.
        EventBus.getDefault().post(finishedEvent);
    }

	/**
	 * Answers false to the base class's continuous-login check hook.
	 */
	@Override
	protected boolean isCheckContinuousLogin() {
		return false;
	}
}
