/*
 * Loads the buoy list, reusing the copy in DataHolder when the run is not forced and its header
 * was confirmed less than a day ago; otherwise it fetches the list through a transaction handler.
 * The result is always delivered as one BuoyListTransactionProcessFinishedEvent on the default
 * EventBus. After a successful fetch, the header gets the current time and the data is written to
 * the database before the event goes out. A success without a header is turned into
 * JSON_PARSE_ERROR.
 */
package jp.teldenia.android.namidensetsu.process;

import de.greenrobot.event.EventBus;

import java.util.Date;

import jp.teldenia.android.namidensetsu.data.BuoyListData;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.db.BuoyListHeaderEntity;
import jp.teldenia.android.namidensetsu.debug.DebugProcess;
import jp.teldenia.android.namidensetsu.net.BuoyListTransaction;
import jp.teldenia.android.namidensetsu.net.NetCommonResponse;
import jp.teldenia.android.namidensetsu.net.TransactionHandler;
import jp.teldenia.android.namidensetsu.util.CalendarUtil;

public class BuoyListTransactionProcess extends BaseProcess {
	public static class BuoyListTransactionProcessFinishedEvent implements
			BaseProcessEvent {
		/**
		 * SUCCEEDED for reuse or for a fetch with a header; otherwise the network result or
		 * JSON_PARSE_ERROR.
		 */
		public NetCommonResponse.Result mResult;
		/**
		 * Only filled when mResult is SUCCEEDED.
		 */
		public BuoyListData mData;
	}

	/**
	 * True forces a request even when the stored list is fresh.
	 */
	private boolean mIsForce;
	private TransactionHandler<BuoyListData> mHandler;

	public BuoyListTransactionProcess(boolean isForce) {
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

		BuoyListData buoyListData = DataHolder.getInstance().mBuoyListData;
		BuoyListHeaderEntity headerEntity = buoyListData.getHeaderEntity();

		if (!mIsForce && headerEntity != null) {
			long nowTime = new Date().getTime();
			long lastConfirmTime = headerEntity.mLastConfirmTime.getTime();

			// 最終確認から1日以内
			if (lastConfirmTime >= nowTime - CalendarUtil.SERIAL_1DAY) {
				BuoyListTransactionProcessFinishedEvent event = new BuoyListTransactionProcessFinishedEvent();
				event.mResult = NetCommonResponse.Result.SUCCEEDED;
				event.mData = buoyListData;
				EventBus.getDefault().post(event);

				DebugProcess.putEndShortCircuitLog(this);

				return;
			}
		}

		mHandler = BuoyListTransaction
				.createTransactionHandler(new NetCommonResponse<BuoyListData>() {
					@Override
					public void onFinished(NetCommonResponse.Result result,
							BuoyListData closeData) {
						// Released before anything else, so a late cancel does not touch a
						// finished request.
						mHandler = null;

						BuoyListTransactionProcessFinishedEvent event = new BuoyListTransactionProcessFinishedEvent();
						event.mResult = result;

						if (result == NetCommonResponse.Result.SUCCEEDED) {
							BuoyListHeaderEntity headerEntity = closeData
									.getHeaderEntity();

							if (headerEntity != null) {
								// Stamped before writeToDb so the saved header holds the time for
								// the next freshness check.
								headerEntity.mLastConfirmTime = new Date();
								closeData.writeToDb();
								event.mData = closeData;
							} else {
								event.mResult = NetCommonResponse.Result.JSON_PARSE_ERROR;
							}
						}

						DebugProcess.putEndLog(BuoyListTransactionProcess.this);
						EventBus.getDefault().post(event);
					}
				});

		// mHandler is assigned before connect, which lets cancel abort the open request.
		mHandler.connect();
	}
}
