/*
 * Shows a full-screen modal dialog holding a TideForecastCustomView chart for a surf point, a
 * coast or a buoy, and starts the network requests for that chart's data. newInstance packs the
 * chart type, tab index, the three IDs, the start time and the transition source into the argument
 * bundle. onCreateDialog unpacks them, picks a title, picks the ID for the chart view and queues
 * the requests in one ProcessContainerProcess. The string "-1" in the coast or buoy ID marks that
 * ID as absent and steers every branch. While started, the fragment is registered on the default
 * EventBus, and on stop it posts the default-tab event before unregistering.
 */
package jp.teldenia.android.namidensetsu.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import de.greenrobot.event.EventBus;

import java.util.Date;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.customview.TideForecastCustomView;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.db.BuoyListEntity;
import jp.teldenia.android.namidensetsu.db.CoastListEntity;
import jp.teldenia.android.namidensetsu.db.PointListEntity;
import jp.teldenia.android.namidensetsu.db.Ww3ListEntity;
import jp.teldenia.android.namidensetsu.net.TideTransaction;
import jp.teldenia.android.namidensetsu.process.PointCombTransactionProcess;
import jp.teldenia.android.namidensetsu.process.PointCwmTransactionProcess;
import jp.teldenia.android.namidensetsu.process.PointGfsTransactionProcess;
import jp.teldenia.android.namidensetsu.process.PointLfmTransactionProcess;
import jp.teldenia.android.namidensetsu.process.PointMsmTransactionProcess;
import jp.teldenia.android.namidensetsu.process.PointMww3TransactionProcess;
import jp.teldenia.android.namidensetsu.process.PointSwanTransactionProcess;
import jp.teldenia.android.namidensetsu.process.PointWrfTransactionProcess;
import jp.teldenia.android.namidensetsu.process.ProcessContainerProcess;
import jp.teldenia.android.namidensetsu.process.TideTransactionProcess;
import jp.teldenia.android.namidensetsu.table.Constants;
import jp.teldenia.android.namidensetsu.tracking.TrackingManager;
import jp.teldenia.android.namidensetsu.util.CalendarUtil;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

public class ForecastModalWindowDialogFragment extends DialogFragment {

	// ================================================================================
    // Constants
    // ================================================================================
	/** タイプ */
	private static final String ARGS_KEY_CHART_TYPE = "ARGS_KEY_CHART_TYPE";
	/** タブインデックス */
	private static final String ARGS_KEY_CHART_INDEX = "ARGS_KEY_CHART_INDEX";
	/** ポイントID */
	private static final String ARGS_KEY_CHART_POINT_ID = "ARGS_KEY_CHART_POINT_ID";
	/** 海岸ID */
	private static final String ARGS_KEY_CHART_COAST_ID = "ARGS_KEY_CHART_COAST_ID";
	/** ブイID */
	private static final String ARGS_KEY_CHART_BUOY_ID = "ARGS_KEY_CHART_BUOY_ID";
	/** 表示開始時刻 */
	private static final String ARGS_KEY_CHART_START_TIME = "ARGS_KEY_CHART_START_TIME";
	/** 遷移元 */
	private static final String ARGS_KEY_TRANSITION_SRC = "ARGS_KEY_TRANSITION_SRC";

	// ================================================================================
    // Class
    // ================================================================================
	/**
	 * 予報タブ選択状態更新イベント
	 */
	public static class UpdateViewSelectedForeCastTab{
		// 対象フラグメントTAG
		public String mTag;
		// タブID
		public int mTabIndexID;
	}

	// ================================================================================
    // Variables
    // ================================================================================
	/** ダイアログ */
	private Dialog dialog;
	/** ポイントID */
	private String mPointId;
	/** 海岸ID */
	private String mCoastId;
	/** ブイID */
	private String mBuoyId;
	/** 表示開始時刻 */
	private Date mStartTime;

	/** ページビュー名 */
	private TrackingManager.PAGE_VIEW_NAME[] mPageViewNames;
	/** イベント名 */
	private TrackingManager.EVENT_NAME[] mEventNames;
	/** ヘルプイベント */
	private TrackingManager.EVENT_NAME mHelpEvent;

	// ================================================================================
    // Public Method
    // ================================================================================
	public void setPageViewNames(TrackingManager.PAGE_VIEW_NAME[] pageViewNames){
		// The tracking arrays and the help event are only forwarded to the chart view inside
		// initTideForecast, which runs from onCreateDialog. Setters called after the dialog is
		// built have no effect on the chart.
		mPageViewNames = pageViewNames;
	}
	public void setEventNames(TrackingManager.EVENT_NAME[] eventNames){
		mEventNames = eventNames;
	}
	public void setHelpEvent(TrackingManager.EVENT_NAME helpEvent){
		mHelpEvent = helpEvent;
	}

