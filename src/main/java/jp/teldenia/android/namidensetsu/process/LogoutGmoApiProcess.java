/*
 * Calls the logout API and then, on the main thread, always performs a local logout through
 * TransitionManager whatever the server returned, before posting a finished event with the result.
 * The event carries only the result, never data. The handler field is cleared when the response
 * arrives, so a later cancel does nothing.
 */
package jp.teldenia.android.namidensetsu.process;

import android.os.Handler;
import android.os.Looper;

import de.greenrobot.event.EventBus;

import jp.teldenia.android.namidensetsu.activity.TransitionManager;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.data.LogoutData;
import jp.teldenia.android.namidensetsu.data.UserData;
import jp.teldenia.android.namidensetsu.debug.DebugProcess;
import jp.teldenia.android.namidensetsu.net.GmoApiHandler;
import jp.teldenia.android.namidensetsu.net.LogoutGmoApi;
import jp.teldenia.android.namidensetsu.net.NetCommonResponse;

public class LogoutGmoApiProcess extends BaseProcess {

	private GmoApiHandler<LogoutData> mHandler;
	private boolean mIsForce;


	public LogoutGmoApiProcess(boolean isForce) {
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

		mHandler = LogoutGmoApi.createGmoApiHandler(new NetCommonResponse<LogoutData>() {
			@Override
			public void onFinished(Result result, LogoutData data) {
				mHandler = null;
				DebugProcess.putEndLog(LogoutGmoApiProcess.this);
				LogoutGmoApiProcess.this.finish(result, data);
			}
		});
		mHandler.connect();
	}

	private void finish(final NetCommonResponse.Result result, final LogoutData data) {
		// Both success and failure go through the main looper, so the local logout and the event
		// always run on the UI thread.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				// 結果に関わらずローカルでログアウトする
				UserData userData = DataHolder.getInstance().mUserData;
				// Done before the event is posted, so subscribers already see the logged-out
				// state.
				TransitionManager.getInstance().logout(TransitionManager.LOGOUT_TYPE.NORMAL);

				LogoutGmoApiProcessFinishedEvent event = new LogoutGmoApiProcessFinishedEvent();
				event.mResult = result;
				EventBus.getDefault().post(event);

			}
		});
	}

	public static class LogoutGmoApiProcessFinishedEvent implements BaseProcessEvent {
		public NetCommonResponse.Result mResult;
	}
}
