/*
 * Loads the prefecture area list, either reusing the copy held in DataHolder or fetching it
 * through a transaction handler. The held copy is reused when the run is not forced and its header
 * was confirmed within the last day. The outcome always goes out as one
 * AreaListTransactionProcessFinishedEvent on the default EventBus. A successful fetch sorts the
 * list, stamps the header with the current time and writes the data to the database before
 * posting. A success with no header is reported as JSON_PARSE_ERROR instead.
 */
package jp.teldenia.android.namidensetsu.process;

import de.greenrobot.event.EventBus;

import java.util.Date;

import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.data.PrefectureAreaListData;
import jp.teldenia.android.namidensetsu.db.PrefectureAreaListHeaderEntity;
import jp.teldenia.android.namidensetsu.debug.DebugProcess;
import jp.teldenia.android.namidensetsu.net.AreaListTransaction;
import jp.teldenia.android.namidensetsu.net.NetCommonResponse;
import jp.teldenia.android.namidensetsu.net.TransactionHandler;
import jp.teldenia.android.namidensetsu.util.CalendarUtil;

public class AreaListTransactionProcess extends BaseProcess {
	public static class AreaListTransactionProcessFinishedEvent implements
			BaseProcessEvent {
		/**
		 * SUCCEEDED on reuse or on a fetch with a header; otherwise the network result or
		 * JSON_PARSE_ERROR.
		 */
		public NetCommonResponse.Result mResult;
		/**
		 * Left null unless the result is SUCCEEDED.
		 */
		public PrefectureAreaListData mData;
	}

	/**
	 * Handed to setCompletionProcess by the constructor. Without that call, BaseProcess would
	 * report COMPLETION_PERCENT + 1, that is 1.
	 */
	public static final int COMPLETION_PERCENT = 3;

	private boolean mIsForce;
	private TransactionHandler<PrefectureAreaListData> mHandler;

	public AreaListTransactionProcess(boolean isForce) {
		mIsForce = isForce;
		setCompletionProcess(COMPLETION_PERCENT);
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

		PrefectureAreaListData prefectureAreaListData = DataHolder
				.getInstance().mPrefectureAreaListData;
		PrefectureAreaListHeaderEntity headerEntity = prefectureAreaListData
				.getHeaderEntity();

		// Forced runs, and runs with no stored header, go straight to the network.
		if (!mIsForce && headerEntity != null) {
			long nowTime = new Date().getTime();
			long lastConfirmTime = headerEntity.mLastConfirmTime.getTime();

			// 最終確認から1日以内
			if (lastConfirmTime >= nowTime - CalendarUtil.SERIAL_1DAY) {
				AreaListTransactionProcessFinishedEvent event = new AreaListTransactionProcessFinishedEvent();
				event.mResult = NetCommonResponse.Result.SUCCEEDED;
				event.mData = prefectureAreaListData;
				EventBus.getDefault().post(event);

				DebugProcess.putEndShortCircuitLog(this);

				return;
			}
		}

		mHandler = AreaListTransaction
				.createTransactionHandler(new NetCommonResponse<PrefectureAreaListData>() {
					@Override
					public void onFinished(NetCommonResponse.Result result,
							PrefectureAreaListData closeData) {
						// Dropped first, so a cancel after completion has no request left to
						// cancel.
						mHandler = null;

						AreaListTransactionProcessFinishedEvent event = new AreaListTransactionProcessFinishedEvent();
						event.mResult = result;

						if (result == NetCommonResponse.Result.SUCCEEDED) {
							PrefectureAreaListHeaderEntity headerEntity = closeData
									.getHeaderEntity();

							if (headerEntity != null) {
								// Sorting comes before the stamp and writeToDb, and so before the
								// data is stored or posted.
								PrefectureAreaListData.sort(headerEntity.mList);
								// The new confirm time must be set before writeToDb for the next
								// unforced run to see it.
								headerEntity.mLastConfirmTime = new Date();
								closeData.writeToDb();
								event.mData = closeData;
							} else {
								event.mResult = NetCommonResponse.Result.JSON_PARSE_ERROR;
							}
						}

						DebugProcess.putEndLog(AreaListTransactionProcess.this);
						EventBus.getDefault().post(event);
					}
				});

		// Connects only after mHandler is set, so cancel can stop the request in flight.
		mHandler.connect();
	}
}
