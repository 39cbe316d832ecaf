/*
 * Shows one area's point brief list and tide gauge/movie list under a tab-like sort selector.
 * newInstance packs the type, area id, coordinates and initial active flag into the arguments.
 * onCreateView reads them once, builds the selector and both lists with the same starting sort,
 * and caches the root view. Two parallel methods turn a selector index into each list's sort type,
 * and what index 2 means depends on the type. Lifecycle callbacks pass start, resume and pause on
 * to both lists, and while started the fragment listens on the default EventBus for page-selected
 * events, becoming active only when the event's area id matches its own.
 */
package jp.teldenia.android.namidensetsu.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import de.greenrobot.event.EventBus;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.TransitionManager;
import jp.teldenia.android.namidensetsu.customview.AdvertiseCustomView;
import jp.teldenia.android.namidensetsu.customview.PointBriefListCustomView;
import jp.teldenia.android.namidensetsu.customview.TabLikeSelectCustomView;
import jp.teldenia.android.namidensetsu.customview.TideGaugeAndMovieListCustomView;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

public class TideInformationContentTideInformationFragment extends Fragment {

    /**
     * The constant's ordinal is what goes into the arguments. SEARCH_NOW_LOCATION selects the
     * four-entry selector.
     */
    public enum TYPE {
        DEFAULT,
        SEARCH_NOW_LOCATION,
    }

    private static final String ARGS_KEY_TYPE = "ARGS_KEY_TYPE";
    private static final String ARGS_KEY_AREA_ID = "ARGS_KEY_AREA_ID";
    private static final String ARGS_KEY_LATITUDE = "ARGS_KEY_LATITUDE";
    private static final String ARGS_KEY_LONGITUDE = "ARGS_KEY_LONGITUDE";
    private static final String ARGS_KEY_IS_FIRST_ACTIVE = "ARGS_KEY_IS_FIRST_ACTIVE";
    /**
     * An entry's position in this array is the index passed to getSortType and
     * getSortTypeInTideGaugeAndMovie: 0 is SCORE, 1 UPDATE and 2 NORMAL, so reordering these
     * entries changes which sort each tab applies.
     */
    private static final int[] SELECT_TEXT_RESIDS = new int[] {
            R.string.point_brief_list_sort_point,
            R.string.point_brief_list_sort_update,
            R.string.point_brief_list_sort_normal
    };
    /**
     * Four-entry order for SEARCH_NOW_LOCATION, where index 2 maps to NEAR and index 3 to NORMAL
     * in both mapping methods.
     */
    private static final int[] SELECT_TEXT_RESIDS_IN_SEARCH_NOW_LOCATION = new int[] {
            R.string.point_brief_list_sort_point,
            R.string.point_brief_list_sort_update,
            R.string.point_brief_list_sort_near,
            R.string.point_brief_list_sort_normal
    };

    private TYPE mType;
    private int mAreaId;
    private double mLatitude;
    private double mLongitude;

    private View mRootView;
    private PointBriefListCustomView mBriefList;
    private TideGaugeAndMovieListCustomView mTideGaugeAndMovieList;
    /**
     * Starts from the argument flag and is then set by page-selected events. onResume calls
     * eraseFavorite only while it is true.
     */
    private boolean mIsActive;