	// ================================================================================
    // Static Method
    // ================================================================================
	/**
	 * Factory Method
	 */
	public static ForecastModalWindowDialogFragment newInstance(TideForecastCustomView.TYPE type, int index, String pointId, String coastId, String buoyId, Date startTime, TideForecastCustomView.TRANSITION_SRC srcId){
		ForecastModalWindowDialogFragment fragment = null;
		Bundle args = new Bundle();
		// Both enums are stored by ordinal, and onCreateDialog turns them back with
		// values()[ordinal], so the stored number must index the same enum order; type and srcId
		// must be non-null or ordinal() throws.
		args.putInt(ARGS_KEY_CHART_TYPE, type.ordinal());
		args.putInt(ARGS_KEY_CHART_INDEX, index);
		args.putString(ARGS_KEY_CHART_POINT_ID, pointId);
		args.putString(ARGS_KEY_CHART_COAST_ID, coastId);
		// coastId and buoyId must be non-null, because onCreateDialog calls equals("-1") on both
		// without a null check.
		args.putString(ARGS_KEY_CHART_BUOY_ID, buoyId);
		// startTime must be non-null; it travels as epoch milliseconds and is rebuilt with new
		// Date(long).
		args.putLong(ARGS_KEY_CHART_START_TIME, startTime.getTime());
		args.putInt(ARGS_KEY_TRANSITION_SRC, srcId.ordinal());

		fragment = new ForecastModalWindowDialogFragment();
		fragment.setArguments(args);

		return fragment;
	}

	// ================================================================================
    // Method
    // ================================================================================
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// A plain Dialog is built on the fragment's context instead of an AlertDialog, so the
		// layout below supplies all the content, including the title and close button.
		dialog = new Dialog(getContext());

