/*
 * Hosts a two-tab screen that swaps a child fragment between a near wind-and-tide view and a far
 * weekly view. A factory method packs a target id (prefecture, point, coast or buoy), the page,
 * the tab index and some flags into the arguments. onCreateView inflates the layout once and runs
 * initView either at once or 250 ms later. initView reads the arguments into fields and wires the
 * tab selector, whose listener builds the child fragment and records the choice in a tab history.
 * That history drives onTabBack and isValidTabBack, and a commit that fails is retried in
 * onResume.
 */
package jp.teldenia.android.namidensetsu.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.TabHistoryManager;
import jp.teldenia.android.namidensetsu.activity.TransitionManager;
import jp.teldenia.android.namidensetsu.customview.SwipeRefreshLayoutCustomView;
import jp.teldenia.android.namidensetsu.customview.TabLikeSelectCustomView;
import jp.teldenia.android.namidensetsu.data.PointSimpleData;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

public class TideToolWindAndTideNearNewFragment extends Fragment implements TabHistoryManager.OnTabBackCallback {

    /**
     * Created in initView, so it stays null until initView runs; onPause checks for that.
     */
    private SwipeRefreshHelper mSwipeRefreshHelper;
    private View mRootView;
    private int mPrefectureId = 0;
    /**
     * Ids use "-1" to mean "not given". initView resets them to it before reading the arguments,
     * so a key missing from the Bundle keeps that value.
     */
    private String mPointId = "-1";

    /**
     * Tab to select: 0 for the near view and 1 for the far weekly view, matching the order of
     * SELECTOR_TEXT_RESIDS.
     */
    private int mIndex;
    /**
     * For the page-based far view this holds a TideToolWeeklyForecastFragment.PAGE ordinal, which
     * the tab listener turns back into the enum.
     */
    private int mPage;
    private String mCoastId;
    private String mBuoyId;
    private int mTabIndex;
    private boolean mIsActive;
    /**
     * Child fragment last built by the tab listener; loadFragment places it, and isValidTabBack
     * asks it first.
     */
    private Fragment mCurFragment;
    private TabLikeSelectCustomView mTabLikeSelectCustomView;
    private String mWw3PointId = "jp-1";
    private int mPageTab0 = 0;
    private int mPageTab1 = 1;
    /**
     * This fragment's own history of checked tabs, pushed and popped through TransitionManager.
     */
    private TabHistoryManager mTabHistoryManager = new TabHistoryManager();
    /**
     * Set when a commit throws, so onResume can retry it.
     */
    private boolean mIsLoadFragmentFailed;
    private ImageButton openMapUIButton;
    private View mapUIPaddingView;
    private PointSimpleData mExtraData;

    /**
     * Labels for the two selector tabs; the position of each entry is the checkId the listener
     * receives.
     */
    private static final int[] SELECTOR_TEXT_RESIDS = {
            R.string.tide_tool_wind_and_tide_information
            , R.string.tide_gauge_wind_and_tide_far
    };

    private static final String ARGS_KEY_PREFECTURE_ID = "ARGS_KEY_PREFECTURE_ID";
    private static final String ARGS_KEY_POINT_ID = "ARGS_KEY_POINT_ID";
    private static final String ARGS_KEY_COAST_ID = "ARGS_KEY_COAST_ID";
    private static final String ARGS_KEY_BUOY_ID = "ARGS_KEY_BUOY_ID";

    private static final String ARGS_KEY_PAGE = "ARGS_KEY_PAGE";
    private static final String ARGS_KEY_INDEX = "ARGS_KEY_INDEX";
    private static final String ARGS_KEY_TAB_INDEX = "ARGS_KEY_TAB_INDEX";
    private static final String ARGS_KEY_FIRST_ACTIVE = "ARGS_KEY_FIRST_ACTIVE";
    private static final String ARGS_KEY_ASYNC = "ARGS_KEY_ASYNC";

    //拡張ポイント用
    private static final String ARGS_KEY_ID_EXTRA = "ARGS_KEY_ID_EXTRA";

    private static final String ARGS_ORIGNAL_KEY_INDEX = "ARGS_ORIGNAL_KEY_INDEX";

    private static final String PARAM_KEY_WW3_ID = "PARAM_KEY_WW3_ID";

