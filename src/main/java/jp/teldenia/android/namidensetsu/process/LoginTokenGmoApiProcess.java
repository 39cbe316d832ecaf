/*
 * Asks the login user state API whether the given member token can still log in, and posts a
 * finished event carrying the caller's tag so that several concurrent checks can be told apart.
 * Successful non-null results are posted from the main thread through a Handler; failures are
 * posted directly from the callback thread with no data. The handler reference lives only while
 * the request is outstanding, so cancel does nothing afterwards.
 */
package jp.teldenia.android.namidensetsu.process;

import android.os.Handler;
import android.os.Looper;

import de.greenrobot.event.EventBus;

import jp.teldenia.android.namidensetsu.data.LoginUserStateData;
import jp.teldenia.android.namidensetsu.debug.DebugProcess;
import jp.teldenia.android.namidensetsu.net.GmoApiHandler;
import jp.teldenia.android.namidensetsu.net.LoginUserStateGmoApi;
import jp.teldenia.android.namidensetsu.net.NetCommonResponse;

/**
 * トークンによるログイン可能かチェック
 */
public class LoginTokenGmoApiProcess extends BaseProcess {

	private GmoApiHandler<LoginUserStateData> mHandler;
	/**
	 * Not sent to the server; copied into every finished event so the caller can match the reply.
	 */
	private String mTag;
	private String mMemberToken;

	public LoginTokenGmoApiProcess(String tag, String memberToken) {
		mTag = tag;
		mMemberToken = memberToken;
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
		mHandler = LoginUserStateGmoApi.createLoginGmoApiHandler(mMemberToken, new NetCommonResponse<LoginUserStateData>() {
			@Override
			public void onFinished(Result result, LoginUserStateData data) {
				mHandler = null;
				DebugProcess.putEndLog(LoginTokenGmoApiProcess.this);
				LoginTokenGmoApiProcess.this.finish(result, data);
			}
		});
		mHandler.connect();
	}

	private void finish(final NetCommonResponse.Result result, final LoginUserStateData data) {
		if (result == NetCommonResponse.Result.SUCCEEDED && data != null) {

			// Only the success path switches threads, so subscribers may get this event on
			// different threads depending on the result.
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {
				@Override
				public void run() {
					LoginTokenGmoApiProcessFinishedEvent event = new LoginTokenGmoApiProcessFinishedEvent();
					event.mTag = mTag;
					event.mResult = result;
					event.mData = data;
					EventBus.getDefault().post(event);

				}
			});
		} else {
			// On failure or null data, mData stays null while mTag and mResult are still set.
			LoginTokenGmoApiProcessFinishedEvent event = new LoginTokenGmoApiProcessFinishedEvent();
			event.mTag = mTag;
			event.mResult = result;
			EventBus.getDefault().post(event);
		}
	}

	public static class LoginTokenGmoApiProcessFinishedEvent implements BaseProcessEvent {
		public String mTag;
		public NetCommonResponse.Result mResult;
		public LoginUserStateData mData;
	}
}
