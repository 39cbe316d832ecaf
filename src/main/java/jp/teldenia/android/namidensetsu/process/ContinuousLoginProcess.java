/*
 * Periodically checks the logged-in user's membership state, using one shared instance sThis whose
 * monitor guards its fields. checkAvailable and forceCheckAvailable start sThis when no check is
 * running and set mIsNowChecking; only checkAvailable also honours the 5-minute confirm and
 * 1-minute challenge windows. startProcess queries the login state through the GMO API. The
 * callback either logs out or applies the received status via updateStatus. When the status fields
 * are incomplete, it starts ShowStatusGmoApiProcess and waits for that process's tagged event in
 * onEventMainThread. Each finishing path clears mIsNowChecking so the next check can start.
 */
package jp.teldenia.android.namidensetsu.process;

import de.greenrobot.event.EventBus;

import java.util.Date;

import jp.teldenia.android.namidensetsu.activity.MainActivity;
import jp.teldenia.android.namidensetsu.activity.TransitionManager;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.data.LoginUserStateData;
import jp.teldenia.android.namidensetsu.data.UserData;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;
import jp.teldenia.android.namidensetsu.debug.DebugProcess;
import jp.teldenia.android.namidensetsu.fragment.LoginModalWindowDialogFragment;
import jp.teldenia.android.namidensetsu.fragment.SubscriptionModalWindowDialogFragment;
import jp.teldenia.android.namidensetsu.net.GmoApiHandler;
import jp.teldenia.android.namidensetsu.net.LoginUserStateGmoApi;
import jp.teldenia.android.namidensetsu.net.NetCommonResponse;
import jp.teldenia.android.namidensetsu.util.OtherUtil;

/**
 * 定期的なログイン状態確認のプロセス
 * 常にインスタンスは1つであるようにする
 */
public class ContinuousLoginProcess extends BaseProcess {
	/**
	 * 有効/無効状態
	 */
	public enum AVAILABILITY {
		/**
		 * 有効
		 */
		AVAILABLE,
		/**
		 * 無効
		 */
		NOT_AVAILABLE,
		/**
		 * チェック中
		 */
		CHECKING,
	}

	/** 結果状態 */
	public enum RESULT {
		/** ログイン継続 */
		CONTINUOUS_LOGIN,
		/** ログアウト */
		CONTINUOUS_LOGOUT,
		/** 強制ログアウト */
		FORCE_LOGOUT,
		;
	}

	/** シングルトンインスタンス */
	private static final ContinuousLoginProcess sThis = new ContinuousLoginProcess();

	/** 最終確認時間（ミリ秒） */
	private long mLastConfirmTimeSerial = Long.MIN_VALUE;
	/** 最終チャレンジ時間（ミリ秒） */
	private long mLastChallengeTimeSerial = Long.MIN_VALUE;
	/** 現在チェック中か */
	private boolean mIsNowChecking = false;

	/** 状態取得プロセスのタグ */
	private String mTag;

	/** ハンドラ（キャンセル処理のため） */
	private GmoApiHandler<LoginUserStateData> mHandler;

	/** キャッシュを使用するか */
	private boolean mIsUseCache = true;

	/**
	 * キャンセル
	 */
	@Override
	public void cancel() {
		// Holds the sThis monitor so cancel cannot interleave with the static check methods or the
		// callback.
		synchronized (sThis) {
			super.cancel();

			DebugProcess.putCancelLog(this);

			if (mHandler != null) {
				mHandler.cancel();
				mHandler = null;
			}

			// Clearing the flag lets the next checkAvailable call start a new check.
			mIsNowChecking = false;

			EventBus.getDefault().unregister(this);
		}
	}

