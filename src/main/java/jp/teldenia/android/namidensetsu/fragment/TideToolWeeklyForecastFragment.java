/*
 * Hosts one of three weekly forecast pages in a child container, under a tab-like selector whose
 * choices follow the PAGE enum order. onCreateView reads the starting page and checks it on the
 * selector, whose listener replaces the child fragment with the matching page. It passes the
 * current tab index and active flag to the child. The selector is then hidden, so the page chosen
 * through newInstance stays shown. Page-selected events keep mIsActive current for any child the
 * listener creates, and each child also listens for the same event itself.
 */
package jp.teldenia.android.namidensetsu.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import de.greenrobot.event.EventBus;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.customview.TabLikeSelectCustomView;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.db.MyPointEntity;
import jp.teldenia.android.namidensetsu.tracking.TrackingManager;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

public class TideToolWeeklyForecastFragment extends BaseFragment {

    /**
     * Ordinals are stored in arguments and used as selector positions, so the order must match
     * SELECTOR_TEXT_RESIDS and the listener's switch cases.
     */
    public enum PAGE {
        WIND_AND_TIDE,
        RAIN,
        ATMOSPHERE,
        ;
    }

    private static final String ARGS_KEY_PAGE = "ARGS_KEY_PAGE";
    private static final String ARGS_KEY_TAB_INDEX = "ARGS_KEY_TAB_INDEX";
    private static final String ARGS_KEY_FIRST_ACTIVE = "ARGS_KEY_FIRST_ACTIVE";

    /**
     * Selector labels, in PAGE order.
     */
    private static final int[] SELECTOR_TEXT_RESIDS = {
        R.string.tide_tool_top_weekly_wind_and_tide,
        R.string.tide_tool_top_weekly_rain,
        R.string.tide_tool_top_weekly_atmosphere,
    };

    private View mRootView;

    private boolean mIsFavorite;
    private boolean mIsActive;
    private int mTabIndex;

    public static TideToolWeeklyForecastFragment newInstance(PAGE page, int index, boolean isFirstActive) {
        Bundle args = new Bundle();
        // Stored as an ordinal and mapped back with PAGE.values(), so reordering PAGE changes
        // which page a stored argument means.
        args.putInt(ARGS_KEY_PAGE, page.ordinal());
        args.putInt(ARGS_KEY_TAB_INDEX, index);
        args.putBoolean(ARGS_KEY_FIRST_ACTIVE, isFirstActive);
        TideToolWeeklyForecastFragment fragment = new TideToolWeeklyForecastFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(
        LayoutInflater inflater,
        final ViewGroup container,
        Bundle savedInstanceState
    ) {
        // Returning the existing tree avoids registering the selector listener and adding a child
        // fragment a second time.
        if (mRootView != null) {
            return mRootView;
        }

        mRootView = inflater.inflate(R.layout.tide_tool_weekly_forecast_fragment, container, false);

        Bundle args = getArguments();
        PAGE page = PAGE.values()[args.getInt(ARGS_KEY_PAGE)];
        mTabIndex = args.getInt(ARGS_KEY_TAB_INDEX);
        mIsActive = args.getBoolean(ARGS_KEY_FIRST_ACTIVE);

        // Weekly forecast favorites are keyed by tool id alone, with an empty map id.
        MyPointEntity.Tool tool = new MyPointEntity.Tool(
            MyPointEntity.TOOL_ID.WEEKLY_FORECAST,
            ""
        );
        mIsFavorite = DataHolder.getInstance().mMyPointData.isFavoriteInMyTool(tool, 3);

        final TabLikeSelectCustomView selectorView = ViewUtil.findViewById(
            mRootView,
            TabLikeSelectCustomView.class,
            R.id.tide_tool_weekly_forecast_selector
        );
        selectorView.initialize(TabLikeSelectCustomView.TYPE.FILL, SELECTOR_TEXT_RESIDS, new TabLikeSelectCustomView.OnCheckChangedListener() {
            @Override
            public void onCheckChanged(int selectorIndex) {
                Fragment fragment;
                // Index 0 and any index other than 1 or 2 give the wind-and-tide page.
                switch (selectorIndex) {
                    case 0:
                    default:
                        // The child gets mTabIndex and mIsActive as they are at selection time, as
                        // its starting state.
                        fragment = TideToolWeeklyForecastWindAndTideFragment.newInstance(mTabIndex, mIsActive);
                        break;
                    case 1:
                        fragment = TideToolWeeklyForecastRainFragment.newInstance(mTabIndex, mIsActive);
                        break;
                    case 2:
                        fragment = TideToolWeeklyForecastAtmosphereFragment.newInstance(mTabIndex, mIsActive);
                        break;
                }
                // replace removes whatever child was in the container, so one page is attached at
                // a time.
                getChildFragmentManager().beginTransaction().replace(R.id.tide_tool_weekly_forecast_content, fragment).commit();
            }
        });
        selectorView.check(page.ordinal());

        selectorView.setVisibility(View.GONE);

        return mRootView;
    }

    @Override
    public void onResume() {
        // The page name is set before calling through to BaseFragment.onResume.
        mPageViewName = TrackingManager.PAGE_VIEW_NAME.PAGE_23;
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

    /**
     * Only records whether this tab is selected. Reloading is left to the child fragments, which
     * handle the same event.
     */
    public void onEventMainThread(TideToolFragment.PageSelectedInTideToolFragmentEvent event) {
        if (event.mIndex == mTabIndex) {
            mIsActive = true;
        } else {
            mIsActive = false;
        }
    }

}