    private static final String PARAM_KEY_POINT_ID = "PARAM_KEY_POINT_ID";
    private static final String PARAM_KEY_TYPE = "PARAM_KEY_TYPE";

    /**
     * Fragments need a public no-argument constructor so the system can recreate them; all data
     * travels in the arguments Bundle set by the factories.
     */
    public TideToolWindAndTideNearNewFragment() {

    }

    /**
     * Prefecture-based entry; the caller picks the starting tab through index.
     */
    public static TideToolWindAndTideNearNewFragment newInstance(int prefectureId, int index, int page, int tabIndex, boolean isActive, boolean isAsync) {
        Bundle args = new Bundle();
        args.putInt(ARGS_KEY_PREFECTURE_ID, prefectureId);
        args.putInt(ARGS_KEY_INDEX, index);
        args.putInt(ARGS_KEY_PAGE, page);
        args.putInt(ARGS_KEY_TAB_INDEX, tabIndex);
        args.putBoolean(ARGS_KEY_FIRST_ACTIVE, isActive);
        args.putBoolean(ARGS_KEY_ASYNC, isAsync);

        TideToolWindAndTideNearNewFragment fragment = new TideToolWindAndTideNearNewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Point-based entry with index 0, so the near view opens first. No prefecture id is stored, so
     * mPrefectureId stays 0.
     */
    public static TideToolWindAndTideNearNewFragment newInstance(String pointId,int page, int tabIndex, boolean isActive, boolean isAsync) {
        Bundle args = new Bundle();
        args.putString(ARGS_KEY_POINT_ID, pointId);
        args.putInt(ARGS_KEY_INDEX,0);
        args.putInt(ARGS_KEY_PAGE, page);
        args.putInt(ARGS_KEY_TAB_INDEX, tabIndex);
        args.putBoolean(ARGS_KEY_FIRST_ACTIVE, isActive);
        args.putBoolean(ARGS_KEY_ASYNC, isAsync);

        TideToolWindAndTideNearNewFragment fragment = new TideToolWindAndTideNearNewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Works like the point entry but is keyed by a coast id, which the listener prefers over a
     * point id.
     */
    public static TideToolWindAndTideNearNewFragment newInstanceCoast(String coastId,int page, int tabIndex, boolean isActive, boolean isAsync) {
        Bundle args = new Bundle();
        args.putString(ARGS_KEY_COAST_ID, coastId);
        args.putInt(ARGS_KEY_INDEX,0);
        args.putInt(ARGS_KEY_PAGE, page);
        args.putInt(ARGS_KEY_TAB_INDEX, tabIndex);
        args.putBoolean(ARGS_KEY_FIRST_ACTIVE, isActive);
        args.putBoolean(ARGS_KEY_ASYNC, isAsync);

        TideToolWindAndTideNearNewFragment fragment = new TideToolWindAndTideNearNewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Opens on the far tab with no id stored, so mBuoyId stays "-1" and the far view is built from
     * the page. The enum is stored as its ordinal because the Bundle holds an int.
     */
    public static TideToolWindAndTideNearNewFragment newInstance(TideToolWeeklyForecastFragment.PAGE page, int tabIndex, boolean isActive, boolean isAsync) {
        Bundle args = new Bundle();
        args.putInt(ARGS_KEY_INDEX,1);
        args.putInt(ARGS_KEY_PAGE, page.ordinal());
        args.putInt(ARGS_KEY_TAB_INDEX, tabIndex);
        args.putBoolean(ARGS_KEY_FIRST_ACTIVE, isActive);
        args.putBoolean(ARGS_KEY_ASYNC, isAsync);

        TideToolWindAndTideNearNewFragment fragment = new TideToolWindAndTideNearNewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Convenience overload with no extra point data.
     */
    public static TideToolWindAndTideNearNewFragment newInstance(String buoyId, int tabIndex, boolean isActive, boolean isAsync) {
        return newInstance(buoyId,tabIndex,isActive,isAsync,null);
    }

    /**
     * Opens on the far tab at page 1. A null or empty buoy id is left out of the Bundle, so it
     * reads back as "-1" and the page-based far view is used. Extra data is stored only when it is
     * non-null.
     */
    public static TideToolWindAndTideNearNewFragment newInstance(String buoyId, int tabIndex, boolean isActive, boolean isAsync,PointSimpleData data) {
        Bundle args = new Bundle();
        args.putInt(ARGS_KEY_INDEX,1);
        args.putInt(ARGS_KEY_PAGE, 1);
        if (!TextUtils.isEmpty(buoyId)) {
            args.putString(ARGS_KEY_BUOY_ID, buoyId);
        }
        args.putInt(ARGS_KEY_TAB_INDEX, tabIndex);
        args.putBoolean(ARGS_KEY_FIRST_ACTIVE, isActive);
        args.putBoolean(ARGS_KEY_ASYNC, isAsync);
        if (data != null) {
            args.putSerializable(ARGS_KEY_ID_EXTRA, data);
        }
        TideToolWindAndTideNearNewFragment fragment = new TideToolWindAndTideNearNewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // The view is cached, so a second onCreateView on the same instance returns it without
        // inflating again or rerunning initView.
        if (mRootView != null) {
            return mRootView;
        }

        mRootView = inflater.inflate(R.layout.tide_tool_wind_and_tide_near_new_fragment, container, false);

        //非同期判断
        if (this.getArguments().getBoolean(ARGS_KEY_ASYNC, false)) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    //非同期処理はここに書く
                    initView();
                }
            }, 250L);
        } else {
            initView();
        }
        return mRootView;
    }