	/**
	 * 起動
	 */
	@Override
	public void startProcess() {
		synchronized (sThis) {
			DebugProcess.putStartLog(this);

			// mIsUseCache is passed to the API; it is false only after forceCheckAvailable(false).
			mHandler = LoginUserStateGmoApi.createGmoApiHandler(mIsUseCache, new NetCommonResponse<LoginUserStateData>() {
                @Override
                public void onFinished(Result result, LoginUserStateData data) {
                    mHandler = null;
                    // Reset so an uncached request affects only this one call.
                    mIsUseCache = true;

                    // Stays FORCE for an invalid data.mValid and becomes FORCE_CANCELLATION only
                    // for INVALID_MEMBER_TOKEN.
                    TransitionManager.LOGOUT_TYPE type = TransitionManager.LOGOUT_TYPE.FORCE;

                    synchronized (sThis) {
                        DebugProcess.putEndLog(ContinuousLoginProcess.this);

                        boolean isNeedLogout;
                        if (result == Result.SUCCEEDED) {
                            isNeedLogout = !data.mValid;
                        } else if (result == Result.INVALID_MEMBER_TOKEN) {
                            isNeedLogout = true;
                            type = TransitionManager.LOGOUT_TYPE.FORCE_CANCELLATION;
                        } else {
                            // 通信エラー等の場合はログアウトしない
                            isNeedLogout = false;
                        }

                        if (isNeedLogout) {
                            // Logout is triggered only while logged in, but the confirm time is
                            // updated either way, so checkAvailable waits 5 minutes before trying
                            // again.
                            if (DataHolder.getInstance().mUserData.isLogin()) {
                                // ログイン中の場合のみ
                                TransitionManager.getInstance().logout(type);
                            }
                            mLastConfirmTimeSerial = (new Date()).getTime();
                            mIsNowChecking = false;
                        } else {
                            // ログイン中
                            if (data != null) {
                                try {
                                    String memberToken = DataHolder.getInstance().mUserData.getMemberToken();

                                    // データを正しく取れているか判定する
                                    // 会員状態が正しく取れているか
                                    boolean isValid = data.mIsValidJoinStatus;
                                    // スーパーライブ状態が正しく取れているか
                                    if (!data.mIsValidIsSuperLive) {
                                        // All three validity flags (join status, super live,
                                        // registration date) must be true; any false one sends the
                                        // request to the ShowStatus fallback.
                                        isValid = false;
                                    }
                                    // 申し込み日付が正しく取れているか
                                    if (!data.mIsValidRegistrationDate) {
                                        isValid = false;
                                    }

                                    if (isValid) {
                                        // データ取れている
                                        int joinStatus = data.mJoinStatus;
                                        // 以前の会員状態が8で取得した会員状態が6の場合は8として扱う
                                        if ((DataHolder.getInstance().mUserData.getJoinStatus() == 8) &&
                                            (data.mJoinStatus == 6)) {
                                            // E.g. stored status 8 and received 6 gives 8. With
                                            // the same super-live value, updateStatus then sees no
                                            // change and does not log in again.
                                            joinStatus = 8;
                                        }

                                        updateStatus(memberToken, joinStatus, data.mIsSuperLive, data.mRegistrationDateText);
                                        // Only a complete status updates the confirm time here;
                                        // the fallback path updates it in onEventMainThread.
                                        mLastConfirmTimeSerial = (new Date()).getTime();
                                        mIsNowChecking = false;
                                    } else {
                                        // Guarded because registering an already registered
                                        // subscriber with EventBus throws.
                                        if (!EventBus.getDefault().isRegistered(ContinuousLoginProcess.this)) {
                                            EventBus.getDefault().register(ContinuousLoginProcess.this);
                                        }
                                        // 状態を取得し直す
                                        mTag = OtherUtil.getUniqueString();
                                        // The fresh unique tag lets onEventMainThread ignore
                                        // finished events from other ShowStatus requests.
                                        // mIsNowChecking stays true until that event arrives.
                                        ShowStatusGmoApiProcess process = new ShowStatusGmoApiProcess(memberToken, mTag, true);
                                        process.start();
                                    }
                                } catch (Exception e) {
                                    // On an exception the flag is cleared but the confirm time is
                                    // not, so checkAvailable may retry once the 1-minute challenge
                                    // window passes.
                                    DebugDevelopment.printStackTrace(e);
                                    mIsNowChecking = false;
                                }
                            } else {
                                // Reached for network errors, where data is null: no update, and
                                // only the challenge window delays the next attempt.
                                mIsNowChecking = false;
                            }
                        }

                        // Called on every outcome of the callback, after logout or status
                        // handling.
                        TransitionManager.getInstance().continuesHandlingChangePrice();
                    }
                }
			});
			mHandler.connect();
		}
	}

	/**
	 * 無条件にログイン状態を調べるようにする
	 * 既にチェック中の場合は調べない
	 * @param isUseCache trueにするとキャッシュを使用して情報取得する
	 * @return 現在の有効/無効状態
	 */
	public static AVAILABILITY forceCheckAvailable(boolean isUseCache) {
		synchronized (sThis) {
			// A logged-out user never starts a check.
			if (!DataHolder.getInstance().mUserData.isLogin()) {
				// ログイン状態でない
				return AVAILABILITY.NOT_AVAILABLE;
			}

			long nowSerial = (new Date()).getTime();
			// Only the running flag is checked, not the time windows. Recording the challenge time
			// still makes checkAvailable wait 60 s afterwards.
			if (!sThis.mIsNowChecking) {
				sThis.mIsNowChecking = true;
				sThis.mLastChallengeTimeSerial = nowSerial;
				sThis.mIsUseCache = isUseCache;
				sThis.start();
			}

			// Returns CHECKING even when an earlier check is still running and nothing new was
			// started.
			return AVAILABILITY.CHECKING;
		}
	}

