/*
 * Loads the Amedas list, either reusing the copy held in DataHolder or fetching a new one through
 * a transaction handler. The held copy is reused when the run is not forced and its header was
 * confirmed within the last day. In every case the outcome reaches listeners as one
 * AmedasListTransactionProcessFinishedEvent on the default EventBus. On a successful fetch, the
 * header is stamped with the current time and the data is written to the database before the event
 * is posted.
 */
package jp.teldenia.android.namidensetsu.process;

import de.greenrobot.event.EventBus;

import java.util.Date;

import jp.teldenia.android.namidensetsu.data.AmedasListData;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.db.AmedasListHeaderEntity;
import jp.teldenia.android.namidensetsu.debug.DebugProcess;
import jp.teldenia.android.namidensetsu.net.AmedasListTransaction;
import jp.teldenia.android.namidensetsu.net.NetCommonResponse;
import jp.teldenia.android.namidensetsu.net.TransactionHandler;
import jp.teldenia.android.namidensetsu.util.CalendarUtil;

public class AmedasListTransactionProcess extends BaseProcess {
	public static class AmedasListTransactionProcessFinishedEvent implements
			BaseProcessEvent {
		/**
		 * SUCCEEDED for a reuse or for a fetch with a header. Otherwise it is the network result,
		 * or JSON_PARSE_ERROR when a success carried no header.
		 */
		public NetCommonResponse.Result mResult;
		/**
		 * Set only when mResult ends as SUCCEEDED; it stays null on every other result.
		 */
		public AmedasListData mData;
	}

	/**
	 * When true, startProcess skips the freshness check and always requests the list.
	 */
	private boolean mIsForce;
	private TransactionHandler<AmedasListData> mHandler;

	public AmedasListTransactionProcess(boolean isForce) {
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

		AmedasListData amedasListData = DataHolder.getInstance().mAmedasListData;
		AmedasListHeaderEntity headerEntity = amedasListData.getHeaderEntity();

		// Example: with SERIAL_1DAY taken as a day, a header confirmed 23 hours ago is reused and
		// one confirmed 25 hours ago is fetched again.
		if (!mIsForce && headerEntity != null) {
			long nowTime = new Date().getTime();
			long lastConfirmTime = headerEntity.mLastConfirmTime.getTime();

			// 最終確認から1日以内
			if (lastConfirmTime >= nowTime - CalendarUtil.SERIAL_1DAY) {
				AmedasListTransactionProcessFinishedEvent event = new AmedasListTransactionProcessFinishedEvent();
				event.mResult = NetCommonResponse.Result.SUCCEEDED;
				event.mData = amedasListData;
				EventBus.getDefault().post(event);

				DebugProcess.putEndShortCircuitLog(this);

				return;
			}
		}

		mHandler = AmedasListTransaction
				.createTransactionHandler(new NetCommonResponse<AmedasListData>() {
					@Override
					public void onFinished(NetCommonResponse.Result result,
							AmedasListData closeData) {
						// Cleared first so that a later cancel finds no handler for a request that
						// has already finished.
						mHandler = null;

						AmedasListTransactionProcessFinishedEvent event = new AmedasListTransactionProcessFinishedEvent();
						event.mResult = result;

						if (result == NetCommonResponse.Result.SUCCEEDED) {
							AmedasListHeaderEntity headerEntity = closeData
									.getHeaderEntity();

							if (headerEntity != null) {
								// The stamp is set before writeToDb so the stored header carries
								// the time that the next unforced run compares against.
								headerEntity.mLastConfirmTime = new Date();
								closeData.writeToDb();
								event.mData = closeData;
							} else {
								event.mResult = NetCommonResponse.Result.JSON_PARSE_ERROR;
							}
						}

						DebugProcess.putEndLog(AmedasListTransactionProcess.this);
						EventBus.getDefault().post(event);
					}
				});

		// connect runs only after mHandler is assigned, so cancel can reach the handler while the
		// request is open.
		mHandler.connect();
	}
}
