/*
 * Shows one point's forecast as a scrollable table chart and, in FAR_NORMAL mode, as three line
 * charts above it. initialize() inflates the layout for the chosen TYPE and wires two tab
 * selectors. Changing the type tab rebuilds the data through createChartData, then drawChart and
 * drawChartImage. Changing the span tab goes through setSpan. The data builders read stored
 * forecast records through DataHolder and lay them onto a fixed timeline of hourly or half-hourly
 * slots, matching records to slots by exact timestamp. They insert a date-header element whenever
 * the day changes. EventBus delivers finished-process events that trigger a redraw or toggle the
 * LFM error message. The tracking and help setters must run before initialize() to affect the
 * first page view and help button.
 */
package jp.teldenia.android.namidensetsu.customview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.TransitionManager;
import jp.teldenia.android.namidensetsu.customview.cling_view.TutorialManager;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.data.PointSimpleData;
import jp.teldenia.android.namidensetsu.db.CoastListEntity;
import jp.teldenia.android.namidensetsu.db.PointCwmEntity;
import jp.teldenia.android.namidensetsu.db.PointCwmHeaderEntity;
import jp.teldenia.android.namidensetsu.db.PointGfsEntity;
import jp.teldenia.android.namidensetsu.db.PointGfsHeaderEntity;
import jp.teldenia.android.namidensetsu.db.PointLfmEntity;
import jp.teldenia.android.namidensetsu.db.PointLfmHeaderEntity;
import jp.teldenia.android.namidensetsu.db.PointMsmEntity;
import jp.teldenia.android.namidensetsu.db.PointMsmHeaderEntity;
import jp.teldenia.android.namidensetsu.db.PointMww3Entity;
import jp.teldenia.android.namidensetsu.db.PointMww3HeaderEntity;
import jp.teldenia.android.namidensetsu.db.PointSwanEntity;
import jp.teldenia.android.namidensetsu.db.PointSwanHeaderEntity;
import jp.teldenia.android.namidensetsu.db.PointWrfEntity;
import jp.teldenia.android.namidensetsu.db.PointWrfHeaderEntity;
import jp.teldenia.android.namidensetsu.db.TideEntity;
import jp.teldenia.android.namidensetsu.fragment.TideToolFragment;
import jp.teldenia.android.namidensetsu.net.NetCommonResponse;
import jp.teldenia.android.namidensetsu.process.PointLfmTransactionProcess;
import jp.teldenia.android.namidensetsu.process.ProcessContainerProcess;
import jp.teldenia.android.namidensetsu.tracking.TrackingManager;
import jp.teldenia.android.namidensetsu.util.CalendarUtil;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

public class TideForecastCustomView extends LinearLayout {

	/**
	 * Static, so it is shared by every instance. The type-tab listener stores the selected index
	 * here for non-LFM types only.
	 */
	public static int mForecastTabDefault = 1;

	/**
	 * Each display mode maps to three table-chart types, one per type-tab index. drawChart calls
	 * getAllTableChartType for index 0, getTideAndWindChartType for index 1 and
	 * getWindAndSeaTideChartType for index 2.
	 */
	public enum TYPE {
		SIMPLE() {
			@Override
			TableChartCustomView.TYPE getAllTableChartType() {
				return TableChartCustomView.TYPE.ALL_TIDE_SIMPLE;
			}

			@Override
			TableChartCustomView.TYPE getTideAndWindChartType() {
				return TableChartCustomView.TYPE.TIDE_AND_WIND_SIMPLE;
			}

			@Override
			TableChartCustomView.TYPE getWindAndSeaTideChartType() {
				return TableChartCustomView.TYPE.WIND_AND_SEA_TIDE_SIMPLE;
			}
		},
		NORMAL() {
			@Override
			TableChartCustomView.TYPE getAllTableChartType() {
				return TableChartCustomView.TYPE.ALL_TIDE;
			}

			@Override
			TableChartCustomView.TYPE getTideAndWindChartType() {
				return TableChartCustomView.TYPE.TIDE_AND_WIND;
			}

			@Override
			TableChartCustomView.TYPE getWindAndSeaTideChartType() {
				return TableChartCustomView.TYPE.WIND_AND_SEA_TIDE;
			}
		},
		/**
		 * In FAR_NORMAL the type tabs choose a span instead of a chart kind, so in practice only
		 * getAllTableChartType (FAR) is used with index 0.
		 */
		FAR_NORMAL() {
			@Override
			TableChartCustomView.TYPE getAllTableChartType() {
				return TableChartCustomView.TYPE.FAR;
			}

			@Override
			TableChartCustomView.TYPE getTideAndWindChartType() {
				return TableChartCustomView.TYPE.TIDE_AND_WIND;
			}

			@Override
			TableChartCustomView.TYPE getWindAndSeaTideChartType() {
				return TableChartCustomView.TYPE.WIND_AND_SEA_TIDE;
			}
		},

		/**
		 * The LFM modes force index 0 in initialize and hide both selectors, so their table always
		 * starts as LFM_SIMPLE or LFM_ALL.
		 */
		LFM_SIMPLE() {
			@Override
			TableChartCustomView.TYPE getAllTableChartType() {
				return TableChartCustomView.TYPE.LFM_SIMPLE;
			}

			@Override
			TableChartCustomView.TYPE getTideAndWindChartType() {
				return TableChartCustomView.TYPE.TIDE_AND_WIND_SIMPLE;
			}

			@Override
			TableChartCustomView.TYPE getWindAndSeaTideChartType() {
				return TableChartCustomView.TYPE.WIND_AND_SEA_TIDE_SIMPLE;
			}
		},

		LFM_NORMAL() {
			@Override
			TableChartCustomView.TYPE getAllTableChartType() {
				return TableChartCustomView.TYPE.LFM_ALL;
			}

			@Override
			TableChartCustomView.TYPE getTideAndWindChartType() {
				return TableChartCustomView.TYPE.TIDE_AND_WIND;
			}

			@Override
			TableChartCustomView.TYPE getWindAndSeaTideChartType() {
				return TableChartCustomView.TYPE.WIND_AND_SEA_TIDE;
			}
		};

		abstract TableChartCustomView.TYPE getAllTableChartType();

		abstract TableChartCustomView.TYPE getTideAndWindChartType();

		abstract TableChartCustomView.TYPE getWindAndSeaTideChartType();

	}

	/**
	 * Receives the first and last slot times of each timeline a data builder lays out.
	 * onDecideDate derives the end from the begin time and an hour count.
	 */
	public interface OnDecideDateCallback {
		public void onDecideDate(Date startDate, Date endDate);
	}

	/**
	 * Called with the current point id before gotoTideWeeklyInfo opens the weekly tide tool scene.
	 */
	public static interface OnClickButtonCallBack {
		public void onWeeklyClick(String pointId);
	}

	/**
	 * Where the view was opened from. TIDE_TOOL_NEAR looks up tide data through the coast list and
	 * opens weekly info in mode 2. TIDE_TOOL_FAR fetches a longer tide range and sizes the far
	 * timeline from the data. DONT_CARE is the only source that shows the wind tutorial.
	 */
	public enum TRANSITION_SRC {
		TIDE_TOOL_NEAR,
		TIDE_TOOL_FAR,
		POINT_DETAIL_NEAR,
		POINT_DETAIL_FAR,
		DONT_CARE,
	};

