/*
 * Fetches weather headers for a list of point IDs, reusing cached headers when they were confirmed
 * recently enough. startProcess reads each cached header from the shared DataHolder and collects
 * it into a local data object. Points that are stale, uncached or forced are turned into a
 * SparseIntArray that maps pinpoint ID to update index, and that array drives the web API request.
 * On success the response headers, and the cached headers that were requested, get a new confirm
 * time and are written to the DB. finish then, on the main thread, merges the cached and the
 * fetched data into DataHolder before posting the tagged finished event.
 */
package jp.teldenia.android.namidensetsu.process;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.teldenia.android.namidensetsu.config.Config;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.data.GetPointWeatherInformationData;
import jp.teldenia.android.namidensetsu.data.PointListData;
import jp.teldenia.android.namidensetsu.db.GetPointWeatherInformationHeaderEntity;
import jp.teldenia.android.namidensetsu.db.PointListEntity;
import jp.teldenia.android.namidensetsu.debug.DebugProcess;
import jp.teldenia.android.namidensetsu.net.GetPointWeatherInformationWebApi;
import jp.teldenia.android.namidensetsu.net.NetCommonResponse;
import jp.teldenia.android.namidensetsu.net.NetCommonResponse.Result;
import jp.teldenia.android.namidensetsu.net.WebApiHandler;

/**
 * 地点別天気情報を取得するためのWebAPIを呼び出す処理です
 * データの形式がリスト形式になっているため他のTempletaProcessとは動きが異なります
 * 考慮点が複雑なので細かい動作についてはないようクラス内をご参照ください
 */
public class GetPointWeatherInformationWebApiProcess extends BaseProcess {
	//**********************************************************************************************
	// define
	//**********************************************************************************************

	//==============================================================================================
	// thread event
	//==============================================================================================
	public static class GetPointWeatherInformationWebApiProcessFinishedEvent implements BaseProcessEvent {
		/**
		 * The API result; it is SUCCEEDED when no point needed fetching and the request was
		 * skipped.
		 */
		public Result mResult;
		/**
		 * Copy of the constructor tag. Every instance posts the same event type, so subscribers
		 * compare this value to pick out their own request.
		 */
		public String mTag;
	}

	//**********************************************************************************************
	// field
	//**********************************************************************************************
	private List<String> mPointIds;
	/**
	 * Passed unchanged to createWebApiHandler; the freshness check ignores it and always uses the
	 * current time.
	 */
	private Date mDate;

	/**
	 * Non-null only while a request is in flight. It is set in startProcess and cleared by both
	 * cancel and the response callback, so a cancel after completion touches nothing.
	 */
	private WebApiHandler<GetPointWeatherInformationData> mHandler;
	/**
	 * When true, the freshness check is bypassed and every point that has a pinpoint mapping is
	 * requested.
	 */
	private boolean mIsForce;
	private String mTag;


