/*
 * Keeps push delivery registration for the logged-in user in step with the current FCM token and
 * the server's per-alarm mail settings, using one shared instance that listens on the default
 * EventBus. updateDeviceToken fetches the token, logs the user into OneSignal and requests the
 * mail settings of each typhoon or weather alarm not yet set up, under a fixed tag. A user-data
 * update event requests both settings under a fresh unique tag instead. The settings-finished
 * handler routes by tag: the fixed tag goes to handleUpdateDeviceTokenForOneSignal, and any other
 * matching tag goes straight to registerDeviceToken, which starts the push-configuration process.
 */
package jp.teldenia.android.namidensetsu.push;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.onesignal.OneSignal;
import com.onesignal.debug.LogLevel;

import de.greenrobot.event.EventBus;

import java.util.Objects;

import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.data.UserData;
import jp.teldenia.android.namidensetsu.db.MailConfEntity.ALARM_TYPE;
import jp.teldenia.android.namidensetsu.db.MailConfHeaderEntity;
import jp.teldenia.android.namidensetsu.debug.DebugPush;
import jp.teldenia.android.namidensetsu.debug.DebugUtil;
import jp.teldenia.android.namidensetsu.net.NetCommonResponse;
import jp.teldenia.android.namidensetsu.process.BaseProcess;
import jp.teldenia.android.namidensetsu.process.ProcessContainerProcess;
import jp.teldenia.android.namidensetsu.process.SetPushConfGmoApiProcess;
import jp.teldenia.android.namidensetsu.process.ShowMailConfGmoApiProcess;
import jp.teldenia.android.namidensetsu.util.OnesignalUtil;
import jp.teldenia.android.namidensetsu.util.OtherUtil;
import jp.teldenia.android.namidensetsu.util.SharedStringBuilder;

/**
 * デバイストークン管理
 */
public class DeviceTokenManager {

    /**
     * Tag compared in the container-finished handler and cleared once a matching event arrives;
     * while it is null, no event with a non-null tag matches.
     */
    private String mTag;
    /**
     * Tag of the outstanding mail-settings requests, either a unique string from requestData or
     * ONE_SIGNAL_APP_UPDATE_TAG; only finish events carrying the current value are acted on, so
     * starting a new round makes events from an earlier round be ignored.
     */
    private String mTagAlarm;
    /**
     * Eagerly created single instance; the private constructor makes getInstance the only way to
     * obtain it, so all callers share the flags and tags below.
     */
    private static DeviceTokenManager sThis = new DeviceTokenManager();

    private DeviceTokenManager() {
    }

    /**
     * インスタンス取得
     *
     * @return インスタンス
     */
    public static DeviceTokenManager getInstance() {
        return sThis;
    }

