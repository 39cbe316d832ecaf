/*
 * Shows one point's weather and tide condition for a chosen time inside an expandable card. The
 * card has a header with text, wave, weather, score and wind images, a time slider, and a body
 * built through a callback that holds the update schedule and a date selector. initialize loads
 * entities from DataHolder for mPointId and mDate and draws them; moving the slider maps a time to
 * an entity index, and update redraws only when that index or the list has changed. Picking a date
 * or a swipe-refresh event starts a web API process, and its success event, delivered on the main
 * thread by EventBus, reloads the entities and redraws.
 */
package jp.teldenia.android.namidensetsu.customview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.data.GetPointWeatherInformationData;
import jp.teldenia.android.namidensetsu.db.GetPointWeatherInformationEntity;
import jp.teldenia.android.namidensetsu.db.GetPointWeatherInformationHeaderEntity;
import jp.teldenia.android.namidensetsu.db.PointListEntity;
import jp.teldenia.android.namidensetsu.fragment.PointDetailTideInformationOrder;
import jp.teldenia.android.namidensetsu.fragment.SwipeRefreshHelper;
import jp.teldenia.android.namidensetsu.net.NetCommonResponse;
import jp.teldenia.android.namidensetsu.process.GetPointWeatherInformationWebApiProcess;
import jp.teldenia.android.namidensetsu.table.ConditionScoreTable;
import jp.teldenia.android.namidensetsu.table.DirectionTable;
import jp.teldenia.android.namidensetsu.table.PowerTable;
import jp.teldenia.android.namidensetsu.table.TideHeightTable;
import jp.teldenia.android.namidensetsu.table.WeatherTable;
import jp.teldenia.android.namidensetsu.util.CalendarUtil;
import jp.teldenia.android.namidensetsu.util.OtherUtil;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

public class PointDetailTideInformationCustomView extends LinearLayout {

    /**
     * Expandable container; its header, body and footer roots host the layouts inflated in
     * initViews.
     */
    private ExpandLayoutCustomView mRoot;

    /**
     * Header widgets filled by update, or blanked when there is nothing to show.
     */
    private TextView mConditionDescription;
    private ImageView mConditionWaveImage;
    private ImageView mConditionWeatherImage;
    private ImageView mConditionScoreImage;
    private ImageView mWindDirectionBaseImage;
    private ImageView mWindDirectionStrengthImage;
    private ImageView mWindDirectionWindImage;
    private TextView mConditionDetail;

    /**
     * Header slider; its closed state follows the card's expand state and its callback drives
     * mDisplayIndex.
     */
    private TimeSliderCustomView mTimeSlider;

    private String mPointId;
    /**
     * Filtered list read from DataHolder; it is only replaced when the header entity has rows, so
     * otherwise the previous list stays in use.
     */
    private List<GetPointWeatherInformationEntity> mEntities;
    /**
     * Selected day. It starts as the current time and becomes 23:59:59 of a picked day;
     * updateEntities compares its midnight with today's midnight.
     */
    private Date mDate;

    /**
     * Index into mEntities shown in the header; -1 means nothing is selected and update draws
     * blanks.
     */
    private int mDisplayIndex;


    /**
     * Set when a new list is loaded so update redraws even if the index is unchanged; update
     * clears it.
     */
    private boolean mIsUpdatedEntities = false;
    /**
     * Index drawn by the previous update, compared with mDisplayIndex to skip redundant redraws.
     */
    private int mLastDisplayIndex = -1;


    public PointDetailTideInformationCustomView(Context context) {
        super(context);
        initViews(context);
    }

    public PointDetailTideInformationCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public PointDetailTideInformationCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PointDetailTideInformationCustomView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    /**
     * Header and footer are inflated at once, but the body is only inflated when mRoot calls
     * setBodyView. The callbacks use mTimeSlider, mPointId and mDate as they are when the
     * callbacks run.
     */
    private void initViews(Context context) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View rootView = inflater.inflate(R.layout.point_detail_tide_information_custom_view_layout, this);
        mRoot = ViewUtil.findViewById(rootView, ExpandLayoutCustomView.class, R.id.point_detail_tide_information_root);
        final View headerRootView = inflater.inflate(R.layout.point_detail_tide_information_custom_view_layout_header, mRoot.getHeaderRoot(), true);
        final View footerRootView = inflater.inflate(R.layout.point_detail_common_custom_view_layout_footer, mRoot.getFooterRoot(), true);
        // The help button from the shared footer is hidden in this card.
        ViewUtil.findViewById(footerRootView, HelpButtonCustomView.class, R.id.point_detail_common_help)
                .setVisibility(GONE);

