/*
 * Hosts the tide information screen for one area, where two tab-like selectors choose which child
 * fragment fills R.id.tide_information_content. Selector1 picks between a tide-information child,
 * which can show a map, and a second tab. The second tab shows selector2, which picks a
 * newest-tide or a future-tide child. Each selector change stores its index and calls
 * selectContent. That method swaps the child fragment and records the indexes in two
 * TabHistoryManager instances, which onTabBack later pops to step back through earlier tabs.
 * EventBus events feed map bounds, the active-page flag and map point taps into the fields
 * selectContent and openMap read.
 */
package jp.teldenia.android.namidensetsu.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;

import de.greenrobot.event.EventBus;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.TabHistoryManager;
import jp.teldenia.android.namidensetsu.activity.TransitionManager;
import jp.teldenia.android.namidensetsu.customview.GoogleMapViewCustomView;
import jp.teldenia.android.namidensetsu.customview.PointBriefListCustomView;
import jp.teldenia.android.namidensetsu.customview.SwipeRefreshLayoutCustomView;
import jp.teldenia.android.namidensetsu.customview.TabLikeSelectCustomView;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.util.OtherUtil;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

public class TideInformationContentFragment extends Fragment implements TabHistoryManager.OnTabBackCallback {

    /**
     * Bundle keys written by newInstance and read back once in onCreateView.
     */
    private static final String ARGS_KEY_AREA_ID = "ARGS_KEY_AREA_ID";
    private static final String ARGS_KEY_TYPE = "ARGS_KEY_TYPE";
    private static final String ARGS_KEY_LATITUDE = "ARGS_KEY_LATITUDE";
    private static final String ARGS_KEY_LONGITUDE = "ARGS_KEY_LONGITUDE";
    private static final String ARGS_KEY_POINT_ID = "ARGS_KEY_POINT_ID";
    private static final String ARGS_KEY_IS_FIRST_ACTIVE = "ARGS_KEY_IS_FIRST_ACTIVE";
    /**
     * Label resources indexed the same way as mSelector1Index and mSelector2Index, so position 1
     * of each array is the tab that selectContent treats as index 1.
     */
    private static final int[] SELECTOR1_RESIDS = new int[] { R.string.tide_information_tide_information, R.string.tide_information_general};
    private static final int[] SELECTOR2_RESIDS = new int[] { R.string.tide_information_newest_tide, R.string.tide_information_after_tide};
    /**
     * Used for selector2 in place of SELECTOR2_RESIDS only when mAreaId is 1.
     */
    private static final int[] SELECTOR2_RESIDS_IN_WHOLE_OF_COUNTRY = new int[] { R.string.tide_information_newest_tide, R.string.tide_information_after_tide_whole_of_country};

    /**
     * Stored in the arguments by ordinal, so reordering these constants changes how existing
     * argument bundles are read.
     */
    public enum TYPE {
        DEFAULT,
        SEARCH_NOW_LOCATION,
        NEWEST_TIDE,
        AFTER_TIDE,
    }

    // XML
    private View mRootView;
    private TabLikeSelectCustomView mSelector1;
    private TabLikeSelectCustomView mSelector2;
    private View mSelector2Pad;

    private View mMapIcon;
    private GoogleMapViewCustomView mMap;
    private ScrollView mScrollView;
    private SwipeRefreshHelper mSwipeRefreshHelper;

    // data
    private TYPE mType;
    private int mAreaId;
    private String mPointId;
    private String mMapTag;
    /**
     * Starts from the argument and then follows page-selected events; its current value is handed
     * to each child fragment when selectContent creates it.
     */
    private boolean mIsNowActive;
    /**
     * Records whether the map is wanted open; the second selector1 tab hides the map without
     * clearing this, so returning to the first tab reopens it.
     */
    private boolean mIsMapOpen;
    private boolean mIsInitializedMap;
    /**
     * Starts at -1 and is replaced with the value each mMap.initialize call returns, then passed
     * into the next call.
     */
    private int mSavedViewId = -1;
    /**
     * Both indexes default to 0 unless onCreateView overrides them from the area id or the type.
     */
    private int mSelector1Index;
    private int mSelector2Index;
    private double mLatitude;
    private double mLongitude;
    /**
     * Set only by OnDecidedMapSquareEvent for this area; once true, openMap frames the map on the
     * four stored corner coordinates instead of a point or area.
     */
    private boolean mIsDecidedMapSquare;
    private double mLatitudeSW;
    private double mLongitudeSW;
    private double mLatitudeNE;
    private double mLongitudeNE;