    public void initView() {

        SwipeRefreshLayoutCustomView refreshLayout = ViewUtil.findViewById(mRootView, SwipeRefreshLayoutCustomView.class, R.id.tide_tool_top_wind_and_tide_near_refresh_new);
        mSwipeRefreshHelper = new SwipeRefreshHelper(refreshLayout, this);

        // Reset before reading, so values left from an earlier run don't survive.
        mPrefectureId = 0;
        mPointId = "-1";
        mCoastId = "-1";
        mBuoyId = "-1";

        Bundle arguments = getArguments();
        if (arguments.containsKey(ARGS_KEY_PREFECTURE_ID)) {
            mPrefectureId = arguments.getInt(ARGS_KEY_PREFECTURE_ID);
        }

        if (arguments.containsKey(ARGS_KEY_POINT_ID)) {
            mPointId = arguments.getString(ARGS_KEY_POINT_ID);
        }
        if (arguments.containsKey(ARGS_KEY_COAST_ID)) {
            mCoastId = arguments.getString(ARGS_KEY_COAST_ID);
        }
        if (arguments.containsKey(ARGS_KEY_ID_EXTRA)) {
            mExtraData = (PointSimpleData)arguments.getSerializable(ARGS_KEY_ID_EXTRA);
        }
        if (arguments.containsKey(ARGS_KEY_BUOY_ID)) {
            mBuoyId = arguments.getString(ARGS_KEY_BUOY_ID);
        }

        if (arguments.containsKey(ARGS_KEY_PAGE)) {
            mPage = arguments.getInt(ARGS_KEY_PAGE);
        }

        // These keys are read without containsKey; getInt and getBoolean give 0 and false when a
        // key is absent.
        mTabIndex = arguments.getInt(ARGS_KEY_TAB_INDEX);
        mIsActive = arguments.getBoolean(ARGS_KEY_FIRST_ACTIVE);
        mIndex = this.getArguments().getInt(ARGS_KEY_INDEX);

        // Falls back to "jp-1" when the key is absent.
        mWw3PointId = arguments.getString(PARAM_KEY_WW3_ID, "jp-1");

        mTabLikeSelectCustomView = ViewUtil.findViewById(mRootView, TabLikeSelectCustomView.class, R.id.tide_tool_wind_and_tide_near_new_selector);
        mTabLikeSelectCustomView.initialize(TabLikeSelectCustomView.TYPE.FILL, SELECTOR_TEXT_RESIDS, new TabLikeSelectCustomView.OnCheckChangedListener() {
            @Override
            public void onCheckChanged(int checkId) {
                // Keeps mIndex in step with the selector; the history push lets onTabBack return
                // to this tab later.
                mIndex = checkId;
                TransitionManager.getInstance().pushHistory(mTabHistoryManager, checkId);
                BaseFragment fragment = null;
                // On the near tab, a coast id wins over a point id, which wins over the prefecture
                // id. Example: coast "-1" and point "123" give the point-based near fragment.
                if(checkId != 1) {
                    if (!mCoastId.equals("-1")) {
                        fragment = TideToolWindAndTideNearFragment.newInstanceCoast(mCoastId,mPage,mTabIndex, mIsActive);
                    } else if (!mPointId.equals("-1")) {
                        fragment = TideToolWindAndTideNearFragment.newInstance(mPointId, mPage, mTabIndex, mIsActive);
                    } else {
                        fragment = TideToolWindAndTideNearFragment.newInstance(mPrefectureId, mPage, mTabIndex, mIsActive);
                    }
                }else{
                    // On the far tab, buoy "-1" builds the weekly view from the page ordinal, so
                    // mPage must be a valid PAGE index here. Any other buoy id goes to the
                    // buoy-based view with the extra data.
                    if(mBuoyId.equals("-1") && !mBuoyId.equals("-2")) {
                        fragment = TideToolFarWeeklyFragment.newInstance(TideToolWeeklyForecastFragment.PAGE.values()[mPage], mTabIndex, mIsActive);
                    }else{
                        fragment = TideToolFarWeeklyFragment.newInstance(mBuoyId,mTabIndex,mIsActive,mExtraData);
                    }
                }
                mCurFragment = fragment;
                loadFragment();
            }
        });

        // The map button and its padding view are shown or hidden together by
        // checkOpenMapUIVisibility.
        openMapUIButton = ViewUtil.findViewById(mRootView, ImageButton.class, R.id.tile_tool_wind_and_tide_near_open_map_ui_button);
        openMapUIButton.setOnClickListener((View view) -> {
            TransitionManager.getInstance().openScene(TransitionManager.SCENE.MAP_UI, null);
        });
        mapUIPaddingView = ViewUtil.findViewById(mRootView, View.class, R.id.tile_tool_wind_and_tide_near_map_ui_padding_view);
        checkOpenMapUIVisibility();

        // Runs after the listener and the map views are set, selecting the starting tab from
        // mIndex.
        mTabLikeSelectCustomView.check(mIndex);
        mTabLikeSelectCustomView.setVisibility(View.VISIBLE);
    }
    /**
     * Reads the map UI setting once at init; both views go GONE when it is off, so no blank space
     * is kept.
     */
    private void checkOpenMapUIVisibility() {
        boolean isEnable = TransitionManager.getInstance().isEnableMapUI();
        openMapUIButton.setVisibility(isEnable ? View.VISIBLE : View.GONE);
        mapUIPaddingView.setVisibility(isEnable ? View.VISIBLE : View.GONE);
    }
    /**
     * 引き当てられたFragmentを埋め込む処理
     */
    private void loadFragment() {
        // commit throws IllegalStateException once the fragment manager has saved its state, for
        // example while the app goes to the background. The flag defers the swap to onResume
        // instead of crashing.
        try {
            getChildFragmentManager().beginTransaction().replace(R.id.tide_tool_wind_and_tide_near_new_fragment_zone, mCurFragment).commit();
        } catch (IllegalStateException e) {
            mIsLoadFragmentFailed = true;
        }
    }