    /**
     * The type is stored as its ordinal and turned back through TYPE.values(), so reordering the
     * enum constants changes how existing arguments are read.
     */
    public static TideInformationContentTideInformationFragment newInstance(final TYPE type, final int areaId, final double latitude, final double longitude, final boolean isFirstActive) {
        Bundle args = new Bundle();
        args.putInt(ARGS_KEY_TYPE, type.ordinal());
        args.putInt(ARGS_KEY_AREA_ID, areaId);
        args.putDouble(ARGS_KEY_LATITUDE, latitude);
        args.putDouble(ARGS_KEY_LONGITUDE, longitude);
        args.putBoolean(ARGS_KEY_IS_FIRST_ACTIVE, isFirstActive);
        TideInformationContentTideInformationFragment fragment = new TideInformationContentTideInformationFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A later call returns the cached view as it is, without reading the arguments again or
        // initializing the lists a second time.
        if (mRootView != null) {
            return mRootView;
        }

        mRootView = inflater.inflate(R.layout.tide_information_content_tide_information_fragment, container, false);

        Bundle args = getArguments();
        mType = TYPE.values()[args.getInt(ARGS_KEY_TYPE)];
        mAreaId = args.getInt(ARGS_KEY_AREA_ID);
        mLatitude = args.getDouble(ARGS_KEY_LATITUDE);
        mLongitude = args.getDouble(ARGS_KEY_LONGITUDE);
        mIsActive = args.getBoolean(ARGS_KEY_IS_FIRST_ACTIVE);
        if (mIsActive) {
            TransitionManager.getInstance().eraseFavorite();
        }

        final TabLikeSelectCustomView sort = ViewUtil.findViewById(mRootView, TabLikeSelectCustomView.class, R.id.tide_information_content_tide_information_sort_selector);
        int[] resids = null;
        switch (mType) {
            case DEFAULT:
                resids = SELECT_TEXT_RESIDS;
                // In DEFAULT mode the top pad view is hidden.
                ViewUtil.findViewById(mRootView, View.class, R.id.tide_information_content_tide_information_top_pad).setVisibility(View.GONE);
                break;
            case SEARCH_NOW_LOCATION:
                resids = SELECT_TEXT_RESIDS_IN_SEARCH_NOW_LOCATION;
                // With four tabs, the selector's left and right padding are each reduced by
                // sort_4selector_padding, while top and bottom stay as they are.
                final int padding = getResources().getDimensionPixelSize(R.dimen.sort_4selector_padding);
                sort.setPadding(sort.getPaddingLeft() - padding, sort.getPaddingTop(), sort.getPaddingRight() - padding, sort.getPaddingBottom());
                break;
        }
        sort.initialize(TabLikeSelectCustomView.TYPE.UNDER_LINE, resids, new TabLikeSelectCustomView.OnCheckChangedListener(){
            @Override
            public void onCheckChanged(final int index) {
                // If the listener fires before the lists are looked up further down, mBriefList is
                // still null and the change is skipped. The lists get their starting sort through
                // initialize instead.
                if (mBriefList != null) {
                    final PointBriefListCustomView.SORT_TYPE sortType = getSortType(index);
                    mBriefList.update(sortType);
                    final TideGaugeAndMovieListCustomView.SORT_TYPE sortTypeInTideGaugeAndMovie = getSortTypeInTideGaugeAndMovie(index);
                    mTideGaugeAndMovieList.update(sortTypeInTideGaugeAndMovie);
                }
            }
        });
        // The starting tab is always the last one, and it maps to NORMAL in both modes. For
        // DEFAULT, getSortType(2) returns NORMAL. For SEARCH_NOW_LOCATION, index 3 also returns
        // NORMAL.
        int select = 2;
        if (mType != TYPE.DEFAULT) {
            select = 3;
        }
        sort.check(select);

        mBriefList = ViewUtil.findViewById(mRootView, PointBriefListCustomView.class, R.id.tide_information_content_tide_information_point_brief_list);
        // The list starts with the same sort as the checked tab, so the selector and the list
        // agree before any user input.
        mBriefList.initialize(PointBriefListCustomView.TYPE.IN_AREA, getSortType(select), mLatitude, mLongitude, mAreaId);

        mTideGaugeAndMovieList = ViewUtil.findViewById(mRootView, TideGaugeAndMovieListCustomView.class, R.id.tide_information_content_tide_information_tide_gauge_and_movie_list);
        TideGaugeAndMovieListCustomView.SORT_TYPE sortType = getSortTypeInTideGaugeAndMovie(select);
        mTideGaugeAndMovieList.initialize(TideGaugeAndMovieListCustomView.TYPE.IN_AREA, sortType, mLatitude, mLongitude, mAreaId);

        final AdvertiseCustomView advertise = ViewUtil.findViewById(mRootView, AdvertiseCustomView.class, R.id.tide_information_content_tide_information_advertise);
        advertise.initialize(1, "-1", null);

        // The lists are started here, once, when the view is built. onStart only registers with
        // the bus.
        mBriefList.onStart();
        mTideGaugeAndMovieList.onStart();

        return mRootView;
    }

    /**
     * Maps a tab index to the brief list's sort. Index 2 is NORMAL for DEFAULT and NEAR otherwise.
     * Any index outside 0 to 3 falls back to SCORE.
     */
    private PointBriefListCustomView.SORT_TYPE getSortType(final int index) {
        switch (index) {
            case 0:
                return PointBriefListCustomView.SORT_TYPE.SCORE;
            case 1:
                return PointBriefListCustomView.SORT_TYPE.UPDATE;
            case 2:
                if (mType == TYPE.DEFAULT) {
                    return PointBriefListCustomView.SORT_TYPE.NORMAL;
                } else {
                    return PointBriefListCustomView.SORT_TYPE.NEAR;
                }
            case 3:
                return PointBriefListCustomView.SORT_TYPE.NORMAL;
        }
        return PointBriefListCustomView.SORT_TYPE.SCORE;
    }

    /**
     * Mirrors getSortType for the tide gauge and movie list, and the two must stay in step so that
     * both lists sort alike for the same tab.
     */
    private TideGaugeAndMovieListCustomView.SORT_TYPE getSortTypeInTideGaugeAndMovie(final int index) {
        switch (index) {
            case 0:
                return TideGaugeAndMovieListCustomView.SORT_TYPE.SCORE;
            case 1:
                return TideGaugeAndMovieListCustomView.SORT_TYPE.UPDATE;
            case 2:
                if (mType == TYPE.DEFAULT) {
                    return TideGaugeAndMovieListCustomView.SORT_TYPE.NORMAL;
                } else {
                    return TideGaugeAndMovieListCustomView.SORT_TYPE.NEAR;
                }
            case 3:
                return TideGaugeAndMovieListCustomView.SORT_TYPE.NORMAL;
        }
        return TideGaugeAndMovieListCustomView.SORT_TYPE.SCORE;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop limits event delivery to the started
        // period.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each time an active page resumes, eraseFavorite is called again.
        if (mIsActive) {
            TransitionManager.getInstance().eraseFavorite();
        }
        mBriefList.onResume();
        mTideGaugeAndMovieList.onResume();
    }

    @Override
    public void onPause() {
        // Both lists are paused before the framework's own pause runs.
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
     * Every registered page fragment receives each event. The one whose area matches becomes
     * active, calls eraseFavorite, starts and resumes the brief list and resumes the tide gauge
     * list. Every other page marks itself inactive and pauses both lists.
     */
    public void onEventMainThread(TideInformationFragment.PageSelectedInTideInformationFragmentEvent event) {
        if (event.mAreaId == mAreaId) {
            mIsActive = true;
            TransitionManager.getInstance().eraseFavorite();
            mBriefList.onStart();
            mBriefList.onResume();
            mTideGaugeAndMovieList.onResume();
        } else {
            mIsActive = false;
            mBriefList.onPause();
            mTideGaugeAndMovieList.onPause();
        }
    }
}
