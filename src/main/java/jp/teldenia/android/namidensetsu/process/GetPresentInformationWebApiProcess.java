/*
 * Fetches present information, held as a single header entity in DataHolder, and skips the network
 * when the cached header was confirmed within the configured cycle and no force flag is set. When
 * a request is needed, the callback sorts the entity's list, stamps the confirm time and writes
 * the response to the DB. It then hands the response to finish. finish updates DataHolder on the
 * main thread before posting the finished event, so subscribers can read the new data at once.
 */
package jp.teldenia.android.namidensetsu.process;

import android.os.Handler;
import android.os.Looper;

import de.greenrobot.event.EventBus;

import java.util.Date;

import jp.teldenia.android.namidensetsu.config.Config;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.data.GetPresentInformationData;
import jp.teldenia.android.namidensetsu.db.GetPresentInformationHeaderEntity;
import jp.teldenia.android.namidensetsu.debug.DebugProcess;
import jp.teldenia.android.namidensetsu.net.GetPresentInformationWebApi;
import jp.teldenia.android.namidensetsu.net.NetCommonResponse;
import jp.teldenia.android.namidensetsu.net.NetCommonResponse.Result;
import jp.teldenia.android.namidensetsu.net.WebApiHandler;

/**
 * プレゼントの情報を取得するためのWebAPIを呼び出す処理(GetPresentInformationWebApi)
 */
public class GetPresentInformationWebApiProcess extends BaseProcess {
	//**********************************************************************************************
	// define
	//**********************************************************************************************

	//==============================================================================================
	// thread event
	//==============================================================================================
	public static class GetPresentInformationWebApiProcessFinishedEvent implements BaseProcessEvent {
		/**
		 * SUCCEEDED also when the request was skipped as fresh. JSON_PARSE_ERROR when a successful
		 * response lacked its header.
		 */
		public Result mResult;
	}


	//**********************************************************************************************
	// field
	//**********************************************************************************************
	private WebApiHandler<GetPresentInformationData> mHandler;
	/**
	 * True forces a request even when the cached data is still within the cycle.
	 */
	private boolean mIsForce;


	//**********************************************************************************************
	// functions
	//**********************************************************************************************
	public GetPresentInformationWebApiProcess(boolean isForce){
		this.mIsForce = isForce;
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

		// DataHolderからデータを取得して確認時間などを取得してください
		// 無駄な接続をしないための判定
		// 1.強制フラグがない
		// 2.データが存在する
		// 3.データの確認から一定時間経っていない
		// 条件を満たさず残ったものは全て接続処理に飛ばす
		GetPresentInformationHeaderEntity entity = DataHolder.getInstance().mGetPresentInformationData.getHeaderEntity();
		// Data confirmed at or after this cutoff is fresh. For example, with a 30-minute cycle at
		// 10:00, a header confirmed at 9:40 is reused and one confirmed at 9:20 is refetched.
		long checkCycleMillis = new Date().getTime() - Config.GET_PRESENT_INFORMATION_WEB_API_CHECK_CYCLE_MILLIS;
		if(!mIsForce && entity != null && entity.mLastConfirmTime.getTime() >= checkCycleMillis){
			// 【最新なので接続をカットする】
			DebugProcess.putEndShortCircuitLog(this);
			// With null data, finish posts the event right away on this thread and leaves
			// DataHolder as it is.
			finish(Result.SUCCEEDED, null);
			return;
		}

		// 【基本はこっち＝最新のデータに更新したい】
		mHandler = GetPresentInformationWebApi.createWebApiHandler(new NetCommonResponse<GetPresentInformationData>() {
			@Override
			public void onFinished(Result result, GetPresentInformationData response) {
				// Cleared first, so a later cancel does not act on a completed handler.
				mHandler = null;
				if(result == Result.SUCCEEDED) {
					// リストをソートしてから保存します
					GetPresentInformationHeaderEntity entity = response.getHeaderEntity();
					if(entity != null) {
						// Sorting happens before saving, and DataHolder later receives this same
						// response object. Both the DB and DataHolder therefore hold the list in
						// sorted order.
						GetPresentInformationData.sort(entity.mList);
						// そのデータの更新日時を最新にしてください
						entity.mLastConfirmTime = new Date();
						response.writeToDb();
					}else{
						// 実際このcaseに陥るケースはないはずですが一応エラーでProcessは終了するようにします
						result = Result.JSON_PARSE_ERROR;
					}
				}
				DebugProcess.putEndLog(GetPresentInformationWebApiProcess.this);
				// Failures also reach finish, which then posts the event without touching
				// DataHolder.
				finish(result, response);
			}
		});
		mHandler.connect();
	}

	private void finish(final Result result, final GetPresentInformationData data){
		// Eventを発行がWebAPI処理は、イベント通知前に必ずDataHolderへデータをロードしておいてください
		// イベントが飛んだ先のProcessが処理をしやすいように済ませておきましょう
		if(result == Result.SUCCEEDED && data != null) {
			// Only successful data is loaded into DataHolder, on the main thread, before the
			// event. Failures post the event from the callback's thread.
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {
				@Override
				public void run() {
					DataHolder.getInstance().mGetPresentInformationData.update(data);
					// Eventを発行します
					GetPresentInformationWebApiProcessFinishedEvent event = new GetPresentInformationWebApiProcessFinishedEvent();
					event.mResult = result;
					EventBus.getDefault().post(event);
				}
			});
		}else{
			// Eventを発行します
			GetPresentInformationWebApiProcessFinishedEvent event = new GetPresentInformationWebApiProcessFinishedEvent();
			event.mResult = result;
			EventBus.getDefault().post(event);
		}
	}

}