	private TYPE mType;
	/**
	 * The current type-tab index, 0 to 2. It picks both the data builder and the table-chart type.
	 */
	private int mIndex;
	private String mPointId;
	private String mPointName = "";
	private Date mStartTime;
	/**
	 * Hours per table column, set through setSpan to 1, 3, 6 or 24.
	 */
	private int mSpan = 1;
	private HelpButtonCustomView mHelp;
	private Button mBtnWeekInfo;
	private OnDecideDateCallback mDecideDateCallback;
	private TrackingManager.PAGE_VIEW_NAME[] mPageViewNames;
	private TrackingManager.EVENT_NAME[] mEventNames;
	private TrackingManager.EVENT_NAME mHelpEvent;
	private ChartCustomView mTideChart;
	private ChartCustomView mWindChart;
	private ChartCustomView mCycleChart;
	private TableChartCustomView mTableChart;
	/**
	 * Type and span of the last table draw. The NOTHING and -1 start values never match a real
	 * draw, so the first drawChart always does a full initialize.
	 */
	private TableChartCustomView.TYPE mLastType = TableChartCustomView.TYPE.NOTHING;
	private int mLastSpan = -1;
	/**
	 * Most recent result of createChartData, kept so setSpan can redraw the line charts without
	 * reading the database again.
	 */
	TableChartCustomView.ChartData mChartData;
	private OnClickButtonCallBack mOnClickButtonCallBack;
	private TabLikeSelectCustomView mTypeSelector;
	private TabLikeSelectCustomView mSpanSelector;
	private TRANSITION_SRC mTransitionSrc;
	/**
	 * Looked up only for LFM types and null otherwise, which is why checkVisibleLfmErrorMsg checks
	 * it first.
	 */
	private TextView txtMessage;
	/**
	 * Set when LFM data looks stale or an LFM transaction fails, and cleared only by a successful
	 * transaction event.
	 */
	private Boolean mIsCallApiLfmFail = false;

	/**
	 * Every constructor calls initViews, which is empty. All real setup happens in initialize().
	 */
	public TideForecastCustomView(Context context) {
		super(context);
		initViews(context);
	}

