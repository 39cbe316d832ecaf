/*
 * Sends one mail or notification setting edit to the server and reports the outcome on the default
 * EventBus. A caller builds the process either with separate setting values or with a ready
 * MailConfEntity. startProcess picks the matching SetMailConfGmoApi handler factory by whether an
 * entity was given, then connects. The network callback logs completion and calls finish. finish
 * posts a SetMailConfGmoApiProcessFinishedEvent carrying the result, the edit type and the alarm
 * type; the returned MailConfData is not put in the event.
 */
package jp.teldenia.android.namidensetsu.process;

import de.greenrobot.event.EventBus;

import jp.teldenia.android.namidensetsu.data.MailConfData;
import jp.teldenia.android.namidensetsu.db.MailConfEntity;
import jp.teldenia.android.namidensetsu.debug.DebugProcess;
import jp.teldenia.android.namidensetsu.net.GmoApiHandler;
import jp.teldenia.android.namidensetsu.net.NetCommonResponse;
import jp.teldenia.android.namidensetsu.net.SetMailConfGmoApi;

public class SetMailConfGmoApiProcess extends BaseProcess {
    /**
     * Subscribers receive the request outcome plus the edit and alarm types copied from the
     * process, so one listener can tell which kind of setting change finished.
     */
    public static class SetMailConfGmoApiProcessFinishedEvent implements BaseProcessEvent {
        public NetCommonResponse.Result mResult;
        public SetMailConfGmoApi.EDIT_TYPE mEditType;
        public MailConfEntity.ALARM_TYPE mAlarmType;
    }

    private SetMailConfGmoApi.EDIT_TYPE mEditType;	// 動作モード
    private MailConfEntity.ALARM_TYPE	mAlarmType;	// 通知設定の種類
    private int mSurfAreaId;	// 地点ID
    private boolean mIsDeliveryPush;	// プッシュ配信確認
    private boolean mIsDeliveryMail;	// メール配信確認
    private long mAlarmId;	// 波警報ID
    private MailConfEntity.WAVE_ALARM_SIZE mSize;	// サイズ
    private MailConfEntity.WAVE_ALARM_CONDITION mCondition;	// 条件
    private boolean mIsForce;	// 強制検索フラグ
    /**
     * Set only by the entity constructor. When non-null, startProcess sends this entity instead of
     * the separate surf area, alarm ID, size and condition fields.
     */
    private MailConfEntity mEnitty;

    /**
     * Live request handle; null until startProcess creates it.
     */
    private GmoApiHandler<MailConfData> mHandler;

    /**
     * 通常用コンストラクタ
     * @param editType 動作モード
     * @param alarmType 通知設定の種類
     * @param surfAreaId 地点ID
     * @param isDeliveryPush プッシュ配信確認
     * @param isDeliveryMail メール配信確認
     * @param alarmId 波警報ID
     * @param size サイズ
     * @param condition 条件
     * @param isForce 強制検索フラグ
     */
    public SetMailConfGmoApiProcess(SetMailConfGmoApi.EDIT_TYPE editType, MailConfEntity.ALARM_TYPE alarmType,
                                    int surfAreaId, boolean isDeliveryPush, boolean isDeliveryMail, long alarmId,
                                    MailConfEntity.WAVE_ALARM_SIZE size, MailConfEntity.WAVE_ALARM_CONDITION condition, boolean isForce) {
        // mEnitty stays null here, which routes startProcess to the field-based request.
        mEditType = editType;
        mAlarmType = alarmType;
        mSurfAreaId = surfAreaId;
        mIsDeliveryPush = isDeliveryPush;
        mIsDeliveryMail = isDeliveryMail;
        mAlarmId = alarmId;
        mSize = size;
        mCondition = condition;
        mIsForce = isForce;
    }

    /**
     * 汎用用コンストラクタ
     */
    public SetMailConfGmoApiProcess(SetMailConfGmoApi.EDIT_TYPE editType, MailConfEntity.ALARM_TYPE alarmType,
                                    boolean isDeliveryPush, boolean isDeliveryMail, MailConfEntity entity, boolean isForce) {
        // mSurfAreaId and mAlarmId stay 0 and mSize and mCondition stay null. They are not read on
        // this path, because a non-null mEnitty routes startProcess to the entity-based request.
        mEditType = editType;
        mAlarmType = alarmType;
        mIsDeliveryPush = isDeliveryPush;
        mIsDeliveryMail = isDeliveryMail;
        mEnitty = entity;
        mIsForce = isForce;
    }

    @Override
    public void cancel() {
        // Base cancellation runs first, then any request already created is cancelled. mHandler is
        // still null if startProcess has not run.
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
        // Example: a process built with the nine-argument constructor has mEnitty == null and
        // takes this branch.
        if(mEnitty == null) {
            mHandler = SetMailConfGmoApi.createGmoApiHandler(mEditType, mAlarmType, mSurfAreaId, mIsDeliveryPush, mIsDeliveryMail,
                    mAlarmId, mSize, mCondition, new NetCommonResponse<MailConfData>() {
                        @Override
                        public void onFinished(NetCommonResponse.Result result, MailConfData data) {
                            mHandler = null;
                            DebugProcess.putEndLog(SetMailConfGmoApiProcess.this);
                            finish(result,data);
                        }
                    });
        } else {
            mHandler = SetMailConfGmoApi.createGmoApiHandler(mEditType, mAlarmType, mIsDeliveryPush, mIsDeliveryMail, mEnitty,
                    new NetCommonResponse<MailConfData>() {
                        @Override
                        public void onFinished(NetCommonResponse.Result result, MailConfData data) {
                            DebugProcess.putEndLog(SetMailConfGmoApiProcess.this);
                            finish(result,data);
                        }
                    });
        }
        // Both branches assign mHandler, so connect always has a handler to start.
        mHandler.connect();
    }

    private void finish(NetCommonResponse.Result result, MailConfData data) {
        SetMailConfGmoApiProcessFinishedEvent event = new SetMailConfGmoApiProcessFinishedEvent();
        event.mResult = result;
        event.mEditType = mEditType;
        event.mAlarmType = mAlarmType;
        // Posting on the default bus delivers the event to every registered subscriber of this
        // event type.
        EventBus.getDefault().post(event);
    }
}
