/*
 * Loads the prefecture list and reuses the cached copy when its header was confirmed less than a
 * day ago (CalendarUtil.SERIAL_1DAY) and the run is not forced. On a cache hit, the shared
 * DataHolder instance is posted straight away in a PrefectureListTransactionProcessFinishedEvent.
 * Otherwise a transaction handler fetches the list, and its callback sorts the list, stamps the
 * confirm time, writes it to the DB and attaches it to the event. A response without a header is
 * reported as JSON_PARSE_ERROR.
 */
package jp.teldenia.android.namidensetsu.process;

import de.greenrobot.event.EventBus;

import java.util.Date;

import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.data.PrefectureListData;
import jp.teldenia.android.namidensetsu.db.PrefectureListHeaderEntity;
import jp.teldenia.android.namidensetsu.debug.DebugProcess;
import jp.teldenia.android.namidensetsu.net.NetCommonResponse;
import jp.teldenia.android.namidensetsu.net.PrefectureListTransaction;
import jp.teldenia.android.namidensetsu.net.TransactionHandler;
import jp.teldenia.android.namidensetsu.util.CalendarUtil;

@SuppressWarnings("FieldCanBeLocal")
public class PrefectureListTransactionProcess extends BaseProcess
{
	/**
	 * Value passed to setCompletionProcess when the process is built.
	 */
	public static final int COMPLETION_PERCENT = 4;


	private boolean mIsForce;

	private TransactionHandler<PrefectureListData> mHandler;


	public PrefectureListTransactionProcess(boolean isForce)
	{
		mIsForce = isForce;

		setCompletionProcess(COMPLETION_PERCENT);
	}


	@Override
	public void cancel()
	{
		super.cancel();

		DebugProcess.putCancelLog(this);


		if (mHandler != null)
		{
			mHandler.cancel();
			mHandler = null;
		}
	}


	@Override
	public void startProcess()
	{
		DebugProcess.putStartLog(this);


		PrefectureListData data = DataHolder.getInstance().mPrefectureListData;
		PrefectureListHeaderEntity entity = data.getHeaderEntity();


		//確認から1日以内ならキャッシュを使う
		if (mIsForce == false
			&& entity != null
			&& entity.mLastConfirmTime.getTime() >= new Date().getTime() - CalendarUtil.SERIAL_1DAY)
		{
			// A cache hit reports SUCCEEDED and hands out the shared DataHolder object itself, not
			// a copy. The event is posted before the short-circuit log.
			final PrefectureListTransactionProcessFinishedEvent event = new PrefectureListTransactionProcessFinishedEvent();
			event.mResult = NetCommonResponse.Result.SUCCEEDED;
			event.mData = data;
			EventBus.getDefault().post(event);


			DebugProcess.putEndShortCircuitLog(this);
			return;
		}


		mHandler = PrefectureListTransaction.createTransactionHandler(new NetCommonResponse<PrefectureListData>()
		{
			@Override
			public void onFinished(Result result, PrefectureListData data)
			{
				// Cleared before anything else so a cancel() arriving after completion does
				// nothing to a finished handler.
				mHandler = null;


				final PrefectureListTransactionProcessFinishedEvent event = new PrefectureListTransactionProcessFinishedEvent();
				event.mResult = result;


				if (result == Result.SUCCEEDED)
				{
					PrefectureListHeaderEntity entity = data.getHeaderEntity();


					if (entity != null)
					{
						PrefectureListData.sort(entity.mList);


						entity.mLastConfirmTime = new Date();


						data.writeToDb();


						// mData is set only on this path; on failure or a missing header it stays
						// null.
						event.mData = data;
					}
					else
					{
						// The request succeeded, but without a header the data cannot be used, so
						// it is reported as a parse error.
						event.mResult = Result.JSON_PARSE_ERROR;
					}
				}


				DebugProcess.putEndLog(PrefectureListTransactionProcess.this);


				EventBus.getDefault().post(event);
			}
		});
		mHandler.connect();
	}


	public static class PrefectureListTransactionProcessFinishedEvent implements BaseProcessEvent
	{
		public NetCommonResponse.Result mResult;
		public PrefectureListData mData;
	}
}
