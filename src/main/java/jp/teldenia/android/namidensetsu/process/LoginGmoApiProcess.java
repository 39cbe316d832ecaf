/*
 * Logs in with id, password and device name through the LoginGmoApi handler, then reports the
 * outcome as a finished event. On success with non-null data the follow-up runs on the main
 * thread: when the returned join status is 5, the member token is written into local user data
 * before the event is posted. A failure or null data posts the event straight from the callback
 * thread without data.
 */
package jp.teldenia.android.namidensetsu.process;

import android.os.Handler;
import android.os.Looper;

import de.greenrobot.event.EventBus;

import jp.teldenia.android.namidensetsu.data.LoginData;
import jp.teldenia.android.namidensetsu.data.UserData;
import jp.teldenia.android.namidensetsu.debug.DebugProcess;
import jp.teldenia.android.namidensetsu.net.GmoApiHandler;
import jp.teldenia.android.namidensetsu.net.LoginGmoApi;
import jp.teldenia.android.namidensetsu.net.NetCommonResponse;

public class LoginGmoApiProcess extends BaseProcess {

	private GmoApiHandler<LoginData> mHandler;
	private String mId;
	private String mPassword;
	private boolean mIsForce;
	private String mDeviceName;

	public LoginGmoApiProcess(String id, String password, String deviceName, boolean isForce) {
		mId = id;
		mPassword = password;
		mDeviceName = deviceName;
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

		mHandler = LoginGmoApi.createGmoApiHandler(mId, mPassword, mDeviceName, new NetCommonResponse<LoginData>() {
			@Override
			public void onFinished(Result result, LoginData data) {
				mHandler = null;
				DebugProcess.putEndLog(LoginGmoApiProcess.this);
				LoginGmoApiProcess.this.finish(result, data);
			}
		});
		mHandler.connect();
	}

	private void finish(final NetCommonResponse.Result result, final LoginData data) {
		if (result == NetCommonResponse.Result.SUCCEEDED && data != null) {
			// Posting to the main looper puts the local user update and the event on the UI
			// thread, so the event arrives after this callback has returned.
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {
				@Override
				public void run() {
					// 参加ステータスが5の場合はローカルデータに反映
					if (data.mJoinStatus == 5) {
						// Only status 5 touches local data; any other status is passed on in the
						// event without changes.
						UserData userData = new UserData();
						userData.initialize(null);
						// The local user entity gets id 1 before login stores the token and join
						// status.
						userData.initUserEntity().mId = 1;
						userData.login(data.mMemberToken, data.mJoinStatus, 0, true);
					}

					LoginGmoApiProcessFinishedEvent event = new LoginGmoApiProcessFinishedEvent();
					event.mResult = result;
					event.mData = data;
					EventBus.getDefault().post(event);

				}
			});
		} else {
			// Failure path: no thread switch, and mData stays null.
			LoginGmoApiProcessFinishedEvent event = new LoginGmoApiProcessFinishedEvent();
			event.mResult = result;
			EventBus.getDefault().post(event);
		}
	}

	public static class LoginGmoApiProcessFinishedEvent implements BaseProcessEvent {
		public NetCommonResponse.Result mResult;
		public LoginData mData;
	}
}