	//**********************************************************************************************
	// functions
	//**********************************************************************************************
	public GetPointWeatherInformationWebApiProcess(List<String> pointIds, Date date, String tag, boolean isForce){
		// The list is copied, so later changes to the caller's list do not alter which points this
		// process handles.
		this.mPointIds = new ArrayList<>(pointIds);
		this.mDate = date;
		this.mIsForce = isForce;
		this.mTag = tag;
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

		final SparseIntArray targetPinPointList = new SparseIntArray();
		final GetPointWeatherInformationData data = new GetPointWeatherInformationData();
		final PointListData pointListData = DataHolder.getInstance().mPointListData;
		GetPointWeatherInformationData nowData = DataHolder.getInstance().mGetPointWeatherInformationData;
		// A header counts as fresh when its last confirm time is at or after this cutoff. For
		// example, with a 10-minute cycle at 12:00, a point confirmed at 11:55 is skipped and one
		// confirmed at 11:49 is requested.
		long checkCycleMillis = new Date().getTime() - Config.GET_POINT_WEATHER_INFORMATION_WEB_API_CHECK_CYCLE_MILLIS;

		for(String pointId : mPointIds){
			GetPointWeatherInformationHeaderEntity entity = nowData.getHeaderEntityWithReadDb(pointId);
			if(entity != null){
				// Every cached header goes into data, fresh or not, so finish can reload all of
				// them into DataHolder even on failure or short circuit.
				data.addHeaderEntity(entity);
			}
			// 無駄な接続をしないための判定
			// 1.強制フラグがない
			// 2.データが存在する
			// 3.データの確認から一定時間経っていない
			// 条件を満たさず残ったものは全て接続処理に飛ばす
			if(!mIsForce && entity != null && entity.mLastConfirmTime.getTime() >= checkCycleMillis){
				continue;
			}
			// Points with no cached header send update index 0.
			int updateIdx = entity != null ? entity.mUpdateIdx : 0;
			// リクエストにはピンポイントIDと更新インデックスを対応させた連想配列を使用するため、ここでピンポイントIDに変換します
			PointListEntity pointEntity = pointListData.getPointListEntity(pointId);
			// Points without a PointListEntity are left out of the request, although their cached
			// header still reaches finish through data. If two point IDs share a pinpoint ID, put
			// keeps the later update index.
			if(pointEntity != null) {
				//【基本はこの中に入る＝最新のデータを取得する】
				targetPinPointList.put(pointEntity.mPinpointId, updateIdx);
			}
		}

		// 【接続対象のデータが0件の場合はここで処理を終了】
		if(targetPinPointList.size() == 0){
			// With nothing to request, finish still runs with the loaded headers and a null
			// response, so subscribers receive SUCCEEDED.
			DebugProcess.putEndShortCircuitLog(this);
			finish(Result.SUCCEEDED, null, data);
			return;
		}

		mHandler = GetPointWeatherInformationWebApi.createWebApiHandler(targetPinPointList, mDate, new NetCommonResponse<GetPointWeatherInformationData>() {
			@Override
			public void onFinished(Result result, GetPointWeatherInformationData response) {
				// Cleared first, so a cancel arriving after the response does not cancel a
				// finished handler.
				mHandler = null;
				if(result == Result.SUCCEEDED) {
					// 取得したデータの確認日時を更新します
					Date confirmTime = new Date();
					for(GetPointWeatherInformationHeaderEntity entity : response.getAllHeaderEntity().values()){
						entity.mLastConfirmTime = confirmTime;
					}
					response.writeToDb();

					// 接続対象となった読み込み済みデータも確認日時を更新して保存します
					GetPointWeatherInformationData writeBackData = new GetPointWeatherInformationData();
					for(GetPointWeatherInformationHeaderEntity entity : data.getAllHeaderEntity().values()){
						PointListEntity pointEntity = pointListData.getPointListEntity(entity.mPointId);
						// The -1 default marks a pinpoint that was not in the request, since a
						// real index may be 0. Headers served fresh keep their old confirm time;
						// requested ones are re-stamped and saved, even if the response did not
						// return them.
						int updateIdx = pointEntity != null ? targetPinPointList.get(pointEntity.mPinpointId, -1) : -1;
						if(updateIdx != -1){
							entity.mLastConfirmTime = confirmTime;
							writeBackData.addHeaderEntity(entity);
						}
					}
					writeBackData.writeToDb();
				}
				DebugProcess.putEndLog(GetPointWeatherInformationWebApiProcess.this);
				// The loaded headers are passed even when the result is a failure, so DataHolder
				// is still refreshed from the cache.
				finish(result, response, data);
			}
		});
		mHandler.connect();
	}

	private void finish(final Result result, final GetPointWeatherInformationData data, final GetPointWeatherInformationData loadedData) {
		// このWebAPI処理は他のTempletaProcessと違ってlistから検索してlistに対して差分更新をかける処理になっている
		// なので処理終了時に差分更新をかけた後にProcessを終了するようにします
		Handler handler = new Handler(Looper.getMainLooper());
		// Cached headers are applied with update before the response is combined, so fetched
		// entries land last. The event is posted only after both, from the main thread, so
		// subscribers read an up-to-date DataHolder.
		handler.post(new Runnable() {
			@Override
			public void run() {
				GetPointWeatherInformationData nowData = DataHolder.getInstance().mGetPointWeatherInformationData;
				// 読み込んだDataを更新
				if(loadedData != null) {
					nowData.update(loadedData);
				}
				// 取得したデータを更新
				if(data != null) {
					nowData.combine(data);
				}

				// Eventを発行します
				GetPointWeatherInformationWebApiProcessFinishedEvent event = new GetPointWeatherInformationWebApiProcessFinishedEvent();
				event.mResult = result;
				event.mTag = mTag;
				EventBus.getDefault().post(event);
			}
		});
	}

}
