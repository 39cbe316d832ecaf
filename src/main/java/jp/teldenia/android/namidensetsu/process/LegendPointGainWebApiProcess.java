/*
 * Calls the legend point gain web API once per start and reports the outcome as a finished event
 * on EventBus, attaching the returned data only when the result is SUCCEEDED. The handler field is
 * held only while a request is outstanding, so cancel stops a running call and does nothing after
 * completion.
 */
package jp.teldenia.android.namidensetsu.process;

import de.greenrobot.event.EventBus;

import jp.teldenia.android.namidensetsu.data.LegendPointGainData;
import jp.teldenia.android.namidensetsu.debug.DebugProcess;
import jp.teldenia.android.namidensetsu.net.LegendPointGainWebApi;
import jp.teldenia.android.namidensetsu.net.NetCommonResponse;
import jp.teldenia.android.namidensetsu.net.WebApiHandler;

public class LegendPointGainWebApiProcess extends BaseProcess {

	private WebApiHandler<LegendPointGainData> mHandler;
	private boolean mIsForce = true;

	public LegendPointGainWebApiProcess(boolean isForce) {
		mIsForce = isForce;
	}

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

		mHandler = LegendPointGainWebApi.createWebApiHandler(new NetCommonResponse<LegendPointGainData>() {
			@Override
			public void onFinished(Result result, LegendPointGainData data) {
				// Cleared first so a later cancel does not touch a handler that has already
				// finished.
				mHandler = null;
				LegendPointGainWebApiProcessFinishedEvent event = new LegendPointGainWebApiProcessFinishedEvent();
				event.mResult = result;
				if (result == Result.SUCCEEDED) {
					// On failure mData stays null, so subscribers should check mResult first.
					event.mData = data;
				}
				DebugProcess.putEndLog(LegendPointGainWebApiProcess.this);
				EventBus.getDefault().post(event);
			}
		});
		mHandler.connect();
	}

	public static class LegendPointGainWebApiProcessFinishedEvent implements BaseProcessEvent {
		public NetCommonResponse.Result mResult;
		public LegendPointGainData mData;
	}
}