    /**
     * While true, selectContent does nothing, so selector callbacks between onPause and onResume
     * never commit a fragment transaction.
     */
    private boolean mIsPaused = false;
    /**
     * The first manager records selector1 indexes and the second records selector2 indexes, in the
     * order selectContent pushes them.
     */
    private TabHistoryManager mTabHistoryManager1 = new TabHistoryManager();
    private TabHistoryManager mTabHistoryManager2 = new TabHistoryManager();

    /**
     * pointId must not be null because openMap calls equals on it; the value "-1" there means no
     * point, so the map falls back to the area.
     */
    public static TideInformationContentFragment newInstance(TYPE type, int area_id, String pointId, double latitude, double longitude, boolean is_first_active) {
        TideInformationContentFragment fragment = new TideInformationContentFragment();
        Bundle args = new Bundle();
        args.putInt(ARGS_KEY_TYPE, type.ordinal());
        args.putInt(ARGS_KEY_AREA_ID, area_id);
        args.putString(ARGS_KEY_POINT_ID, pointId);
        args.putDouble(ARGS_KEY_LATITUDE, latitude);
        args.putDouble(ARGS_KEY_LONGITUDE, longitude);
        args.putBoolean(ARGS_KEY_IS_FIRST_ACTIVE, is_first_active);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registration also happens in onStart because onStop unregisters; the isRegistered check
        // keeps a view recreation after onStart from registering this object a second time.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // When the view is recreated, for example on return from the back stack, the same root
        // view is returned. The arguments are then not re-read and the selectors keep their state.
        if (mRootView != null) {
            return mRootView;
        }
        mRootView = inflater.inflate(R.layout.tide_information_content_fragment, container, false);
        mSwipeRefreshHelper =
                new SwipeRefreshHelper(
                        ViewUtil.findViewById(mRootView, SwipeRefreshLayoutCustomView.class, R.id.tide_information_content_refresh),
                        this);
        mScrollView = ViewUtil.findViewById(mRootView, ScrollView.class, R.id.tide_information_content_scroll_view);

        mType = TYPE.values()[getArguments().getInt(ARGS_KEY_TYPE)];
        mAreaId = getArguments().getInt(ARGS_KEY_AREA_ID);
        mPointId = getArguments().getString(ARGS_KEY_POINT_ID);
        mLatitude = getArguments().getDouble(ARGS_KEY_LATITUDE);
        mLongitude = getArguments().getDouble(ARGS_KEY_LONGITUDE);
        mIsNowActive = getArguments().getBoolean(ARGS_KEY_IS_FIRST_ACTIVE);

        // For area 1 the second selector1 tab is chosen up front, because selector1 is hidden for
        // that area below and could not be switched by the user.
        if (mAreaId == 1) {
            mSelector1Index = 1;
            mSelector2Index = 0;
        }

        // NEWEST_TIDE and AFTER_TIDE override the area-based choice: for example AFTER_TIDE yields
        // indexes 1 and 1, so the future-tide child is shown first. DEFAULT and
        // SEARCH_NOW_LOCATION keep the values set above.
        switch (mType) {
        case NEWEST_TIDE:
            mSelector1Index = 1;
            mSelector2Index = 0;
            break;
        case AFTER_TIDE:
            mSelector1Index = 1;
            mSelector2Index = 1;
            break;
        default:
            break;
        }

        // map_icon
        mMapIcon = ViewUtil.findViewById(mRootView, View.class, R.id.tide_information_content_map_icon);
        // With SEARCH_NOW_LOCATION the map cannot be toggled. Marking it open makes selectContent
        // call openMap whenever selector1 is not on index 1.
        if (mType != TYPE.SEARCH_NOW_LOCATION) {
            mMapIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    toggleMap();
                }
            });
        } else {
            mMapIcon.setVisibility(View.GONE);
            mIsMapOpen = true;
        }
        // map
        mMap = ViewUtil.findViewById(mRootView, GoogleMapViewCustomView.class, R.id.tide_information_content_map_zone);

        // selector1
        mSelector1 = ViewUtil.findViewById(mRootView, TabLikeSelectCustomView.class, R.id.tide_information_content_selector1);
        mSelector1.initialize(TabLikeSelectCustomView.TYPE.FILL, SELECTOR1_RESIDS);
        if (mAreaId == 1) {
            mSelector1.setVisibility(View.GONE);
        }

        // selector2
        mSelector2 = ViewUtil.findViewById(mRootView, TabLikeSelectCustomView.class, R.id.tide_information_content_selector2);
        // Area 1 gets the FILL style and the alternate label set; other areas get the UNDER_LINE
        // style.
        mSelector2.initialize(mAreaId == 1 ? TabLikeSelectCustomView.TYPE.FILL : TabLikeSelectCustomView.TYPE.UNDER_LINE, mAreaId == 1 ? SELECTOR2_RESIDS_IN_WHOLE_OF_COUNTRY : SELECTOR2_RESIDS);
        mSelector2Pad = ViewUtil.findViewById(mRootView, View.class, R.id.tide_information_content_selector2_pad);

        // Selector1 is checked before its listener is attached, while selector2 is checked after
        // its listener; selectContent reads both indexes, so both must be final before the last
        // check.
        mSelector1.check(mSelector1Index);
        mSelector1.setCheckChangedListener(new TabLikeSelectCustomView.OnCheckChangedListener() {

            @Override
            public void onCheckChanged(int selectedIndex) {
                mSelector1Index = selectedIndex;
                selectContent();
            }
        });

        // The search-location view also hides selector1, so the user cannot leave the tab it
        // starts on.
        if (mType == TYPE.SEARCH_NOW_LOCATION) {
            mSelector1.setVisibility(View.GONE);
        }
        mSelector2.setCheckChangedListener(new TabLikeSelectCustomView.OnCheckChangedListener() {

            @Override
            public void onCheckChanged(int selectedIndex) {
                mSelector2Index = selectedIndex;
                selectContent();
            }

        });

        mSelector2.check(mSelector2Index);
        return mRootView;
    }

    private void toggleMap() {
        if (mIsMapOpen) {
            closeMap();
        } else {
            openMap();
        }
    }

    /**
     * Each open creates a new unique tag, so point-selected events still carrying an earlier map's
     * tag fail the comparison in onEventMainThread. The map is framed by the decided bounds if any
     * (not for SEARCH_NOW_LOCATION), otherwise by mPointId unless it is "-1", otherwise by
     * mAreaId.
     */
    private void openMap() {
        mMapTag = OtherUtil.getUniqueString();
        if (mIsDecidedMapSquare && mType != TYPE.SEARCH_NOW_LOCATION) {
            mSavedViewId = mMap.initialize(getChildFragmentManager(), mLatitudeSW, mLongitudeSW, mLatitudeNE, mLongitudeNE, mMapTag, mSavedViewId, true);
        } else if (!mPointId.equals("-1")) {
            mSavedViewId = mMap.initialize(getChildFragmentManager(), mPointId, mMapTag, mSavedViewId, true);
        } else {
            mSavedViewId = mMap.initialize(getChildFragmentManager(), mAreaId, mMapTag, mSavedViewId, true);
        }
        mIsInitializedMap = true;
        mMap.setVisibility(View.VISIBLE);
        mIsMapOpen = true;
    }

    /**
     * Only hides the map; mSavedViewId and mMapTag stay, so the next openMap passes the same view
     * id back to initialize.
     */
    private void closeMap() {
        mMap.setVisibility(View.GONE);
        mIsMapOpen = false;
    }

    /**
     * Rebuilds the child fragment from the current selector indexes and returns early while
     * paused. Index 0 of selector1 shows the tide-information child with the map controls. Index 1
     * shows selector2 and a newest-tide (selector2 index 0) or future-tide child.
     */
    private void selectContent() {
        if (mIsPaused) {
            return;
        }
        Fragment fragment;
        if (mSelector1Index != 1) {
            // Reopening here gives the map a fresh tag and initialize call each time the first tab
            // is shown.
            if (mIsMapOpen) {
                openMap();
            }
            if (mType != TYPE.SEARCH_NOW_LOCATION) {
                mMapIcon.setVisibility(View.VISIBLE);
            }
            mSelector2.setVisibility(View.GONE);
            mSelector2Pad.setVisibility(View.GONE);

            // Only SEARCH_NOW_LOCATION passes through to the child; every other type is sent as
            // DEFAULT.
            TideInformationContentTideInformationFragment.TYPE type;
            switch (mType) {
            case SEARCH_NOW_LOCATION:
                type = TideInformationContentTideInformationFragment.TYPE.SEARCH_NOW_LOCATION;
                break;
            default:
                type = TideInformationContentTideInformationFragment.TYPE.DEFAULT;
                break;
            }
            fragment =
                    TideInformationContentTideInformationFragment.newInstance(
                            type,
                            mAreaId,
                            mLatitude,
                            mLongitude,
                            mIsNowActive);

            // Only selector1 history grows on this branch, since selector2 is hidden.
            TransitionManager.getInstance().pushHistory(mTabHistoryManager1, mSelector1Index);
        } else {
            // The map is hidden but mIsMapOpen is left as it was, so the open state survives a
            // visit to this tab.
            mMap.setVisibility(View.GONE);
            mMapIcon.setVisibility(View.GONE);
            mSelector2.setVisibility(View.VISIBLE);
            mSelector2Pad.setVisibility(View.VISIBLE);

            if (mSelector2Index != 1) {
                fragment =
                        TideInformationContentNewestTideFragment.newInstance(
                                mAreaId,
                                mIsNowActive);
            } else {
                fragment =
                        TideInformationContentFutureTideFragment.newInstance(
                                mAreaId,
                                mIsNowActive);
            }

            // Both indexes are pushed so onTabBack can first step back through selector2 choices
            // and then through selector1.
            TransitionManager.getInstance().pushHistory(mTabHistoryManager1, mSelector1Index);
            TransitionManager.getInstance().pushHistory(mTabHistoryManager2, mSelector2Index);
        }
        // replace discards whichever child was in the container, so each selector change builds a
        // new child with the current mIsNowActive value.
        getChildFragmentManager().beginTransaction().replace(R.id.tide_information_content, fragment).commit();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onResume() {
        // Cleared before super.onResume so any selection arriving from here on is applied.
        mIsPaused = false;
        super.onResume();
    }

    @Override
    public void onPause() {
        // Set before the helper and super calls so selector callbacks during pausing are ignored
        // by selectContent.
        mIsPaused = true;
        mSwipeRefreshHelper.onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        // Pairs with the registration in onStart and onCreateView, so events are received only
        // while the fragment is started.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Acts only on taps from the map opened most recently, identified by mMapTag. It opens the
     * point detail with the detail type looked up for that point.
     */
    public void onEventMainThread(GoogleMapViewCustomView.GoogleMapViewSelectedPointEvent event) {
        if (event.mTag.equals(mMapTag)) {
            PointDetailTideInformationOrder.DETAIL_TYPE detailType = DataHolder.getInstance().mPointListData.getPointDetailType(event.mPointId);
            TransitionManager.getInstance().openPointDetail(detailType, event.mPointId, PointDetailTideInformationOrder.COMPONENT.DEFAULT);
        }
    }

    /**
     * Events for other areas are ignored. The bounds take effect on the next openMap and do not
     * move a map that is already showing.
     */
    public void onEventMainThread(PointBriefListCustomView.OnDecidedMapSquareEvent event) {
        if (event.mAreadId == mAreaId) {
            mIsDecidedMapSquare = true;
            mLatitudeSW = event.mLatitudeSW;
            mLongitudeSW = event.mLongitudeSW;
            mLatitudeNE = event.mLatitudeNE;
            mLongitudeNE = event.mLongitudeNE;
        }
    }
    /**
     * Exactly one area's content is active after each page selection; children already on screen
     * receive the same event themselves, and this field only seeds children created later.
     */
    public void onEventMainThread(TideInformationFragment.PageSelectedInTideInformationFragmentEvent event) {
        if (event.mAreaId == mAreaId) {
            mIsNowActive = true;
        } else {
            mIsNowActive = false;
        }
    }

    /**
     * On selector1 index 1, selector2 history is popped first; a negative index means that history
     * is empty, and control falls through to selector1 history. Returning false lets the caller
     * handle back itself.
     */
    @Override
    public boolean onTabBack() {
        if (mSelector1Index == 1) {
            int index = TransitionManager.getInstance().popHistory(mTabHistoryManager2);
            if (index >= 0) {
                mSelector2.check(index);
                return true;
            }
        }
        int index = TransitionManager.getInstance().popHistory(mTabHistoryManager1);
        if (index >= 0) {
            mSelector1.check(index);
            return true;
        }
        return false;
    }

    @Override
    public boolean isValidTabBack() {
        return mTabHistoryManager1.getOldCount() > 0 || mTabHistoryManager2.getOldCount() > 0;
    }
}
