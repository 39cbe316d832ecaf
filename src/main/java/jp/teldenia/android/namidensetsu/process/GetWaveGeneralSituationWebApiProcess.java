/*
 * Fetches either the latest observed or the forecast wave situation for one area; mDataType
 * chooses which. startProcess picks the matching cached entity from DataHolder and skips the
 * request when it is fresh and not forced. Otherwise it sends the area's update index to the web
 * API. The callback stamps the returned entity's confirm time and saves the response, and finish
 * loads it into DataHolder on the main thread before posting an event. That event carries the type
 * and the area, so listeners can tell the two kinds apart.
 */
package jp.teldenia.android.namidensetsu.process;

import android.os.Handler;
import android.os.Looper;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import jp.teldenia.android.namidensetsu.config.Config;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.data.GetWaveGeneralSituationData;
import jp.teldenia.android.namidensetsu.db.GetWaveGeneralSituationHeaderEntity;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;
import jp.teldenia.android.namidensetsu.debug.DebugProcess;
import jp.teldenia.android.namidensetsu.net.GetWaveGeneralSituationWebApi;
import jp.teldenia.android.namidensetsu.net.NetCommonResponse;
import jp.teldenia.android.namidensetsu.net.NetCommonResponse.Result;
import jp.teldenia.android.namidensetsu.net.WebApiHandler;

/**
 * 実況最新波情報／実況予報波情報を取得するためのWebAPIを呼び出す処理
 * どちらか一方のみを取得します
 */
public class GetWaveGeneralSituationWebApiProcess extends BaseProcess {
	//**********************************************************************************************
	// define
	//**********************************************************************************************

	//==============================================================================================
	// thread event
	//==============================================================================================
	public static class GetWaveGeneralSituationWebApiProcessFinishedEvent implements BaseProcessEvent {
		/**
		 * SUCCEEDED also when cached data was fresh. JSON_PARSE_ERROR when the response lacked the
		 * requested entity.
		 */
		public Result mResult;
		/**
		 * Echo of the constructor type, 1 or 2, so subscribers can match the event to their
		 * request.
		 */
		public int mDataType;
		public int mAreaId;
	}


	//**********************************************************************************************
	// field
	//**********************************************************************************************
	private int mDataType;
	private int mAreaId;

	private WebApiHandler<GetWaveGeneralSituationData> mHandler;
	/**
	 * True bypasses the freshness check and always calls the API.
	 */
	private boolean mIsForce;


	//**********************************************************************************************
	// functions
	//**********************************************************************************************
	public GetWaveGeneralSituationWebApiProcess(int dataType, int areaId, boolean isForce){
		this.mDataType = dataType;
		this.mAreaId = areaId;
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
		GetWaveGeneralSituationHeaderEntity entity = null;
		// Only the entity of the requested type is checked, so fresh forecast data does not
		// suppress a request for latest data.
		switch (mDataType){
			// 実況最新波情報
			case 1:{
				entity = DataHolder.getInstance().mGetWaveGeneralSituationData.getNowEntity(mAreaId);
			}break;
			// 実況予報波情報
			case 2:{
				entity = DataHolder.getInstance().mGetWaveGeneralSituationData.getAfterEntity(mAreaId);
			}break;
			// Any other type calls DebugDevelopment.throwException and then returns without
			// contacting the API.
			default:{
				DebugDevelopment.throwException();
			}return;
		}

		// Fresh means confirmed at or after now minus the cycle. For example, with a 15-minute
		// cycle, an entity confirmed 10 minutes ago skips the request.
		long checkCycleMillis = new Date().getTime() - Config.GET_WAVE_GENERAL_SITUATION_WEB_API_CHECK_CYCLE_MILLIS;
		if(!mIsForce && entity != null && entity.mLastConfirmTime.getTime() >= checkCycleMillis){
			// 【最新なので接続をカットする】
			DebugProcess.putEndShortCircuitLog(this);
			finish(Result.SUCCEEDED, null);
			return;
		}

		// idxを設定する
		Map<Integer, Integer> idxs = new HashMap<>();
		if(entity != null){
			idxs.put(mAreaId, entity.mUpdateIdx);
		}else{
			idxs.put(mAreaId, 0);
		}

		// 【基本はこっち＝最新のデータに更新したい】
		mHandler = GetWaveGeneralSituationWebApi.createWebApiHandler(mDataType, idxs, new NetCommonResponse<GetWaveGeneralSituationData>() {
			@Override
			public void onFinished(Result result, GetWaveGeneralSituationData response) {
				mHandler = null;
				if(result == Result.SUCCEEDED) {
					// そのデータの更新日時を最新にしてください
					GetWaveGeneralSituationHeaderEntity entity = null;
					// The response entity is picked by the same type as the request, because the
					// response may hold either kind.
					switch (mDataType){
						case 1:{
							entity = response.getNowEntity(mAreaId);
						}break;
						case 2:{
							entity = response.getAfterEntity(mAreaId);
						}break;
						default:{
							DebugDevelopment.throwException();
						}break;
					}

					// A missing entity, including the default branch above, turns a success into
					// JSON_PARSE_ERROR, so nothing is saved or loaded.
					if(entity != null) {
						entity.mLastConfirmTime = new Date();
						response.writeToDb();
					}else{
						// 実際このcaseに陥るケースはないはずですが一応エラーでProcessは終了するようにします
						result = Result.JSON_PARSE_ERROR;
					}
				}
				DebugProcess.putEndLog(GetWaveGeneralSituationWebApiProcess.this);
				// Failures also go to finish, which posts the event without updating DataHolder.
				finish(result, response);
			}
		});
		mHandler.connect();
	}

	private void finish(final Result result, final GetWaveGeneralSituationData data){
		// Eventを発行がWebAPI処理は、イベント通知前に必ずDataHolderへデータをロードしておいてください
		// イベントが飛んだ先のProcessが処理をしやすいように済ませておきましょう
		if(result == Result.SUCCEEDED && data != null) {
			// Successful data is loaded into DataHolder on the main thread before the event is
			// posted there.
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {
				@Override
				public void run() {
					DataHolder.getInstance().mGetWaveGeneralSituationData.update(data);
					// Eventを発行します
					GetWaveGeneralSituationWebApiProcessFinishedEvent event = new GetWaveGeneralSituationWebApiProcessFinishedEvent();
					event.mResult = result;
					event.mDataType = mDataType;
					event.mAreaId = mAreaId;
					EventBus.getDefault().post(event);
				}
			});
		}else{
			// Eventを発行します
			GetWaveGeneralSituationWebApiProcessFinishedEvent event = new GetWaveGeneralSituationWebApiProcessFinishedEvent();
			event.mResult = result;
			event.mDataType = mDataType;
			event.mAreaId = mAreaId;
			EventBus.getDefault().post(event);
		}
	}

}
