/*
 * Shows weather chart data for a prefecture's map id with a date selector, and loads data only
 * while its own tab is active. Every refresh goes through update(), which looks up the map id
 * again from the prefecture entity, so area changes and date picks take the same path. The weather
 * view is initialized once, on the first refresh that happens while active. After that, update or
 * updateOld is chosen by whether the user has picked a date. Tab activation arrives as
 * PageSelectedInTideToolFragmentEvent on the default EventBus while the fragment is registered
 * between onStart and onStop.
 */
package jp.teldenia.android.namidensetsu.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.greenrobot.event.EventBus;

import java.util.Date;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.customview.DateSelectorCustomView;
import jp.teldenia.android.namidensetsu.customview.WeatherDataCustomView;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.tracking.TrackingManager;
import jp.teldenia.android.namidensetsu.util.CalendarUtil;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

public class TideToolWindAndTideNearChartFragment extends BaseFragment implements TideToolWindAndTideNearFragment.OnChangedAreaCallback{

    private static final String ARGS_KEY_PREFECTURE_ID = "ARGS_KEY_PREFECTURE_ID";
    private static final String ARGS_KEY_TAB_INDEX = "ARGS_KEY_TAB_INDEX";
    private static final String ARGS_KEY_FIRST_ACTIVE = "ARGS_KEY_FIRST_ACTIVE";

    private View mRootView;
    private int mPrefectureId;
    private Date mDate;
    private String mMapId;
    private WeatherDataCustomView mWeatherData;
    private boolean mIsActive;
    private boolean mIsOld;
    /**
     * False until the user picks a date, and it never resets, so after any pick, area changes also
     * go through updateOld.
     */
    private boolean mIsInitializedWeather;
    private int mTabIndex;

    public static TideToolWindAndTideNearChartFragment newInstance(int prefectureId, int tabIndex, boolean isFirstActive) {
        TideToolWindAndTideNearChartFragment fragment = new TideToolWindAndTideNearChartFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ARGS_KEY_PREFECTURE_ID, prefectureId);
        bundle.putInt(ARGS_KEY_TAB_INDEX, tabIndex);
        bundle.putBoolean(ARGS_KEY_FIRST_ACTIVE, isFirstActive);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is cached, so the date and selector state survive view recreation, and setup
        // runs once per instance.
        if (mRootView != null) {
            return mRootView;
        }
        // The chart starts at the current time until a date is picked.
        mDate = new Date();
        mPrefectureId = getArguments().getInt(ARGS_KEY_PREFECTURE_ID);
        mTabIndex = getArguments().getInt(ARGS_KEY_TAB_INDEX);
        mIsActive = getArguments().getBoolean(ARGS_KEY_FIRST_ACTIVE);
        mRootView = inflater.inflate(R.layout.tide_tool_wind_and_tide_near_chart_fragment,
            container,
            false);
        mWeatherData = ViewUtil.findViewById(mRootView, WeatherDataCustomView.class, R.id.tide_tool_wind_and_tide_chart_weather_data);
        mWeatherData.setEventName(
            TrackingManager.EVENT_NAME.EVENT_NAME_29,
            TrackingManager.EVENT_NAME.EVENT_NAME_30,
            TrackingManager.EVENT_NAME.EVENT_NAME_31,
            TrackingManager.EVENT_NAME.EVENT_NAME_32,
            TrackingManager.EVENT_NAME.EVENT_NAME_33);
        // The prefecture entity is dereferenced directly, so the id must exist in the prefecture
        // list.
        mMapId
            = DataHolder.getInstance().mPrefectureListData.getEntity(mPrefectureId).mMapId;
        initializeWeather();
        DateSelectorCustomView dateSelector = ViewUtil.findViewById(mRootView, DateSelectorCustomView.class, R.id.tide_tool_wind_and_tide_chart_date_selector);
        dateSelector.initialize(CalendarUtil.getCalendarFromDate(mDate), new DateSelectorCustomView.OnSelectedDateCallback() {
                @Override
                public void onSelectedDate(Date date) {
                    TrackingManager.getInstance().onEvent(TrackingManager.EVENT_NAME.EVENT_NAME_34);
                    // Copied into a new Date because Date is mutable, so later changes to the
                    // callback's object cannot alter mDate.
                    mDate = new Date(date.getTime());
                    mIsOld = true;
                    update();
                }

            @Override
            public void onClickDate() {
                TrackingManager.getInstance().onEvent(TrackingManager.EVENT_NAME.EVENT_NAME_34);
            }
        });
        // If the fragment is active at creation, the weather view was just initialized and now
        // receives its first update. If it is inactive, both calls return early and loading waits
        // for tab selection.
        update(
        );
        return mRootView;
    }

    /**
     * The view is never initialized while inactive; mIsInitializedWeather ensures initialize runs
     * at most once.
     */
    private void initializeWeather() {
        if (!mIsActive) {
            return;
        }
        if (!mIsInitializedWeather) {
            mWeatherData.initialize(WeatherDataCustomView.TYPE.WIND_AND_TIDE,
                mMapId,
                mDate,
                false,
                false,
                true);
            mIsInitializedWeather = true;
        }
    }

    /**
     * Example: a fragment created with isFirstActive false skips both calls in onCreateView. When
     * a matching PageSelected event arrives, this method initializes the view and then calls
     * update with the current map id and date.
     */
    private void updateWeather() {
        if (!mIsActive) {
            return;
        }
        initializeWeather();
        if (!mIsOld) {
            mWeatherData.update(
                mMapId,
                mDate);
        } else {
            mWeatherData.updateOld(
                mMapId,
                mDate);
        }
    }

    @Override
    public void onChangedArea(int prefectureId, String titleName) {
        mPrefectureId = prefectureId;
        update();
    }

    private void update() {
        mMapId = DataHolder.getInstance().mPrefectureListData.getEntity(mPrefectureId).mMapId;
        updateWeather();
    }

    /**
     * Selecting this tab refreshes the data right away, while switching away only sets the flag,
     * so the loaded data is kept.
     */
    public void onEventMainThread(TideToolFragment.PageSelectedInTideToolFragmentEvent event) {
        if (event.mIndex == mTabIndex) {
            mIsActive = true;
            updateWeather();
        } else {
            mIsActive = false;
        }
    }

    @Override
    public void onResume() {
        mPageViewName = TrackingManager.PAGE_VIEW_NAME.PAGE_20;
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }
}
