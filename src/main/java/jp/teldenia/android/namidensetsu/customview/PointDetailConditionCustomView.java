/*
 * Shows a point's sea-condition readings in an expandable panel. The header holds the latest
 * measurement time and the condition descriptions. The body is built only through the expand
 * callback and holds a time slider, an update schedule and condition markers. initialize loads the
 * point's entries from the shared DataHolder into mEntities, and mDisplayIndex tracks the selected
 * entry. update pushes that index to the descriptions and, once the body exists, to the markers
 * and the slider text. While attached to a window, the view listens on EventBus for finished
 * weather downloads and picks up entries that were missing at initialize time.
 */
package jp.teldenia.android.namidensetsu.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.List;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.data.GetPointWeatherInformationData;
import jp.teldenia.android.namidensetsu.db.GetPointWeatherInformationEntity;
import jp.teldenia.android.namidensetsu.db.GetPointWeatherInformationHeaderEntity;
import jp.teldenia.android.namidensetsu.fragment.PointDetailTideInformationOrder;
import jp.teldenia.android.namidensetsu.process.GetPointWeatherInformationWebApiProcess;
import jp.teldenia.android.namidensetsu.util.CalendarUtil;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

/**
 * ポイント詳細　海況情報カスタムビュー
 */
public class PointDetailConditionCustomView extends LinearLayout {

    /**
     * Valid entries for the current point, taken from GetPointWeatherInformationData.getValidList;
     * null until a non-empty list has been loaded, and update does nothing while it is null.
     */
    private List<GetPointWeatherInformationEntity> mEntities;

    private ExpandLayoutCustomView mRoot;

    /**
     * mTimeSlider and mConditionMarkers sit in the body, so they stay null until setBodyView runs;
     * update checks both before use.
     */
    private TimeSliderCustomView mTimeSlider;
    private TextView mTime;
    private ConditionDescriptionCustomView mConditionDescriptions;
    private ConditionMarkersCustomView mConditionMarkers;

    private String mPointId;

    /**
     * Index into mEntities of the entry on screen; initialize resets it to 0 and the slider
     * callback changes it.
     */
    private int mDisplayIndex;

    public PointDetailConditionCustomView(Context context) {
        super(context);
        initViews(context);
    }

