/*
 * Shows a far-offshore buoy map with a prefecture selector and a location search, and relays
 * selections on the map to other parts of the app over the default EventBus. A factory method
 * stores a prefecture id, a WW3 point id or a buoy id (plus optional point data), and onCreateView
 * applies whichever keys are present over fixed defaults before handing them to the map view. The
 * map gets a unique tag so that each handler ignores map events raised by other instances. A full
 * point selection opens a forecast modal with tracking, a half selection stores and rebroadcasts
 * the buoy id, and a prefecture change updates the selector, listeners and map. Events arrive only
 * between onStart and onStop, where the fragment registers and unregisters.
 */
package jp.teldenia.android.namidensetsu.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.Locale;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.TransitionManager;
import jp.teldenia.android.namidensetsu.customview.GoogleMapViewCustomView;
import jp.teldenia.android.namidensetsu.customview.PrefectureSelectCustomView;
import jp.teldenia.android.namidensetsu.customview.SearchLocationCustomView;
import jp.teldenia.android.namidensetsu.customview.TideForecastCustomView;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.data.PointSimpleData;
import jp.teldenia.android.namidensetsu.db.BuoyListEntity;
import jp.teldenia.android.namidensetsu.db.MyPointEntity;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;
import jp.teldenia.android.namidensetsu.tracking.TrackingManager;
import jp.teldenia.android.namidensetsu.util.CalendarUtil;
import jp.teldenia.android.namidensetsu.util.OtherUtil;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

public class TideToolWindAndTideFarFragment extends BaseFragment {

    /**
     * Each factory method writes only the id it was given, so onCreateView uses containsKey on
     * these keys to decide which defaults to override.
     */
    private static final String ARGS_KEY_PREFECTURE_ID = "ARGS_KEY_PREFECTURE_ID";
    private static final String ARGS_KEY_WW3_POINT_ID = "ARGS_KEY_WW3_POINT_ID";
    private static final String ARGS_KEY_BUOY_ID = "ARGS_KEY_BUOY_ID";
    private static final String ARGS_KEY_TAB_INDEX = "ARGS_KEY_TAB_INDEX";
    private static final String ARGS_KEY_FIRST_ACTIVE = "ARGS_KEY_FIRST_ACTIVE";
    private static final String ARGS_KEY_EXTRA_ID = "ARGS_KEY_EXTRA_ID";

    private View mRootView;
    private int mPrefectureId;
    private String mWw3PointId;
    private String mBuoyId;
    private PrefectureSelectCustomView mPrefectureSelector;
    private GoogleMapViewCustomView mMap;
    /**
     * Passed into initializeFar and replaced by its return value; it is -1 before that call.
     */
    private int mSavedViewId = -1;
    /**
     * Unique per instance; map events carry the tag of the map that raised them, and both map
     * handlers compare against this value.
     */
    private String mMapTag;
    private int mTabIndex;
    private boolean mIsActive;
    private PointSimpleData mPointExtra;

    private boolean mIsFavorite;
    private int mWw3RequestCount;

    public static TideToolWindAndTideFarFragment newInstance(int prefectureId, int tabIndex, boolean isFirstActive) {
        TideToolWindAndTideFarFragment fragment = new TideToolWindAndTideFarFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ARGS_KEY_PREFECTURE_ID, prefectureId);
        bundle.putInt(ARGS_KEY_TAB_INDEX, tabIndex);
        bundle.putBoolean(ARGS_KEY_FIRST_ACTIVE, isFirstActive);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Overloads the int version by argument type; a String first argument selects the WW3 point id
     * key instead of the prefecture key.
     */
    public static TideToolWindAndTideFarFragment newInstance(String ww3PointId, int tabIndex, boolean isFirstActive) {
        TideToolWindAndTideFarFragment fragment = new TideToolWindAndTideFarFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARGS_KEY_WW3_POINT_ID, ww3PointId);
        bundle.putInt(ARGS_KEY_TAB_INDEX, tabIndex);
        bundle.putBoolean(ARGS_KEY_FIRST_ACTIVE, isFirstActive);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static TideToolWindAndTideFarFragment newInstanceBuoy(String buoyId, int tabIndex, boolean isFirstActive) {
        // A null extra leaves ARGS_KEY_EXTRA_ID absent, so mPointExtra stays null in onCreateView.
        return newInstanceBuoy(buoyId, tabIndex, isFirstActive, null);
    }

