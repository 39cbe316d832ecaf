/*
 * Builds the favourites tide screen once and keeps its root view, so later onCreateView calls
 * reuse it without repeating any setup. A three-label tab selector drives sorting: its index goes
 * through getSortType and getSortTypeInTideGaugeAndMovie to the two list views, which also receive
 * this fragment's resume and pause calls. The legend image and its tap action depend on the user
 * type, and eligible users' taps start a legend point gain process. That process's finish event
 * and swipe refresh events arrive through EventBus only between onStart and onStop. Each refresh
 * starts a point info request and redraws the legend.
 */
package jp.teldenia.android.namidensetsu.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import de.greenrobot.event.EventBus;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.TransitionManager;
import jp.teldenia.android.namidensetsu.customview.AdvertiseCustomView;
import jp.teldenia.android.namidensetsu.customview.PointBriefListCustomView;
import jp.teldenia.android.namidensetsu.customview.TabLikeSelectCustomView;
import jp.teldenia.android.namidensetsu.customview.TideGaugeAndMovieListCustomView;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;
import jp.teldenia.android.namidensetsu.net.NetCommonResponse;
import jp.teldenia.android.namidensetsu.process.GetUserInformationProcess;
import jp.teldenia.android.namidensetsu.process.LegendPointGainWebApiProcess;
import jp.teldenia.android.namidensetsu.process.ShowInfoMyPointGmoApiProcess;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

/**
 * 潮位情報リストの画面
 *
 */
public class MyTideInformationFragment extends Fragment {
    
    /**
     * Selector labels in tab order, so index 0, 1 and 2 passed to onCheckChanged correspond to
     * these entries and to the cases in the two sort mapping methods.
     */
    private static final int SELECT_TEXT_RESIDS[] = new int[] {
        R.string.point_brief_list_sort_point,
        R.string.point_brief_list_sort_update,
        R.string.point_brief_list_sort_designation
    };
    
    private View mRootView;
    private PointBriefListCustomView mBriefList;
    private TideGaugeAndMovieListCustomView mTideGaugeAndMovieList;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views, listeners, the first refresh and the lists' onStart run only on the first call;
        // every later call returns the same view unchanged.
        if (mRootView != null) {
            return mRootView;
        }
        mRootView = inflater.inflate(R.layout.my_tide_information_fragment, container, false);
        TabLikeSelectCustomView sortSelector = ViewUtil.findViewById(mRootView,
                TabLikeSelectCustomView.class,
                R.id.my_tide_information_sort_selector);
        sortSelector.initialize(TabLikeSelectCustomView.TYPE.UNDER_LINE,
                                SELECT_TEXT_RESIDS,
                                new TabLikeSelectCustomView.OnCheckChangedListener() {
            @Override
            public void onCheckChanged(int index) {
                // On first creation both list fields are still null until the lines after check(2)
                // run, so a callback during that selection updates nothing; the lists get the
                // matching sort through initialize instead.
                if (mBriefList != null) {
                    PointBriefListCustomView.SORT_TYPE type = getSortType(index);
                    mBriefList.update(type);
                }
                if (mTideGaugeAndMovieList != null) {
                    TideGaugeAndMovieListCustomView.SORT_TYPE type = getSortTypeInTideGaugeAndMovie(index);
                    mTideGaugeAndMovieList.update(type);
                }
            }
        });
        // Tab 2 is selected at start, and both lists below are initialized with the sort mapped
        // from index 2 (FAVORITES and NEAR), so the selected tab and the list order agree.
        sortSelector.check(2);
        mBriefList = ViewUtil.findViewById(mRootView, PointBriefListCustomView.class,
                R.id.my_tide_information_point_brief_list);
        mBriefList.initialize(PointBriefListCustomView.TYPE.FAVORITE, getSortType(2), 0, 0, -1);
        
