/*
 * Fetches forecast data for one point, but skips the network when the cached header for that point
 * was confirmed within Config.POINT_WRF_TRANSACTION_CHECK_CYCLE_MILLIS and the run is not forced.
 * startProcess either finishes at once with SUCCEEDED and no data, or builds a transaction
 * handler. The handler's callback sorts the point's list, stamps the confirm time, writes to the
 * DB and then calls finish. finish posts a PointWrfTransactionProcessFinishedEvent; on success
 * with data it first merges the data into the shared DataHolder on the main looper. Both cancel
 * and the callback clear mHandler.
 */
package jp.teldenia.android.namidensetsu.process;

import android.os.Handler;
import android.os.Looper;

import de.greenrobot.event.EventBus;

import java.util.Date;

import jp.teldenia.android.namidensetsu.config.Config;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.data.PointWrfData;
import jp.teldenia.android.namidensetsu.db.PointWrfHeaderEntity;
import jp.teldenia.android.namidensetsu.debug.DebugProcess;
import jp.teldenia.android.namidensetsu.net.NetCommonResponse;
import jp.teldenia.android.namidensetsu.net.PointWrfTransaction;
import jp.teldenia.android.namidensetsu.net.TransactionHandler;
import jp.teldenia.android.namidensetsu.table.Constants;

@SuppressWarnings("FieldCanBeLocal")
public class PointWrfTransactionProcess extends BaseProcess
{
	/**
	 * Stays POINT when the two-argument constructor is used.
	 */
	private Constants.POINT_TYPE mType = Constants.POINT_TYPE.POINT;
	private String mPointId;
	private boolean mIsForce;


	private TransactionHandler<PointWrfData> mHandler;


	public PointWrfTransactionProcess(String pointId, boolean isForce)
	{
		mPointId = pointId;
		mIsForce = isForce;
	}


	public PointWrfTransactionProcess(Constants.POINT_TYPE type, String pointId, boolean isForce)
	{
		mType = type;
		mPointId = pointId;
		mIsForce = isForce;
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


		PointWrfData data = DataHolder.getInstance().mPointWrfData;
		PointWrfHeaderEntity entity = data.getHeaderEntity(mPointId);


		// Cache check. For example, with a cycle of one hour, a header confirmed 30 minutes ago
		// passes and no request is sent; a missing header always goes to the network.
		if (mIsForce == false
			&& entity != null
			&& entity.mLastConfirmTime.getTime() >= new Date().getTime() - Config.POINT_WRF_TRANSACTION_CHECK_CYCLE_MILLIS)
		{
			DebugProcess.putEndShortCircuitLog(this);


			// The null data makes finish skip the DataHolder merge and post the event directly on
			// the calling thread.
			finish(NetCommonResponse.Result.SUCCEEDED, null);
			return;
		}


		mHandler = PointWrfTransaction.createTransactionHandler(mType, mPointId, new NetCommonResponse<PointWrfData>()
		{
			@Override
			public void onFinished(Result result, PointWrfData data)
			{
				// Cleared first so that a later cancel() does not try to cancel a handler that has
				// already completed.
				mHandler = null;


				if (result == Result.SUCCEEDED)
				{
					// The response must contain this point's header; if it doesn't, the call is
					// reported as JSON_PARSE_ERROR even though the request succeeded.
					PointWrfHeaderEntity entity = data.getHeaderEntity(mPointId);


					if (entity != null)
					{
						PointWrfData.sort(entity.mList);


						// Stamped before writeToDb so the stored header carries the new time and
						// the next non-forced run within the cycle short-circuits.
						entity.mLastConfirmTime = new Date();


						data.writeToDb();
					}
					else
					{
						result = Result.JSON_PARSE_ERROR;
					}
				}


				DebugProcess.putEndLog(PointWrfTransactionProcess.this);


				finish(result, data);
			}
		});
		mHandler.connect();
	}


	/**
	 * A successful result that carries data is merged into DataHolder before the event is posted,
	 * so subscribers see the new data. A failure, or the cache path with null data, posts
	 * immediately.
	 */
	private void finish(final NetCommonResponse.Result result, final PointWrfData data)
	{
		if (result == NetCommonResponse.Result.SUCCEEDED && data != null)
		{
			// The merge and the post run on the main thread, whichever thread delivered the
			// network callback.
			new Handler(Looper.getMainLooper()).post(new Runnable()
			{
				@Override
				public void run()
				{
					DataHolder.getInstance().mPointWrfData.update(data);


					final PointWrfTransactionProcessFinishedEvent event = new PointWrfTransactionProcessFinishedEvent();
					event.mResult = result;
					EventBus.getDefault().post(event);
				}
			});
		}
		else
		{
			final PointWrfTransactionProcessFinishedEvent event = new PointWrfTransactionProcessFinishedEvent();
			event.mResult = result;
			EventBus.getDefault().post(event);
		}
	}


	public static class PointWrfTransactionProcessFinishedEvent implements BaseProcessEvent
	{
		public NetCommonResponse.Result mResult;
		public PointWrfData mData;
	}
}
