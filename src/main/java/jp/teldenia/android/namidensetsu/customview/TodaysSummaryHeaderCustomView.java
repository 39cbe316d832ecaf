/*
 * Header of the daily summary, showing the update time, document title and author, plus an area
 * title for the point-detail type. Its layout depends on TYPE, so the constructors inflate nothing
 * and initialize does the inflation, looks up the child views, stores the area id and subscribes
 * to the EventBus. requestUpdate, or a swipe-refresh event with force enabled, starts a wave
 * general-situation fetch with data type 1. The finish event for this area and type then refreshes
 * the text views from the entity in DataHolder. For the point-detail type, a title that overflows
 * one line swaps which of the two author views is visible.
 */
package jp.teldenia.android.namidensetsu.customview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.db.AreaListEntity;
import jp.teldenia.android.namidensetsu.db.GetWaveGeneralSituationHeaderEntity;
import jp.teldenia.android.namidensetsu.fragment.PointDetailTideInformationOrder;
import jp.teldenia.android.namidensetsu.fragment.SwipeRefreshHelper;
import jp.teldenia.android.namidensetsu.net.NetCommonResponse;
import jp.teldenia.android.namidensetsu.process.GetWaveGeneralSituationWebApiProcess;
import jp.teldenia.android.namidensetsu.util.CalendarUtil;
import jp.teldenia.android.namidensetsu.util.SharedStringBuilder;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

/**
 * 今日のまとめの文書冒頭のカスタムビュー
 */
public class TodaysSummaryHeaderCustomView extends LinearLayout {
	/**
	 * Selects which header layout initialize inflates and whether the area title and overflow
	 * handling are set up.
	 */
	public enum TYPE {
		POINT_DETAIL,
		TIDE_INFORMATION,
	}

	/**
	 * Set by initialize; a negative value disables fetching in requestRefresh.
	 */
	private int mAreaId;
	private TextView mTitle;
	private TextView mUpdateTime;
	private LimitCheckableTextCustomView mDocumentTitle;
	private TextView mDocumentAuthor;
	private TextView mDocumentAuthor2;

	public TodaysSummaryHeaderCustomView(Context context) {
		super(context);
		initViews(context);
	}

	public TodaysSummaryHeaderCustomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public TodaysSummaryHeaderCustomView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public TodaysSummaryHeaderCustomView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initViews(context);
	}

	/**
	 * Deliberately empty, because the layout to inflate is only known once initialize receives the
	 * type.
	 */
	private void initViews(Context context) {
		// レイアウトはinitializeで生成する
	}

	/**
	 * 初期化
	 * @param type タイプ
	 * @param areaId エリアID
	 * @param detailType エリア詳細タイプ
	 */
	public void initialize(TYPE type, int areaId, PointDetailTideInformationOrder.DETAIL_TYPE detailType) {
		int typeLayoutId;
		// Any value other than POINT_DETAIL, including TIDE_INFORMATION, uses the tide-information
		// layout.
		switch (type) {
			case POINT_DETAIL:
				// ポイント詳細
				typeLayoutId = R.layout.todays_summary_header_type_point_detail_custom_view;
				break;
			case TIDE_INFORMATION:
			default:
				// 潮報
				typeLayoutId = R.layout.todays_summary_header_type_tide_information_custom_view;
				break;
		}
		LayoutInflater inflater = LayoutInflater.from(this.getContext());
		View layout = inflater.inflate(typeLayoutId, this);

		// Only the point-detail layout has an area title, filled with a fixed prefix and the area
		// name; if the area is not found, the title is left as the layout defines it.
		if (type == TYPE.POINT_DETAIL) {
			mTitle = ViewUtil.findViewById(layout, TextView.class, R.id.todays_summary_title);
			AreaListEntity entity = DataHolder.getInstance().mAreaListData.getEntity(areaId);
			if (entity != null) {
				mTitle.setText(SharedStringBuilder.get().append(getResources().getString(R.string.component_todays_summary_title_prefix)).append(entity.mName).toString());
			}
		}

		mUpdateTime = ViewUtil.findViewById(layout, TextView.class, R.id.todays_summary_update_time);
		mDocumentTitle = ViewUtil.findViewById(layout, LimitCheckableTextCustomView.class, R.id.todays_summary_document_title);
		if (type == TYPE.POINT_DETAIL) {
			// 1行でタイトルが収まらなかった場合、レイアウトを切り替える
			mDocumentTitle.setCallback(new LimitCheckableTextCustomView.OnTextLimitOverCallback() {
				@Override
				public void onTextLimitOver(boolean over) {
					// This only hides the first author view and shows the second; going back to
					// the first view is done in the finish handler before each new title is set.
					if (over) {
						mDocumentAuthor.setVisibility(View.GONE);
						mDocumentAuthor2.setVisibility(View.VISIBLE);
					}
				}
			});
		}

		// 2種類
		mDocumentAuthor = ViewUtil.findViewById(layout, TextView.class, R.id.todays_summary_document_author);
		mDocumentAuthor2 = ViewUtil.findViewById(layout, TextView.class, R.id.todays_summary_document_author2);

		// Assigned after the views are set up and before registration, so events handled after
		// registration compare against this id.
		mAreaId = areaId;

		// イベント登録
		EventBus.getDefault().register(this);
	}

	/**
	 * リフレッシュ
	 */
	public void requestUpdate() {
		requestRefresh(false, null);
	}

	/**
	 * リフレッシュ
	 *
	 * @param forceUpdate 強制更新
	 * @param onRefreshEvent リフレッシュイベント
	 */
	private void requestRefresh(boolean forceUpdate, SwipeRefreshHelper.OnRefreshEvent onRefreshEvent) {
		// A negative area id means there is nothing to fetch, so no process is started.
		if (mAreaId >= 0) {
			// The 1 is the data type that both summary views require when they filter the finish
			// event.
			GetWaveGeneralSituationWebApiProcess process = new GetWaveGeneralSituationWebApiProcess(1, mAreaId, forceUpdate);
			process.start();
		}
	}

	/**
	 * WebAPI経由の取得終了
	 *
	 * @param event プロセスクラスからの結果
	 */
	@SuppressWarnings("unused")
	public void onEventMainThread(GetWaveGeneralSituationWebApiProcess.GetWaveGeneralSituationWebApiProcessFinishedEvent event) {
		if (event.mAreaId != mAreaId) {
			// 無視
			return;
		}

		if (event.mDataType != 1) {
			// 今日のまとめのデータでないとダメ
			return;
		}

		if (event.mResult == NetCommonResponse.Result.SUCCEEDED) {
			GetWaveGeneralSituationHeaderEntity parameter = DataHolder.getInstance().mGetWaveGeneralSituationData.getNowEntity(mAreaId);
			if (parameter == null) {
				// 異常
				return;
			}

			// Viewの表示を最新データに置き換える
			mUpdateTime.setText(CalendarUtil.getMinimizeDateTimeStringFromDate(parameter.mUdateDate));
			// Author visibility is reset before the title changes so that the overflow callback
			// can switch it again for the new title.
			mDocumentAuthor.setVisibility(View.VISIBLE);
			mDocumentAuthor2.setVisibility(View.GONE);
			mDocumentAuthor.setText(parameter.mWriter);
			mDocumentAuthor2.setText(parameter.mWriter);
			mDocumentTitle.setText(parameter.mTitle);
		}
	}

	/**
	 * onRefresh(スワイプリフレッシュより)
	 *
	 * @param event スワイプリフレッシュからの結果
	 */
	@SuppressWarnings("unused")
	public void onEventMainThread(SwipeRefreshHelper.OnRefreshEvent event) {
		// onRefreshになった
		requestRefresh(true, event);
	}

	@Override
	protected void onDetachedFromWindow() {
		// イベント解除
		super.onDetachedFromWindow();
		// Registration happens only in initialize, so the check avoids unregistering a view that
		// was never initialized.
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}
}