	/**
	 * ログイン状態を調べるようにする
	 * 最終確認から5分以内、または最終チャレンジから1分以内の場合は調べずにAVAILABLEを返却する
	 * @return 現在の有効/無効状態
	 */
	public static AVAILABILITY checkAvailable() {
		synchronized (sThis) {
			if (!DataHolder.getInstance().mUserData.isLogin()) {
				// ログイン状態でない
				return AVAILABILITY.NOT_AVAILABLE;
			}

			long nowSerial = (new Date()).getTime();
			// The timestamps start at Long.MIN_VALUE, and adding 300000 or 60000 does not
			// overflow, so the first call passes. E.g. confirmed at T and now T+4 min returns
			// AVAILABLE; a challenge at T+6 min and now T+6.5 min also returns AVAILABLE.
			if ((nowSerial < (sThis.mLastConfirmTimeSerial + 300000L)) ||
				(nowSerial < (sThis.mLastChallengeTimeSerial + 60000L))) {
				// 一定時間以内のアクセスのため情報を取得しない
				return AVAILABILITY.AVAILABLE;
			}

			// mIsUseCache is left as it is, which is true unless a forced uncached request is
			// still pending.
			if (!sThis.mIsNowChecking) {
				sThis.mIsNowChecking = true;
				sThis.mLastChallengeTimeSerial = nowSerial;
				sThis.start();
			}

			return AVAILABILITY.CHECKING;
		}
	}

	/**
	 * プロセス完了イベントを受信する
	 * @param event プロセス完了クラス
	 */
	public void onEventMainThread(ShowStatusGmoApiProcess.ShowStatusGmoApiProcessFinishedEvent event) {
		synchronized (this) {
			// Events whose tag differs from the current mTag are ignored and the subscription is
			// kept.
			if (event.mTag.equals(mTag)) {
				// 購読解除
				EventBus.getDefault().unregister(this);

				// A failed fallback still sets the confirm time, so checkAvailable will not query
				// again for 5 minutes.
				if (event.mResult == NetCommonResponse.Result.SUCCEEDED) {
                    updateStatus(event.mMemberToken, event.mJoinStatus, event.mIsSuperLive, event.mRegistrationDateText);
				}

                mLastConfirmTimeSerial = (new Date()).getTime();
				mIsNowChecking = false;
			}
		}
	}

	/**
	 * ユーザーデータの状態更新
	 * @param memberToken　アクセストークン
	 * @param joinStatus 会員状態
	 * @param isSuperLive スーパーライブ状態
	 * @param registrationDateText 登録日付文字列
	 */
	public static void updateStatus(String memberToken, int joinStatus, int isSuperLive, String registrationDateText) {
        // ユーザーの状態は何かを求める
        UserData userData = DataHolder.getInstance().mUserData;
        // Join statuses not listed below stay NORMAL.
        UserData.USER_TYPE userType = UserData.USER_TYPE.NORMAL;
        // 2, 3 and 4 map to GUEST, 6 and 8 to APP_TRIAL, and 7 to NO_CHARGING.
        switch (joinStatus) {
            case 2:
            case 3:
            case 4:
                userType = UserData.USER_TYPE.GUEST;
                break;
            case 8:
                userType = UserData.USER_TYPE.APP_TRIAL;
                break;
            case 7:
                userType = UserData.USER_TYPE.NO_CHARGING;
                break;
            case 6:
                userType = UserData.USER_TYPE.APP_TRIAL;
                break;
            default:
                break;
        }

        // 状態が切り替わった場合のみセットする
        if ((joinStatus != userData.getJoinStatus()) ||
            (isSuperLive != userData.getIsSuperLive())) {
            // 切り替わった
            MainActivity mainActivity = TransitionManager.getInstance().getActivity();

            // Runs only when the join status or super-live value differs from the stored user
            // data. E.g. a stored 7 and a new 8 logs in again, while an unchanged 8 skips to the
            // trial step below.
            TransitionManager.LOGOUT_TYPE type = TransitionManager.LOGOUT_TYPE.NORMAL;

            boolean isComebackFromBackground = mainActivity.mIsComebackFromBackground;
            // The background-return flag is consumed here, so only the first change after
            // returning uses FORCE_CANCELLATION and may show the subscription window.
            if (isComebackFromBackground) {
                // バックグラウンドから復帰した場合
                mainActivity.mIsComebackFromBackground = false;
                type = TransitionManager.LOGOUT_TYPE.FORCE_CANCELLATION;
            }

            // ログイン状態にする
            TransitionManager.getInstance().login(memberToken, joinStatus, isSuperLive, type);

            // User information is refreshed after every login triggered by a status change.
            new GetUserInformationProcess().start();

            if (isComebackFromBackground && (userType == UserData.USER_TYPE.NO_CHARGING)) {
                // バックグラウンドから復帰して課金なしの場合は購読モーダルウィンドウを表示する
                TransitionManager.getInstance().openSubscriptionModalWindow(SubscriptionModalWindowDialogFragment.TYPE.NORMAL, false);
            }
        }

        // 無料体験中の場合は無料体験の開始処理を行う
        if (userType == UserData.USER_TYPE.APP_TRIAL) {
            // Runs on every call with an APP_TRIAL type, whether or not the status changed.
            LoginModalWindowDialogFragment.startTrial(registrationDateText);
        }
	}

	/**
	 * 前回チェック時刻を
	 * 明示的に上書きする
	 * @param time 最終確認時刻（ミリ秒）
	 */
	public static void setLastCheckingTime(long time) {
		// Written without the sThis lock. Setting the current time makes checkAvailable return
		// AVAILABLE for the next 5 minutes.
		sThis.mLastConfirmTimeSerial = time;
	}
}
