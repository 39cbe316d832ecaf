/*
 * Fetches the master list through a transaction on every start, with no local cache check, and
 * posts a finished event with the result and the data as received. The constructor registers a
 * fixed progress share of COMPLETION_PERCENT through setCompletionProcess. The handler exists only
 * while the request is outstanding; the callback clears it before logging and posting, so a cancel
 * after completion does nothing.
 */
package jp.teldenia.android.namidensetsu.process;

import de.greenrobot.event.EventBus;

import jp.teldenia.android.namidensetsu.data.MasterListData;
import jp.teldenia.android.namidensetsu.debug.DebugProcess;
import jp.teldenia.android.namidensetsu.net.MasterListTransaction;
import jp.teldenia.android.namidensetsu.net.NetCommonResponse;
import jp.teldenia.android.namidensetsu.net.TransactionHandler;

/**
 * マスター一覧　取得プロセス
 */
public class MasterListTransactionProcess extends BaseProcess {
	/** 進捗パーセント */
	public static final int COMPLETION_PERCENT = 4;
	private boolean mIsForce = true;
	private TransactionHandler<MasterListData> mHandler;

	public MasterListTransactionProcess(boolean isForce) {
		// Registers this process's share of overall progress.
		setCompletionProcess(COMPLETION_PERCENT);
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

		mHandler = MasterListTransaction.createTransactionHandler(new NetCommonResponse<MasterListData>() {
			@Override
			public void onFinished(Result result, MasterListData data) {
				mHandler = null;
				MasterListTransactionProcessFinishedEvent event = new MasterListTransactionProcessFinishedEvent();
				DebugProcess.putEndLog(MasterListTransactionProcess.this);
				MasterListTransactionProcess.this.finish(result, data);
			}
		});
		mHandler.connect();
	}
	/**
	 * Built and posted on the callback thread; data is attached whatever the result.
	 */
	private void finish(NetCommonResponse.Result result, MasterListData data) {
		MasterListTransactionProcessFinishedEvent event = new MasterListTransactionProcessFinishedEvent();
		event.mResult = result;
		event.mData = data;
		EventBus.getDefault().post(event);
	}

	public static class MasterListTransactionProcessFinishedEvent implements BaseProcessEvent {
		public NetCommonResponse.Result mResult;
		public MasterListData mData;
	}

}
