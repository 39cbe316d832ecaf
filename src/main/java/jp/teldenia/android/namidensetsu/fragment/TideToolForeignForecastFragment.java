/*
 * Shows a wind-and-tide forecast for one entry of Constants.FOREIGN_DATAS, picked from a
 * drop-down, with a star that marks that entry as a favorite. onCreateView builds the view tree
 * once and works out the starting entry from the map id argument. It then calls update, which
 * refreshes the title, the weather view and the star for the current mIndex. The weather view is
 * initialized and loaded only while mIsActive is true. Between onStart and onStop, a
 * PageSelectedInTideToolFragmentEvent from EventBus switches that flag, and the weather reloads
 * when this fragment's tab index is the one selected.
 */
package jp.teldenia.android.namidensetsu.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.customview.DropDownSelectorCustomView;
import jp.teldenia.android.namidensetsu.customview.SwipeRefreshLayoutCustomView;
import jp.teldenia.android.namidensetsu.customview.WeatherDataCustomView;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.db.MyPointEntity;
import jp.teldenia.android.namidensetsu.table.Constants;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

public class TideToolForeignForecastFragment extends Fragment {

    private static final String ARGS_KEY_MAP_ID           = "ARGS_KEY_MAP_ID";
    private static final String ARGS_KEY_TAB_INDEX        = "ARGS_KEY_TAB_INDEX";
    private static final String ARGS_KEY_FIRST_ACTIVE     = "ARGS_KEY_FIRST_ACTIVE";

    /**
     * Kept across view recreation so onCreateView can return the same inflated tree, with all the
     * state below still in place.
     */
    private View mRootView;

    private DropDownSelectorCustomView mSelector;
    private TextView mTitle;
    private WeatherDataCustomView mWeatherData;

    private SwipeRefreshHelper mSwipeRefreshHelper;

    /**
     * Star state for the entry at mIndex. update reloads it from DataHolder, and a click on the
     * star flips it.
     */
    private boolean          mIsFavorite;
    /**
     * Set after WeatherDataCustomView.initialize has run. From then on, loads go through update
     * only.
     */
    private boolean          mIsInitializedWeather;
    /**
     * True while this fragment's tab is the selected one. It starts from ARGS_KEY_FIRST_ACTIVE and
     * gates every weather initialize and load.
     */
    private boolean          mIsActive;
    /**
     * Display names in FOREIGN_DATAS order, so a selector position is also an index into that
     * array.
     */
    private List<String>     mForeignTexts;
    private String           mMapTag;
    private String           mAreaSelectTag;
    private int              mTabIndex;
    /**
     * Position in Constants.FOREIGN_DATAS of the shown entry. It doubles as the selector position.
     */
    private int              mIndex;
    /**
     * Captured once in onCreateView and passed to every weather call, so every load for this view
     * uses that same date.
     */
    private Date             mDate;

    /**
     * Arguments go into a Bundle so they are still there if the system recreates the fragment.
     * onCreateView reads them back.
     */
    public static TideToolForeignForecastFragment newInstance(String mapId, int tabIndex, boolean isFirstActive) {
        Bundle args = new Bundle();
        args.putString(ARGS_KEY_MAP_ID, mapId);
        args.putInt(ARGS_KEY_TAB_INDEX, tabIndex);
        args.putBoolean(ARGS_KEY_FIRST_ACTIVE, isFirstActive);
        TideToolForeignForecastFragment fragment = new TideToolForeignForecastFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(
        LayoutInflater inflater,
        final ViewGroup container,
        Bundle savedInstanceState
    ) {
        // After the first inflation, a later call skips all setup and returns the existing tree,
        // so listeners are not attached again.
        if (mRootView != null) {
            return mRootView;
        }

        mForeignTexts = new ArrayList<>();
        for (Constants.ForeignData data : Constants.FOREIGN_DATAS) {
            mForeignTexts.add(getString(data.mNameResId));
        }

        mDate = new Date();

        Bundle args = getArguments();
        String mapId = args.getString(ARGS_KEY_MAP_ID);
        mTabIndex = args.getInt(ARGS_KEY_TAB_INDEX);
        mIsActive = args.getBoolean(ARGS_KEY_FIRST_ACTIVE);

        // Falls back to the first entry when no map id matches. For example, with ids A, B, C and
        // mapId B, the loop stops with mIndex 1.
        mIndex = 0;
        for (int i = 0; i < Constants.FOREIGN_DATAS.length; i++) {
            if (Constants.FOREIGN_DATAS[i].mMapId.equals(mapId)) {
                mIndex = i;
                break;
            }
        }

        mRootView = inflater.inflate(R.layout.tide_tool_foreign_forecast_fragment, container, false);

        mSwipeRefreshHelper = new SwipeRefreshHelper(
            ViewUtil.findViewById(mRootView, SwipeRefreshLayoutCustomView.class, R.id.tide_tool_foreign_forecast_refresh),
            this
        );
        mTitle = ViewUtil.findViewById(mRootView, TextView.class, R.id.tide_tool_foreign_forecast_title);
        mWeatherData = ViewUtil.findViewById(mRootView, WeatherDataCustomView.class, R.id.tide_tool_foreign_forecast_weather_data);

        // Runs before the selector is wired up and before the first update. If the tab starts
        // inactive it does nothing, and initialization waits for activation.
        initializeWeather();

        mSelector = ViewUtil.findViewById(mRootView, DropDownSelectorCustomView.class, R.id.tide_tool_foreign_forecast_area_select);
        mSelector.initialize(getString(R.string.choice_area), mForeignTexts, true);
        mSelector.setSelection(mIndex);
        mSelector.setListener(new DropDownSelectorCustomView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // A selection only moves mIndex. update then reloads title, weather and star for
                // the new entry.
                mIndex = index;
                update();
            }
        });

