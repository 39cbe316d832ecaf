/*
 * Shows a point's tide forecast in a compact card and opens the full forecast in a modal window.
 * initViews styles the card and inflates its layout. initialize then wires the embedded
 * TideForecastCustomView with the point, the start time, the tracking names and a callback that
 * writes the chosen date range into a text view. The open-detail button passes the current tab
 * index and the same start time to TransitionManager, so the modal opens on the tab the card
 * shows. updateIndexTab lets a caller move the card to another tab afterwards.
 */
package jp.teldenia.android.namidensetsu.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Date;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.TransitionManager;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.db.PointListEntity;
import jp.teldenia.android.namidensetsu.fragment.PointDetailTideInformationOrder;
import jp.teldenia.android.namidensetsu.tracking.TrackingManager;
import jp.teldenia.android.namidensetsu.util.CalendarUtil;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

/**
 * ポイント詳細　潮汐カスタムビュー
 */
public class PointDetailForecastCustomView extends LinearLayout {

    /**
     * Assigned in initialize, so updateIndexTab and the click handler both need initialize to have
     * run first.
     */
    private TideForecastCustomView mTideForecast;

    private String mPointId;

    public static int mSaveStatusForecast = 1;


    public PointDetailForecastCustomView(Context context) {
        super(context);
        initViews(context);
    }

    public PointDetailForecastCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public PointDetailForecastCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public PointDetailForecastCustomView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    private void initViews(Context context) {
        setOrientation(VERTICAL);
        // The background and bottom padding are set in code here, so every constructor gets them.
        ViewUtil.setBackground(this, ViewUtil.getDrawable(R.drawable.curvy_all_background, getResources()));
        setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.component_padding));

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with this as the root, so the layout's views become children of this card.
        inflater.inflate(R.layout.point_detail_forecast_custom_view, this);
    }

    public void updateIndexTab(int tabIndex) {
        // The call is skipped when the forecast's index already matches the requested tab.
        if (mTideForecast.getIndex() != tabIndex) {
            mTideForecast.updateForeCastTab(tabIndex);
        }
    }

    public void initialize(String pointId, final Date startTime, PointDetailTideInformationOrder.DETAIL_TYPE type) {
        mPointId = pointId;

        {
            TideInformationEditButtonCustomView v = ViewUtil.findViewById(this, TideInformationEditButtonCustomView.class, R.id.point_detail_forecast_edit_mark);
            v.initialize(type);
        }

        mTideForecast = ViewUtil.findViewById(this, TideForecastCustomView.class, R.id.point_detail_forecast_tide_forecast);
        mTideForecast.setOnDecideDateCallback(new TideForecastCustomView.OnDecideDateCallback() {
            @Override
            public void onDecideDate(Date startDate, Date endDate) {
                String text;

                // Both ends of the decided range are formatted with their day of week and filled
                // into the two arguments of the forecast_date_range string.
                Object[] params = {CalendarUtil.getDateTimeWithDowFromDate(startDate), CalendarUtil.getDateTimeWithDowFromDate(endDate)};
                text = getResources().getString(R.string.forecast_date_range, params);

                TextView txt = ViewUtil.findViewById(PointDetailForecastCustomView.this, TextView.class, R.id.point_detail_forecast_update_time);
                txt.setText(text);
            }
        });

        String pointName;
        PointListEntity pointListEntity = DataHolder.getInstance().mPointListData.getPointListEntity(mPointId);
        // The name is passed only when the point is found in the point list; otherwise the
        // forecast is given no name here.
        if (pointListEntity != null) {
            pointName = pointListEntity.mName;
            mTideForecast.setPointName(pointName);
        }

        // The card reports with PAGE_64, PAGE_10, PAGE_11 and events 10 to 12, while the modal
        // opened below uses PAGE_50 to PAGE_52 and events 14 to 17, so the two are tracked apart.
        mTideForecast.setPageViewNames(new TrackingManager.PAGE_VIEW_NAME[]{
                TrackingManager.PAGE_VIEW_NAME.PAGE_64,
                TrackingManager.PAGE_VIEW_NAME.PAGE_10,
                TrackingManager.PAGE_VIEW_NAME.PAGE_11});

        mTideForecast.setEventNames(new TrackingManager.EVENT_NAME[]{
                TrackingManager.EVENT_NAME.EVENT_NAME_10,
                TrackingManager.EVENT_NAME.EVENT_NAME_11,
                TrackingManager.EVENT_NAME.EVENT_NAME_12});

        // The starting tab comes from a static default on TideForecastCustomView, not from a value
        // kept per card.
        int tabNumberDefault = TideForecastCustomView.mForecastTabDefault;
        mTideForecast.initialize(TideForecastCustomView.TYPE.SIMPLE, tabNumberDefault, mPointId, startTime, TideForecastCustomView.TRANSITION_SRC.DONT_CARE);

        {
            View v = ViewUtil.findViewById(this, View.class, R.id.point_detail_forecast_open_detail);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Called on the clicked view before the lookup and the transition.
                    ViewUtil.QuickOperationGuardHelper.start(v);
                    PointListEntity pointListEntity = DataHolder.getInstance().mPointListData.getPointListEntity(mPointId);

                    // トラッキングコード生成
                    String label;
                    // Falls back to an empty label when the point is missing from the list, so
                    // onViewPage always receives a non-null label.
                    if (pointListEntity != null) {
                        label = pointListEntity.getTrackNameAndPinPoint();
                    } else label = "";

                    TrackingManager.getInstance().onViewPage(TrackingManager.PAGE_VIEW_NAME.PAGE_65, label);

                    // getIndex is read at click time, so the modal follows any tab change made
                    // after initialize; startTime is the final parameter captured from initialize.
                    TransitionManager.getInstance().openForecastModalWindow(
                            TideForecastCustomView.TYPE.NORMAL,
                            mTideForecast.getIndex(),
                            mPointId,
                            "-1",
                            "-1",
                            startTime,
                            TideForecastCustomView.TRANSITION_SRC.DONT_CARE,
                            new TrackingManager.PAGE_VIEW_NAME[]{
                                    TrackingManager.PAGE_VIEW_NAME.PAGE_50,
                                    TrackingManager.PAGE_VIEW_NAME.PAGE_51,
                                    TrackingManager.PAGE_VIEW_NAME.PAGE_52
                            },
                            new TrackingManager.EVENT_NAME[]{
                                    TrackingManager.EVENT_NAME.EVENT_NAME_14,
                                    TrackingManager.EVENT_NAME.EVENT_NAME_15,
                                    TrackingManager.EVENT_NAME.EVENT_NAME_16
                            },
                            TrackingManager.EVENT_NAME.EVENT_NAME_17
                    );
                }
            });
        }
    }
}