    @Override
    public void onPause() {
        if (mSwipeRefreshHelper != null) {
            mSwipeRefreshHelper.onPause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // The flag is cleared before retrying, so a second failure sets it again for the next
        // resume.
        if (mIsLoadFragmentFailed) {
            mIsLoadFragmentFailed = false;
            loadFragment();
        }
        super.onResume();
    }

    @Override
    public boolean onTabBack() {
        // A negative index means no history remains; otherwise that tab is checked again and the
        // back press counts as handled.
        int index = TransitionManager.getInstance().popHistory(mTabHistoryManager);
        if(index >= 0) {
            mTabLikeSelectCustomView.check(index);
            return true;
        }
        return false;
    }

    @Override
    public boolean isValidTabBack() {
        // The child fragment gets first say, so its nested back history unwinds before this
        // fragment's own tabs.
        if (mCurFragment != null && mCurFragment instanceof TabHistoryManager.OnTabBackCallback) {
            TabHistoryManager.OnTabBackCallback callback = (TabHistoryManager.OnTabBackCallback)mCurFragment;
            if(callback.isValidTabBack()){ //子供が対応しているなら次に渡す
                return true;
            }
        }
        // Otherwise back is valid only while this fragment's tab history holds earlier entries.
        if(mTabHistoryManager.getOldCount() > 0){
            return true;
        }
        return false;
    }
}