        mRoot.setExpandLayoutCustomViewCallbacks(new ExpandLayoutCustomView.OnExpandLayoutCustomViewCallbacks() {
            @Override
            public void setBodyView() {
                final View bodyRootView = inflater.inflate(R.layout.point_detail_tide_information_custom_view_layout_body, mRoot.getBodyRoot(), true);
                // The schedule view and date selector take the point id and date as they are when
                // the body is built.
                ViewUtil.findViewById(bodyRootView, TideInformationUpdateScheduleCustomView.class, R.id.point_detail_tide_information_update_info)
                        .initialize(mPointId);

                ViewUtil.findViewById(bodyRootView, DateSelectorCustomView.class, R.id.point_detail_tide_information_date_selector)
                        .initialize(CalendarUtil.getCalendarFromDate(mDate), new DateSelectorCustomView.OnSelectedDateCallback() {
                            @Override
                            public void onSelectedDate(Date date) {
                                // Normalises the picked day to its last second. The new entities
                                // only appear once the request's finished event arrives; until
                                // then the old list stays on screen.
                                mDate = CalendarUtil.getDateFromDate(date, 23, 59, 59);
                                requestRefresh(false, null);
                            }

                            @Override
                            public void onClickDate() {
                            }
                        });
            }

            @Override
            public void onOpenExpand() {
                mTimeSlider.setClose(false);
            }

            @Override
            public void onCloseExpand() {
                mTimeSlider.setClose(true);
            }
        });


        mDate = new Date();


        mConditionDescription = ViewUtil.findViewById(headerRootView, TextView.class, R.id.point_detail_tide_information_condition_description);

        mConditionWaveImage = ViewUtil.findViewById(headerRootView, ImageView.class, R.id.point_detail_tide_information_condition_image_wave);

        mConditionWeatherImage = ViewUtil.findViewById(headerRootView, ImageView.class, R.id.point_detail_tide_information_condition_image_weather);

        mConditionScoreImage = ViewUtil.findViewById(headerRootView, ImageView.class, R.id.point_detail_tide_information_condition_score_image);

        mWindDirectionBaseImage = ViewUtil.findViewById(headerRootView, ImageView.class, R.id.point_detail_tide_information_wind_direction_image_base);

        mWindDirectionStrengthImage = ViewUtil.findViewById(headerRootView, ImageView.class, R.id.point_detail_tide_information_wind_direction_image_strength);

        mWindDirectionWindImage = ViewUtil.findViewById(headerRootView, ImageView.class, R.id.point_detail_tide_information_wind_direction_image_wind);

        mConditionDetail = ViewUtil.findViewById(headerRootView, TextView.class, R.id.point_detail_tide_information_condition_detail);

        mTimeSlider = ViewUtil.findViewById(headerRootView, TimeSliderCustomView.class, R.id.point_detail_tide_information_slider);

        mRoot.setOpenCloseButton(ViewUtil.findViewById(footerRootView, ImageView.class, R.id.point_detail_common_expand_button));

