/*
 * Runs the point search screen, which holds a map, area and prefecture tab rows, a name search
 * box, category condition views and a capped list of nearby points, all refilled from local point
 * data. Searches start from tab choices, typed text, result rows, map and location events
 * delivered over EventBus, or, when the map first becomes ready, the last saved search. Most paths
 * end in findNearLocationFromLatAndLng or searchPointFromCategoryAndPrefecture. Both store the
 * full result in mListSearchPointResult, draw up to PointListData.MAX_NEAR_POINT rows, place
 * markers and set the title. Fields such as mCategorySearchEvent, mPrefectureIdCurrent,
 * mPointWasSelected and isPointSelected carry state from one call to the next, so the order in
 * which handlers run changes what the next search does.
 */
package jp.teldenia.android.namidensetsu.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import butterknife.ButterKnife;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.material.tabs.TabLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.TransitionManager;
import jp.teldenia.android.namidensetsu.adapter.SearchResultPointAdapter;
import jp.teldenia.android.namidensetsu.customview.EditTextCustomize;
import jp.teldenia.android.namidensetsu.customview.GoogleMapViewCustomView;
import jp.teldenia.android.namidensetsu.customview.MainConditionSearchCustomView;
import jp.teldenia.android.namidensetsu.customview.SearchConditionCustomView;
import jp.teldenia.android.namidensetsu.customview.cling_view.TabLayoutCustomView;
import jp.teldenia.android.namidensetsu.customview.cling_view.TutorialManager;
import jp.teldenia.android.namidensetsu.data.CategoryPointSearchData;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.data.GroupCategoryListData;
import jp.teldenia.android.namidensetsu.data.PointHistorySearchData;
import jp.teldenia.android.namidensetsu.data.PointListData;
import jp.teldenia.android.namidensetsu.db.GroupCategoryListEntity;
import jp.teldenia.android.namidensetsu.db.GroupCategoryListHeaderEntity;
import jp.teldenia.android.namidensetsu.db.HistoryCategorySearchEntity;
import jp.teldenia.android.namidensetsu.db.PointHistorySearchEntity;
import jp.teldenia.android.namidensetsu.db.PointListEntity;
import jp.teldenia.android.namidensetsu.db.PrefectureAreaListEntity;
import jp.teldenia.android.namidensetsu.db.PrefectureListEntity;
import jp.teldenia.android.namidensetsu.dialog.AlertDialogFragment;
import jp.teldenia.android.namidensetsu.dialog.AlertDialogFragmentManager;
import jp.teldenia.android.namidensetsu.net.YahooPlaceAPI;
import jp.teldenia.android.namidensetsu.tracking.TrackingManager;
import jp.teldenia.android.namidensetsu.util.OtherUtil;
import jp.teldenia.android.namidensetsu.util.Utility;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchPointFragment extends BaseFragment implements View.OnClickListener, SearchResultPointAdapter.CallBackSearchResultListener, YahooPlaceAPI.YahooPlaceCallBack, TextWatcher {

    /**
     * Location requests carry one of two tags. A TAG_EVENT_BUS result moves the map and searches
     * around the position, while a TAG_GET_LOCATION_INIT result only stores the position and
     * reruns the name search. TAG_EVENT_BUS is also the map's tag, and each map event is checked
     * against it.
     */
    public static String TAG_EVENT_BUS = "My Location";
    public static String TAG_GET_LOCATION_INIT = "TAG_GET_LOCATION_INIT";
    /**
     * Argument keys written by getParameterInSearchNowLocation and read back in onCreateView.
     */
    private static final String PARAM_KEY_IS_SEARCH_NOW_LOCATION = "PARAM_KEY_IS_SEARCH_NOW_LOCATION";
    private static final String PARAM_KEY_LATITUDE = "PARAM_KEY_LATITUDE";
    private static final String PARAM_KEY_LONGITUDE = "PARAM_KEY_LONGITUDE";
    GoogleMapViewCustomView mMap;
    EditTextCustomize mEdtTextLocationName;
    ImageView mImvSearchPoint;
    RecyclerView mRvListSearchResultPoint;
    LinearLayout mMainContent;
    LinearLayout mLnRootScroll;
    LinearLayout mLnListNearPoint;
    LinearLayout mLnConditionSearch;
    LinearLayout mLnNoSearchResult;
    TextView mTvExpandable;
    TextView mTvMyLocation;
    TextView mTvSearchPointTitle;
    ScrollView mSvRoot;
    TabLayout stateTab;
    TabLayoutCustomView cityTab;
    SearchResultPointAdapter mSearchResultPointAdapter;
    /**
     * Holds the last category search. While it is non-null, findNearLocationFromLatAndLng filters
     * by it unless the caller says otherwise, and the expandable link opens the list as category
     * results. Name and location searches set it back to null.
     */
    PrefectureSelectDialogFragment.PointCategorySearchEvent mCategorySearchEvent;
    private String mMapTag = TAG_EVENT_BUS;
    private int mSavedViewId = -1;
    FrameLayout flMap;
    RelativeLayout layoutTab;
    private String mFirstPointId;
    /**
     * Set when there is neither a search history nor a saved category. The next map move event
     * then initializes the map with its results and clears this flag.
     */
    public boolean isInitFirstLocation = false;
    /**
     * mIsSearchNowLocation comes from the arguments and InitMap uses it once. mIsSearchAlreadyInit
     * decides whether a located position re-initializes the map (false) or only moves the markers
     * (true).
     */
    private boolean mIsSearchNowLocation, mIsSearchAlreadyInit = false;
    private YahooPlaceAPI mYahooPlaceAPI;
    List<PointListEntity> mListSearchPointResult;
    /**
     * Last known device position. searchLocation treats a value of zero or below in either
     * coordinate as not yet known.
     */
    private double mLatitude, mLongitude;
    /**
     * Raised only while code clears the search box itself, so that afterTextChanged does not open
     * the history list.
     */
    private boolean mIsIgnoreTextChangeEvent = false;
    GroupCategoryListData mGroupCategoryData;
    View mRootView;
    /**
     * Built in code and holds one SearchConditionCustomView per category group; InitCategorySearch
     * re-adds it to mLnConditionSearch.
     */
    private LinearLayout mLnConSearch;
    TextView mBtnShowNearPoint;
    /**
     * Set by a half-selected marker event, and makes the next map move event be skipped once.
     */
    private boolean isPointSelected = false;
    private List<PrefectureAreaListEntity> mPrefectureAreas;
    private List<PrefectureListEntity> mPrefectures = new ArrayList<PrefectureListEntity>();
    /**
     * Integer.MIN_VALUE means no prefecture is pending. A prefecture choice sets it, and the next
     * findNearLocationFromLatAndLng lists that prefecture's points and resets it to MIN_VALUE.
     */
    private int mPrefectureIdCurrent = Integer.MIN_VALUE;
    private PrefectureListEntity mPrefectureCurrent = null;
    /**
     * The point last opened from a marker. findNearLocationFromLatAndLng centers on it once when
     * it is still in the result and a prefecture is current, then clears it.
     */
    private PointListEntity mPointWasSelected = null;
    /**
     * Set true by a prefecture tab choice and false when the no-result dialog is answered, so that
     * dialog appears only for searches that follow a tab choice.
     */
    private boolean isShowDialogNoSearchResult = false;
    private ImageButton openMapUIButton;

    /**
     * Builds arguments for opening the screen at a given position. onCreateView copies the
     * coordinates into mLatitude and mLongitude, and the first InitMap asks for the current
     * location instead of replaying the history.
     */
    public static Bundle getParameterInSearchNowLocation(double latitude, double longitude) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(PARAM_KEY_IS_SEARCH_NOW_LOCATION, true);
        bundle.putDouble(PARAM_KEY_LATITUDE, latitude);
        bundle.putDouble(PARAM_KEY_LONGITUDE, longitude);
        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment instance; its results come back through
        // resultSearchLocationYahooAPI below.
        mYahooPlaceAPI = new YahooPlaceAPI(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept across calls, so binding, tab setup and listeners run only on the
        // first call, and later calls return the same view.
        if (null != mRootView) {
            return mRootView;
        }
        mRootView = inflater.inflate(R.layout.search_point_fragment, container, false);
        ButterKnife.bind(this, mRootView);
        mLnConSearch = new LinearLayout(getContext());
        mLnConSearch.setOrientation(LinearLayout.VERTICAL);
        Utility.hideInputKeyboard(getActivity());
        // The area list includes an entry for the whole country. initPrefectureAreaLatLong fills
        // each area's latitude, longitude and zoom before the tabs that read them are built.
        mPrefectureAreas = DataHolder.getInstance().mPrefectureAreaListData.getEntityListWithWholeOfCountry();
        initPrefectureAreaLatLong();
        // This adapter only supplies the tab count and titles to setTabsFromPagerAdapter; it never
        // shows a page.
        PagerAdapter stateAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return mPrefectureAreas.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                return false;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return mPrefectureAreas.get(position).mName;
            }
        };
        stateTab.setTabsFromPagerAdapter(stateAdapter);
        stateTab.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                String name = tab.getText().toString();
                // Choosing an area zooms to it, clears the current prefecture and rebuilds the
                // prefecture tabs from that area's list, with coordinates taken from the same
                // JSON.
                mMap.zoomToLocationWithStatusMap(mPrefectureAreas.get(tab.getPosition()).mLatitude, mPrefectureAreas.get(tab.getPosition()).mLongitude, mPrefectureAreas.get(tab.getPosition()).mZoom, true, true);
                mPrefectureCurrent = null;
                mPrefectures = DataHolder.getInstance().mPrefectureListData.getEntityList(mPrefectureAreas.get(tab.getPosition()).mPrefectureAreaId, false);
                initPrefectureLatLong();
                PagerAdapter cityAdapter = new PagerAdapter() {
                    @Override
                    public int getCount() {
                        return mPrefectures.size();
                    }

                    @Override
                    public boolean isViewFromObject(View view, Object o) {
                        return false;
                    }

                    @Override
                    public CharSequence getPageTitle(int position) {
                        return mPrefectures.get(position).mName;
                    }
                };
                cityTab.setTabsFromPagerAdapter(cityAdapter);
                cityTab.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        cityTab.setSelectedTabIndicatorColor(getResources().getColor(R.color.focus_color));
                        // Allows the no-result dialog for the search that this choice leads to,
                        // and clears isPointSelected so that the next map move is not skipped.
                        isShowDialogNoSearchResult = true;
                        isPointSelected = false;
                        mPrefectureCurrent = mPrefectures.get(tab.getPosition());
                        // Stored so that the next findNearLocationFromLatAndLng lists this
                        // prefecture's points instead of searching around a position.
                        mPrefectureIdCurrent = mPrefectureCurrent.mPrefectureId;
                        mMap.zoomToLocationWithStatusMap(mPrefectureCurrent.mLatitude, mPrefectureCurrent.mLongitude, mPrefectureCurrent.mZoom, false, true);
                        // Tracking
                        String tabName = tab.getText().toString();
                        TrackingManager.getInstance().onEvent(TrackingManager.EVENT_NAME.EVENT_NAME_2_TAB, tabName);
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {

                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {

                    }
                });
                showCityTab();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                mPrefectureCurrent = null;
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Tapping the selected area again zooms back to it without the last flag that
                // onTabSelected passes. hideCityTab hides the prefecture row when it is shown and
                // shows it when it is gone, so repeated taps switch the row on and off.
                mMap.zoomToLocationWithStatusMap(mPrefectureAreas.get(tab.getPosition()).mLatitude, mPrefectureAreas.get(tab.getPosition()).mLongitude, mPrefectureAreas.get(tab.getPosition()).mZoom, true, false);
                hideCityTab();
                mPrefectureCurrent = null;
            }
        });
        Bundle bundle = getArguments();
        if (bundle != null) {
            mIsSearchNowLocation = bundle.getBoolean(PARAM_KEY_IS_SEARCH_NOW_LOCATION);
            if (mIsSearchNowLocation) {
                mLatitude = bundle.getDouble(PARAM_KEY_LATITUDE);
                mLongitude = bundle.getDouble(PARAM_KEY_LONGITUDE);
                // Looks up a stored point at exactly these coordinates; mFirstPointId stays null
                // when there is none.
                PointListEntity pointListEntity = DataHolder.getInstance().mPointListData.getPointListEntity(mLatitude, mLongitude);
                if (pointListEntity != null) {
                    mFirstPointId = pointListEntity.mPointId;
                }
            }
        }
        mMap.mIsHandleSearchLocationManual = true;
        // Read from the database here, before InitView and before any map-ready InitCategorySearch
        // that reads its header entity.
        mGroupCategoryData = new GroupCategoryListData();
        mGroupCategoryData.readFromDb();

        InitView();

        mMap.initializeWithArrayPoint(getChildFragmentManager(), null, mMapTag, mSavedViewId, true, null);
        // When the map is ready, a pending prefecture lists its points. Otherwise the map shows
        // the whole country, and the saved category search record is read, replayed through
        // InitMap and used to rebuild the condition views. The early return covers a fragment that
        // is no longer attached.
        mMap.onMapReadyCallback = new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                if (getContext() == null) return;
                if (mPrefectureCurrent != null) {
                    mPrefectureIdCurrent = mPrefectureCurrent.mPrefectureId;
                    findNearLocationFromLatAndLng(mPrefectureCurrent.mLatitude, mPrefectureCurrent.mLongitude, mPrefectureCurrent.mName, false, true);
                } else {
                    mMap.zoomToJapan();
                    mMap.isMovingCamera = true;
                    HistoryCategorySearchEntity categorySearchEntity = new HistoryCategorySearchEntity();
                    categorySearchEntity.readFromDb();
                    InitMap(categorySearchEntity);
                    InitCategorySearch(categorySearchEntity);
                }
            }
        };
        // Opens the tide tool scene with the current prefecture's id when one is chosen, and
        // without a prefecture otherwise.
        mBtnShowNearPoint.setOnClickListener(v -> {
            Bundle args;
            if (mPrefectureCurrent != null) {
                mPrefectureIdCurrent = mPrefectureCurrent.mPrefectureId;
                args = TideToolFragment.getPrefectureParameter(TideToolFragment.TYPE.WIND_AND_TIDE_NEAR, mPrefectureIdCurrent);
            } else {
                args = TideToolFragment.getParameter(TideToolFragment.TYPE.WIND_AND_TIDE_NEAR);
            }
            TransitionManager.getInstance().openScene(TransitionManager.SCENE.TIDE_TOOL, args, true);
        });


        openMapUIButton = ViewUtil.findViewById(mRootView, ImageButton.class,
                R.id.search_point_open_map_ui_button);

        openMapUIButton.setOnClickListener(view -> {
            TransitionManager.getInstance()
                    .openScene(TransitionManager.SCENE.MAP_UI, null);
        });

        checkOpenMapUIVisibility();


        // Shows the area tutorial after 500 ms; the null check covers a fragment that was detached
        // during the delay.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TutorialManager.showAreaSearchTutorial(getActivity(), stateTab);
                    }
                });
            }
        }, 500);
        return mRootView;
    }

    private void checkOpenMapUIVisibility() {
        boolean enable = TransitionManager.getInstance()
                .isEnableMapUI();
        openMapUIButton.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    private void showCityTab() {
        // Returns at once when the row is already visible. Otherwise the row becomes visible and
        // slides down from one tab height above its place over 400 ms. At the start of the slide,
        // a scroll offset of 200 px or less is smoothed back to the top.
        if (cityTab.getVisibility() == View.VISIBLE) return;
        Animation animate = new TranslateAnimation(
                0,
                0,
                -getActivity().getResources().getDimension(R.dimen.tab_height),
                0);
        animate.setFillBefore(true);
        cityTab.setVisibility(View.VISIBLE);
        animate.setDuration(400);
        animate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (mSvRoot.getScrollY() <= 200)
                    mSvRoot.smoothScrollTo(0, 0);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        cityTab.startAnimation(animate);
    }

    private void hideCityTab() {
        // When the row is gone this shows it instead. Otherwise the row slides up by one tab
        // height and is set GONE only when the animation ends, so it stays drawn during the slide.
        if (cityTab.getVisibility() == View.GONE) {
            showCityTab();
            return;
        }
        Animation animate = new TranslateAnimation(
                0,
                0,
                0,
                -getActivity().getResources().getDimension(R.dimen.tab_height));
        animate.setDuration(400);
        animate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                cityTab.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        cityTab.startAnimation(animate);
    }

    /**
     * Fills each prefecture of mPrefectures with the latitude, longitude and zoom stored under its
     * name in the bundled JSON. A name with no key makes getJSONArray throw, which ends the loop,
     * so that entity and every later one keep their current values.
     */
    private void initPrefectureLatLong() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(Utility.getJsonFile(getActivity().getResources(), R.raw.prefecture_master));

            for (PrefectureListEntity entity : mPrefectures) {
                // Each entry is [latitude, longitude, zoom]
                JSONArray tempJson = jsonObject.getJSONArray(entity.mName);
                JSONArray locationJson = tempJson;
                if (locationJson != null && locationJson.length() >= 3) {
                    // The cast needs the stored value to be a decimal number, which JSONObject
                    // returns as a Double. The zoom is parsed from its string form, so any number
                    // is accepted there.
                    entity.mLatitude = (double) locationJson.get(0);
                    entity.mLongitude = (double) locationJson.get(1);
                    entity.mZoom = Float.parseFloat(locationJson.getString(2));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Same lookup as initPrefectureLatLong, for the area list, keyed by area name in the same JSON
     * file.
     */
    private void initPrefectureAreaLatLong() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(Utility.getJsonFile(getActivity().getResources(), R.raw.prefecture_master));

            for (PrefectureAreaListEntity entity : mPrefectureAreas) {
                // Each entry is [latitude, longitude, zoom]
                JSONArray tempJson = jsonObject.getJSONArray(entity.mName);
                JSONArray locationJson = tempJson;
                if (locationJson != null && locationJson.length() >= 3) {
                    entity.mLatitude = (double) locationJson.get(0);
                    entity.mLongitude = (double) locationJson.get(1);
                    entity.mZoom = Float.parseFloat(locationJson.getString(2));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Chooses the first search when the map is ready. A pending now-location request asks for the
     * device position and stops. Otherwise the newer of the latest history entry and the saved
     * category search is replayed. With no history, the saved category is replayed if there is
     * one, and if there is none the map is initialized empty.
     */
    public void InitMap(HistoryCategorySearchEntity categorySearchEntity) {
        List<PointHistorySearchEntity> pointHistorySearchEntities = PointHistorySearchData.getInstance().getHistorySearch();
        if (mIsSearchNowLocation) {
            // Clearing mIsSearchAlreadyInit makes the located position re-initialize the map. The
            // flag is then dropped so that only the first map-ready asks for a location.
            mIsSearchAlreadyInit = false;
            getMyLocation(TAG_EVENT_BUS);
            mIsSearchNowLocation = false;
            return;

        }
        if (pointHistorySearchEntities != null && pointHistorySearchEntities.size() > 0) {
            PointHistorySearchEntity firstPointHistorySearch = pointHistorySearchEntities.get(0);
            mMap.isShowRedCenter = firstPointHistorySearch.mShowRedPoint;
            // An id of -1 on the category record means no category search is saved, so the history
            // entry is used.
            if (categorySearchEntity.mDummyId == -1) {
                findNearLocationFromLatAndLng(firstPointHistorySearch.mLatitude, firstPointHistorySearch.mLongitude, firstPointHistorySearch.mPointName, false);
            } else {
                // For example, a history entry from an earlier time than the category record
                // replays the category search, and an equal or later one replays the history
                // position.
                if (firstPointHistorySearch.mLastVisitedTime.getTime() < categorySearchEntity.mLastVisitedTime.getTime()) {
                    //Last activity on category list if there is a record that user select category
                    PrefectureSelectDialogFragment.PointCategorySearchEvent pointCategorySearchEvent = new PrefectureSelectDialogFragment.PointCategorySearchEvent();
                    pointCategorySearchEvent.mPrefecture = categorySearchEntity.mPrefecture;
                    pointCategorySearchEvent.mGroupCategory = categorySearchEntity.mGroupCategory;
                    pointCategorySearchEvent.mListCategory = categorySearchEntity.getListArrayCategory();
                    searchPointFromCategoryAndPrefecture(pointCategorySearchEvent, false);
                } else {
                    //Last activity in the history search point
                    findNearLocationFromLatAndLng(firstPointHistorySearch.mLatitude, firstPointHistorySearch.mLongitude, firstPointHistorySearch.mPointName, false);
                }
            }
        } else {
            if (categorySearchEntity.mDummyId == -1) {
                isInitFirstLocation = true;
                // isInitFirstLocation makes the first map move event build the map with its
                // results.
                mMap.initializeWithArrayPoint(getChildFragmentManager(), null, mMapTag, mSavedViewId, true, null);
            } else {
                PrefectureSelectDialogFragment.PointCategorySearchEvent pointCategorySearchEvent = new PrefectureSelectDialogFragment.PointCategorySearchEvent();
                pointCategorySearchEvent.mPrefecture = categorySearchEntity.mPrefecture;
                pointCategorySearchEvent.mListCategory = categorySearchEntity.getListArrayCategory();
                pointCategorySearchEvent.mGroupCategory = categorySearchEntity.mGroupCategory;
                // true saves the category search again with a new visited time.
                searchPointFromCategoryAndPrefecture(pointCategorySearchEvent, true);
            }
        }

    }

    public void InitCategorySearch(HistoryCategorySearchEntity categorySearchEntity) {
        // The holder is detached and emptied first, because adding a view that already has a
        // parent throws, and the old condition views would otherwise stay.
        mLnConditionSearch.removeView(mLnConSearch);
        mLnConSearch.removeAllViews();
        GroupCategoryListHeaderEntity groupCategoryListHeaderEntity = mGroupCategoryData.getHeaderEntity();
        for (int i = 0; i < groupCategoryListHeaderEntity.mList.size(); i++) {
            SearchConditionCustomView layoutSearchConditionCustomView = new SearchConditionCustomView(getContext());
            // Each condition view gets a unique tag; clearOtherSetting keeps the view whose tag
            // matches an incoming category event.
            String key = OtherUtil.getUniqueString();
            layoutSearchConditionCustomView.mTag = key;
            boolean needActive = false;
            // A group is marked active only when a category search is held and its group id equals
            // the saved record's group.
            if (mCategorySearchEvent != null && categorySearchEntity.mGroupCategory == groupCategoryListHeaderEntity.mList.get(i).mPCategoryID) {
                needActive = true;
            }
            layoutSearchConditionCustomView.initialize(getChildFragmentManager(), groupCategoryListHeaderEntity.mList.get(i), needActive);
            mLnConSearch.addView(layoutSearchConditionCustomView);
        }
        mLnConditionSearch.addView(mLnConSearch);
    }


    public void InitView() {
        mMap.setVisibility(View.VISIBLE);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        mRvListSearchResultPoint.setLayoutManager(linearLayoutManager);
        // The adapter is created once and kept as a field, so its listener is set only one time.
        if (mSearchResultPointAdapter == null) {
            mSearchResultPointAdapter = new SearchResultPointAdapter(getContext());
            mSearchResultPointAdapter.setSearchResultListerner(this);
        }
        mRvListSearchResultPoint.setAdapter(mSearchResultPointAdapter);
        mEdtTextLocationName.setOnClickListener(this);
        mEdtTextLocationName.addTextChangedListener(this);
        mEdtTextLocationName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // The keyboard's search action runs the same search as the search icon, without
                // the tracking event.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchLocation(false);
                    return true;
                }
                return false;
            }
        });
        mLnRootScroll.setOnClickListener(this);
        mImvSearchPoint.setOnClickListener(this);
        mTvExpandable.setOnClickListener(this);
        mTvMyLocation.setOnClickListener(this);
    }

    public void showSearchResultScreen(boolean isShowSearchResult) {
        // Shows either the result list or the main content, the map and the tab row, never both at
        // once.
        mRvListSearchResultPoint.setVisibility(isShowSearchResult ? View.VISIBLE : View.GONE);
        mMainContent.setVisibility(isShowSearchResult ? View.GONE : View.VISIBLE);
        flMap.setVisibility(isShowSearchResult ? View.GONE : View.VISIBLE);
        layoutTab.setVisibility(isShowSearchResult ? View.GONE : View.VISIBLE);
    }

    /**
     * Searches stored points by the typed name, sorted by distance from the device when GPS is on,
     * or from the map center when it is off. When GPS is on and no position is known, the search
     * waits for a location result, which calls back with isUpdatedGPS true so that the check is
     * skipped and no second request is made. An empty search box only hides the keyboard.
     */
    public void searchLocation(boolean isUpdatedGPS) {
        boolean isGPSEnable = Utility.isEnableGPRS(getContext());
        if (isGPSEnable && !isUpdatedGPS) {
            if (mLongitude <= 0 || mLatitude <= 0) {
                getMyLocation(TAG_GET_LOCATION_INIT);
                return;
            }
        }
        // A name search drops any category filter for later position searches.
        mCategorySearchEvent = null;
        PointListData pointListData = new PointListData();
        if (!TextUtils.isEmpty(mEdtTextLocationName.getText().toString())) {
            List<PointListEntity> listResultSearchKeyword = new ArrayList<>();
            if (isGPSEnable) {
                // Sort by distance from the current location
                listResultSearchKeyword = pointListData.searchFromDbByNameAndSort(mEdtTextLocationName.getText().toString(), mLatitude, mLongitude);
            } else {
                // With GPS off and no map, the list stays empty and the search goes straight to
                // the remote place search.
                if (mMap != null) {
                    // Sort by distance from the map center
                    mMap.mCenterMapPoint = mMap.getCenterMap();
                    listResultSearchKeyword = pointListData.searchFromDbByNameAndSort(mEdtTextLocationName.getText().toString(), mMap.mCenterMapPoint.latitude, mMap.mCenterMapPoint.longitude);
                }

            }
            // Local matches are shown as they are; only when there are none is the remote search
            // called, whose results arrive in resultSearchLocationYahooAPI.
            if (listResultSearchKeyword.size() != 0) {
                showSearchResultScreen(true);
                mSearchResultPointAdapter.setListPointAdapter(listResultSearchKeyword, 1);
            } else {
                if (!TextUtils.isEmpty(mEdtTextLocationName.getText().toString())) {
                    mYahooPlaceAPI.searchPointByName(mEdtTextLocationName.getText().toString());
                }
            }
        }
        hideKeyboard();
    }


    /**
     * The dialog reports its result as a SearchLocationDialogFragmentFinishedEvent carrying the
     * same tag, handled in onEventMainThread below.
     */
    public void getMyLocation(String tag) {
        SearchLocationDialogFragment searchLocationDialogFragment = SearchLocationDialogFragment.newInstance(tag);
        searchLocationDialogFragment.show(getActivity().getSupportFragmentManager(), null);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.edt_search_point:
                // Tapping the search box shows the search history in the result list.
                List<PointHistorySearchEntity> stringList = PointHistorySearchData.getInstance().getHistorySearch();
                mSearchResultPointAdapter.setListPointAdapter(stringList, 2);
                mEdtTextLocationName.setCursorVisible(true);
                showSearchResultScreen(true);
                break;
            case R.id.imvSearchPoint:
                String searchText = mEdtTextLocationName.getText().toString();
                TrackingManager.getInstance().onEvent(TrackingManager.EVENT_NAME.EVENT_NAME_3_SEARCH, searchText);
                searchLocation(false);
                break;
            case R.id.lnRootScroll:
                // The keyboard is hidden first, and the main screen comes back 200 ms later; the
                // null check covers a detached fragment.
                hideKeyboard();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) return;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showSearchResultScreen(false);
                            }
                        });
                    }
                }, 200);

                break;
            case R.id.tvExpandable:
                boolean isSearchFromCategory = false;
                if (mCategorySearchEvent != null) {
                    isSearchFromCategory = true;
                }
                String title = mTvSearchPointTitle.getText().toString();
                // Opens the full, uncapped result list with the current title, flagged as category
                // results when a category search is held.
                TransitionManager.getInstance().openDetailSearchPointResult(mListSearchPointResult, isSearchFromCategory, title);
                break;
            case R.id.tvMyLocation:
                TrackingManager.getInstance().onEvent(TrackingManager.EVENT_NAME.EVENT_NAME_2);
                getMyLocation(TAG_EVENT_BUS);
                break;
        }
    }

    @Override
    public void onClickPoint(Object object) {
        if (object instanceof PointListEntity) {
            PointListEntity location = (PointListEntity) object;
            updateSearchPointInfo(location.mLatitude, location.mLongitude, location.mName, false, true, location.mPrefectureId);
        } else if (object instanceof PointHistorySearchEntity) {
            PointHistorySearchEntity location = (PointHistorySearchEntity) object;
            updateSearchPointInfo(location.mLatitude, location.mLongitude, location.mPointName, false, location.mShowRedPoint, location.mPrefectureId);
        } else if (object instanceof YahooPlaceAPI.YahooPlace) {
            YahooPlaceAPI.YahooPlace yahooPlace = (YahooPlaceAPI.YahooPlace) object;
            updateSearchPointInfo(yahooPlace.mLatitude, yahooPlace.mLongitude, yahooPlace.mName, false, false, -1);

        }
        hideKeyboard();

    }

    /**
     * Centers the map on a chosen place, lists points near it, records it as the newest history
     * entry and puts its name in the search box. The category filter is cleared first so the
     * search is by position. clearOtherSetting with NAME keeps the new text and clears the
     * condition views.
     */
    public void updateSearchPointInfo(double lat, double lng, String name, boolean isInit, boolean isShowRedCenter, int prefectureId) {
        mMap.isMovingCamera = true;
        mCategorySearchEvent = null;
        mMap.isShowRedCenter = isShowRedCenter;
        findNearLocationFromLatAndLng(lat, lng, name, isInit);
        // Add to history search
        PointHistorySearchEntity pointHistorySearchEntity = new PointHistorySearchEntity(lat, lng, name, isShowRedCenter, new Date(), prefectureId);
        PointHistorySearchData pointHistorySearchData = new PointHistorySearchData();
        pointHistorySearchData.addHistory(pointHistorySearchEntity);
        mEdtTextLocationName.setText(name);
        clearOtherSetting(TYPE_SEARCH.NAME, "");
    }

    /**
     * Lists points in two ways. A pending prefecture lists that prefecture's points and is
     * consumed. Otherwise the search runs around lat and lng, filtered by the held category unless
     * isCategorySearch is true. The full result is sorted by distance, but at most MAX_NEAR_POINT
     * rows are drawn. The map is initialized when isInit is true and otherwise only has its
     * markers replaced, centered on the first point.
     */
    public void findNearLocationFromLatAndLng(double lat, double lng, String name, boolean isInit, boolean isCategorySearch) {
        PointListData pointListData = new PointListData();
        boolean isCategoryList = false;
        if (mPrefectureIdCurrent > Integer.MIN_VALUE) {
            mListSearchPointResult = pointListData.getLstPointFromPrefecture(mPrefectureIdCurrent);
            mPrefectureIdCurrent = Integer.MIN_VALUE;
            // Prefecture results keep the list title without a category, since isCategoryList
            // stays false on this branch.
            mMap.isNeedSearchPoint = false;
        } else {
            mPrefectureCurrent = null;
            isCategoryList = mCategorySearchEvent != null && !isCategorySearch;
            if (isCategoryList) {//Search with kuokawari only
                pointListData.searchFromDb(lat, lng, mCategorySearchEvent);
            } else {
                pointListData.searchFromDb(lat, lng);
            }
            // The values of the header map come in no set order; sortDistance below puts them in
            // order.
            mListSearchPointResult = new ArrayList<>(pointListData.getHeaderEntity().mMap.values());
        }
        pointListData.sortDistance(mListSearchPointResult);
        long size = mListSearchPointResult.size();
        mLnListNearPoint.removeAllViews();
        if (size > 0) {
            // Example: if the cap were 10 and 25 points were found, 10 rows are drawn, size
            // becomes 10 and the expandable link shows, while the title still reports 25.
            if (size > PointListData.MAX_NEAR_POINT) {
                size = PointListData.MAX_NEAR_POINT;
            }
            for (int i = 0; i < size; i++) {
                ViewNeighborPoint viewNeighborPoint = new ViewNeighborPoint(getContext());
                viewNeighborPoint.InitViewPoint(mListSearchPointResult.get(i));
                mLnListNearPoint.addView(viewNeighborPoint);
            }
            mLnNoSearchResult.setVisibility(View.GONE);
            if (isInit) {
                mMap.initializeWithArrayPoint(getChildFragmentManager(), mListSearchPointResult.get(0), mMapTag, mSavedViewId, true, mListSearchPointResult);

            } else {
                int idxOfSelectedPoint = -1;

                // The remembered point is reused only while a prefecture is current and the point
                // is still in the result; otherwise the first point is the center.
                if (mPointWasSelected != null && mPrefectureCurrent != null)
                    idxOfSelectedPoint = mListSearchPointResult.indexOf(mPointWasSelected);
                if (idxOfSelectedPoint < 0)
                    mMap.putMarkersSearchAndSetCenter(mListSearchPointResult.get(0), mListSearchPointResult, isInit);
                else {
                    mMap.putMarkersSearchAndSetCenter(mPointWasSelected, mListSearchPointResult, isInit, true);
                    mPointWasSelected = null;
                }
            }

        } else {//Khong co nhieu diem nao trong khoang
            // With nothing found, a placeholder point at the searched position (isShowOnGoogleMap
            // false) is still handed to the map so that the camera can move there.
            PointListEntity pointListEntity = new PointListEntity();
            pointListEntity.mLongitude = lng;
            pointListEntity.mLatitude = lat;
            pointListEntity.mName = name;
            pointListEntity.isShowOnGoogleMap = false;
            if (isInit) {
                mMap.initializeWithArrayPoint(getChildFragmentManager(), pointListEntity, mMapTag, mSavedViewId, true, null);

            } else {
                mMap.putMarkersSearchAndSetCenter(pointListEntity, null, false);
            }
            mLnNoSearchResult.setVisibility(View.VISIBLE);
            // The dialog is shown only after a prefecture tab choice, and answering it turns it
            // off until the next choice.
            if (isShowDialogNoSearchResult)
                AlertDialogFragmentManager.showMessageSingle(getFragmentManager(), getContext(), getContext().getString(R.string.search_point_popup_no_result), new AlertDialogFragment.OnSelectListener() {
                    @Override
                    public void onSelect(AlertDialogFragment dialogFragment, int which) {
                        isShowDialogNoSearchResult = false;
                    }
                });
        }
        // Titles show the full result count, not the capped row count, and the category name only
        // when the list was filtered by it.
        if (isCategoryList) {
            String titleCategory = mGroupCategoryData.getHeaderEntity().getGroupCategoryListEntity(mCategorySearchEvent.mGroupCategory).mPCategoryName;
            mTvSearchPointTitle.setText(String.format(getActivity().getString(R.string.search_point_category_title_result), titleCategory, mListSearchPointResult.size()));
        } else {
            mTvSearchPointTitle.setText(String.format(getActivity().getString(R.string.search_point_title_result), mListSearchPointResult.size()));
        }
        // size is capped, so the link shows whenever the full count is at least MAX_NEAR_POINT.
        mTvExpandable.setVisibility(size == PointListData.MAX_NEAR_POINT ? View.VISIBLE : View.GONE);
        showSearchResultScreen(false);
    }

    public void findNearLocationFromLatAndLng(double lat, double lng, String name, boolean isInit) {
        // Searches with the held category filter, if there is one.
        findNearLocationFromLatAndLng(lat, lng, name, isInit, false);
    }

    @Override
    public void resultSearchLocationYahooAPI(ArrayList<YahooPlaceAPI.YahooPlace> array) {
        // An empty remote result clears the list, using the same adapter mode as the history list,
        // and shows the no-result message. Either way the result list is then shown.
        if (array.isEmpty()) {
            mSearchResultPointAdapter.setListPointAdapter(array, 2);
            AlertDialogFragmentManager.showMessageSingle(getFragmentManager(), getContext(), getContext().getString(R.string.search_point_popup_no_result));
        } else {
            mSearchResultPointAdapter.setListPointAdapter(array, 0);
        }
        showSearchResultScreen(true);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Clearing the box by hand shows the history list; text cleared by the code is skipped
        // through mIsIgnoreTextChangeEvent.
        if (mIsIgnoreTextChangeEvent)
            return;
        if (TextUtils.isEmpty(editable.toString().trim())) {
            List<PointHistorySearchEntity> stringList = PointHistorySearchData.getInstance().getHistorySearch();
            mSearchResultPointAdapter.setListPointAdapter(stringList, 2);
            showSearchResultScreen(true);
        }
    }

    public void onEventMainThread(SearchLocationDialogFragment.SearchLocationDialogFragmentFinishedEvent event) {
        // A TAG_EVENT_BUS result that brought a new position stores it and searches around it,
        // ignoring any category filter, then clears the search text and the condition views. The
        // tag string is passed as the place name.
        if (event.mTag.equals(TAG_EVENT_BUS)) {
            if (event.mIsUpdated) {
                mMap.isMovingCamera = true;
                mMap.isShowRedCenter = false;
                mLatitude = event.mLatitude;
                mLongitude = event.mLongitude;
                // The map is initialized unless the request came from the map's own location
                // button, which sets mIsSearchAlreadyInit.
                findNearLocationFromLatAndLng(event.mLatitude, event.mLongitude, event.mTag, !mIsSearchAlreadyInit, true);
                clearOtherSetting(TYPE_SEARCH.LOCATION, "");
            }
        } else if (event.mTag.equals(TAG_GET_LOCATION_INIT)) {
            if (event.mIsUpdated) {
                mLatitude = event.mLatitude;
                mLongitude = event.mLongitude;
            }

            // Runs even when no position was obtained; with isUpdatedGPS true the name search goes
            // ahead with whatever position is stored.
            searchLocation(true);
        }

    }


    public void onEventMainThread(GoogleMapViewCustomView.GoogleMapViewUpdateLocationSearchEvent event) {
        // A map move searches around the new center without moving the camera, unless a
        // half-selected marker just set isPointSelected, in which case this one event is skipped.
        if (event.mTag.equals(mMapTag)) {
            if (isPointSelected) {
                isPointSelected = false;
                return;
            }
            mMap.isMovingCamera = false;
            mMap.isShowRedCenter = false;
            // isInitFirstLocation is used once and then cleared, so only the first move after an
            // empty start initializes the map.
            findNearLocationFromLatAndLng(event.mLatitude, event.mLongitude, event.mTag, isInitFirstLocation);
            isInitFirstLocation = false;

        }
    }

    public void saveCategoryHistory(PrefectureSelectDialogFragment.PointCategorySearchEvent pointCategorySearchEvent) {
        HistoryCategorySearchEntity entity = new HistoryCategorySearchEntity();
        entity.mPrefecture = pointCategorySearchEvent.mPrefecture;
        entity.mLastVisitedTime = new Date();
        // The categories are stored as one comma-separated string, so a list of "3" and "7" is
        // saved as "3,7".
        entity.mListStringCategory = TextUtils.join(",", pointCategorySearchEvent.mListCategory.toArray());
        entity.mGroupCategory = pointCategorySearchEvent.mGroupCategory;
        entity.writeToDb(entity);
    }

    /**
     * Lists the points that match the event's categories and prefecture, holds the event as the
     * current category filter and draws at most MAX_NEAR_POINT rows. Markers are placed only when
     * something is found. With isSaveCategory true the camera may move and the search is saved as
     * the latest category search. The title shows the group name and the full count.
     */
    public void searchPointFromCategoryAndPrefecture(PrefectureSelectDialogFragment.PointCategorySearchEvent pointCategorySearchEvent, boolean isSaveCategory) {
        mCategorySearchEvent = pointCategorySearchEvent;
        CategoryPointSearchData categoryPointSearchData = new CategoryPointSearchData();
        mListSearchPointResult = categoryPointSearchData.searchCategoryPoint(pointCategorySearchEvent.mListCategory, pointCategorySearchEvent.mPrefecture);
        mMap.isShowRedCenter = false;
        long size = mListSearchPointResult.size();
        mLnListNearPoint.removeAllViews();
        if (size > 0) {
            if (size > PointListData.MAX_NEAR_POINT) {
                size = PointListData.MAX_NEAR_POINT;
            }
            for (int i = 0; i < size; i++) {
                ViewNeighborPoint viewNeighborPoint = new ViewNeighborPoint(getContext());
                viewNeighborPoint.InitViewPoint(mListSearchPointResult.get(i));
                mLnListNearPoint.addView(viewNeighborPoint);
            }
            mLnNoSearchResult.setVisibility(View.GONE);
            if (isSaveCategory) {
                // Only a saved search allows the camera to move; a replay on map-ready leaves
                // isMovingCamera as the map-ready code set it.
                mMap.isMovingCamera = true;
                mMap.putMarkersSearchPointList(mListSearchPointResult, false);
                saveCategoryHistory(pointCategorySearchEvent);
            } else {
                mMap.putMarkersSearchPointList(mListSearchPointResult, false);
            }

        } else {
            mLnNoSearchResult.setVisibility(View.VISIBLE);
        }
        GroupCategoryListEntity groupCategoryListEntity = mGroupCategoryData.getHeaderEntity().getGroupCategoryListEntity(pointCategorySearchEvent.mGroupCategory);

        mTvExpandable.setVisibility(size == PointListData.MAX_NEAR_POINT ? View.VISIBLE : View.GONE);
        mTvSearchPointTitle.setText(String.format(getActivity().getString(R.string.search_point_category_title_result), groupCategoryListEntity.mPCategoryName, mListSearchPointResult.size()));
    }

    public void onEventMainThread(PrefectureSelectDialogFragment.PointCategorySearchEvent pointCategorySearchEvent) {
        // Clears the search text and every condition view except the one that sent the event, runs
        // and saves the search, then scrolls to the top 200 ms later.
        clearOtherSetting(TYPE_SEARCH.CATEGORY, pointCategorySearchEvent.mTag);
        searchPointFromCategoryAndPrefecture(pointCategorySearchEvent, true);
        mSvRoot.postDelayed(new Runnable() {
            @Override
            public void run() {
                mSvRoot.fullScroll(View.FOCUS_UP);
            }
        }, 200);
    }

    public void onEventMainThread(MainConditionSearchCustomView.MessageText messageText) {
        AlertDialogFragmentManager.showMessageSingle(getFragmentManager(), getContext(), messageText.mMeassage);
    }

    public void onEventMainThread(GoogleMapViewCustomView.GoogleMapViewSelectedPointEvent event) {
        // The matching point is remembered and added to DataHolder before the detail screen opens.
        // The detail screen opens even when the id is not in the current result.
        if (event.mTag.equals(mMapTag)) {
            for (int i = 0; i < mListSearchPointResult.size(); i++) {
                if (mListSearchPointResult.get(i).mPointId.equals(event.mPointId)) {
                    mPointWasSelected = mListSearchPointResult.get(i);
                    DataHolder.getInstance().mPointListData.addPoint(mListSearchPointResult.get(i));
                    break;
                }
            }
            DataHolder.getInstance().mPointListData.getPointDetailType(event.mPointId);
            TransitionManager.getInstance().openPointDetail(PointDetailTideInformationOrder.DETAIL_TYPE.WEATHER_INFORMATION, event.mPointId, PointDetailTideInformationOrder.COMPONENT.DEFAULT);
        }
    }


    public void onEventMainThread(GoogleMapViewCustomView.GoogleMapViewHalfSelectedPointEvent event) {
        if (event.mTag.equals(mMapTag)) {
            isPointSelected = true;
        }
    }

    public void onEventMainThread(GoogleMapViewCustomView.GoogleMapViewSearchLocationEvent event) {
        // Unlike tvMyLocation, this path sets mIsSearchAlreadyInit, so the position that arrives
        // only moves the markers.
        TrackingManager.getInstance().onEvent(TrackingManager.EVENT_NAME.EVENT_NAME_2);
        mIsSearchAlreadyInit = true;
        getMyLocation(TAG_EVENT_BUS);
    }

    private void hideKeyboard() {
        mEdtTextLocationName.setCursorVisible(false);
        Utility.hideInputKeyboard(getActivity());
    }

    @Override
    public void onResume() {
        mPageViewName = TrackingManager.PAGE_VIEW_NAME.PAGE_3;
        super.onResume();
        TransitionManager.getInstance().setTitle(getString(R.string.scene_title_search_point));
        showSearchResultScreen(false);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Events are received only between onStart and onStop; onStop unregisters only when this
        // fragment is still registered.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        Utility.hideInputKeyboard(getActivity());
        super.onDestroyView();
    }

    @Override
    public void onStop() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onStop();
    }

    public enum TYPE_SEARCH {
        LOCATION, NAME, CATEGORY
    }

    /**
     * LOCATION and CATEGORY clear the search text, and NAME keeps it. Condition views are the
     * children of mLnConSearch, cleared only when it has more than one. CATEGORY keeps the view
     * whose tag matches.
     */
    private void clearOtherSetting(TYPE_SEARCH type_search, String tag) {
        switch (type_search) {
            case LOCATION:
                // The flag is raised only for the duration of setText, so clearing the box here
                // does not open the history list.
                mIsIgnoreTextChangeEvent = true;
                mEdtTextLocationName.setText("");
                mIsIgnoreTextChangeEvent = false;
                if (mLnConSearch != null && mLnConSearch.getChildCount() > 1)
                    for (int i = 0; i < mLnConSearch.getChildCount(); i++) {
                        View view = mLnConSearch.getChildAt(i);
                        if (view instanceof SearchConditionCustomView)
                            ((SearchConditionCustomView) view).clearData();
                    }
                break;

            case NAME:

                if (mLnConSearch != null && mLnConSearch.getChildCount() > 1)
                    for (int i = 0; i < mLnConSearch.getChildCount(); i++) {
                        View view = mLnConSearch.getChildAt(i);
                        if (view instanceof SearchConditionCustomView)
                            ((SearchConditionCustomView) view).clearData();
                    }
                break;

            case CATEGORY:
                mIsIgnoreTextChangeEvent = true;
                mEdtTextLocationName.setText("");
                mIsIgnoreTextChangeEvent = false;
                if (mLnConSearch != null && mLnConSearch.getChildCount() > 1)
                    for (int i = 0; i < mLnConSearch.getChildCount(); i++) {
                        View view = mLnConSearch.getChildAt(i);
                        if (view instanceof SearchConditionCustomView)
                            if (!((SearchConditionCustomView) view).mTag.equalsIgnoreCase(tag))
                                ((SearchConditionCustomView) view).clearData();
                    }
                break;
        }
    }

    /**
     * One row of the nearby-point list. Tapping it adds its point to DataHolder and then opens
     * that point's weather detail.
     */
    public class ViewNeighborPoint extends LinearLayout implements View.OnClickListener {
        TextView mTvPointName;

        LinearLayout mLnRoot;
        ImageView mImvDivider;
        ImageView mImvNext;
        PointListEntity mPoint;

        /**
         * This constructor neither inflates nor binds, so the row fields stay null; the code here
         * builds rows only with the one-argument constructor.
         */
        public ViewNeighborPoint(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        /**
         * Inflates the row layout into this view and binds its fields, so InitViewPoint can be
         * called directly afterwards.
         */
        public ViewNeighborPoint(Context context) {
            super(context);
            View view = LayoutInflater.from(getContext()).inflate(R.layout.adapter_search_neighbor_point, this);
            ButterKnife.bind(this, view);
            mImvNext.setVisibility(View.VISIBLE);

        }

        public void InitViewPoint(PointListEntity pointListEntity) {
            // The click listener is attached here, so a row does nothing when tapped until it has
            // a point.
            mPoint = pointListEntity;
            mTvPointName.setText(mPoint.getNameWithPrefecture());
            mLnRoot.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.lnRoot://open point detail
                    DataHolder.getInstance().mPointListData.addPoint(mPoint);
                    TransitionManager.getInstance().openPointDetail(PointDetailTideInformationOrder.DETAIL_TYPE.WEATHER_INFORMATION, mPoint.mPointId, PointDetailTideInformationOrder.COMPONENT.DEFAULT);
                    break;
            }
        }
    }
}
