/*
 * Fetches WebView addresses, sending the cached update index, or 0 when nothing is cached, on
 * every start. Unlike the other web API processes here, it has no freshness check. On success the
 * callback stamps the header's confirm time and merges the data already held in DataHolder into
 * the response. It saves the merged result to the DB and posts it inside the finished event.
 * DataHolder itself is not updated here; subscribers receive the merged data through the event.
 */
package jp.teldenia.android.namidensetsu.process;

import de.greenrobot.event.EventBus;

import java.util.Date;

import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.data.GetWebViewAddressData;
import jp.teldenia.android.namidensetsu.db.GetWebViewAddressHeaderEntity;
import jp.teldenia.android.namidensetsu.debug.DebugProcess;
import jp.teldenia.android.namidensetsu.net.GetWebViewAddressWebApi;
import jp.teldenia.android.namidensetsu.net.NetCommonResponse;
import jp.teldenia.android.namidensetsu.net.NetCommonResponse.Result;
import jp.teldenia.android.namidensetsu.net.WebApiHandler;

/**
 * WebViewのアドレスを取得するためのWebAPIを呼び出す処理
 */
public class GetWebViewAddressWebApiProcess extends BaseProcess {
	//**********************************************************************************************
	// define
	//**********************************************************************************************
	public static class GetWebViewAddressWebApiProcessFinishedEvent implements BaseProcessEvent {
		public Result mResult;
		/**
		 * Merged response data on success; null otherwise.
		 */
		public GetWebViewAddressData mData;
	}

	/** このProcessの完了パーセンテージ */
	public static final int COMPLETION_PERCENT = 4;


	//**********************************************************************************************
	// field
	//**********************************************************************************************
	private WebApiHandler<GetWebViewAddressData> mHandler;
	private boolean mIsForce;


	//**********************************************************************************************
	// functions
	//**********************************************************************************************
	public GetWebViewAddressWebApiProcess(boolean isForce){
		this.mIsForce = isForce;
		setCompletionProcess(COMPLETION_PERCENT);
	}

	//==============================================================================================
	// override
	//==============================================================================================
	@Override
	public void cancel(){
		super.cancel();
		DebugProcess.putCancelLog(this);

		if(mHandler != null) {
			mHandler.cancel();
			mHandler = null;
		}
	}

	@Override
	public void startProcess(){
		DebugProcess.putStartLog(this);

		GetWebViewAddressHeaderEntity checkEntity = DataHolder.getInstance().mGetWebViewAddressData.getHeaderEntity();

		// The update index comes from the cached header, or is 0 when none is held.
		mHandler = GetWebViewAddressWebApi.createWebApiHandler(checkEntity != null ? checkEntity.mUpdateIdx : 0, new NetCommonResponse<GetWebViewAddressData>() {
			@Override
			public void onFinished(Result mResult, GetWebViewAddressData mData) {
				// Cleared first, so a cancel after completion does nothing.
				mHandler = null;

				GetWebViewAddressWebApiProcessFinishedEvent event = new GetWebViewAddressWebApiProcessFinishedEvent();
				event.mResult = mResult;

				if(mResult == Result.SUCCEEDED) {
					GetWebViewAddressHeaderEntity entity = mData.getHeaderEntity();
					// Stamped before the merge and save, so the stored header carries the new
					// confirm time.
					entity.mLastConfirmTime = new Date();

					// 既存のデータと統合してDBに保存します
					event.mData = mData;
					// The currently held data is merged into the fresh response, and the merged
					// object is saved and sent to subscribers.
					event.mData.combine(DataHolder.getInstance().mGetWebViewAddressData);
					event.mData.writeToDb();
				}
				DebugProcess.putEndLog(GetWebViewAddressWebApiProcess.this);
				// The event is posted directly from the callback's thread, without the main-thread
				// step that the sibling processes use.
				EventBus.getDefault().post(event);
			}
		});
		mHandler.connect();
	}
}
