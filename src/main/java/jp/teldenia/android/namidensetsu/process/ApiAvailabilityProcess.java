/*
 * Answers whether the logged-in user's API access is valid, and caches the answer in one shared
 * instance. checkAvailable replies at once from two timestamps. When both timestamps are stale and
 * no check is running, it starts this process on a background thread. startProcess then asks the
 * login-state API and posts an ApiAvailabilityProcessFinishedEvent on the default EventBus. An
 * invalid state also blanks the stored member token.
 */
package jp.teldenia.android.namidensetsu.process;

import de.greenrobot.event.EventBus;

import java.util.Date;

import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.data.LoginUserStateData;
import jp.teldenia.android.namidensetsu.debug.DebugProcess;
import jp.teldenia.android.namidensetsu.net.GmoApiHandler;
import jp.teldenia.android.namidensetsu.net.LoginUserStateGmoApi;
import jp.teldenia.android.namidensetsu.net.NetCommonResponse;

public class ApiAvailabilityProcess extends BaseProcess {
	public static enum AVAILABILITY {
		AVAILABLE, NOT_AVAILABLE, CHECKING
	};

	public static class ApiAvailabilityProcessFinishedEvent {
		public AVAILABILITY mAvailability;
	}

	/**
	 * The one instance that checkAvailable starts and whose fields hold the cache. It is also the
	 * lock taken by cancel, startProcess and checkAvailable.
	 */
	private static final ApiAvailabilityProcess sThis = new ApiAvailabilityProcess();

	private GmoApiHandler<LoginUserStateData> mHandler = null;
	/**
	 * Long.MIN_VALUE means never confirmed. Adding 300000 still gives a negative number, so the
	 * first call is never treated as fresh.
	 */
	private long mLastConfirmTimeSerial = Long.MIN_VALUE;
	private long mLastChallengeTimeSerial = Long.MIN_VALUE;
	private boolean mIsNowChecking = false;

	@Override
	public void cancel() {
		synchronized (sThis) {
			super.cancel();

			DebugProcess.putCancelLog(this);

			if (mHandler != null) {
				mHandler.cancel();
				mHandler = null;
			}

			mIsNowChecking = false;
		}
	}

	@Override
	public void startProcess() {
		synchronized (sThis) {
			DebugProcess.putStartLog(this);

			mHandler = LoginUserStateGmoApi
					.createGmoApiHandler(
							true,
							new NetCommonResponse<LoginUserStateData>() {
								@Override
								public void onFinished(
										NetCommonResponse.Result result,
										LoginUserStateData loginUserState) {
									DebugProcess
											.putEndLog(ApiAvailabilityProcess.this);

									ApiAvailabilityProcessFinishedEvent event = new ApiAvailabilityProcessFinishedEvent();

									// Only a valid state counts as available; any other state
									// replaces the member token with an empty string.
									if (loginUserState.mValid) {
										event.mAvailability = AVAILABILITY.AVAILABLE;
									} else {
										event.mAvailability = AVAILABILITY.NOT_AVAILABLE;
										DataHolder.getInstance().mUserData
												.setMemberToken("");
									}

									EventBus.getDefault().post(event);
									// Stamped after every response, valid or not, and used for the
									// five-minute window.
									mLastConfirmTimeSerial = new Date()
											.getTime();
									// Clearing the flag lets the next stale checkAvailable call
									// start a new check.
									mIsNowChecking = false;
								}
							});

			mHandler.connect();
		}
	}

	public static AVAILABILITY checkAvailable() {
		synchronized (sThis) {
			if (!DataHolder.getInstance().mUserData.isLogin()) {
				return AVAILABILITY.NOT_AVAILABLE;
			}

			long nowTime = new Date().getTime();

			// 確認から5分以内、または確認開始から1分以内
			if (nowTime < sThis.mLastConfirmTimeSerial + 300000L
					|| nowTime < sThis.mLastChallengeTimeSerial + 60000L) {
				return AVAILABILITY.AVAILABLE;
			}

			// After the one-minute start window has passed while a check is still running, this
			// flag stops a second request from being started.
			if (!sThis.mIsNowChecking) {
				sThis.mIsNowChecking = true;
				sThis.mLastChallengeTimeSerial = nowTime;
				sThis.start();
			}

			return AVAILABILITY.CHECKING;
		}
	}
}