        mTideGaugeAndMovieList = ViewUtil.findViewById(mRootView, TideGaugeAndMovieListCustomView.class,
                R.id.my_tide_information_tide_gauge_and_movie_list);
        mTideGaugeAndMovieList.initialize(TideGaugeAndMovieListCustomView.TYPE.FAVORITE,
                                          getSortTypeInTideGaugeAndMovie(2),
                                          0, 0, -1);
        // Requests fresh point data right away; requestRefresh also draws the legend, which
        // updateLegend below draws again.
        requestRefresh(true, null);
        // The lists get onStart here, once, because this setup block never runs a second time for
        // the same fragment.
        mBriefList.onStart();
        mTideGaugeAndMovieList.onStart();
        ViewUtil.findViewById(mRootView, AdvertiseCustomView.class, R.id.my_tide_information_advertise)
                .initialize(1, "-1", null);
        updateLegend();
        ViewUtil.findViewById(mRootView, View.class, R.id.my_tide_information_view_legend).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TransitionManager.getInstance().openScene(TransitionManager.SCENE.SETTING, null);
                    }
        });
        ViewUtil.findViewById(mRootView, View.class, R.id.my_tide_information_about_legend).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int helpType = getResources().getInteger(R.integer.help_type_about_legend);
                        TransitionManager.getInstance().openHelpModalWindow(helpType);
                    }
        });
        return mRootView;
    }
    
    /**
     * Maps a selector index to the point list sort, e.g. 1 gives UPDATE; any index outside 0 to 2
     * falls back to SCORE.
     */
    private PointBriefListCustomView.SORT_TYPE getSortType(int index) {
        switch (index) {
        case 0:
            return PointBriefListCustomView.SORT_TYPE.SCORE;
        case 1:
            return PointBriefListCustomView.SORT_TYPE.UPDATE;
        case 2:
            return PointBriefListCustomView.SORT_TYPE.FAVORITES;
        }
        return PointBriefListCustomView.SORT_TYPE.SCORE;
    }
    
    /**
     * Same indices as getSortType but index 2 means NEAR here, not FAVORITES, so one tab sorts the
     * two lists differently; unknown indices give SCORE.
     */
    private TideGaugeAndMovieListCustomView.SORT_TYPE getSortTypeInTideGaugeAndMovie(int index) {
        switch (index) {
        case 0:
            return TideGaugeAndMovieListCustomView.SORT_TYPE.SCORE;
        case 1:
            return TideGaugeAndMovieListCustomView.SORT_TYPE.UPDATE;
        case 2:
            return TideGaugeAndMovieListCustomView.SORT_TYPE.NEAR;
        }
        return TideGaugeAndMovieListCustomView.SORT_TYPE.SCORE;
    }
    
    /**
     * Sets the legend image and replaces its tap listener each call. WEB_TRIAL, SUPER_LIVE and
     * NORMAL get the on image and a tap that starts the gain process; APP_TRIAL gets the off image
     * with its own message; GUEST, NO_CHARGING, TEMPORARY_REGISTRATION and, if throwException
     * returns, any other type get the off image with the general message.
     */
    private void updateLegend() {
        ImageView legend = ViewUtil.findViewById(mRootView, ImageView.class, R.id.my_tide_information_legend);
        int resid;
        switch (DataHolder.getInstance().mUserData.getUserType()) {
        case WEB_TRIAL:
        case SUPER_LIVE:
        case NORMAL:
            resid = R.mipmap.legend_get_on;
            legend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new LegendPointGainWebApiProcess(true).start();
                }
            });
            break;
        default:
            DebugDevelopment.throwException();
            // falls through
        case GUEST:
        case NO_CHARGING:
        case TEMPORARY_REGISTRATION:
            resid = R.mipmap.legend_get_off;
            legend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TransitionManager.getInstance().openSmallInformationDialog(
                            getString(R.string.my_tide_information_no_get_legend));
                }
            });
            break;
        case APP_TRIAL:
            resid = R.mipmap.legend_get_off;
            legend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TransitionManager.getInstance().openSmallInformationDialog(
                            getString(R.string.my_tide_information_no_get_legend_app_trial));
                }
            });
            break;
        }
        // Every switch path assigns resid before this point, so an image is always set.
        legend.setImageResource(resid);
    }
    
    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with the unregister in onStop, so the onEventMainThread handlers
        // receive events only while the fragment is started.
        EventBus.getDefault().register(this);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        mBriefList.onResume();
        mTideGaugeAndMovieList.onResume();
    }
    
    @Override
    public void onPause() {
        // The lists pause before the fragment's own onPause, the reverse of onResume, where they
        // resume after it.
        mBriefList.onPause();
        mTideGaugeAndMovieList.onPause();
        super.onPause();
    }
    
    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }
    
    /**
     * Starts a point info request with category 1 and the given immediate flag, then redraws the
     * legend for the current user type.
     */
    private void requestRefresh(boolean immediate, SwipeRefreshHelper.OnRefreshEvent event) {
        ShowInfoMyPointGmoApiProcess process = new ShowInfoMyPointGmoApiProcess(
                1, immediate);
        process.start();
        updateLegend();
    }
    
    /**
     * A gain of 0 means the legend was already claimed and only a notice appears; a positive gain
     * shows the amount and refetches user information. A failed result shows nothing.
     */
    public void onEventMainThread(LegendPointGainWebApiProcess.LegendPointGainWebApiProcessFinishedEvent event) {
        if (event.mResult == NetCommonResponse.Result.SUCCEEDED) {
            int point = event.mData.mGainPoint;
            if (point == 0) {
                TransitionManager.getInstance().openSmallInformationDialog(
                        getString(R.string.my_tide_information_legend_already_get));
            } else {
                TransitionManager.getInstance().openSmallInformationDialog(
                        getString(R.string.my_tide_information_legend_get_point, point));
                GetUserInformationProcess process = new GetUserInformationProcess();
                process.start();
            }
        }
    }
    
    /**
     * Each swipe refresh event starts an immediate point info request and redraws the legend.
     */
    public void onEventMainThread(SwipeRefreshHelper.OnRefreshEvent event) {
        requestRefresh(true, event);
    }
}
