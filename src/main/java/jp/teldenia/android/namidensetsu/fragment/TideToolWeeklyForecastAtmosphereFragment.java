/*
 * Shows the weekly atmosphere forecast in a WeatherDataCustomView and loads it only while its tab
 * is selected. onCreateView inflates the layout once and initializes the view if the fragment
 * starts active. Later, a PageSelectedInTideToolFragmentEvent matching mTabIndex sets mIsActive
 * and calls updateWeather. updateWeather initializes on first use, then reloads with the same
 * fixed id string and the date captured at creation.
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
import jp.teldenia.android.namidensetsu.util.ViewUtil;

public class TideToolWeeklyForecastAtmosphereFragment extends Fragment {

    private static final String ARGS_KEY_TAB_INDEX = "ARGS_KEY_TAB_INDEX";
    private static final String ARGS_KEY_FIRST_ACTIVE = "ARGS_KEY_FIRST_ACTIVE";

    /**
     * Reused on later onCreateView calls, so arguments, date and initialization state are read
     * only once.
     */
    private View mRootView;

    private boolean mIsInitializedWeather;
    private boolean mIsActive;
    private int mTabIndex;
    private Date mDate;

    /**
     * index is the tab position that later page-selected events are compared against.
     */
    public static TideToolWeeklyForecastAtmosphereFragment newInstance(int index, boolean isFirstActive) {
        Bundle args = new Bundle();
        args.putInt(ARGS_KEY_TAB_INDEX, index);
        args.putBoolean(ARGS_KEY_FIRST_ACTIVE, isFirstActive);
        TideToolWeeklyForecastAtmosphereFragment fragment = new TideToolWeeklyForecastAtmosphereFragment();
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

        mRootView = inflater.inflate(R.layout.tide_tool_weekly_forecast_atmosphere_fragment, container, false);

        initializeWeather();

        return mRootView;
    }

    /**
     * Does nothing while inactive. Otherwise it calls initialize at most once, guarded by
     * mIsInitializedWeather.
     */
    private void initializeWeather() {
        if (!mIsActive) {
            return;
        }

        if (!mIsInitializedWeather) {
            ViewUtil.findViewById(
                mRootView,
                WeatherDataCustomView.class,
                R.id.tide_tool_weekly_forecast_atmosphere_weather_data
            ).initialize(
                WeatherDataCustomView.TYPE.ATMOSPHERE,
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
     * Initialization comes first, so a fragment that started inactive is set up on its first
     * activation before update runs.
     */
    private void updateWeather() {
        if (!mIsActive) {
            return;
        }

        initializeWeather();
        ViewUtil.findViewById(
            mRootView,
            WeatherDataCustomView.class,
            R.id.tide_tool_weekly_forecast_atmosphere_weather_data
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
     * Delivered on the main thread while started. Only a matching tab index triggers a reload.
     * Other indexes just mark the page inactive.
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