        // Registered here, registered again on attach and unregistered on detach. Events reach
        // this view while it is attached.
        EventBus.getDefault().register(this);
    }

    /**
     * Resets the index to -1, loads entities, closes the slider and draws. Because updateEntities
     * runs first, mIsUpdatedEntities is set whenever data exists, so update redraws and shows
     * blanks until the slider reports a time.
     */
    public void initialize(String pointId, PointDetailTideInformationOrder.DETAIL_TYPE detailType) {
        mPointId = pointId;
        mDisplayIndex = -1;
        ViewUtil.findViewById(this, TideInformationEditButtonCustomView.class, R.id.point_detail_common_edit_mark)
                .initialize(detailType);
        updateEntities();
        mTimeSlider.setClose(true);
        update();
    }

    /**
     * Today or a later day uses getValidList with a null date; a past day passes mDate. The slider
     * range and its callback are then rebuilt from the result.
     */
    private void updateEntities() {
        final GetPointWeatherInformationHeaderEntity headerEntity = DataHolder.getInstance().mGetPointWeatherInformationData.getHeaderEntity(mPointId);
        boolean isPastDay = false;
        long date = CalendarUtil.getDateFromDate(mDate, 0, 0, 0).getTime();
        if (headerEntity != null && headerEntity.mList.size() > 0) {
            final List<GetPointWeatherInformationEntity> list = headerEntity.mList;
            // Example: mDate is yesterday 23:59:59, its midnight is before today's midnight, so
            // isPastDay is true.
            isPastDay = date < CalendarUtil.getTodaysDate(0, 0, 0).getTime();
            if (isPastDay == false) {
                mEntities = GetPointWeatherInformationData.getValidList(list, null);
            } else {
                mEntities = GetPointWeatherInformationData.getValidList(list, mDate);
            }
            mIsUpdatedEntities = true;
        }

        if (mEntities == null || mEntities.size() == 0) {
            // With no entities, the slider spans 24 hours from mDate with no callback, so moving
            // it changes nothing shown.
            mTimeSlider.initializeRange24Hours(TimeSliderCustomView.TYPE.DEFAULT, mDate, null);
        } else {
            final Date fromDate;
            if (isPastDay == false) {
                // For today or later, the range starts from the first entity's measurement date.
                fromDate = CalendarUtil.getMinimumHourDateFromDate(mEntities.get(0).mMeasurementDate);
            } else {
                // For a past day, the range starts at 23:59:59 of that day.
                fromDate = CalendarUtil.getDateFromDate(new Date(date), 23, 59, 59);
            }
            mTimeSlider.initializeRange24Hours(TimeSliderCustomView.TYPE.DEFAULT, fromDate, new TimeSliderCustomView.OnChangedTimeSliderCallback() {
                @Override
                public void onChangedTimeSlider(Date date) {
                    long time = date.getTime();
                    int selectIndex = -1;

                    // Takes the first entity in list order whose measurement time is not after the
                    // slider time. Example: entities at 12:00 and 09:00, slider at 10:30, gives
                    // index 1. If every entity is later, the index stays -1 and blanks are drawn.
                    for (int i = 0; i < mEntities.size(); ++i) {
                        GetPointWeatherInformationEntity entity = mEntities.get(i);
                        if (time >= entity.mMeasurementDate.getTime()) {
                            selectIndex = i;
                            break;
                        }
                    }

                    // Redraws only on a change of index; the same index keeps the current header.
                    if (selectIndex != mDisplayIndex) {
                        mDisplayIndex = selectIndex;
                        update();
                    }
                }
            });
            // The initial time label shows the first entity's measurement time.
            mTimeSlider.setTimeText(CalendarUtil.getMinimizeDateTimeStringFromDate(mEntities.get(0).mMeasurementDate));
        }
    }

    /**
     * Skips drawing unless the index changed or a new list was loaded, but always records the
     * index and clears the flag at the end.
     */
    public void update() {
        if (mDisplayIndex != mLastDisplayIndex || mIsUpdatedEntities) {
            // No list, an empty list or no selection all give the blank state.
            if (mEntities == null || mEntities.size() == 0 || mDisplayIndex < 0) {
                mConditionDescription.setText("");
                mConditionWaveImage.setImageResource(R.mipmap.empty);
                mConditionWeatherImage.setImageResource(R.mipmap.empty);
                mConditionScoreImage.setImageResource(R.mipmap.empty);
                mWindDirectionBaseImage.setImageResource(R.mipmap.empty);
                mWindDirectionStrengthImage.setImageResource(R.mipmap.empty);
                mWindDirectionWindImage.setImageResource(R.mipmap.empty);
                mConditionDetail.setText("");
                if(mTimeSlider != null) {
                    mTimeSlider.setTimeText("");
                }
            } else {
                GetPointWeatherInformationEntity entity = mEntities.get(mDisplayIndex);
                // The point's list entry supplies the base direction image for the wind display.
                PointListEntity pointListEntity = DataHolder.getInstance().mPointListData.getPointListEntity(entity.mPointId);
                mConditionDescription.setText(TideHeightTable.getText(entity.mTideHeightId));
                // A tide height id of zero or below shows no-data images for both the wave and the
                // weather.
                if (entity.mTideHeightId <= 0) {
                    mConditionWaveImage.setImageResource(R.mipmap.cond_no_data);
                    mConditionWeatherImage.setImageResource(R.mipmap.cond_no_data);
                } else {
                    mConditionWaveImage.setImageResource(TideHeightTable.getImageResId(entity.mTideHeightId));
                    // The weather image is chosen using the current time, not the entity's
                    // measurement time.
                    mConditionWeatherImage.setImageResource(WeatherTable.getImageResId(entity.mWeatherId, new Date()));
                }
                // Only negative condition ids count as no data; zero still gets a score image.
                if (entity.mCondition1Id < 0) {
                    mConditionScoreImage.setImageResource(R.mipmap.cond_no_data);
                } else {
                    mConditionScoreImage.setImageResource(ConditionScoreTable.getImageResId(entity.mCondition1Id));
                }
                // This check comes before the negative check, so the no-input value draws the
                // normal three wind images whatever its sign.
                if (entity.mWindPowerId == GetPointWeatherInformationEntity.WIND_POWER_ID_NO_INPUT) {
                    mWindDirectionBaseImage.setImageResource(DirectionTable.getCondBaseImageResId(pointListEntity.mDirectinId));
                    mWindDirectionStrengthImage.setImageResource(PowerTable.getWindImageResId(entity.mWindPowerId));
                    mWindDirectionWindImage.setImageResource(DirectionTable.getCondImageResId(entity.mWindDirectionId));
                } else {
                    if (entity.mWindPowerId < 0) {
                        mWindDirectionBaseImage.setImageResource(R.mipmap.cond_no_data);
                        mWindDirectionStrengthImage.setImageResource(R.mipmap.cond_no_data);
                        mWindDirectionWindImage.setImageResource(R.mipmap.cond_no_data);
                    } else {
                        mWindDirectionBaseImage.setImageResource(DirectionTable.getCondBaseImageResId(pointListEntity.mDirectinId));
                        mWindDirectionStrengthImage.setImageResource(PowerTable.getWindImageResId(entity.mWindPowerId));
                        mWindDirectionWindImage.setImageResource(DirectionTable.getCondImageResId(entity.mWindDirectionId));
                    }
                }
                // The detail text is built from the weather and wind ids of the same entity.
                mConditionDetail.setText(OtherUtil.createConditionDetailInPointDetailText(entity.mWeatherId, entity.mWindDirectionId, entity.mWindPowerId, entity.mWindTypeId, getContext()));
                if(mTimeSlider != null) {
                    mTimeSlider.setTimeText(CalendarUtil.getMinimizeDateTimeStringFromDate(entity.mMeasurementDate));
                }
            }
        }
        // Recorded even when nothing was redrawn, so the next call compares against the current
        // index.
        mLastDisplayIndex = mDisplayIndex;
        mIsUpdatedEntities = false;
    }

    ////////////////////////////////////////////////////////////////////////////////
    // Eventで発生したModelの変更はViewへ再描画通知しなければUIへ反映されない
    ////////////////////////////////////////////////////////////////////////////////
    public void onEventMainThread(GetPointWeatherInformationWebApiProcess.GetPointWeatherInformationWebApiProcessFinishedEvent event) {
        // Only a successful fetch reloads; on failure the display keeps its current data.
        if (event.mResult == NetCommonResponse.Result.SUCCEEDED) {
            updateEntities();
            update();
        }
    }

    /**
     * Requests data for this one point and the current mDate; the result comes back through the
     * finished event handled above.
     */
    private void requestRefresh(boolean withPush, SwipeRefreshHelper.OnRefreshEvent event) {
        final List<String> pointIds = new ArrayList<>();
        pointIds.add(mPointId);
        new GetPointWeatherInformationWebApiProcess(pointIds, mDate, "", withPush).start();
    }

    public void onEventMainThread(SwipeRefreshHelper.OnRefreshEvent event) {
        // A swipe refresh sends the request with withPush set to true.
        requestRefresh(true, event);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // initViews already registered this view, so the check avoids registering it twice when it
        // is first attached.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Once detached, the view gets no events; attaching again registers it again through
        // onAttachedToWindow.
        EventBus.getDefault().unregister(this);
    }

}