		// ダイアログ設定
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.forecast_modal_window_dialog_fragment);
		// setLayout is called after setContentView so the window fills the screen. Setting a null
		// background drops the window's default background drawable.
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		dialog.getWindow().setBackgroundDrawable(null);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

		// The bundle comes from newInstance; a fragment created any other way has no arguments and
		// fails on the reads below.
		Bundle args = getArguments();

		// ポイントID
		mPointId = args.getString(ARGS_KEY_CHART_POINT_ID);
		// 海岸ID
		mCoastId = args.getString(ARGS_KEY_CHART_COAST_ID);
		// ブイID
		mBuoyId = args.getString(ARGS_KEY_CHART_BUOY_ID);
		// 表示開始時刻
		mStartTime = new Date(args.getLong(ARGS_KEY_CHART_START_TIME));
		// タイプ
		TideForecastCustomView.TYPE type = TideForecastCustomView.TYPE.values()[args.getInt(ARGS_KEY_CHART_TYPE)];
		// 遷移元
		TideForecastCustomView.TRANSITION_SRC src = TideForecastCustomView.TRANSITION_SRC.values()[args.getInt(ARGS_KEY_TRANSITION_SRC)];
		// タイトル
		String title = "";
		// Title rules. For non-offshore types with coast "-1", a point opened from
		// POINT_DETAIL_FAR is looked up in the WW3 list and gets its name plus coordinates; any
		// other point uses its point-list name. A coast gets coordinates only. For FAR_NORMAL,
		// buoy "-1" uses the WW3 entry, else the buoy name. When no entity is found, title stays
		// "" and the title view keeps its layout text.
		if (type != TideForecastCustomView.TYPE.FAR_NORMAL) {
			// 海岸
			if (mCoastId.equals("-1")) {
				if (src == TideForecastCustomView.TRANSITION_SRC.POINT_DETAIL_FAR) {
					Ww3ListEntity ww3Entity = DataHolder.getInstance().mWw3ListData.getEntity(mPointId);
					if (ww3Entity != null) {
						title = getString(R.string.forecast_title_location_with_name, ww3Entity.mName, ww3Entity.mLatitude, ww3Entity.mLongitude);
						TextView textView = ViewUtil.findViewById(dialog ,TextView.class, R.id.forecast_modal_window_title);
						textView.setText(title);
					}
				}else{
					PointListEntity entity = DataHolder.getInstance().mPointListData.getPointListEntity(mPointId);
					if (entity != null) {
						title = entity.mName;
						TextView textView = ViewUtil.findViewById(dialog ,TextView.class, R.id.forecast_modal_window_title);
						textView.setText(title);
					}
				}
			} else {
				CoastListEntity entity = DataHolder.getInstance().mCoastListData.getEntity(mCoastId);
				if (entity != null) {
					title = getString(R.string.forecast_title_location, entity.mLatitude, entity.mLongitude);
					TextView textView = ViewUtil.findViewById(dialog ,TextView.class, R.id.forecast_modal_window_title);
					textView.setText(title);
				}
			}
		} else {
			// 沖合
			if (mBuoyId.equals("-1")) {
				Ww3ListEntity entity = DataHolder.getInstance().mWw3ListData.getEntity(mPointId);
				if (entity != null) {
					title = getString(R.string.forecast_title_location_with_name, entity.mName, entity.mLatitude, entity.mLongitude);
					TextView textView = ViewUtil.findViewById(dialog ,TextView.class, R.id.forecast_modal_window_title);
					textView.setText(title);
				}
			}else{
				BuoyListEntity entity = DataHolder.getInstance().mBuoyListData.getEntity(mBuoyId);
				if (entity != null) {
					title = entity.mName;
					TextView textView = ViewUtil.findViewById(dialog ,TextView.class, R.id.forecast_modal_window_title);
					textView.setText(title);
				}
			}
		}
		// タブインデックス
		int index = args.getInt(ARGS_KEY_CHART_INDEX);

		// UI初期化
		if(!mBuoyId.equals("-1")){
			initTideForecast(type, index, mBuoyId, mStartTime, src, title);
		}else if(!mCoastId.equals("-1")){
			initTideForecast(type, index, mCoastId, mStartTime, src, title);
		}else{
			initTideForecast(type, index, mPointId, mStartTime, src, title);
		}

		// 風チュートリアル
		if (type != TideForecastCustomView.TYPE.LFM_NORMAL ) {
			TideForecastCustomView tideForecastCustomView = ViewUtil.findViewById(dialog ,TideForecastCustomView.class, R.id.forecast_modal_window_forecast);
			tideForecastCustomView.show2WindTutorial(dialog);
		}

		// 閉じるボタン
		View closeButton = ViewUtil.findViewById(dialog ,View.class, R.id.forecast_modal_window_close);
		// This close button is the dialog's own button; the chart view gets a separate close
		// callback in initTideForecast.
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ForecastModalWindowDialogFragment.this.dismiss();
			}
		});

		// データ取得
		ProcessContainerProcess processContainerProcess = new ProcessContainerProcess("TAG_TIDE_FORECAST");
		// This derived date is only used as the request date of the tide processes below.
		Date selectDate = CalendarUtil.getDateFromDate(mStartTime, 0, 0, 0);

		// The request plan follows the title branches. LFM_NORMAL: one LFM request, tagged
		// "TAG_LFM". FAR_NORMAL point: MWW3 plus tide by point ID. Buoy: MWW3 and GFS with the
		// BUOY type. Point from POINT_DETAIL_FAR: MWW3 plus tide. Other point: Comb, CWM plus
		// tide. Coast: MSM, SWAN, WRF, CWM, plus tide by the coast's tide data ID. Each process is
		// registered with the event class it posts when finished.
		if (type == TideForecastCustomView.TYPE.LFM_NORMAL) {
			// ローカルエリア
			processContainerProcess.addProcess(new PointLfmTransactionProcess(mPointId,false), PointLfmTransactionProcess.PointLfmTransactionProcessFinishedEvent.class, "TAG_LFM");

		}else if(type == TideForecastCustomView.TYPE.FAR_NORMAL){
			// 沖合
			if (mBuoyId.equals("-1")) {
				// ポイント
				processContainerProcess.addProcess(new PointMww3TransactionProcess(mPointId,false), PointMww3TransactionProcess.PointMww3TransactionProcessFinishedEvent.class, null);
				// 潮汐
				processContainerProcess.addProcess(new TideTransactionProcess(TideTransaction.TYPE.POINT_ID, mPointId, selectDate, 5, false), TideTransactionProcess.TideTransactionProcessFinishedEvent.class, null);
			} else {
				// ブイ
				processContainerProcess.addProcess(new PointMww3TransactionProcess(Constants.POINT_TYPE.BUOY, mBuoyId,true), PointMww3TransactionProcess.PointMww3TransactionProcessFinishedEvent.class, null);
				processContainerProcess.addProcess(new PointGfsTransactionProcess(Constants.POINT_TYPE.BUOY, mBuoyId,true), PointGfsTransactionProcess.PointGfsTransactionProcessFinishedEvent.class, null);
			}
		} else {
			if (mCoastId.equals("-1")) {
				if (src == TideForecastCustomView.TRANSITION_SRC.POINT_DETAIL_FAR) {
					// ポイント
					processContainerProcess.addProcess(new PointMww3TransactionProcess(mPointId,false), PointMww3TransactionProcess.PointMww3TransactionProcessFinishedEvent.class, null);
				}else{
					processContainerProcess.addProcess(new PointCombTransactionProcess(mPointId,false), PointCombTransactionProcess.PointCombTransactionProcessFinishedEvent.class, null);
					processContainerProcess.addProcess(new PointCwmTransactionProcess(mPointId,false), PointCwmTransactionProcess.PointCwmTransactionProcessFinishedEvent.class, null);
				}
				// 潮汐
				processContainerProcess.addProcess(new TideTransactionProcess(TideTransaction.TYPE.POINT_ID, mPointId, selectDate, 5, false), TideTransactionProcess.TideTransactionProcessFinishedEvent.class, null);
			} else {
				// 海岸
				processContainerProcess.addProcess(new PointMsmTransactionProcess(Constants.POINT_TYPE.COAST, mCoastId,false), PointMsmTransactionProcess.PointMsmTransactionProcessFinishedEvent.class, null);
				processContainerProcess.addProcess(new PointSwanTransactionProcess(Constants.POINT_TYPE.COAST, mCoastId,false), PointSwanTransactionProcess.PointSwanTransactionProcessFinishedEvent.class, null);
				processContainerProcess.addProcess(new PointWrfTransactionProcess(Constants.POINT_TYPE.COAST, mCoastId,false), PointWrfTransactionProcess.PointWrfTransactionProcessFinishedEvent.class, null);
				processContainerProcess.addProcess(new PointCwmTransactionProcess(Constants.POINT_TYPE.COAST, mCoastId,false), PointCwmTransactionProcess.PointCwmTransactionProcessFinishedEvent.class, null);
				// The coast's tide request needs the coast entity's tide data ID. If the coast is
				// not in the coast list, no tide request is queued.
				CoastListEntity coastListEntity = DataHolder.getInstance().mCoastListData.getEntity(mCoastId);
				if (coastListEntity != null) {
					// 潮汐
					processContainerProcess.addProcess(new TideTransactionProcess(TideTransaction.TYPE.TIDE_DATA_ID, coastListEntity.mTideDataId, selectDate, 5, false), TideTransactionProcess.TideTransactionProcessFinishedEvent.class, null);
				}
			}
		}
		// start runs once, after every process is queued. Each call of onCreateDialog builds and
		// starts a new container.
		processContainerProcess.start();

		return dialog;
	}

	/**
	 * チャート描画初期化メソッド
	 * @param type 表示タイプ
	 * @param index タブインデックス
	 * @param pointId 対象ID(ポイント/海岸/ブイ)
	 * @param selectDate 選択日時
	 * @param src 遷移元
	 * @param title タイトル
	 */
	private void initTideForecast(TideForecastCustomView.TYPE type, int index, String pointId, Date selectDate, TideForecastCustomView.TRANSITION_SRC src, String title) {
		// The same chart view instance is also found by onCreateDialog for the wind tutorial.
		TideForecastCustomView tideForecastCustomView = ViewUtil.findViewById(dialog ,TideForecastCustomView.class, R.id.forecast_modal_window_forecast);

		// トラッキング設定
		tideForecastCustomView.setPageViewNames(mPageViewNames);
		tideForecastCustomView.setEventNames(mEventNames);
		tideForecastCustomView.setHelpEvent(mHelpEvent);

		// タイトル設定
		tideForecastCustomView.setPointName(title);

		// 表示更新
		tideForecastCustomView.initialize(type, index, pointId, selectDate,src);

		// 閉じるボタン
		tideForecastCustomView.setOnClickButtonCallBack(value -> ForecastModalWindowDialogFragment.this.dismiss());
	}

	@Override
	public void onStart() {
		// Registration here is paired with unregister in onStop. The onEventMainThread handler at
		// the end of the class gives this class a subscriber method for that registration.
		super.onStart();
		// イベントバス登録
		EventBus.getDefault().register(this);
	}

	@Override
	public void onResume() {
		super.onResume();

		// 連打防止制御　モーダルを開いた時点でフラグをリセット
		ViewUtil.QuickOperationGuardHelper.finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStop() {
		// イベント送信
		UpdateViewSelectedForeCastTab event = new UpdateViewSelectedForeCastTab();
		// 選択タブID
		event.mTabIndexID = TideForecastCustomView.mForecastTabDefault;
		// The event is posted before unregistering and before super.onStop().
		EventBus.getDefault().post(event);
		// イベントバス解除
		EventBus.getDefault().unregister(this);
		super.onStop();
	}

	// ********************************************************************************
	// EventBus
	// ********************************************************************************
	public void onEventMainThread(PointMsmTransactionProcess.PointMsmTransactionProcessFinishedEvent event){
	}
}