	public TideForecastCustomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public TideForecastCustomView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	public TideForecastCustomView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initViews(context);
	}

	public void setPageViewNames(TrackingManager.PAGE_VIEW_NAME[] names) {
		mPageViewNames = names;
	}

	public void setEventNames(TrackingManager.EVENT_NAME[] names) {
		mEventNames = names;
	}

	public void setHelpEvent(TrackingManager.EVENT_NAME event) {
		mHelpEvent = event;
	}

	public void setPointName(String name) {
		mPointName = name;
	}

	public void setOnDecideDateCallback(OnDecideDateCallback callback) {
		mDecideDateCallback = callback;
	}

	public void setOnClickButtonCallBack(OnClickButtonCallBack callBack) {
		this.mOnClickButtonCallBack = callBack;
	}

	/**
	 * Must run before any other use. Child views exist only after the layout is inflated into this
	 * view here. The index argument is the starting type tab.
	 */
	public void initialize(final TYPE type, int index, String pointId, Date startTime, TRANSITION_SRC from) {
		if (type == TYPE.LFM_SIMPLE || type == TYPE.LFM_NORMAL) {
			index = 0;
		}
		// Registration lets the two onEventMainThread handlers receive events. The isRegistered
		// check matters because EventBus throws if the same subscriber is registered twice.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}

		LayoutInflater inflater = LayoutInflater.from(getContext());
		mTransitionSrc = from;
		Boolean isLfmPoint = (type == TYPE.LFM_NORMAL || type == TYPE.LFM_SIMPLE);
		int layoutId = 0;
		// NORMAL, FAR_NORMAL and LFM_NORMAL use the coordinate-scroll layout. SIMPLE, LFM_SIMPLE
		// and any other value use the plain layout.
		switch (type) {
		case NORMAL:
		case FAR_NORMAL:
		case LFM_NORMAL:
			layoutId = R.layout.tide_forecast_custom_view_with_coordinate_scroll;
			break;
		case SIMPLE:
		default:
			layoutId = R.layout.tide_forecast_custom_view;
			break;
		}
		setOrientation(LinearLayout.VERTICAL);
		View parent = inflater.inflate(layoutId, this);

		mTypeSelector = ViewUtil.findViewById(parent, TabLikeSelectCustomView.class, R.id.tide_forecast_type_selector);
		mSpanSelector = ViewUtil.findViewById(parent, TabLikeSelectCustomView.class, R.id.tide_forecast_span_selector);
		mBtnWeekInfo = ViewUtil.findViewById(parent, Button.class, R.id.btnWeekInfo);
		mBtnWeekInfo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoTideWeeklyInfo();
			}
		});
		// For LFM points, the view grabs the error message view, hides the weekly button and
		// replaces the brief text with the LFM annotation.
		if (isLfmPoint) {
			txtMessage = ViewUtil.findViewById(this, TextView.class, R.id.txtMessage);
			final TextView lfm = ViewUtil.findViewById(this, TextView.class, R.id.tide_forecast_brief);
			mBtnWeekInfo.setVisibility(isLfmPoint ? View.GONE : View.VISIBLE);
			lfm.setText(getContext().getString(R.string.forecast_lfm_annotation));
		}
		mTableChart = ViewUtil.findViewById(parent, TableChartCustomView.class, R.id.tide_forecast_table_chart);
		mHelp = ViewUtil.findViewById(parent, HelpButtonCustomView.class, R.id.tide_forecast_help);
		// The second help button is hidden in every mode.
		HelpButtonCustomView lfm2Help = ViewUtil.findViewById(parent, HelpButtonCustomView.class, R.id.tide_forecast_help2);
		lfm2Help.setVisibility(View.GONE);
		mType = type;
		mIndex = index;
		// updateHelp reads only mType, mIndex and mHelpEvent, so it can run before the point id is
		// stored. mHelpEvent must already be set by setHelpEvent.
		updateHelp();
		mPointId = pointId;
		mStartTime = startTime;
		// The simple modes drop the help button entirely. LFM_NORMAL swaps it for the separate
		// lfm_help view.
		if (mType == TYPE.SIMPLE || mType == TYPE.LFM_SIMPLE) {
			ViewUtil.findViewById(this, View.class, R.id.tide_forecast_help).setVisibility(GONE);
		}
		if (mType == TYPE.LFM_NORMAL) {
			ViewUtil.findViewById(this, View.class, R.id.tide_forecast_help).setVisibility(GONE);
			ViewUtil.findViewById(this, View.class, R.id.lfm_help).setVisibility(VISIBLE);
		}
		// FAR_NORMAL shows the start time as the update label, hides the brief text and weekly
		// button, and sets up the three line charts. fFar is true only when opened from
		// TIDE_TOOL_FAR.
		if (mType == TYPE.FAR_NORMAL) {
			String timeString = CalendarUtil.getMinimizeDateTimeStringFromDate(mStartTime);
			ViewUtil.findViewById(this, TextView.class, R.id.tide_forecast_update_time).setText(timeString);
			ViewUtil.findViewById(this, View.class, R.id.tide_forecast_brief).setVisibility(GONE);
			mTideChart = ViewUtil.findViewById(this, ChartCustomView.class, R.id.tide_forecast_chart_tide);
			mCycleChart = ViewUtil.findViewById(this, ChartCustomView.class, R.id.tide_forecast_chart_cycle);
			mWindChart = ViewUtil.findViewById(this, ChartCustomView.class, R.id.tide_forecast_chart_wind);
			mBtnWeekInfo.setVisibility(View.GONE);

			boolean fFar = false;
			if (mTransitionSrc == TRANSITION_SRC.TIDE_TOOL_FAR) {
				fFar = true;
			}

			mTideChart.initialize(ChartCustomView.TYPE.TIDE, fFar, getContext().getString(R.string.forecast_chart_tide_ybrief));
			mCycleChart.initialize(ChartCustomView.TYPE.CYCLE, fFar, getContext().getString(R.string.forecast_chart_cycle_ybrief));
			mWindChart.initialize(ChartCustomView.TYPE.WIND, fFar, getContext().getString(R.string.forecast_chart_wind_ybrief));

			// Every chart is registered with the other two, in both directions, so each of the
			// three holds references to its peers.
			mTideChart.addCoupledViews(new ChartCustomView[] {
					mCycleChart, mWindChart
			});
			mCycleChart.addCoupledViews(new ChartCustomView[] {
					mWindChart, mTideChart
			});
			mWindChart.addCoupledViews(new ChartCustomView[] {
					mTideChart, mCycleChart
			});
		} else {
			// Other modes hide the update label and every line chart. The table's own weekly
			// button is shown except for LFM, and it leads to the same weekly scene as
			// mBtnWeekInfo.
			ViewUtil.findViewById(this, View.class, R.id.tide_forecast_update_time).setVisibility(GONE);
			ViewUtil.findViewById(this, View.class, R.id.tide_forecast_chart_frame).setVisibility(GONE);
			ViewUtil.findViewById(this, View.class, R.id.tide_forecast_chart_tide).setVisibility(GONE);
			ViewUtil.findViewById(this, View.class, R.id.tide_forecast_chart_cycle).setVisibility(GONE);
			ViewUtil.findViewById(this, View.class, R.id.tide_forecast_chart_wind).setVisibility(GONE);
			mTableChart.setShowWeeklyButton(!isTypeLFM());
			mTableChart.setCallback(() -> gotoTideWeeklyInfo());
		}
		int textSize = getResources().getDimensionPixelSize(R.dimen.normal_small_font_size);
		int[] resIds;
		float selectSize;
		boolean fEvent;
		// Non-far modes get three type labels and a selector fixed at 310dp wide, and they track
		// page views. FAR_NORMAL gets two span labels and tracks events instead.
		if (mType != TYPE.FAR_NORMAL) {
			resIds = TYPE_SELECTOR_RESIDS;
			selectSize = getResources().getDimensionPixelSize(R.dimen.normal_medium_font_size);
			fEvent = false;
			mTypeSelector.getLayoutParams().width = (int) ViewUtil.getPxFromDp(310, getContext());
		} else {
			resIds = TYPE_SELECTOR_FAR_NORMAL_RESIDS;
			selectSize = getResources().getDimensionPixelSize(R.dimen.normal_medium_font_size);
			fEvent = true;
		}
		// Logs the starting tab as a page view. It indexes mPageViewNames by mIndex, so
		// setPageViewNames must come before initialize() to take effect.
		if (mPageViewNames != null && mPageViewNames.length > 0) {
			TrackingManager.getInstance().onViewPage(mPageViewNames[mIndex], mPointName);
		}
		final boolean fEvent_ = fEvent;
		// In non-far modes a tab stores mIndex, refreshes help and rebuilds and redraws
		// everything. In FAR_NORMAL, tab 1 sets a 6-hour span and any other tab sets 3 hours,
		// while mIndex and the data stay as they are.
		mTypeSelector.initialize(TabLikeSelectCustomView.TYPE.FILL, resIds, selectSize, new TabLikeSelectCustomView.OnCheckChangedListener() {
							@Override
							public void onCheckChanged(int checkedIndex) {
								// onDetachedFromWindow unregisters this view, so a re-attached
								// view gets its events back on the next tab tap.
								if (!EventBus.getDefault().isRegistered(TideForecastCustomView.this)) {
									EventBus.getDefault().register(TideForecastCustomView.this);
								}
								int prevIndex = mIndex;
								switch (checkedIndex) {
								case 1:
									if (mType != TYPE.FAR_NORMAL) {
										mIndex = 1;
										updateHelp();
										TableChartCustomView.ChartData data = createChartData();
										drawChart(data);
										drawChartImage(data);
									} else {
										setSpan(6);
									}
									break;
								case 2:
									if (mType != TYPE.FAR_NORMAL) {
										mIndex = 2;
										updateHelp();
										TableChartCustomView.ChartData data = createChartData();
										drawChart(data);
										drawChartImage(data);
									} else {
										setSpan(3);
									}
									break;
								default:
									if (mType != TYPE.FAR_NORMAL) {
										mIndex = 0;
										updateHelp();
										TableChartCustomView.ChartData data = createChartData();
										drawChart(data);
										drawChartImage(data);
									} else {
										setSpan(3);
									}
								}
								// FAR_NORMAL logs an event for every tap. Other modes log a page
								// view only when the tab actually changed and the name array
								// covers it.
								if (fEvent_) {
									if (mEventNames != null && mEventNames.length > checkedIndex) {
										TrackingManager.getInstance().onEvent(mEventNames[checkedIndex]);
									}
								} else {
									if (mPageViewNames != null && prevIndex != checkedIndex && mPageViewNames.length > checkedIndex) {
										TrackingManager.getInstance().onViewPage(mPageViewNames[checkedIndex], mPointName);
									}
								}
								// The remembered tab is not updated for LFM types, so an LFM view
								// never changes the value other views read.
								if (!isTypeLFM()) {
									mForecastTabDefault = mIndex;
								}
							}
						}
		);
		mTypeSelector.check(index);
		if (mType != TYPE.FAR_NORMAL) {
			// Span tabs 0 to 3 map to 1, 3, 6 and 24 hours. The tracking index equals the tab
			// index and is logged only when mEventNames has that many entries.
			mSpanSelector.initialize(TabLikeSelectCustomView.TYPE.UNDER_LINE, SPAN_SELECTOR_RESIDS, new TabLikeSelectCustomView.OnCheckChangedListener() {
										@Override
										public void onCheckChanged(int checkedIndex) {
											int trackingIndex = 0;
											switch (checkedIndex) {
												case 1:
													setSpan(3);
													trackingIndex = 1;
													break;
												case 2:
													setSpan(6);
													trackingIndex = 2;
													break;
												case 3:
													setSpan(24);
													trackingIndex = 3;
													break;
												default:
													setSpan(1);
													break;
											}
											if (mEventNames != null && mEventNames.length > trackingIndex) {
												TrackingManager.getInstance().onEvent(mEventNames[trackingIndex]);
											}
										}
									}
					);
			// Span tracking starts on the 1-hour tab.
			mSpanSelector.check(0);
		} else {
			mSpanSelector.setVisibility(View.GONE);
		}
		// FAR_NORMAL builds and draws its data directly here, because its type tabs only change
		// the span.
		if (mType == TYPE.FAR_NORMAL) {
			TableChartCustomView.ChartData data = createChartData();
			drawChart(data);
			drawChartImage(data);
		}
		// With both selectors hidden, LFM views stay on index 0 and the span set above.
		if (mType == TYPE.LFM_SIMPLE || mType == TYPE.LFM_NORMAL) {
			mTypeSelector.setVisibility(GONE);
			mSpanSelector.setVisibility(GONE);
		}
	}

	/**
	 * Anchors the tutorial on the view of type tab 1. It only runs when the source is DONT_CARE.
	 */
	public void show2WindTutorial(Dialog dialog) {
		if (mTransitionSrc == TRANSITION_SRC.DONT_CARE) {
			TutorialManager.show2WindButtonTutorial(dialog, getContext(), mTypeSelector.getViewFromIndex(1));
		}
	}

	/**
	 * Notifies the callback first, then opens the tide tool scene for this point. The mode is 2
	 * when the source is TIDE_TOOL_NEAR and 0 otherwise, and the "-2" argument is passed as
	 * written.
	 */
	private void gotoTideWeeklyInfo() {
		if (mOnClickButtonCallBack != null) {
			mOnClickButtonCallBack.onWeeklyClick(mPointId);
		}
		int mode = 0;
		if (mTransitionSrc == TRANSITION_SRC.TIDE_TOOL_NEAR) {
			mode = 2;
		}
		PointSimpleData param = new PointSimpleData(mPointId, mode);
		Bundle bundle = TideToolFragment.getBuoyParameter(TideToolFragment.TYPE.WIND_AND_TIDE_FAR,
				"-2", param);
		TransitionManager.getInstance().openScene(TransitionManager.SCENE.TIDE_TOOL, bundle, true);
	}

	/**
	 * Index 1 gives tide-and-wind data and index 2 gives wind-and-sea-tide data. Any other index
	 * gives the all-tide builder, or the far builder for FAR_NORMAL. The result is cached in
	 * mChartData for setSpan.
	 */
	private TableChartCustomView.ChartData createChartData() {
		TableChartCustomView.ChartData data = null;
		switch (mIndex) {
		case 1:
			data = createNormalTideAndWindChartData();
			break;
		case 2:
			data = createNormalWindAndSeaTideChartData();
			break;
		default:
			if (mType != TYPE.FAR_NORMAL) {
				data = createNormalAllTideChartData();
			} else {
				data = createFarNormalChartData();
			}
			break;
		}
		mChartData = data;
		return data;
	}

	/**
	 * The end time is begin plus count whole hours. For example, begin 10:00 with count 71 gives
	 * 09:00 three days later, which is the 72nd hourly slot. Nothing happens without a callback.
	 */
	private void onDecideDate(Date begin, int count) {
		if (mDecideDateCallback != null) {
			Date end = new Date(begin.getTime() + 3600000L * count);
			mDecideDateCallback.onDecideDate(begin, end);
		}
	}

	/**
	 * 遠地だけちょっと形式が違う
	 */
	private TableChartCustomView.ChartData createFarNormalChartData() {
		// The far builder merges MWW3 wave and wind records with GFS weather by exact hour into
		// ChartAllTideNormal rows. It adds a tide-based date header on each new day and has no top
		// element, unlike the other builders.
		PointMww3HeaderEntity pointMww3Header = DataHolder.getInstance().mPointMww3Data.getHeaderEntityWithReadDb(mPointId);
		PointGfsHeaderEntity pointGfsHeader = DataHolder.getInstance().mPointGfsData.getHeaderEntityWithReadDb(mPointId);
		// Midnight of the start day. Tide entities are fetched from this day onward.
		Date targetDate = CalendarUtil.getDateFromDate(mStartTime, 0, 0, 0);
		List<TideEntity> tideList;
		if (mTransitionSrc == TRANSITION_SRC.TIDE_TOOL_FAR) {
			// タイドツールの遠地は長めに持ってくる
			tideList = DataHolder.getInstance().mTideData.getEntitiesWithReadDb(mPointId, targetDate, 100);
		} else {
			tideList = DataHolder.getInstance().mTideData.getEntitiesWithReadDb(mPointId, targetDate, 4);
		}
		TableChartCustomView.ChartData data = new TableChartCustomView.ChartData();
		final long HOUR = 3600000L;
		Date beginDate = CalendarUtil.getNextHour(CalendarUtil.getTodaysDateHour(0, 0), 1);
		// 72 hourly slots by default. From TIDE_TOOL_FAR the count is stretched to reach the last
		// MWW3 or GFS record.
		int count = 72;
		if (mTransitionSrc == TRANSITION_SRC.TIDE_TOOL_FAR) {
			count = calculateValidDataSize(beginDate, pointMww3Header, pointGfsHeader);
		}
		// Passes count - 1 because the end is the last slot's time, not one past it. If count is
		// 0, this gives -1.
		onDecideDate(beginDate, count - 1);
		int pointMww3Count = 0;
		int pointGfsCount = 0;
		if (pointMww3Header != null) {
			pointMww3Count = pointMww3Header.mList.size();
		}
		if (pointGfsHeader != null) {
			pointGfsCount = pointGfsHeader.mList.size();
		}
		int maxCount = Math.max(pointMww3Count, pointGfsCount);
		int currentHour = 0;
		int currentIndex = 0;
		int tideCount = 0;
		if (tideList != null) {
			tideCount = tideList.size();
		}
		Date prevDate = null;
		// Slot i sits at beginDate + i hours.
		for (int i = 0; i < count; i++) {
			long date = beginDate.getTime() + HOUR * i;
			PointMww3Entity mww3 = null;
			PointGfsEntity gfs = null;
			// Rescans both lists from index 0 for every slot and checks index n of each list
			// together. It stops once both records are found, or once the earlier time at index n
			// is after the slot. That early stop relies on both lists being in ascending time
			// order.
			for (int n = 0; n < maxCount; n++) {
				long minDate = Long.MAX_VALUE;
				if (pointGfsCount > n) {
					PointGfsEntity _gfs = pointGfsHeader.mList.get(n);
					long target = _gfs.mDate.getTime();
					if (target == date) {
						gfs = _gfs;
					}
					minDate = target;
				}
				if (pointMww3Header != null && pointMww3Count > n) {
					PointMww3Entity _mww3 = pointMww3Header.mList.get(n);
					long target = _mww3.mDate.getTime();
					if (target == date) {
						mww3 = _mww3;
					}
					minDate = Math.min(minDate, target);
				}
				// When neither list has an index n, minDate stays Long.MAX_VALUE and the loop
				// ends. For example, a slot at 05:00 with records at 03:00 and 06:00 in both lists
				// keeps going at the 03:00 pair and stops at the 06:00 pair with nothing found.
				if (minDate <= date) {
					if (mww3 != null && gfs != null) {
						break;
					}
				} else {
					break;
				}
			}

			// Each tide entity covers one day, and currentHour walks its 24 hours. Both cursors
			// persist across slots, so the walk is linear overall. For example, a first slot at
			// 03:00 on the entity's day steps currentHour through 0, 1 and 2 and matches at 3.
			// Passing hour 23 moves on to the next entity at hour 0.
			TideEntity tide = null;
			if (tideList != null) {
				while (currentIndex < tideCount) {
					TideEntity _tide = tideList.get(currentIndex);
					Date nextDate = CalendarUtil.getDateFromDate(_tide.mDate, currentHour, 0, 0);
					long target = nextDate.getTime();
					if (target == date) {
						tide = _tide;
						break;
					} else if (target > date) {
						break;
					} else {
						currentHour++;
						if (currentHour >= 24) {
							currentHour %= 24;
							currentIndex++;
						}
					}
				}
			}

			TableChartCustomView.ChartAllTideNormal e = new TableChartCustomView.ChartAllTideNormal();
			e.mDate = new Date(date);
			// Row values come only from MWW3. Weather defaults to 1 and is replaced by the parsed
			// GFS value when it is present and numeric. An unparsable value keeps 1.
			if (mww3 != null) {
				e.mWeatherId = 1;
				if (gfs != null) {
					try {
						e.mWeatherId = Integer.parseInt(gfs.mWeatherValue);
					} catch (NumberFormatException ignored) {
					}
				}
				e.mWindDirectionId = mww3.mWindDirectionId;
				e.mWindSpeed = mww3.mWindSpeed;
				e.mTideDirectionId = mww3.mTideDirectionId;
				e.mTideHeight = mww3.mTideHeight;
				e.mTideCycle = mww3.mTideCycle;
			}
			// A header goes in before the first slot and before the first slot of each new day. It
			// carries the sea-tide label with its suffix only when a tide entity matched that
			// slot.
			if (prevDate == null || CalendarUtil.getDayFromDate(e.mDate) != CalendarUtil.getDayFromDate(prevDate)) {
				TableChartCustomView.ChartAllTideDate dateElement = new TableChartCustomView.ChartAllTideDate();
				dateElement.mDate = e.mDate;
				if (tide != null) {
					dateElement.mSeaTide = tide.mSeaTide + "潮";
				}
				data.mElements.add(dateElement);
			}
			data.mElements.add(e);
			prevDate = e.mDate;
		}
		return data;
	}

	/**
	 * Counts 3-hour steps from beginDate to the last record of each list, takes the larger count
	 * and turns it back into hours. For example, a last record 46h after begin gives 46/3 + 1 = 16
	 * steps, so 48 hours. This expects a non-null header to have a non-empty list. With both
	 * headers null it returns 0.
	 */
	private int calculateValidDataSize(Date beginDate, PointMww3HeaderEntity pointMww3Header, PointGfsHeaderEntity pointGfsHeader) {
		long start = beginDate.getTime();
		int countMww3 = 0;
		int countGfs = 0;
		if (pointMww3Header != null) {
			PointMww3Entity endMww3 = pointMww3Header.mList.get(pointMww3Header.mList.size() - 1);
			countMww3 = (int) ((endMww3.mDate.getTime() - start) / 10800000L + 1L);	// 3時間分
		}
		if (pointGfsHeader != null) {
			PointGfsEntity endGfs = pointGfsHeader.mList.get(pointGfsHeader.mList.size() - 1);
			countGfs = (int) ((endGfs.mDate.getTime() - start) / 10800000L + 1L);	// 3時間分
		}
		return 3 * Math.max(countMww3, countGfs);
	}

	private TableChartCustomView.ChartData createNormalAllTideChartData() {
		// Builds the all-tide table. It merges MSM weather, WRF wind, SWAN waves and daily tide
		// data, or LFM records for LFM types, onto hourly or half-hourly slots after a top element
		// holding source update times.
		PointMsmHeaderEntity pointMsmHeader = DataHolder.getInstance().mPointMsmData.getHeaderEntityWithReadDb(mPointId);
		PointWrfHeaderEntity pointWrfHeader = DataHolder.getInstance().mPointWrfData.getHeaderEntityWithReadDb(mPointId);
		PointSwanHeaderEntity pointSwanHeader = DataHolder.getInstance().mPointSwanData.getHeaderEntityWithReadDb(mPointId);
		Date targetDate = CalendarUtil.getDateFromDate(mStartTime, 0, 0, 0);
		List<TideEntity> tideList;
		// From TIDE_TOOL_NEAR, tide data is keyed by the coast-list tide id rather than the point
		// id. A point missing from the coast list gets no tide values.
		if (mTransitionSrc == TRANSITION_SRC.TIDE_TOOL_NEAR) {
			CoastListEntity ret = DataHolder.getInstance().mCoastListData.getEntity(mPointId);
			if (ret != null) {
				tideList = DataHolder.getInstance().mTideData.getEntitiesWithReadDb(ret.mTideDataId, targetDate, 4);
			} else {
				tideList = null;
			}
		} else {
			tideList = DataHolder.getInstance().mTideData.getEntitiesWithReadDb(mPointId, targetDate, 4);
		}
		Date targetLfmLastTime = new Date(System.currentTimeMillis() - 1800000); // 30分前までのデータ欲しい
		PointLfmHeaderEntity pointLfmHeader = DataHolder.getInstance().mPointLfmData
				.getHeaderEntityWithReadDb(mPointId, targetLfmLastTime);
		TableChartCustomView.ChartData data = new TableChartCustomView.ChartData();
		TableChartCustomView.ChartAllTideTop top = new TableChartCustomView.ChartAllTideTop();
		// Non-LFM labels are 1 for MSM, 2 for WRF and 3 for SWAN. For LFM, the LFM update time
		// overwrites labels 1 and 2 when an LFM header exists, and label 3 still comes from SWAN.
		if (pointMsmHeader != null && isTypeLFM() == false) {
			top.mUpdatedDate1 = pointMsmHeader.mUpdateDate;
		}
		if (pointWrfHeader != null) {
			top.mUpdatedDate2 = pointWrfHeader.mUpdateDate;
		}
		if (pointSwanHeader != null) {
			top.mUpdatedDate3 = pointSwanHeader.mUpdateDate;
		}
		if (pointLfmHeader != null && isTypeLFM()) {
			top.mUpdatedDate1 = pointLfmHeader.mUpdateDate;
			top.mUpdatedDate2 = pointLfmHeader.mUpdateDate;
		}
		data.mElements.add(top);
		// Non-LFM slots start at the hour from getNextHour and step one hour. LFM slots start at
		// the nearest half hour and step 30 minutes.
		Date beginDate = CalendarUtil.getNextHour(CalendarUtil.getTodaysDateHour(0, 0), 1);
		if (isTypeLFM()) {
			beginDate = CalendarUtil.getNearestHalfHour();
		}
		// Reports 71 hours even for LFM, whose slots are half-hourly.
		onDecideDate(beginDate, 71);
		int pointLfmCount = 0;
		int pointMsmCount = 0;
		int pointWrfCount = 0;
		int pointSwanCount = 0;
		if (pointLfmHeader != null) {
			pointLfmCount = pointLfmHeader.mList.size();
		}
		int currentLfm = 0;
		if (pointMsmHeader != null) {
			pointMsmCount = pointMsmHeader.mList.size();
		}
		if (pointWrfHeader != null) {
			pointWrfCount = pointWrfHeader.mList.size();
		}
		if (pointSwanHeader != null) {
			pointSwanCount = pointSwanHeader.mList.size();
		}
		int currentMsm, currentSwan, currentWrf;
		currentSwan = currentMsm = currentWrf = 0;
		int currentHour = 0;
		int currentIndex = 0;
		int tideCount = 0;
		if (tideList != null) {
			tideCount = tideList.size();
		}
		Date prevDate = null;

		// Non-LFM always lays out 72 slots. LFM lays out one slot per LFM record, or 6 when there
		// are none.
		int dataSize = 72;
		if (isTypeLFM()) {
			dataSize = 6;
			if (pointLfmHeader != null) {
				// Marks LFM as failed when its current date is more than 3 hours (10,800,000 ms)
				// past its start date. This check only ever sets the flag, never clears it.
				if ((pointLfmHeader.mCurrentDate.getTime() - pointLfmHeader.mStartDate.getTime()) > (1000 * 60 * 60 * 3)) {
					mIsCallApiLfmFail = true;
				}
			}
			if (pointLfmCount != 0) {
				dataSize = pointLfmCount;
			}
			checkVisibleLfmErrorMsg();
		}

		for (int i = 0; i < dataSize; i++) {
			long date;
			if (isTypeLFM()) {
				long HALF_HOUR = 1800000L;
				date = beginDate.getTime() + HALF_HOUR * i;
			} else {
				long HOUR = 3600000L;
				date = beginDate.getTime() + HOUR * i;
			}
			PointLfmEntity lfm = null;
			PointMsmEntity msm = null;
			PointSwanEntity swan = null;
			PointWrfEntity wrf = null;

			// Each source keeps a cursor that only moves forward. It skips records older than the
			// slot and stops at the first record at or after it. A matched record stays under the
			// cursor and is skipped on the next slot. For example, MSM records at 10:00 and 12:00
			// match slots 10:00 and 12:00 and leave 11:00 empty. This needs ascending times.
			if (pointMsmHeader != null) {
				for (; currentMsm < pointMsmCount; currentMsm++) {
					PointMsmEntity _msm = pointMsmHeader.mList.get(currentMsm);
					long thatTime = _msm.mDate.getTime();
					if (thatTime == date) {
						msm = _msm;
						break;
					} else if (thatTime > date) {
						break;
					}
				}
			}
			if (pointLfmHeader != null) {
				for (; currentLfm < pointLfmCount; currentLfm++) {
					PointLfmEntity _lfm = pointLfmHeader.mList.get(currentLfm);
					long thatTime = _lfm.mDate.getTime();
					if (thatTime == date) {
						lfm = _lfm;
						break;
					} else if (thatTime > date) {
						break;
					}
				}
			}
			if (pointWrfHeader != null) {
				for (; currentWrf < pointWrfCount; currentWrf++) {
					PointWrfEntity _wrf = pointWrfHeader.mList.get(currentWrf);
					long thatTime = _wrf.mDate.getTime();
					if (thatTime == date) {
						wrf = _wrf;
						break;
					} else if (thatTime > date) {
						break;
					}
				}
			}
			if (pointSwanHeader != null) {
				for (; currentSwan < pointSwanCount; currentSwan++) {
					PointSwanEntity _swan = pointSwanHeader.mList.get(currentSwan);
					long thatTime = _swan.mDate.getTime();
					if (thatTime == date) {
						swan = _swan;
						break;
					} else if (thatTime > date) {
						break;
					}
				}
			}
			// Uses the same day-entity and hour walk as the far builder. On a match, currentHour
			// is the matching index into mLevels.
			TideEntity tide = null;
			if (tideList != null) {
				while (currentIndex < tideCount) {
					TideEntity _tide = tideList.get(currentIndex);
					Date nextDate = CalendarUtil.getDateFromDate(_tide.mDate, currentHour, 0, 0);
					long target = nextDate.getTime();
					if (target == date) {
						tide = _tide;
						break;
					} else if (target > date) {
						break;
					} else {
						currentHour++;
						if (currentHour >= 24) {
							currentHour %= 24;
							currentIndex++;
						}
					}
				}
			}
			TableChartCustomView.ChartAllTideNormal e = new TableChartCustomView.ChartAllTideNormal();
			e.mDate = new Date(date);
			// All LFM fields are copied inside one try block. The weather parse runs first, so a
			// non-numeric weather value leaves every LFM field of the row unset.
			if (isTypeLFM()) {
				try {
					if (lfm != null) {
						e.mWeatherId = Integer.parseInt(lfm.mWeatherValue);
						e.mTemperature = lfm.mTemperature;
						e.mRain = lfm.mRain;
						e.mWindDirectionId = lfm.mWindDirectionId;
						e.mWindSpeed = lfm.mWindSpeed;
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				// LFM date headers never carry a sea-tide label.
				if (prevDate == null || CalendarUtil.getDayFromDate(e.mDate) != CalendarUtil.getDayFromDate(prevDate)) {
					TableChartCustomView.ChartAllTideDate edate = new TableChartCustomView.ChartAllTideDate();
					edate.mDate = e.mDate;
					data.mElements.add(edate);
				}
			} else {
				// Each field group is filled only when its source matched this slot exactly, so
				// gaps leave the row's defaults. Sunrise and sunset are placed on the slot's own
				// date.
				if (msm != null) {
					e.mWeatherId = msm.mWeatherId;
					e.mTemperature = msm.mTemperature;
					e.mRain = msm.mRain;
				}
				if (wrf != null) {
					e.mWindDirectionId = wrf.mWindDirectionId;
					e.mWindSpeed = wrf.mWindSpeed;
				}
				if (swan != null) {
					e.mTideDirectionId = swan.mTideDirectionId;
					e.mTideHeight = swan.mTideHeight;
					e.mTideCycle = swan.mTideCycle;
				}
				if (tide != null) {
					e.mSunRise = CalendarUtil.getDateFromDate(e.mDate, tide.mSunRiseTime);
					e.mSunSet = CalendarUtil.getDateFromDate(e.mDate, tide.mSunSetTime);
					e.mTideLevel = tide.mLevels[currentHour];
				}
				if (prevDate == null || CalendarUtil.getDayFromDate(e.mDate) != CalendarUtil.getDayFromDate(prevDate)) {
					TableChartCustomView.ChartAllTideDate edate = new TableChartCustomView.ChartAllTideDate();
					edate.mDate = e.mDate;
					if (tide != null) {
						edate.mSeaTide = tide.mSeaTide + "潮";
					}
					data.mElements.add(edate);
				}
			}
			data.mElements.add(e);
			prevDate = e.mDate;
		}

		return data;
	}

	private TableChartCustomView.ChartData createNormalTideAndWindChartData() {
		// Builds the two-source comparison table over 72 hourly slots. Each row carries WRF and
		// MSM wind side by side, plus SWAN and CWM waves side by side, with MSM weather and tide.
		// The top element holds update times 1 WRF, 2 MSM, 3 SWAN and 4 CWM.
		PointMsmHeaderEntity pointMsmHeader = DataHolder.getInstance().mPointMsmData.getHeaderEntityWithReadDb(mPointId);
		PointSwanHeaderEntity pointSwanHeader = DataHolder.getInstance().mPointSwanData.getHeaderEntityWithReadDb(mPointId);
		PointWrfHeaderEntity pointWrfHeader = DataHolder.getInstance().mPointWrfData.getHeaderEntityWithReadDb(mPointId);
		PointCwmHeaderEntity pointCwmHeader = DataHolder.getInstance().mPointCwmData.getHeaderEntityWithReadDb(mPointId);
		Date targetDate = CalendarUtil.getDateFromDate(mStartTime, 0, 0, 0);
		List<TideEntity> tideList;
		if (mTransitionSrc == TRANSITION_SRC.TIDE_TOOL_NEAR) {
			CoastListEntity ret = DataHolder.getInstance().mCoastListData.getEntity(mPointId);
			if (ret != null) {
				tideList = DataHolder.getInstance().mTideData.getEntitiesWithReadDb(ret.mTideDataId, targetDate, 4);
			} else {
				tideList = null;
			}
		} else {
			tideList = DataHolder.getInstance().mTideData.getEntitiesWithReadDb(mPointId, targetDate, 4);
		}
		TableChartCustomView.ChartData data = new TableChartCustomView.ChartData();
		TableChartCustomView.ChartTideAndWindTop top = new TableChartCustomView.ChartTideAndWindTop();
		if (pointWrfHeader != null) {
			top.mUpdatedDate1 = pointWrfHeader.mUpdateDate;
		}
		if (pointMsmHeader != null) {
			top.mUpdatedDate2 = pointMsmHeader.mUpdateDate;
		}
		if (pointSwanHeader != null) {
			top.mUpdatedDate3 = pointSwanHeader.mUpdateDate;
		}
		if (pointCwmHeader != null) {
			top.mUpdatedDate4 = pointCwmHeader.mUpdateDate;
		}
		data.mElements.add(top);
		Date beginDate = CalendarUtil.getNextHour(CalendarUtil.getTodaysDateHour(0, 0), 1);
		onDecideDate(beginDate, 71);
		int pointMsmCount = 0;
		int pointSwanCount = 0;
		int pointWrfCount = 0;
		int pointCwmCount = 0;
		if (pointMsmHeader != null) {
			pointMsmCount = pointMsmHeader.mList.size();
		}
		int currentMsm = 0;
		if (pointSwanHeader != null) {
			pointSwanCount = pointSwanHeader.mList.size();
		}
		int currentSwan = 0;
		if (pointWrfHeader != null) {
			pointWrfCount = pointWrfHeader.mList.size();
		}
		int currentWrf = 0;
		if (pointCwmHeader != null) {
			pointCwmCount = pointCwmHeader.mList.size();
		}
		int currentCwm = 0;
		int currentHour = 0;
		int currentIndex = 0;
		int tideCount = 0;
		if (tideList != null) {
			tideCount = tideList.size();
		}
		Date prevDate = null;
		// Each of the four sources uses its own forward-only cursor, as in the all-tide builder,
		// so all records must be in ascending time order.
		for (int i = 0; i < 72; i++) {
			final long HOUR = 3600000L;
			long date = beginDate.getTime() + HOUR * i;
			PointMsmEntity msm = null;
			PointSwanEntity swan = null;
			PointWrfEntity wrf = null;
			PointCwmEntity cwm = null;
			if (pointMsmHeader != null) {
				for (; currentMsm < pointMsmCount; currentMsm++) {
					PointMsmEntity _msm = pointMsmHeader.mList.get(currentMsm);
					long thatTime = _msm.mDate.getTime();
					if (thatTime == date) {
						msm = _msm;
						break;
					} else if (thatTime > date) {
						break;
					}
				}
			}
			if (pointCwmHeader != null) {
				for (; currentCwm < pointCwmCount; currentCwm++) {
					PointCwmEntity _cwm = pointCwmHeader.mList.get(currentCwm);
					long thatTime = _cwm.mDate.getTime();
					if (thatTime == date) {
						cwm = _cwm;
						break;
					} else if (thatTime > date) {
						break;
					}
				}
			}
			if (pointWrfHeader != null) {
				for (; currentWrf < pointWrfCount; currentWrf++) {
					PointWrfEntity _wrf = pointWrfHeader.mList.get(currentWrf);
					long thatTime = _wrf.mDate.getTime();
					if (thatTime == date) {
						wrf = _wrf;
						break;
					} else if (thatTime > date) {
						break;
					}
				}
			}
			if (pointSwanHeader != null) {
				for (; currentSwan < pointSwanCount; currentSwan++) {
					PointSwanEntity _swan = pointSwanHeader.mList.get(currentSwan);
					long thatTime = _swan.mDate.getTime();
					if (thatTime == date) {
						swan = _swan;
						break;
					} else if (thatTime > date) {
						break;
					}
				}
			}
			// The tide cursor persists across slots. currentHour is left at the matched hour and
			// used as the mLevels index below.
			TideEntity tide = null;
			if (tideList != null) {
				while (currentIndex < tideCount) {
					TideEntity _tide = tideList.get(currentIndex);
					Date nextDate = CalendarUtil.getDateFromDate(_tide.mDate, currentHour, 0, 0);
					long target = nextDate.getTime();
					if (target == date) {
						tide = _tide;
						break;
					} else if (target > date) {
						break;
					} else {
						currentHour++;
						if (currentHour >= 24) {
							currentHour %= 24;
							currentIndex++;
						}
					}
				}
			}
			TableChartCustomView.ChartTideAndWindNormal e = new TableChartCustomView.ChartTideAndWindNormal();
			e.mDate = new Date(date);
			if (msm != null) {
				e.mWeatherId = msm.mWeatherId;
			}
			if (wrf != null) {
				e.mWrfWindDirectionId = wrf.mWindDirectionId;
				e.mWrfWindSpeed = wrf.mWindSpeed;
			}
			if (msm != null) {
				e.mMsmWindDirectionId = msm.mWindDirectionId;
				e.mMsmWindSpeed = msm.mWindSpeed;
			}
			if (swan != null) {
				e.mSwanTideDirectionId = swan.mTideDirectionId;
				e.mSwanTideHeight = swan.mTideHeight;
				e.mSwanTideCycle = swan.mTideCycle;
			}
			if (cwm != null) {
				e.mCwmTideDirectionId = cwm.mTideDirectionId;
				e.mCwmTideHeight = cwm.mTideHeight;
				e.mCwmTideCycle = cwm.mTideCycle;
			}
			if (tide != null) {
				e.mSunRise = CalendarUtil.getDateFromDate(e.mDate, tide.mSunRiseTime);
				e.mSunSet = CalendarUtil.getDateFromDate(e.mDate, tide.mSunSetTime);
				e.mTideLevel = tide.mLevels[currentHour];
			}
			// A date header, with the sea-tide label when tide matched, precedes the first row of
			// each day.
			if (prevDate == null || CalendarUtil.getDayFromDate(e.mDate) != CalendarUtil.getDayFromDate(prevDate)) {
				TableChartCustomView.ChartTideAndWindDate dateElement = new TableChartCustomView.ChartTideAndWindDate();
				dateElement.mDate = e.mDate;
				if (tide != null) {
					dateElement.mSeaTide = tide.mSeaTide + "潮";
				}
				data.mElements.add(dateElement);
			}
			data.mElements.add(e);
			prevDate = e.mDate;
		}
		return data;
	}

	private TableChartCustomView.ChartData createNormalWindAndSeaTideChartData() {
		// Builds the wind-and-sea-tide table over 72 hourly slots from MSM and WRF wind plus tide
		// data. The top element holds update times 1 WRF and 2 MSM.
		PointMsmHeaderEntity pointMsmHeader = DataHolder.getInstance().mPointMsmData.getHeaderEntityWithReadDb(mPointId);
		PointWrfHeaderEntity pointWrfHeader = DataHolder.getInstance().mPointWrfData.getHeaderEntityWithReadDb(mPointId);
		Date targetDate = CalendarUtil.getDateFromDate(mStartTime, 0, 0, 0);
		List<TideEntity> tideList;
		if (mTransitionSrc == TRANSITION_SRC.TIDE_TOOL_NEAR) {
			CoastListEntity ret = DataHolder.getInstance().mCoastListData.getEntity(mPointId);
			if (ret != null) {
				tideList = DataHolder.getInstance().mTideData.getEntitiesWithReadDb(ret.mTideDataId, targetDate, 4);
			} else {
				tideList = null;
			}
		} else {
			tideList = DataHolder.getInstance().mTideData.getEntitiesWithReadDb(mPointId, targetDate, 4);
		}
		TableChartCustomView.ChartData data = new TableChartCustomView.ChartData();
		TableChartCustomView.ChartWindAndSeaTideTop top = new TableChartCustomView.ChartWindAndSeaTideTop();
		if (pointWrfHeader != null) {
			top.mUpdatedDate1 = pointWrfHeader.mUpdateDate;
		}
		if (pointMsmHeader != null) {
			top.mUpdatedDate2 = pointMsmHeader.mUpdateDate;
		}
		data.mElements.add(top);
		Date beginDate = CalendarUtil.getNextHour(CalendarUtil.getTodaysDateHour(0, 0), 1);
		onDecideDate(beginDate, 71);
		int pointMsmCount = 0;
		int pointWrfCount = 0;
		if (pointMsmHeader != null) {
			pointMsmCount = pointMsmHeader.mList.size();
		}
		int currentMsm = 0;
		if (pointWrfHeader != null) {
			pointWrfCount = pointWrfHeader.mList.size();
		}
		int currentWrf = 0;
		int currentHour = 0;
		int currentIndex = 0;
		int tideCount = 0;
		if (tideList != null) {
			tideCount = tideList.size();
		}
		Date prevDate = null;
		// Uses the same slot timeline and forward-only cursors as the other normal builders.
		for (int i = 0; i < 72; i++) {
			final long HOUR = 3600000L;
			long date = beginDate.getTime() + HOUR * i;
			PointMsmEntity msm = null;
			PointWrfEntity wrf = null;
			if (pointMsmHeader != null) {
				for (; currentMsm < pointMsmCount; currentMsm++) {
					PointMsmEntity _msm = pointMsmHeader.mList.get(currentMsm);
					long thatTime = _msm.mDate.getTime();
					if (thatTime == date) {
						msm = _msm;
						break;
					} else if (thatTime > date) {
						break;
					}
				}
			}
			if (pointWrfHeader != null) {
				for (; currentWrf < pointWrfCount; currentWrf++) {
					PointWrfEntity _wrf = pointWrfHeader.mList.get(currentWrf);
					long thatTime = _wrf.mDate.getTime();
					if (thatTime == date) {
						wrf = _wrf;
						break;
					} else if (thatTime > date) {
						break;
					}
				}
			}
			// The day-entity walk leaves currentHour at the matched hour for the mLevels lookup.
			TideEntity tide = null;
			if (tideList != null) {
				while (currentIndex < tideCount) {
					TideEntity _tide = tideList.get(currentIndex);
					Date nextDate = CalendarUtil.getDateFromDate(_tide.mDate, currentHour, 0, 0);
					long target = nextDate.getTime();
					if (target == date) {
						tide = _tide;
						break;
					} else if (target > date) {
						break;
					} else {
						currentHour++;
						if (currentHour >= 24) {
							currentHour %= 24;
							currentIndex++;
						}
					}
				}
			}
			TableChartCustomView.ChartWindAndSeaTideNormal e = new TableChartCustomView.ChartWindAndSeaTideNormal();
			e.mDate = new Date(date);
			if (msm != null) {
				e.mWeatherId = msm.mWeatherId;
			}
			if (wrf != null) {
				e.mWrfWindDirectionId = wrf.mWindDirectionId;
				e.mWrfWindSpeed = wrf.mWindSpeed;
			}
			if (msm != null) {
				e.mMsmWindDirectionId = msm.mWindDirectionId;
				e.mMsmWindSpeed = msm.mWindSpeed;
			}
			if (tide != null) {
				e.mSunRise = CalendarUtil.getDateFromDate(e.mDate, tide.mSunRiseTime);
				e.mSunSet = CalendarUtil.getDateFromDate(e.mDate, tide.mSunSetTime);
				e.mTideLevel = tide.mLevels[currentHour];
			}
			// A date header begins each new day and carries the sea-tide label only when tide
			// matched.
			if (prevDate == null || CalendarUtil.getDayFromDate(e.mDate) != CalendarUtil.getDayFromDate(prevDate)) {
				TableChartCustomView.ChartWindAndSeaTideDate dateElement = new TableChartCustomView.ChartWindAndSeaTideDate();
				dateElement.mDate = e.mDate;
				if (tide != null) {
					dateElement.mSeaTide = tide.mSeaTide + "潮";
				}
				data.mElements.add(dateElement);
			}
			data.mElements.add(e);
			prevDate = e.mDate;
		}
		return data;
	}

	/**
	 * Picks the table type for mIndex from the current TYPE. If both the type and the span equal
	 * the last draw, it only pushes new data. Otherwise it re-initializes the table with the span.
	 * Recording the last type and span afterwards makes a repeat draw cheap.
	 */
	private void drawChart(TableChartCustomView.ChartData data) {
		TableChartCustomView.TYPE type;
		switch (mIndex) {
		case 1:
			type = mType.getTideAndWindChartType();
			break;
		case 2:
			type = mType.getWindAndSeaTideChartType();
			break;
		default:
			type = mType.getAllTableChartType();
			break;
		}
		if (type == mLastType && mSpan == mLastSpan) {
			mTableChart.update(data);
		} else {
			mTableChart.<TableChartCustomView.ChartData>initialize(type, data, mSpan);
		}
		mLastType = type;
		mLastSpan = mSpan;
	}

	/**
	 * Only FAR_NORMAL has line charts. It always groups the data into 3-hour elements, whatever
	 * mSpan is. It keeps only rows of element type 2, the ChartAllTideNormal rows, and turns
	 * missing heights, cycles and speeds into 0. All three charts share the same date list.
	 */
	private void drawChartImage(TableChartCustomView.ChartData data) {
		if (mType == TYPE.FAR_NORMAL) {
			List<TableChartCustomView.ChartElement> elements = TableChartCustomView.createSpannedElements(data, 3, true);
			List<Date> dates = new ArrayList<Date>();
			List<Float> tideHeights = new ArrayList<Float>();
			List<Float> tideCycles = new ArrayList<Float>();
			List<Float> windSpeeds = new ArrayList<Float>();
			List<Integer> tideDirections = new ArrayList<Integer>();
			List<Integer> windDirections = new ArrayList<Integer>();
			for (TableChartCustomView.ChartElement element : elements) {
				if (element.mElementType == 2) {
					TableChartCustomView.ChartAllTideNormal data1 = (TableChartCustomView.ChartAllTideNormal) element;
					dates.add(data1.mDate);
					if (data1.mTideHeight != null) {
						tideHeights.add(Float.valueOf(data1.mTideHeight));
					} else {
						tideHeights.add((float) 0);
					}
					if (data1.mTideCycle != null) {
						tideCycles.add(Float.valueOf(data1.mTideCycle));
					} else {
						tideCycles.add((float) 0);
					}
					if (data1.mWindSpeed != null) {
						windSpeeds.add(Float.valueOf(data1.mWindSpeed));
					} else {
						windSpeeds.add((float) 0);
					}
					tideDirections.add(Integer.valueOf(data1.mTideDirectionId));
					windDirections.add(Integer.valueOf(data1.mWindDirectionId));
				}
			}
			mTideChart.update(dates, tideHeights, tideDirections, null, null, null, true);
			mCycleChart.update(dates, tideCycles, null, null, null, null, true);
			mWindChart.update(dates, windSpeeds, windDirections, null, null, null, true);
		}
	}

	/**
	 * Pushes the span straight to the table and records it in mLastSpan, so the next drawChart
	 * with the same type updates instead of re-initializing. The line-chart redraw from cached
	 * data only acts in FAR_NORMAL.
	 */
	private void setSpan(int span) {
		mSpan = span;
		mTableChart.setSpan(span);
		mLastSpan = mSpan;
		if (mChartData != null) {
			drawChartImage(mChartData);
		}
	}

	/**
	 * Responds only to process-finished events tagged for this view. It re-reads the database and
	 * redraws the table and line charts.
	 */
	@SuppressWarnings("unused")
	public void onEventMainThread(ProcessContainerProcess.ProcessContainerProcessFinishedEvent event) {
		if (event.mTag.equals("TAG_TIDE_FORECAST") == false) {
			return;
		}
		TableChartCustomView.ChartData data = createChartData();
		drawChart(data);
		drawChartImage(data);
	}

	@SuppressWarnings("unused")
	public void onEventMainThread(PointLfmTransactionProcess.PointLfmTransactionProcessFinishedEvent event) {
		// Any result other than SUCCEEDED counts as a failure and shows the LFM error message.
		if (event.mResult == NetCommonResponse.Result.SUCCEEDED) {
			mIsCallApiLfmFail = false;
		} else {
			mIsCallApiLfmFail = true;
		}
		checkVisibleLfmErrorMsg();
	}

	/**
	 * Unregisters so a detached view gets no more events. The type-tab listener registers it again
	 * on the next tap.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (EventBus.getDefault().isRegistered(TideForecastCustomView.this)) {
			EventBus.getDefault().unregister(TideForecastCustomView.this);
		}
	}

	/**
	 * Returns the selector's checked tab. In FAR_NORMAL that is a span tab, not mIndex.
	 */
	public int getIndex() {
		return mTypeSelector.getCheckedIndex();
	}

	private void initViews(Context context) {
	}

	/**
	 * Label positions line up with the type-tab indices 0 to 2 used by createChartData and
	 * drawChart.
	 */
	private static final int[] TYPE_SELECTOR_RESIDS = {
			R.string.forecast_all_forecast,
			R.string.forecast_2tide_and_2wind,
			R.string.forecast_wind_and_sea_tide,
	};

	/**
	 * FAR_NORMAL tab 0 gives a 3-hour span and tab 1 gives 6 hours, matching the listener's
	 * setSpan calls.
	 */
	private static final int[] TYPE_SELECTOR_FAR_NORMAL_RESIDS = {
			R.string.forecast_unit_3hour,
			R.string.forecast_unit_6hour,
	};

	/**
	 * Span label positions 0 to 2 correspond to 1, 3 and 6 hours in the span listener.
	 */
	private static final int[] SPAN_SELECTOR_RESIDS = {
			R.string.forecast_unit_1hour,
			R.string.forecast_unit_3hour,
			R.string.forecast_unit_6hour,
	};

	/**
	 * Non-far modes choose the help content by mIndex, with LFM index 0 using LFM help. FAR_NORMAL
	 * never initializes help content here, and every mode sets the tracking event.
	 */
	private void updateHelp() {
		if (mType != TYPE.FAR_NORMAL) {
			int generalId;
			switch (mIndex) {
			case 1:
				generalId = getResources().getInteger(R.integer.help_type_tide_forecast_tide_and_wind);
				break;
			case 2:
				generalId = getResources().getInteger(R.integer.help_type_tide_forecast_wind_and_sea_tide);
				break;
			default:
				if (isTypeLFM()) {
					generalId = getResources().getInteger(R.integer.help_type_lfm);
				} else {
					generalId = getResources().getInteger(R.integer.help_type_tide_forecast_all_tide);
				}
				break;
			}
			mHelp.initialize(generalId);
		}
		mHelp.setEventName(mHelpEvent);
	}

	/**
	 * Selects a type tab from outside, with the same index meaning as the tabs the user taps.
	 */
	public void updateForeCastTab(int tabIndex) {
		mTypeSelector.check(tabIndex);
	}

	private boolean isTypeLFM() {
		return mType == TYPE.LFM_NORMAL || mType == TYPE.LFM_SIMPLE;
	}

	/**
	 * Does nothing for non-LFM views, since txtMessage was never looked up for them.
	 */
	private void checkVisibleLfmErrorMsg() {
		if (txtMessage != null) {
			txtMessage.setVisibility(mIsCallApiLfmFail ? View.VISIBLE : View.GONE);
		}
	}
}
