/*
 * Loads camera data, using the copy in DataHolder when the run is not forced and its header was
 * confirmed within a day, and fetching through a transaction handler otherwise. Exactly one
 * CamsTransactionProcessFinishedEvent is posted on the default EventBus for each run. On a
 * successful fetch it builds the per-area point lists, stamps the header and writes the data to
 * the database, then posts. A success with no header is reported as JSON_PARSE_ERROR.
 */
package jp.teldenia.android.namidensetsu.process;

import de.greenrobot.event.EventBus;

import java.util.Date;

import jp.teldenia.android.namidensetsu.data.CamsData;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.db.CamsHeaderEntity;
import jp.teldenia.android.namidensetsu.debug.DebugProcess;
import jp.teldenia.android.namidensetsu.net.CamsTransaction;
import jp.teldenia.android.namidensetsu.net.NetCommonResponse;
import jp.teldenia.android.namidensetsu.net.TransactionHandler;
import jp.teldenia.android.namidensetsu.util.CalendarUtil;

public class CamsTransactionProcess extends BaseProcess {
	public static class CamsTransactionProcessFinishedEvent implements
			 BaseProcessEvent{
		/**
		 * SUCCEEDED for reuse or a fetch with a header; otherwise the network result or
		 * JSON_PARSE_ERROR.
		 */
		public NetCommonResponse.Result mResult;
		/**
		 * Null unless the result is SUCCEEDED.
		 */
		public CamsData mData;
	}

	/**
	 * When set, the stored data is ignored and a request is always sent.
	 */
	private boolean mIsForce;
	private TransactionHandler<CamsData> mHandler;

	public CamsTransactionProcess(boolean isForce) {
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

		CamsData camData = DataHolder.getInstance().mCamsData;
		CamsHeaderEntity headerEntity = camData.getHeaderEntity();

		if (!mIsForce && headerEntity != null) {
			long nowTime = new Date().getTime();
			long lastConfirmTime = headerEntity.mLastConfirmTime.getTime();

			// 最終確認から1日以内
			if (lastConfirmTime >= nowTime - CalendarUtil.SERIAL_1DAY) {
				CamsTransactionProcessFinishedEvent event = new CamsTransactionProcessFinishedEvent();
				event.mResult = NetCommonResponse.Result.SUCCEEDED;
				event.mData = camData;
				EventBus.getDefault().post(event);

				DebugProcess.putEndShortCircuitLog(this);

				return;
			}
		}

		mHandler = CamsTransaction
				.createTransactionHandler(new NetCommonResponse<CamsData>() {
					@Override
					public void onFinished(NetCommonResponse.Result result,
							CamsData closeData) {
						// Cleared first so cancel after completion finds nothing to cancel.
						mHandler = null;

						CamsTransactionProcessFinishedEvent event = new CamsTransactionProcessFinishedEvent();
						event.mResult = result;

						if (result == NetCommonResponse.Result.SUCCEEDED) {
							CamsHeaderEntity headerEntity = closeData
									.getHeaderEntity();

							if (headerEntity != null) {
								// The area point lists are built before writeToDb, and so before
								// the data is stored and posted.
								closeData.createPointListsInArea();
								headerEntity.mLastConfirmTime = new Date();
								closeData.writeToDb();
								event.mData = closeData;
							} else {
								event.mResult = NetCommonResponse.Result.JSON_PARSE_ERROR;
							}
						}

						DebugProcess.putEndLog(CamsTransactionProcess.this);
						EventBus.getDefault().post(event);
					}
				});

		// Connecting after the assignment lets cancel reach this handler mid-request.
		mHandler.connect();
	}
}
