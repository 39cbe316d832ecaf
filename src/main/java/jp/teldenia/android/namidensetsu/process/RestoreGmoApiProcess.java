/*
 * Sends a purchase token to the restore API through a GmoApiHandler. It then posts a
 * RestoreGmoApiProcessFinishedEvent with the result and, when data came back, the member token. In
 * staging or development builds, an empty token is replaced with a fixed test token so the flow
 * can be exercised without a real purchase. The handler reference is dropped both by cancel and by
 * the completion callback.
 */
package jp.teldenia.android.namidensetsu.process;

import de.greenrobot.event.EventBus;

import jp.teldenia.android.namidensetsu.data.RestoreData;
import jp.teldenia.android.namidensetsu.debug.DebugBilling;
import jp.teldenia.android.namidensetsu.debug.DebugProcess;
import jp.teldenia.android.namidensetsu.debug.DebugUtil;
import jp.teldenia.android.namidensetsu.net.GmoApiHandler;
import jp.teldenia.android.namidensetsu.net.NetCommonResponse;
import jp.teldenia.android.namidensetsu.net.RestoreGmoApi;
import jp.teldenia.android.namidensetsu.util.OtherUtil;

@SuppressWarnings("FieldCanBeLocal")
public class RestoreGmoApiProcess extends BaseProcess
{
	private String mPurchaseToken;

	private boolean mIsForce;

	private GmoApiHandler<RestoreData> mHandler;


	public RestoreGmoApiProcess(String purchaseToken, boolean isForce)
	{
		mPurchaseToken = purchaseToken;


		//----------------------------------------
		// 総合テスト用
		//----------------------------------------
		if ((DebugUtil.isStaging() || DebugUtil.isDevelopment()) && OtherUtil.isEmptyString(mPurchaseToken))
		{
			// Test value used only in staging or development builds when the token is empty.
			mPurchaseToken = "UMIK_SUBSCRIPTION_TEST";
		}


		mIsForce = isForce;
	}


	@Override
	protected boolean isCheckContinuousLogin()
	{
		return false;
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


		DebugBilling.putLog("Restore");


		mHandler = RestoreGmoApi.createGmoApiHandler(mPurchaseToken, new NetCommonResponse<RestoreData>()
		{
			@Override
			public void onFinished(Result result, RestoreData data)
			{
				// Cleared before finishing so a later cancel() does not touch a completed handler.
				mHandler = null;


				if (result == Result.SUCCEEDED)
				{
					DebugBilling.putLog("Restore Success");
				}


				DebugProcess.putEndLog(RestoreGmoApiProcess.this);


				finish(result, data);
			}
		});
		mHandler.connect();
	}


	/**
	 * Failed calls are posted too; mMemberToken stays null whenever no data came back, so
	 * subscribers must check mResult before using it.
	 */
	private void finish(NetCommonResponse.Result result, RestoreData data)
	{
		final RestoreGmoApiProcessFinishedEvent event = new RestoreGmoApiProcessFinishedEvent();
		event.mResult = result;
		if (data != null)
		{
			event.mMemberToken = data.mMemberToken;
		}
		EventBus.getDefault().post(event);
	}


	public static class RestoreGmoApiProcessFinishedEvent implements BaseProcessEvent
	{
		public NetCommonResponse.Result mResult;
		public String mMemberToken;
	}
}