    public static TideToolWindAndTideFarFragment newInstanceBuoy(String buoyId, int tabIndex, boolean isFirstActive, PointSimpleData extra) {
        TideToolWindAndTideFarFragment fragment = new TideToolWindAndTideFarFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARGS_KEY_BUOY_ID, buoyId);
        bundle.putInt(ARGS_KEY_TAB_INDEX, tabIndex);
        if (extra != null) {
            bundle.putSerializable(ARGS_KEY_EXTRA_ID, extra);
        }
        bundle.putBoolean(ARGS_KEY_FIRST_ACTIVE, isFirstActive);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and returned as-is on later calls, so map initialization and
        // listener setup run once per fragment instance.
        if (mRootView != null) {
            return mRootView;
        }
        mRootView = inflater.inflate(R.layout.tide_tool_wind_and_tide_far_fragment, container, false);

        // These are the defaults for keys that are absent; for example, newInstance(prefectureId,
        // ...) keeps mWw3PointId as "jp-1" and mBuoyId as "-1".
        mPrefectureId = 0;
        mWw3PointId = "jp-1";
        mBuoyId = "-1";

        Bundle bundle = getArguments();
        if (bundle.containsKey(ARGS_KEY_PREFECTURE_ID)) {
            mPrefectureId = getArguments().getInt(ARGS_KEY_PREFECTURE_ID);
        }
        if (bundle.containsKey(ARGS_KEY_WW3_POINT_ID)) {
            mWw3PointId = getArguments().getString(ARGS_KEY_WW3_POINT_ID);
        }
        if (bundle.containsKey(ARGS_KEY_BUOY_ID)) {
            mBuoyId = getArguments().getString(ARGS_KEY_BUOY_ID);
        }
        if (bundle.containsKey(ARGS_KEY_EXTRA_ID)) {
            mPointExtra = (PointSimpleData) bundle.getSerializable(ARGS_KEY_EXTRA_ID);
        }

        // Every factory method puts these two keys, so the Bundle defaults of 0 and false are not
        // relied on.
        mTabIndex = getArguments().getInt(ARGS_KEY_TAB_INDEX);
        mIsActive = getArguments().getBoolean(ARGS_KEY_FIRST_ACTIVE);
        mMapTag = OtherUtil.getUniqueString();
        mMap = ViewUtil.findViewById(mRootView, GoogleMapViewCustomView.class, R.id.tide_tool_wind_and_tide_far_map);
        // The map must be initialized before the selector and search callbacks are wired, because
        // those callbacks call into mMap.
        mSavedViewId = mMap.initializeFar(getChildFragmentManager(), mPrefectureId, mMapTag, mSavedViewId, mBuoyId, true, mPointExtra);

        mPrefectureSelector = ViewUtil.findViewById(mRootView, PrefectureSelectCustomView.class, R.id.tide_tool_wind_and_tide_near_prefecture_select);
        mPrefectureSelector.initialize(mPrefectureId, true, new PrefectureSelectCustomView.OnSelectedPrefectureCallback() {
            @Override
            public void onSelectedPrefecture(int prefectureId) {
                // Picking the prefecture that is already selected is ignored, so no event is
                // posted and the map is not redrawn.
                if (mPrefectureId != prefectureId) {
                    mPrefectureId = prefectureId;
                    updatePrefecture();
                }
            }
        });

