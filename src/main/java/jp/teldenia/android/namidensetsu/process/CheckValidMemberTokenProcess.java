/*
 * Checks whether a usable member token exists and reports the outcome as a finished event on the
 * EventBus. Network availability is checked first, then the token stored in DataHolder's user
 * data, and finish posts the result.
 */
package jp.teldenia.android.namidensetsu.process;

import android.content.Context;

import de.greenrobot.event.EventBus;

import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.data.UserData;
import jp.teldenia.android.namidensetsu.debug.DebugProcess;
import jp.teldenia.android.namidensetsu.util.NetworkUtil;
import jp.teldenia.android.namidensetsu.util.OtherUtil;

/**
 * アクセストークンが有効かチェックをするクラス
 */
public class CheckValidMemberTokenProcess extends BaseProcess {
    /** 有効/無効状態 */
    public enum RESULT {
        /** 有効 */
        VALID,
        /** 無効 */
        INVALID,
        /** オフライン */
        OFFLINE,
    }

    /** プロセス完了イベントクラス */
    public static class CheckValidMemberTokenProcessFinishedEvent implements BaseProcessEvent {
        /** 有効/無効状態 */
        public RESULT mResult;
    }

    /** コンテキスト */
    private Context mContext;
    /** 通信可能な状態か判定して無視しない場合はtrue */
    private boolean mIsForce;

    /**
     * コンストラクタ
     * @param context コンテキスト
     * @param isForce 通信可能な状態か判定して無視しない場合はtrue
     */
    public CheckValidMemberTokenProcess(Context context, boolean isForce) {
        // Keeps the application context rather than the caller's, so the process does not hold a
        // reference to a short-lived component.
        mContext = context.getApplicationContext();
        mIsForce = isForce;
    }

    /**
     * キャンセル
     */
    @Override
    public void cancel() {
        super.cancel();

        DebugProcess.putCancelLog(this);
    }

    /**
     * プロセス開始
     */
    @Override
    public void startProcess() {
        // The offline test comes first, so with no network the result is OFFLINE even when the
        // token is empty.
        if (!NetworkUtil.isOnline(mContext)) {
            // 通信不可
            finish(RESULT.OFFLINE);
            return;
        }

        // 有効アクセストークンか確認
        UserData userData = DataHolder.getInstance().mUserData;
        // An empty member token is reported as INVALID.
        if (OtherUtil.isEmptyString(userData.getMemberToken())) {
            // アクセストークンがない
            finish(RESULT.INVALID);
        }
    }

    /**
     * プロセス完了処理
     * @param result 有効/無効状態
     */
    private void finish(RESULT result) {
        // Every result reaches subscribers through a new event object on the default EventBus.
        CheckValidMemberTokenProcessFinishedEvent event = new CheckValidMemberTokenProcessFinishedEvent();
        event.mResult = result;
        EventBus.getDefault().post(event);
    }
}