    /**
     * デバイストークン更新
     *
     * @param context コンテキスト
     */
    public void updateDeviceToken(Context context) {
        DebugPush.putLog("デバイストークン更新開始");
        // Guarded because EventBus rejects registering the same subscriber twice, so repeated
        // calls to updateDeviceToken stay harmless.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // A known but logged-out user clears the flag, so the next login registers again, because
        // requestData only runs while the flag is false.
        if (DataHolder.getInstance().mUserData != null && !DataHolder.getInstance().mUserData.isLogin()) {
            mIsRegisteredDeviceToken = false;
        }
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        if (task.isSuccessful()) {
                            if (DebugUtil.isDevelopment() && DebugUtil.isSpecialDevice()) {
                                DebugPush.putLog("デバッグ用端末フラグオン");
                                OneSignal.getDebug().setLogLevel(LogLevel.VERBOSE);
                            }
                            DebugPush.putLog("デバイストークン取得成功");
                            String token = task.getResult();

                            // Cleared just before the call so that the guard in
                            // requestPushConfigureForOneSignalWithToken passes for a logged-in
                            // user even when an earlier registration had set the flag.
                            mIsRegisteredDeviceToken = false;
                            checkLoginOnesignal();
                            requestPushConfigureForOneSignalWithToken(token);
                        } else {
                            DebugPush.putLog(SharedStringBuilder.get()
                                    .append("デバイストークン取得失敗(")
                                    .append(task.getException())
                                    .append(')')
                                    .toString());
                        }
                    }
                });
    }

    /**
     * デバイストークン登録
     *
     * @param alarmType アラーム種別
     * @param isPush    プッシュ配信フラグ
     */
    public void registerDeviceToken(final ALARM_TYPE alarmType, final boolean isPush) {
        // 登録
        if (!OtherUtil.isEmptyString(DataHolder.getInstance().mUserData.getMemberToken())) {
            // Runs only when the user data holds a non-empty member token. The token is fetched
            // again rather than passed in, and SetPushConfGmoApiProcess is started with the push
            // flag, alarm type, token and a fresh unique string.
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(@NonNull Task<String> task) {
                            if (!task.isSuccessful()) {
                                DebugPush.putLog("Fetching FCM registration token failed" + task.getException());
                                return;
                            }
                            String token = task.getResult();
                            DebugPush.putLog("デバイストークン登録開始");
                            (new SetPushConfGmoApiProcess(isPush, alarmType, token, OtherUtil.getUniqueString(), true))
                                    .start();
                        }
                    });

        }
    }

    /**
     * 終了
     */
    public void finish() {
        // After this, no onEventMainThread handler of this instance receives events until
        // updateDeviceToken registers it again.
        EventBus.getDefault().unregister(this);
    }

    // ---------------------------------------------------------------------------------------------
    // イベント
    // ---------------------------------------------------------------------------------------------

    /**
     * プロセス終了時イベント
     *
     * @param event イベント
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(ProcessContainerProcess.ProcessContainerProcessFinishedEvent event) {
        // Only the container run tagged by mTag is handled; the tag is cleared first so a repeated
        // event for the same run is ignored.
        if (event.mTag.equals(mTag)) {
            mTag = null;
            // Success needs a fully finished container and every SetPushConfGmoApiProcess result
            // being SUCCEEDED; results of other process types are skipped, the first failure stops
            // the scan, and an empty result list counts as success.
            if (event.mIsAllFinished) {
                boolean isAllSucceeded = true;
                for (BaseProcess.BaseProcessEvent tmpEvent : event.mResults) {
                    if (tmpEvent instanceof SetPushConfGmoApiProcess.SetPushConfGmoApiProcessFinishedEvent) {
                        SetPushConfGmoApiProcess.SetPushConfGmoApiProcessFinishedEvent finishedEvent = (SetPushConfGmoApiProcess.SetPushConfGmoApiProcessFinishedEvent)tmpEvent;
                        if (finishedEvent.mResult != NetCommonResponse.Result.SUCCEEDED) {
                            isAllSucceeded = false;
                            break;
                        }
                    }
                }

                if (isAllSucceeded) {
                    DebugPush.putLog("デバイストークン登録成功");
                    mIsRegisteredDeviceToken = true;
                    return;
                }
            }

            // An unfinished container or any failed result clears the flag so the next user-data
            // update requests the settings again.
            DebugPush.putLog("デバイストークン登録失敗");
            mIsRegisteredDeviceToken = false;

            if (mIsReservedRegister) {
                DebugPush.putLog("デバイストークン登録保留分起動");
                mIsReservedRegister = false;
            }
        }
    }

    /**
     * ユーザデータ更新完了時イベント
     *
     * @param event イベント
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(UserData.OnUpdateUserDataEvent event) {
        // Each user-data update logs a logged-in user into OneSignal and requests the settings if
        // not yet registered; otherwise it clears the flag so the next login registers again.
        if (DataHolder.getInstance().mUserData != null && DataHolder.getInstance().mUserData.isLogin()) {
            checkLoginOnesignal();
            requestData();
        } else {
            mIsRegisteredDeviceToken = false;
        }
    }

    // ---------------------------------------------------------------------------------------------
    // OneSignalログイン処理
    // ---------------------------------------------------------------------------------------------

    /**
     * OneSignalのログイン状態を確認してログイン処理
     */
    private void checkLoginOnesignal() {
        if (DataHolder.getInstance().mUserData != null && DataHolder.getInstance().mUserData.isLogin()) {
            OnesignalUtil.login(DataHolder.getInstance().mUserData.getUserId());
        }
    }

    // ---------------------------------------------------------------------------------------------
    // 処理
    // ---------------------------------------------------------------------------------------------

    private boolean mIsRegisteredDeviceToken = true;
    private boolean mIsReservedRegister = false;

    /**
     * mIsRegisteredDeviceToken starts true, so this does nothing until a logout, a failed run or
     * updateDeviceToken clears it. The flag is set before the requests start so that another
     * update cannot start a second round, and both requests share one fresh tag so that both
     * finish events match mTagAlarm.
     */
    private void requestData() {
        if (!mIsRegisteredDeviceToken && DataHolder.getInstance().mUserData != null &&
                DataHolder.getInstance().mUserData.isLogin()) {
            mIsRegisteredDeviceToken = true;
            mTagAlarm = OtherUtil.getUniqueString();
            (new ShowMailConfGmoApiProcess(ALARM_TYPE.TYPHOON_ALARM, true, mTagAlarm)).start();
            (new ShowMailConfGmoApiProcess(ALARM_TYPE.WEATHER_ALARM, true, mTagAlarm)).start();
        }
    }

    // ---------------------------------------------------------------------------------------------
    // ONESIGNAL PUSH 配信準備
    // ---------------------------------------------------------------------------------------------

    private static String ONE_SIGNAL_APP_UPDATE_TAG = "ONE_SIGNAL_APP_UPDATE_TAG";
    /**
     * FCM token kept from requestPushConfigureForOneSignalWithToken until
     * handleUpdateDeviceTokenForOneSignal saves it as the local push token for an alarm with
     * delivery off.
     */
    private String temporaryToken = "";

    /**
     * OneSignal用に端末トークン送信作業をトリガーする
     *
     * @param token 端末トークン
     */
    private void requestPushConfigureForOneSignalWithToken(final @NonNull String token) {
        // ログインする
        if(!mIsRegisteredDeviceToken && DataHolder.getInstance().mUserData != null &&
                DataHolder.getInstance().mUserData.isLogin()) {
            // Computed before the token check, so a changed token with both alarms already done
            // resets the flags below without this extra login.
            boolean shouldSetLogin = !OtherUtil.oneSignalDidUpdatePushForTyphoonAlarm() ||
                    !OtherUtil.oneSignalDidUpdatePushForWeatherAlarm();
            String userId = DataHolder.getInstance().mUserData.getUserId();
            if(shouldSetLogin) {
                OnesignalUtil.login(userId);
            }

            // Example: saved token A, new token B, both alarms done: both flags are cleared here,
            // so both blocks below run and both alarms are set up again with B.
            if(!OtherUtil.isSameLocalPushToken(token)) {
                // 端末トークンが変化した場合は両方の配信フラグをリセットする。
                DebugPush.putLog("Token change");
                OtherUtil.oneSignalPushForWeatherAlarm(false);
                OtherUtil.oneSignalPushForTyphoonAlarm(false);
            }

            // ONESIGNALへのプッシュ配信処理

            // 台風アラーム配信
            if(!OtherUtil.oneSignalDidUpdatePushForTyphoonAlarm()) {
                // The guard is checked once on entry, so setting the flag here does not stop the
                // weather block; both blocks use the same fixed tag and token, so both finish
                // events match mTagAlarm.
                mTagAlarm = ONE_SIGNAL_APP_UPDATE_TAG;
                mIsRegisteredDeviceToken = true;
                this.temporaryToken = token;
                (new ShowMailConfGmoApiProcess(ALARM_TYPE.TYPHOON_ALARM, true, mTagAlarm)).start();
            }

            // 時化（天気）アラーム配信
            if(!OtherUtil.oneSignalDidUpdatePushForWeatherAlarm()) {
                mTagAlarm = ONE_SIGNAL_APP_UPDATE_TAG;
                mIsRegisteredDeviceToken = true;
                this.temporaryToken = token;
                (new ShowMailConfGmoApiProcess(ALARM_TYPE.WEATHER_ALARM, true, mTagAlarm)).start();
            }
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(ShowMailConfGmoApiProcess.ShowMailConfGmoApiProcessFinishedEvent event) {
        // Events with an empty or different tag are ignored, and unsuccessful results set no
        // OneSignal flag and start no registration.
        if (!TextUtils.isEmpty(mTagAlarm) && !TextUtils.isEmpty(event.mTag)
                && TextUtils.equals(mTagAlarm, event.mTag)) {
            // The fixed ONE_SIGNAL_APP_UPDATE_TAG marks a round from
            // requestPushConfigureForOneSignalWithToken; any other matching tag marks a round from
            // requestData, whose push flag comes from the held mail-settings header for the alarm.
            if (event.mResult == NetCommonResponse.Result.SUCCEEDED) {
                // 端末トークン更新成功したらONESIGNALに配信設定をする
                if (Objects.equals(event.mTag, ONE_SIGNAL_APP_UPDATE_TAG)) {
                    handleUpdateDeviceTokenForOneSignal(event.mAlarmType);
                } else {
                    switch (event.mAlarmType) {
                        case TYPHOON_ALARM:
                        case WEATHER_ALARM:
                            MailConfHeaderEntity entity = DataHolder.getInstance().mMailConfData
                                    .getHeaderEntity(event.mAlarmType);
                            registerDeviceToken(event.mAlarmType, entity.mIsDeliveryPush);
                            break;

                    }
                }
            }
        }
    }

    /**
     * サービスアプリのプッシュアラーム配信設定を更新する
     *
     * @param alarmType タグアラームタイプ
     */
    public void handleUpdateDeviceTokenForOneSignal(ALARM_TYPE alarmType) {
        // Delivery on starts a registration with push enabled and leaves the alarm's OneSignal
        // flag unset; delivery off saves the kept token and marks the alarm done without a server
        // call. Example: typhoon off, weather on: the typhoon flag is set, weather is registered,
        // and its flag stays false, so a later updateDeviceToken requests its settings again.
        switch (alarmType) {
            case TYPHOON_ALARM:
                MailConfHeaderEntity entity1 = DataHolder.getInstance().mMailConfData
                        .getHeaderEntity(alarmType);
                if(entity1.mIsDeliveryPush) {
                    registerDeviceToken(alarmType, true);
                    DebugPush.putLog("Onesignal - Register Typhoon Alarm");
                } else {
                    // 配信OFFにして処理完了
                    DebugPush.putLog("Onesignal - Setup Typhoon Alarm");
                    OtherUtil.saveLocalPushToken(this.temporaryToken);
                    OtherUtil.oneSignalPushForTyphoonAlarm(true);
                }
                break;
            case WEATHER_ALARM:
                MailConfHeaderEntity entity2 = DataHolder.getInstance().mMailConfData
                        .getHeaderEntity(alarmType);
                if(entity2.mIsDeliveryPush) {
                    registerDeviceToken(alarmType, true);
                    DebugPush.putLog("Onesignal - Register Weather Alarm");
                } else {
                    // 配信OFFにして処理完了
                    DebugPush.putLog("Onesignal - Setup Weather Alarm");
                    OtherUtil.saveLocalPushToken(this.temporaryToken);
                    OtherUtil.oneSignalPushForWeatherAlarm(true);
                }
                break;
        }
    }
}
