/*
 * Shows the weekly wind-and-tide forecast in a WeatherDataCustomView. It loads the data only while
 * its tab is the selected one. The layout is inflated once. initializeWeather sets tracking event
 * names on the view and then initializes it, at creation when the fragment starts active, or else
 * on the first matching page-selected event. Each later activation reloads the view with the fixed
 * id string and the date captured at creation.
 */
package jp.teldenia.android.namidensetsu.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import de.greenrobot.event.EventBus;

import java.util.Date;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.customview.WeatherDataCustomView;
import jp.teldenia.android.namidensetsu.tracking.TrackingManager;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

public class TideToolWeeklyForecastWindAndTideFragment extends Fragment {

    private static final String ARGS_KEY_TAB_INDEX = "ARGS_KEY_TAB_INDEX";
    private static final String ARGS_KEY_FIRST_ACTIVE = "ARGS_KEY_FIRST_ACTIVE";

    /**
     * Reused on later onCreateView calls, so setup, including event names, happens only once.
     */
    private View mRootView;

    private boolean mIsInitializedWeather;
    private boolean mIsActive;
    private int mTabIndex;
    /**
     * Captured with the view and passed unchanged to both initialize and every update.
     */
    private Date mDate;

    public static TideToolWeeklyForecastWindAndTideFragment newInstance(int index, boolean isFirstActive) {
        Bundle args = new Bundle();
        args.putInt(ARGS_KEY_TAB_INDEX, index);
        args.putBoolean(ARGS_KEY_FIRST_ACTIVE, isFirstActive);
        TideToolWeeklyForecastWindAndTideFragment fragment = new TideToolWeeklyForecastWindAndTideFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(
        LayoutInflater inflater,
        final ViewGroup container,
        Bundle savedInstanceState
    ) {
        if (mRootView != null) {
            return mRootView;
        }

        mTabIndex = getArguments().getInt(ARGS_KEY_TAB_INDEX);
        mIsActive = getArguments().getBoolean(ARGS_KEY_FIRST_ACTIVE);
        mDate = new Date();

        mRootView = inflater.inflate(R.layout.tide_tool_weekly_forecast_wind_and_tide_fragment, container, false);

        initializeWeather();

        return mRootView;
    }

    /**
     * Skipped while inactive, so a page created in the background does no setup until its tab is
     * selected.
     */
    private void initializeWeather() {
        if (!mIsActive) {
            return;
        }

        if (!mIsInitializedWeather) {
            WeatherDataCustomView weatherWeatherDataCustomView = ViewUtil.findViewById(
                mRootView,
                WeatherDataCustomView.class,
                R.id.tide_tool_weekly_forecast_wind_and_tide_weather_data
            );
            // The event names are set before initialize and only on first initialization. They are
            // not set again on updates.
            weatherWeatherDataCustomView.setEventName(
                TrackingManager.EVENT_NAME.EVENT_NAME_40,
                TrackingManager.EVENT_NAME.EVENT_NAME_41,
                TrackingManager.EVENT_NAME.EVENT_NAME_42,
                TrackingManager.EVENT_NAME.EVENT_NAME_43,
                TrackingManager.EVENT_NAME.EVENT_NAME_44
            );
            weatherWeatherDataCustomView.initialize(
                WeatherDataCustomView.TYPE.WIND_AND_TIDE,
                "00000000",
                mDate,
                true,
                false,
                true
            );
            mIsInitializedWeather = true;
        }
    }

    /**
     * Ensures initialization before update, so the first activation of a page created inactive
     * sets up the view and then loads it.
     */
    private void updateWeather() {
        if (!mIsActive) {
            return;
        }

        initializeWeather();
        ViewUtil.findViewById(
            mRootView,
            WeatherDataCustomView.class,
            R.id.tide_tool_weekly_forecast_wind_and_tide_weather_data
        ).update("00000000", mDate);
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

    /**
     * EventBus calls this on the main thread while the fragment is started. A matching tab index
     * activates the fragment and reloads it. Any other index only marks it inactive.
     */
    public void onEventMainThread(TideToolFragment.PageSelectedInTideToolFragmentEvent event) {
        if (event.mIndex == mTabIndex) {
            mIsActive = true;
            updateWeather();
        } else {
            mIsActive = false;
        }
    }

}