        ViewUtil.findViewById(mRootView, SearchLocationCustomView.class, R.id.tide_tool_wind_and_tide_far_search).initialize(getChildFragmentManager(), new SearchLocationCustomView.OnSearchedLocationCallback() {
            @Override
            public void onSearchedLocation(boolean isSearched, double latitude, double longitude) {
                // If the search is cancelled, or no buoy entity matches the coordinates, the map
                // is left unchanged.
                if (isSearched) {
                    BuoyListEntity buoyEntity = DataHolder.getInstance().mBuoyListData.getEntity(latitude, longitude);
                    if (buoyEntity != null) {
                        mMap.updateBuoy(buoyEntity.mBuoyId);
                    }
                }
            }

            @Override
            public void onClick() {
                TrackingManager.getInstance().onEvent(TrackingManager.EVENT_NAME.EVENT_NAME_46);
            }
        }
        );
        // If no buoy entity exists for mBuoyId (for instance the default "-1"), the favorite check
        // is skipped and mIsFavorite stays false.
        BuoyListEntity entity = DataHolder.getInstance().mBuoyListData.getEntity(mBuoyId);
        if (entity != null) {
            MyPointEntity.Tool tool = new MyPointEntity.Tool(MyPointEntity.TOOL_ID.TIDE_GAUGE_FAR,
                Integer.toString(entity.mBuoyToolId));
            mIsFavorite = DataHolder.getInstance().mMyPointData.isFavoriteInMyTool(
                tool,
                3);
        }
        return mRootView;
    }

    /**
     * Runs in this order: the selector shows the new id, OnUpdatePrefectureEvent goes to
     * subscribers, and then the map is moved to the prefecture.
     */
    private void updatePrefecture() {
        DataHolder.getInstance().mPrefectureListData.getEntity(mPrefectureId);
        mPrefectureSelector.setSelectedPrefecture(mPrefectureId, false);
        OnUpdatePrefectureEvent event = new OnUpdatePrefectureEvent();
        event.mPrefectureId = mPrefectureId;
        EventBus.getDefault().post(event);

        mMap.updatePrefecture(mPrefectureId);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with unregister in onStop; with this EventBus the onEventMainThread methods
        // receive posts on the main thread only while registered.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        mPageViewName = TrackingManager.PAGE_VIEW_NAME.PAGE_24;
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Handles a full point selection from this fragment's own map. The buoy name becomes the
     * page-view label, or an empty string if the id is unknown. The Firebase week event is sent
     * only when the buoy exists, and it reads the name of the current prefecture entity. The
     * forecast modal opens in either case.
     */
    public void onEventMainThread(GoogleMapViewCustomView.GoogleMapViewSelectedPointEvent event) {
        if (event.mTag.equals(mMapTag)) {
            Date date = CalendarUtil.getTodaysDateHour(0, 0);
            BuoyListEntity buoyEntity = DataHolder.getInstance().mBuoyListData.getEntity(event.mPointId);
            String text = "";
            if (buoyEntity != null) {
                text = buoyEntity.mName;
            }
            BuoyListEntity entity = DataHolder.getInstance().mBuoyListData.getEntity(event.mPointId);
            if (entity != null) {
            TrackingManager.getInstance().onEventFirebase(TrackingManager.EVENT_NAME.WEEK, TrackingManager.PAGE_VIEW_NAME.SCREEN_WEEK,
                String.format(Locale.ENGLISH,
                    getContext().getString(R.string.text_tracking_week_lat_long),
                    DataHolder.getInstance().mPrefectureListData.getEntity(mPrefectureId).mName,
                    entity.mName,
                    entity.mLatitude,
                    entity.mLongitude));
            }

            TrackingManager.getInstance().onViewPage(TrackingManager.PAGE_VIEW_NAME.PAGE_58, text);
            // The selected point id is passed in the buoy position, with today's date from
            // CalendarUtil and the tracking events that the modal reports.
            TransitionManager.getInstance().openForecastModalWindow(TideForecastCustomView.TYPE.FAR_NORMAL, 0, "-1",
                "-1",
                event.mPointId,
                date,
                TideForecastCustomView.TRANSITION_SRC.TIDE_TOOL_FAR,
                new TrackingManager.PAGE_VIEW_NAME[]{},
                new TrackingManager.EVENT_NAME[]{
                    TrackingManager.EVENT_NAME.EVENT_NAME_47,
                    TrackingManager.EVENT_NAME.EVENT_NAME_48,
                },
                TrackingManager.EVENT_NAME.EVENT_NAME_49);
        }
    }

    /**
     * Posted to the default bus when a point is half-selected, carrying its id for other
     * subscribers.
     */
    public static class OnSelectedBuoyEvent {
        public String mBuoyId;
    }

    /**
     * Posted by updatePrefecture so that other subscribers can follow the newly chosen prefecture.
     */
    public static class OnUpdatePrefectureEvent {
        public int mPrefectureId;
    }

    /**
     * A half selection only records the point as the current buoy and rebroadcasts it as
     * OnSelectedBuoyEvent; no modal opens.
     */
    public void onEventMainThread(GoogleMapViewCustomView.GoogleMapViewHalfSelectedPointEvent event) {
        if (event.mTag.equals(mMapTag)) {
            try {

                mBuoyId = event.mPointId;
                OnSelectedBuoyEvent e = new OnSelectedBuoyEvent();
                e.mBuoyId = mBuoyId;
                EventBus.getDefault().post(e);

            } catch (NumberFormatException e) {
                DebugDevelopment.throwException();
            }
        }
    }

    /**
     * The tab whose index matches mTabIndex becomes active, and any other page selection
     * deactivates this one.
     */
    public void onEventMainThread(TideToolFragment.PageSelectedInTideToolFragmentEvent event) {
        if (event.mIndex == mTabIndex) {
            mIsActive = true;
        } else {
            mIsActive = false;
        }
    }
}