        MyPointEntity.Tool tool = new MyPointEntity.Tool(
            MyPointEntity.TOOL_ID.FOREIGN_FORECAST,
            Constants.FOREIGN_DATAS[mIndex].mMapId
        );
        // The favorite state is keyed by tool id plus the current entry's map id. The 3 is passed
        // unchanged to both the lookup and the setter.
        mIsFavorite = DataHolder.getInstance().mMyPointData.isFavoriteInMyTool(tool, 3);
        updateFavoriteImage();
        ViewUtil.findViewById(mRootView, ImageView.class, R.id.tide_tool_foreign_forecast_favorite).setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is flipped first, then stored for the entry selected at click time,
                    // so the star redraw matches what was saved.
                    mIsFavorite = !mIsFavorite;
                    MyPointEntity.Tool tool = new MyPointEntity.Tool(
                        MyPointEntity.TOOL_ID.FOREIGN_FORECAST,
                        Constants.FOREIGN_DATAS[mIndex].mMapId
                    );
                    DataHolder.getInstance().mMyPointData.setIsFavoriteWithMyTool(tool, mIsFavorite, 3);
                    updateFavoriteImage();
                }
            }
        );

        update();

        return mRootView;
    }

    /**
     * Runs at creation and after each selector change. The title and star are always refreshed,
     * but the weather only refreshes while active.
     */
    public void update() {
        mTitle.setText(getString(Constants.FOREIGN_DATAS[mIndex].mNameResId));
        updateWeather();

        MyPointEntity.Tool tool = new MyPointEntity.Tool(
            MyPointEntity.TOOL_ID.FOREIGN_FORECAST,
            Constants.FOREIGN_DATAS[mIndex].mMapId
        );
        mIsFavorite = DataHolder.getInstance().mMyPointData.isFavoriteInMyTool(tool, 3);
        updateFavoriteImage();
    }

    private void updateFavoriteImage() {
        ImageView imageView = ViewUtil.findViewById(mRootView, ImageView.class, R.id.tide_tool_foreign_forecast_favorite);
        if (mIsFavorite) {
            imageView.setImageResource(R.mipmap.star_yellow);
        } else {
            imageView.setImageResource(R.mipmap.star_gray);
        }
    }

    /**
     * While inactive, this returns before touching the weather view. Otherwise it initializes on
     * first use, then loads the current entry's map id with mDate.
     */
    private void updateWeather() {
        if (!mIsActive) {
            return;
        }

        initializeWeather();
        mWeatherData.update(Constants.FOREIGN_DATAS[mIndex].mMapId, mDate);
    }

    private void initializeWeather() {
        if (!mIsActive) {
            return;
        }

        // Ensures initialize runs at most once per fragment instance. Later entry changes go
        // through update instead.
        if (!mIsInitializedWeather) {
            mWeatherData.initialize(WeatherDataCustomView.TYPE.WIND_AND_TIDE, Constants.FOREIGN_DATAS[mIndex].mMapId, mDate, false, true, true);
            mIsInitializedWeather = true;
        }
    }

    /**
     * Registration in onStart and unregistration in onStop limit event delivery to the started
     * period.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        mSwipeRefreshHelper.onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * EventBus calls this on the main thread. A matching tab index activates the fragment and
     * loads weather for the current entry. Any other index only clears the flag and leaves the
     * shown data as it is.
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
