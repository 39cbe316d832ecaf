/*
 * Body text panel of the daily summary, inflated from its layout in every constructor. initialize
 * stores the area id, passes it on to the child update-schedule view and subscribes to the
 * EventBus for non-negative ids. When a wave general-situation fetch finishes for this area with
 * data type 1 and succeeds, the current entity is read from DataHolder and its HTML is shown in
 * the inner web view. The subscription is dropped when the view leaves the window.
 */
package jp.teldenia.android.namidensetsu.customview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import de.greenrobot.event.EventBus;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.db.GetWaveGeneralSituationHeaderEntity;
import jp.teldenia.android.namidensetsu.net.NetCommonResponse;
import jp.teldenia.android.namidensetsu.process.GetWaveGeneralSituationWebApiProcess;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

/**
 * 本文のカスタムビュー
 */
public class TodaysSummaryBodyCustomView extends LinearLayout {
	private int mAreaId;

	public TodaysSummaryBodyCustomView(Context context) {
		super(context);
		initViews(context);
	}

	public TodaysSummaryBodyCustomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public TodaysSummaryBodyCustomView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public TodaysSummaryBodyCustomView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initViews(context);
	}

	private void initViews(Context context) {
		// ビューの設定
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.todays_summary_body_custom_view, this);
	}

	/**
	 * 初期化
	 * @param areaId エリアID（0以上の場合のみイベントを登録する）
	 */
	public void initialize(int areaId) {
		mAreaId = areaId;

		// The child schedule view gets the same id whatever its sign; only the event subscription
		// below depends on it.
		TideInformationUpdateScheduleCustomView updateInfo = ViewUtil.findViewById(this, TideInformationUpdateScheduleCustomView.class, R.id.todays_summary_update_info);
		updateInfo.initialize(mAreaId);

		// イベント登録
		if (areaId >= 0) {
			EventBus.getDefault().register(this);
		}
	}

	/**
	 * WebAPI経由の取得終了
	 * @param event プロセスクラスからの結果
	 */
	@SuppressWarnings("unused")
	public void onEventMainThread(GetWaveGeneralSituationWebApiProcess.GetWaveGeneralSituationWebApiProcessFinishedEvent event) {
		// Several views receive the same broadcast event, so results for other areas are dropped
		// here.
		if (event.mAreaId != mAreaId) {
			// 無視
			return;
		}

		if (event.mDataType != 1) {
			// 今日のまとめのデータでないとダメ
			return;
		}

		if (event.mResult == NetCommonResponse.Result.SUCCEEDED) {
			// The event carries no payload, so the data is read from the shared DataHolder, which
			// the process is expected to have filled before posting.
			GetWaveGeneralSituationHeaderEntity parameter = DataHolder.getInstance().mGetWaveGeneralSituationData.getNowEntity(mAreaId);
			if (parameter == null) {
				// 異常
				return;
			}

			// 本文の更新
			InnerWebCustomView webview = ViewUtil.findViewById(this, InnerWebCustomView.class, R.id.todays_summay_info);
			webview.setTextSize(R.dimen.normal_large_font_size);
			// For area 1 the header text is shown as the body, and for any other area mInfo is
			// shown.
			if (mAreaId == 1) {
				// エリアID 1はヘッダーを本文として表示する
				webview.setHtml(parameter.mHeader);
			} else {
				webview.setHtml(parameter.mInfo);
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// イベント解除
		super.onDetachedFromWindow();
		EventBus.getDefault().unregister(this);
	}
}