    public PointDetailConditionCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public PointDetailConditionCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public PointDetailConditionCustomView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);

        // Inflating with this as the root attaches the layout to this view and returns this view,
        // which is why the result can be cast to LinearLayout.
        LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.point_detail_condition_custom_view_layout, this);
        mRoot = ViewUtil.findViewById(linearLayout, ExpandLayoutCustomView.class, R.id.point_detail_condition_root);

        View header = inflater.inflate(R.layout.point_detail_condition_custom_view_layout_header, mRoot.getHeaderRoot(), true);
        View footer = inflater.inflate(R.layout.point_detail_common_custom_view_layout_footer, mRoot.getFooterRoot(), true);

        {
            HelpButtonCustomView v = ViewUtil.findViewById(footer, HelpButtonCustomView.class, R.id.point_detail_common_help);
            int type = getResources().getInteger(R.integer.help_type_point_detail_condition);
            v.initialize(type);
        }

        final LayoutInflater finalInflater = inflater;
        mRoot.setExpandLayoutCustomViewCallbacks(new ExpandLayoutCustomView.OnExpandLayoutCustomViewCallbacks() {
            @Override
            public void onOpenExpand() {
            }

            @Override
            public void onCloseExpand() {
            }

            @Override
            public void setBodyView() {
                View body = finalInflater.inflate(R.layout.point_detail_condition_custom_view_layout_body, mRoot.getBodyRoot(), true);
                {
                    TideInformationUpdateScheduleCustomView v = ViewUtil.findViewById(body, TideInformationUpdateScheduleCustomView.class, R.id.point_detail_condition_update_info);
                    v.initialize(mPointId);
                }

                mTimeSlider = ViewUtil.findViewById(body, TimeSliderCustomView.class, R.id.point_detail_condition_time_slider);
                // If no entries are loaded when the body is built, the slider gets a range from
                // the current time and a null callback, so it cannot change mDisplayIndex.
                if (mEntities != null) {
                    // The 24-hour range starts from the minimum-hour date that CalendarUtil
                    // derives from entry 0's measurement time.
                    mTimeSlider.initializeRange24Hours(TimeSliderCustomView.TYPE.DEFAULT, CalendarUtil.getMinimumHourDateFromDate(mEntities.get(0).mMeasurementDate), new TimeSliderCustomView.OnChangedTimeSliderCallback() {
                        @Override
                        public void onChangedTimeSlider(Date currentDate) {
                            // Picks the first entry whose measurement time is at or before the
                            // slider time. A slider time at or after entry 0 gives 0, and one
                            // earlier than every entry keeps the last index. With entries at
                            // 12:00, 11:00 and 10:00, the time 11:30 gives 1, 13:00 gives 0 and
                            // 09:00 gives 2.
                            int index = mEntities.size() - 1;
                            if (currentDate.getTime() < mEntities.get(0).mMeasurementDate.getTime()) {
                                for (int i = 0; i < mEntities.size(); i++) {
                                    if (currentDate.getTime() >= mEntities.get(i).mMeasurementDate.getTime()) {
                                        index = i;
                                        break;
                                    }
                                }
                            } else {
                                index = 0;
                            }

                            // Keeps the index inside the list.
                            if (index > (mEntities.size() - 1)) {
                                index = mEntities.size() - 1;
                            }

                            // Redraws only when the selection actually moves, so sliding within
                            // one entry's interval triggers no update.
                            if (index != mDisplayIndex) {
                                mDisplayIndex = index;
                                PointDetailConditionCustomView.this.update();
                            }
                        }
                    });

                    // The label starts at entry 0's time, matching the mDisplayIndex of 0 set by
                    // initialize.
                    mTimeSlider.setTimeText(CalendarUtil.getMinimizeDateTimeStringFromDate(mEntities.get(0).mMeasurementDate));
                } else {
                    mTimeSlider.initializeRange24Hours(TimeSliderCustomView.TYPE.DEFAULT, new Date(), null);
                }

                mConditionMarkers = ViewUtil.findViewById(body, ConditionMarkersCustomView.class, R.id.point_detail_condition_markers);
                mConditionMarkers.initialize(ConditionMarkersCustomView.TYPE.DETAIL, mPointId);

                // Fills the newly built markers and slider with the current selection; update
                // calls made before the body existed skipped them.
                update();
            }
        });

        mTime = ViewUtil.findViewById(header, TextView.class, R.id.point_detail_condition_update_time);
        mConditionDescriptions = ViewUtil.findViewById(header, ConditionDescriptionCustomView.class, R.id.point_detail_condition_condition_description);

        {
            mRoot.setOpenCloseButton(ViewUtil.findViewById(footer, ImageView.class, R.id.point_detail_common_expand_button));
        }

    }

    /**
     * mDisplayIndex is reset so that an index left from a previous point cannot run past the new
     * list.
     */
    public void initialize(String pointId, PointDetailTideInformationOrder.DETAIL_TYPE type) {
        mPointId = pointId;
        mDisplayIndex = 0;

        {
            TideInformationEditButtonCustomView v = ViewUtil.findViewById(this, TideInformationEditButtonCustomView.class, R.id.point_detail_common_edit_mark);
            v.initialize(type);
        }


        GetPointWeatherInformationHeaderEntity weatherInformationHeaderEntity = DataHolder.getInstance().mGetPointWeatherInformationData.getHeaderEntity(mPointId);

        // With no header entity or an empty list, the descriptions get "-1" in place of a point id
        // and the method returns early, leaving mEntities as it was.
        if (weatherInformationHeaderEntity == null) {
            mConditionDescriptions.initialize(ConditionDescriptionCustomView.TYPE.WITHOUT_IMAGE, "-1");
            return;
        }
        if (weatherInformationHeaderEntity.mList.size() <= 0) {
            mConditionDescriptions.initialize(ConditionDescriptionCustomView.TYPE.WITHOUT_IMAGE, "-1");
            return;
        }

        mEntities = GetPointWeatherInformationData.getValidList(weatherInformationHeaderEntity.mList, null);

        if (mEntities != null) {
            // The header time shows entry 0's measurement time.
            mTime.setText(CalendarUtil.getMinimizeDateTimeStringFromDate(mEntities.get(0).mMeasurementDate));
        }
        mConditionDescriptions.initialize(ConditionDescriptionCustomView.TYPE.WITHOUT_IMAGE, mPointId);

        update();
    }

    private void update() {
        if (mEntities == null) {
            return;
        }
        // initialize resets mDisplayIndex to 0 and the slider callback yields only 0 to size - 1,
        // which keeps this get inside the list.
        GetPointWeatherInformationEntity entity = mEntities.get(mDisplayIndex);

        mConditionDescriptions.update(mDisplayIndex);
        if (mConditionMarkers != null) {
            mConditionMarkers.update(mDisplayIndex);
        }
        if (mTimeSlider != null) {
            mTimeSlider.setTimeText(CalendarUtil.getMinimizeDateTimeStringFromDate(entity.mMeasurementDate));
        }
    }

    /**
     * EventBus calls onEventMainThread on the main thread, so the views can be touched here.
     * Reports that arrive after initialize found none are taken up as initialize takes them;
     * otherwise the cached mEntities are re-rendered.
     */
    public void onEventMainThread(GetPointWeatherInformationWebApiProcess.GetPointWeatherInformationWebApiProcessFinishedEvent event) {
        // The event's contents are not used; the entries are read again from DataHolder for
        // mPointId.
        GetPointWeatherInformationHeaderEntity header = DataHolder.getInstance().mGetPointWeatherInformationData.getHeaderEntity(mPointId);
        if (mEntities == null && header != null && header.mList.size() > 0) {
            mEntities = GetPointWeatherInformationData.getValidList(header.mList, null);
            if (mEntities != null) {
                mTime.setText(CalendarUtil.getMinimizeDateTimeStringFromDate(mEntities.get(0).mMeasurementDate));
            }
            mConditionDescriptions.initialize(ConditionDescriptionCustomView.TYPE.WITHOUT_IMAGE, mPointId);
        }
        // Runs even when mEntities was already set, redrawing the current selection; it returns at
        // once while no entries exist.
        update();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Pairs with the unregister in onDetachedFromWindow.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregistering on detach stops the bus from holding and calling this view while it is off
        // screen; the next attach registers it again.
        EventBus.getDefault().unregister(this);
    }
}
