/*
 * Lets the user choose push and mail delivery for the typhoon alarm, and keeps the two checkboxes,
 * the stored header entity and the server in step. onCreateView starts a server fetch of the
 * typhoon settings. When its finished event arrives on the main thread, updateTyphoonAlarm copies
 * the header flags into the checkboxes. A checkbox tap runs registDelivery, which writes both
 * checkbox states to the header entity and the database, sends them to the server and, for push,
 * also updates the device token registration. Events are received only between onStart and onStop,
 * and a successful new or updated wave alarm triggers a refetch of the wave alarm data.
 */
package jp.teldenia.android.namidensetsu.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import de.greenrobot.event.EventBus;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.TransitionManager;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.data.UserData;
import jp.teldenia.android.namidensetsu.db.MailConfEntity;
import jp.teldenia.android.namidensetsu.db.MailConfHeaderEntity;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;
import jp.teldenia.android.namidensetsu.net.NetCommonResponse;
import jp.teldenia.android.namidensetsu.net.SetMailConfGmoApi;
import jp.teldenia.android.namidensetsu.process.SetMailConfGmoApiProcess;
import jp.teldenia.android.namidensetsu.process.ShowMailConfGmoApiProcess;
import jp.teldenia.android.namidensetsu.push.DeviceTokenManager;
import jp.teldenia.android.namidensetsu.util.OtherUtil;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

/**
 * 台風予報アラーム設定Fragment
 */
public class UmiSettingAlarmFragment extends Fragment {

    private View mRootView;
    private LinearLayout mTable;
    private View mNoTable;

    private String mTag;

    /**
     * True only while updateTyphoonAlarm is setting the checkboxes from stored data;
     * registDelivery returns at once while it is set, so filling the screen never sends a change
     * back.
     */
    private boolean mIsSynchronizing;

    public UmiSettingAlarmFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // The first inflated view is kept and returned again, so a later onCreateView neither
        // fetches the data again nor loses the listeners set below.
        if(mRootView != null) {
            return mRootView;
        }

        // Starts the server fetch of the typhoon alarm settings; its result is handled in
        // onEventMainThread, and the subscriber is registered only in onStart, which follows this
        // method, so mRootView is set before updateTyphoonAlarm can use it.
        requestData();

        // 波アラームのヘッダデータが無いときは作成する
        if(DataHolder.getInstance().mMailConfData.getHeaderEntityWithReadDb(MailConfEntity.ALARM_TYPE.WAVE_ALARM) == null) {
            // When no wave alarm header can be read, a fresh one from createInstance is set in
            // DataHolder.
            DataHolder.getInstance().mMailConfData.setHeaderEntity(MailConfHeaderEntity.createInstance(MailConfEntity.ALARM_TYPE.WAVE_ALARM));
        }

        mRootView = inflater.inflate(R.layout.umi_setting_alarm_fragment, container, false);

        // 体験会員の場合はメールボタンを無効にする
        if(DataHolder.getInstance().mUserData.getUserType() == UserData.USER_TYPE.APP_TRIAL) {
            // For trial users the mail button is disabled, given a disabled image and has its text
            // cleared, so the confirm screen below cannot be opened from it.
            ViewUtil.findViewById(mRootView, View.class, R.id.setting_alarm_mail_typhoon_button).setEnabled(false);
            ViewUtil.findViewById(mRootView, TextView.class, R.id.setting_alarm_mail_typhoon_button).setBackgroundResource(R.mipmap.setting_alarm_mail_disable);
            ViewUtil.findViewById(mRootView, TextView.class, R.id.setting_alarm_mail_typhoon_button).setText("");
        }

        // チェック変更時の処理（View.OnClickListenerで受ける）
        final CheckBox pushDeliveryTyphoon = ViewUtil.findViewById(mRootView, CheckBox.class, R.id.setting_alarm_typhoon_delivery_push);
        // An OnClickListener fires only on user taps and after the CheckBox has already toggled,
        // so registDelivery reads the new state, while setChecked in updateTyphoonAlarm does not
        // call it.
        pushDeliveryTyphoon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // true marks a push change, so registDelivery also updates the device token
                // registration.
                registDelivery(MailConfEntity.ALARM_TYPE.TYPHOON_ALARM, true);
            }
        });

        final CheckBox mailDeliveryTyphoon = ViewUtil.findViewById(mRootView, CheckBox.class, R.id.setting_alarm_typhoon_delivery_mail);
        mailDeliveryTyphoon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // false marks a mail change: it is saved and sent, but the device token is left
                // alone.
                registDelivery(MailConfEntity.ALARM_TYPE.TYPHOON_ALARM, false);
            }
        });

        // 登録確認画面を開く
        ViewUtil.findViewById(mRootView, View.class, R.id.setting_alarm_mail_typhoon_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the registration confirm screen; for trial users the listener is still
                // set, but the button was disabled above.
                TransitionManager.getInstance().openConfirmRegist();
            }
        });

        return mRootView;
    }

    /**
     * 配信方法登録
     */
    private void registDelivery(MailConfEntity.ALARM_TYPE alarmType, boolean isPush) {
        // Skips calls while updateTyphoonAlarm is filling the checkboxes.
        if(mIsSynchronizing) {
            return;
        }

        boolean isDeliveyPush;
        boolean isDeliveyMail;

        // Only TYPHOON_ALARM maps to checkboxes here; any other type goes to
        // DebugDevelopment.throwException() and returns before anything is saved or sent.
        switch(alarmType) {
            case TYPHOON_ALARM:
                // Both boxes are read whichever one was tapped, so the header and the request
                // always carry the full pair; for example, tapping push on while mail is already
                // on sends push=true and mail=true.
                isDeliveyPush = ViewUtil.findViewById(mRootView, CheckBox.class, R.id.setting_alarm_typhoon_delivery_push).isChecked();
                isDeliveyMail = ViewUtil.findViewById(mRootView, CheckBox.class, R.id.setting_alarm_typhoon_delivery_mail).isChecked();
                break;
            default:
                DebugDevelopment.throwException();
                return;
        }

        // 表示しているDB内のデータも書き換える
        MailConfHeaderEntity headerEntity = DataHolder.getInstance().mMailConfData.getHeaderEntity(alarmType);
        // If DataHolder has no header for this type yet, one is created and registered before the
        // flags are set on it.
        if(headerEntity == null) {
            headerEntity = MailConfHeaderEntity.createInstance(alarmType);
            DataHolder.getInstance().mMailConfData.setHeaderEntity(headerEntity);
        }
        headerEntity.mIsDeliveryPush = isDeliveyPush;
        headerEntity.mIsDeliveryMail = isDeliveyMail;
        // The database copy is updated before the server request starts; that request uses edit
        // type CHANGE_DELIVERY with both flags and passes -1, 0 and the LEVEL_INVALIDATE values
        // for the remaining arguments.
        DataHolder.getInstance().mMailConfData.writeToDb(alarmType);

        // 配信方法をサーバーに設定
        new SetMailConfGmoApiProcess(SetMailConfGmoApi.EDIT_TYPE.CHANGE_DELIVERY, alarmType, -1, isDeliveyPush, isDeliveyMail, 0, MailConfEntity.WAVE_ALARM_SIZE.LEVEL_INVALIDATE, MailConfEntity.WAVE_ALARM_CONDITION.LEVEL_INVALIDATE, true).start();

        // プッシュ設定の変更時はデバイストークンの登録状態を更新する
        if(isPush) {
            // Passes the new push state, so turning push off hands false to the device token
            // registration.
            checkPushConfig(alarmType, isDeliveyPush);
        }
    }

    /**
     * 台風予報アラーム設定画面更新
     */
    private void updateTyphoonAlarm() {
        // With no typhoon header in DataHolder, the checkboxes keep their current state.
        MailConfHeaderEntity headerEntity = DataHolder.getInstance().mMailConfData.getHeaderEntity(MailConfEntity.ALARM_TYPE.TYPHOON_ALARM);
        if(headerEntity == null) {
            return;
        }

        // The flag is set around the two setChecked calls and cleared afterwards; the calls run
        // synchronously on the main thread.
        mIsSynchronizing = true;

        // 登録状況
        ViewUtil.findViewById(mRootView, CheckBox.class, R.id.setting_alarm_typhoon_delivery_push).setChecked(headerEntity.mIsDeliveryPush);
        ViewUtil.findViewById(mRootView, CheckBox.class, R.id.setting_alarm_typhoon_delivery_mail).setChecked(headerEntity.mIsDeliveryMail);

        mIsSynchronizing = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered in onStart and unregistered in onStop, so the onEventMainThread handlers run
        // only while the fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        // The title is set on every resume, so it is restored whenever the user returns to this
        // screen.
        super.onResume();

        // トップのタイトルを変更
        TransitionManager.getInstance().setTitle(getString(R.string.setting_title_alarm));
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * 登録済みのアラーム情報をリクエスト
     */
    private void requestData() {
        // 台風アラームのデータを取得
        new ShowMailConfGmoApiProcess(MailConfEntity.ALARM_TYPE.TYPHOON_ALARM, true, OtherUtil.getUniqueString()).start();
    }

    /*
     * event
     */

    /**
     * ダイアログをOK選択もしくは、キャンセルで終了
     * @param event
     */
    public void onEventMainThread(SettingAlarmAddDialogFragment.SettingAlarmAddDialogFragmentFinishedEvent event) {
        if(event.mTag.equals(mTag)) {
            boolean isSelected = event.mIsSelected;
        }
    }

    /**
     * メール設定プロセス完了
     * @param event
     */
    public void onEventMainThread(SetMailConfGmoApiProcess.SetMailConfGmoApiProcessFinishedEvent event) {
        // Only a successful NEW or UPDATE of a wave alarm triggers a refetch; failures and
        // CHANGE_DELIVERY results, such as those sent by registDelivery, are ignored.
        if(event.mResult == NetCommonResponse.Result.SUCCEEDED
                && event.mAlarmType == MailConfEntity.ALARM_TYPE.WAVE_ALARM
                && (event.mEditType == SetMailConfGmoApi.EDIT_TYPE.NEW || event.mEditType == SetMailConfGmoApi.EDIT_TYPE.UPDATE)) {
            // サーフアラーム登録済みのアラーム履歴を更新
            new ShowMailConfGmoApiProcess(MailConfEntity.ALARM_TYPE.WAVE_ALARM, true, OtherUtil.getUniqueString()).start();
        }
    }

    /**
     * メール設定表示プロセス完了
     * @param event
     */
    public void onEventMainThread(ShowMailConfGmoApiProcess.ShowMailConfGmoApiProcessFinishedEvent event) {
        // A failed fetch leaves the checkboxes untouched, and only the typhoon result updates this
        // screen; a wave alarm result, such as the refetch above, falls to default and is ignored
        // here.
        if(event.mResult == NetCommonResponse.Result.SUCCEEDED) {
            switch(event.mAlarmType) {
                case TYPHOON_ALARM:
                    updateTyphoonAlarm();
                    break;
                default:
                    break;
            }
        }
    }

    /*
     * private
     */

    /**
     * プッシュ設定状態チェック
     * @param isPushOn
     */
    private void checkPushConfig(MailConfEntity.ALARM_TYPE alarmType, boolean isPushOn) {
        // Forwards the alarm type and the new push state to DeviceTokenManager.
        DeviceTokenManager.getInstance().registerDeviceToken(alarmType, isPushOn);
    }

}
