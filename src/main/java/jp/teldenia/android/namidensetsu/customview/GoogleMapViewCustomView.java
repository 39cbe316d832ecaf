/*
 * Wraps a Google Maps MapView that this FrameLayout creates, drives and tears down itself. It
 * plots surf points, WW3 points, coast points or buoys read from DataHolder, then moves the camera
 * to a chosen point, prefecture, bounding box or location. A caller picks a mode with one of the
 * initialize variants, which stores ids and focus ids and adds a frame child; the map is built
 * once the view is both initialized and attached, and when the GoogleMap arrives asynchronously
 * listeners are installed and the first markers are drawn. Later update calls change the ids and
 * redraw. Marker taps, info-window taps, the my-location button and settled camera moves are
 * posted on EventBus, with marker ids turned back into point ids through mMarkerToPointIdMap; a
 * transparent TouchableZone overlay keeps an enclosing ScrollView from taking drags meant for the
 * map.
 */
package jp.teldenia.android.namidensetsu.customview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.location.Location;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.data.CoastListData;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.data.PointListData;
import jp.teldenia.android.namidensetsu.data.PointSimpleData;
import jp.teldenia.android.namidensetsu.db.BuoyListEntity;
import jp.teldenia.android.namidensetsu.db.BuoyListHeaderEntity;
import jp.teldenia.android.namidensetsu.db.CoastListEntity;
import jp.teldenia.android.namidensetsu.db.CoastListHeaderEntity;
import jp.teldenia.android.namidensetsu.db.PointListEntity;
import jp.teldenia.android.namidensetsu.db.PrefectureListEntity;
import jp.teldenia.android.namidensetsu.db.Ww3ListEntity;
import jp.teldenia.android.namidensetsu.db.Ww3ListHeaderEntity;
import jp.teldenia.android.namidensetsu.location.LocationHelper;
import jp.teldenia.android.namidensetsu.table.PrefectureTable;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

public class GoogleMapViewCustomView extends FrameLayout {
    /**
     * Holds the most recent GoogleMap to become ready in any instance, so staticLocationEnable can
     * switch the location layer without a view reference. Any instance that detaches while holding
     * a map sets it back to null.
     */
    private static GoogleMap sGoogleMap;
    /**
     * Null until onMapReady delivers a map and null again after detach; nearly every drawing
     * method returns early or skips the camera move while it is null.
     */
    private GoogleMap mGoogleMap;
    /**
     * Id given to mMapFrame: the caller's viewId when it is zero or more, otherwise a generated
     * one. The initialize methods return it.
     */
    private int mMapFrameViewId = -1;

    public enum TYPE {POINT, AREA, PREFECTURE, COAST, BUOY}
    /**
     * When true, both putMarkersAndSetCenter overloads draw WW3 points whatever mType is. It has
     * to be set before the map becomes ready to affect the first draw.
     */
    private boolean mIsWw3;

    public void setWw3(boolean isWw3) {
        mIsWw3 = isWw3;
    }

    /**
     * createMap needs both flags. Whichever of initialize and onAttachedToWindow runs second calls
     * startCreateMap, so the two may happen in either order.
     */
    private boolean mIsInitialized;
    private boolean mIsAttached;

    /**
     * The value "-1" or -1 means no point, area or prefecture is selected; the drawing code
     * compares mPrefectureId against -1.
     */
    private String mPointId;
    private int mAreaId;
    private int mPrefectureId;

    private TYPE mType;

    /**
     * Focus ids choose which marker gets its info window opened and becomes mLastMarker. A focused
     * point also becomes the camera target in the point, coast and buoy drawing paths.
     */
    private String mFocusWw3PointId;
    private String mFocusPointId;
    private String mFocusCoastId;
    private String mFocusBuoyId;

    private MapView mMapView;

    // マーカーと地点のマップ [マーカーID : 地点ID]
    private Map<String, String> mMarkerToPointIdMap;

    /**
     * Marker that was tapped last or matched a focus id; a tap on empty map reopens its info
     * window.
     */
    private Marker mLastMarker;
    /**
     * Set when showInfoWindow did not take because the map had not finished loading; onMapLoaded
     * opens it once and clears it.
     */
    private Marker mNeedShowInfoWindowMarker;
    private int mSavedViewId;
    /**
     * Set as the MapView tag and copied into the events posted here, so subscribers can tell which
     * map sent them.
     */
    private String mTag;

    private FrameLayout mMapFrame;
    /**
     * Set only by the bounding-box initialize. While true, every posted camera move fits the
     * south-west and north-east corners with 200 px padding instead of a target and zoom, and AREA
     * mode skips its point lookup.
     */
    private boolean mIsValidLatitudeAndLongitude;
    private double mLatitudeSW;
    private double mLongitudeSW;
    private double mLatitudeNE;
    private double mLongitudeNE;
    /**
     * In only-point mode just the selected point is plotted before putMarkersNearPoint replaces
     * the markers with search results around it, and the zoom is fixed at 11.
     */
    private boolean mIsOnlyPoint;

    /**
     * Enables map gestures, zoom, compass and my-location controls; when false all gestures are
     * turned off. It also gates the ScrollView touch guard in TouchableZone.
     */
    private boolean mIsScrollable;

    /**
     * Weak reference to the nearest ScrollView ancestor, found on the first layout that has one.
     */
    private WeakReference<ScrollView> mParentScrollViewRef;
    private TouchableZone mZone;
    /**
     * Set only through initializeFar. When present, the buoy drawing centres on this point instead
     * of a prefecture or the focused buoy.
     */
    private PointSimpleData mPointSimpleData = null;
    /**
     * When true, the point-list draw skips the default list, the my-location button click is
     * consumed, and the debounced camera-change search listener is installed on map ready.
     */
    public boolean mIsHandleSearchLocationManual = false;
    /**
     * putMarkersSearch methods move the camera only while this is true. An animated move sets it
     * to false, and nothing in this class sets it back.
     */
    public boolean isMovingCamera = true;
    /**
     * Set just before a programmatic camera move so the next debounced camera change clears it
     * instead of posting a search event.
     */
    public boolean isUpdateMapFinished = false;
    /**
     * One-shot flag: the next camera change clears it and returns before any search logic runs.
     */
    public boolean isUpdateMarkerFlag = false;
    /**
     * When false, the current point in putMarkersSearchAndSetCenter keeps the blue pin instead of
     * the red one.
     */
    public boolean isShowRedCenter = true;

    /**
     * Called once after the first markers are drawn on the newly ready map.
     */
    public OnMapReadyCallback onMapReadyCallback;

    /**
     * The constructors only create the empty frame. No map exists until an initialize method has
     * run and the view is attached.
     */
    public GoogleMapViewCustomView(Context context) {
        super(context);
        initViews(context);
    }

    public GoogleMapViewCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public GoogleMapViewCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public GoogleMapViewCustomView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    /**
     * POINT mode centred on pointId. The focus-id arguments are the fixed defaults shared by most
     * of the public overloads.
     */
    public int initialize(FragmentManager fm, String pointId, String tag, int viewId, boolean isScrollable) {
        return initialize(fm, TYPE.POINT, pointId, -1, -1, tag, viewId, "jp-1", "-1", "-1", "-1", isScrollable, false);
    }

    /**
     * The bounds fields are filled before delegating because mIsValidLatitudeAndLongitude stays
     * true for the life of the view and drives every later camera move. lat1/lng1 become the
     * south-west corner and lat2/lng2 the north-east one.
     */
    public int initialize(FragmentManager fm, double lat1, double lng1, double lat2, double lng2, String tag, int viewId, boolean isScrollable) {
        mIsValidLatitudeAndLongitude = true;
        mLatitudeSW = lat1;
        mLongitudeSW = lng1;
        mLatitudeNE = lat2;
        mLongitudeNE = lng2;

        return initialize(fm, TYPE.POINT, "-1", -1, -1, tag, viewId, "jp-1", "-1", "-1", "-1", isScrollable, false);
    }

    /**
     * Same as the plain point overload, with only-point mode switched on or off.
     */
    public int initialize(FragmentManager fm, String pointId, String tag, int viewId, boolean isScrollable, boolean onlyPoint) {
        return initialize(fm, TYPE.POINT, pointId, -1, -1, tag, viewId, "jp-1", "-1", "-1", "-1", isScrollable, onlyPoint);
    }

    /**
     * AREA mode: the camera goes to the first point of the area, unless bounds were given.
     */
    public int initialize(FragmentManager fm, int areaId, String tag, int viewId, boolean isScrollable) {
        return initialize(fm, TYPE.AREA, "-1", areaId, -1, tag, viewId, "jp-1", "-1", "-1", "-1", isScrollable, false);
    }

    /**
     * PREFECTURE mode centred with the prefecture's table zoom. The WW3 and point ids choose which
     * marker opens its info window.
     */
    public int initializePrefecture(FragmentManager fm, int prefectureId, String tag, int viewId, String ww3PointId, String pointId, boolean isScrollable) {
        return initialize(fm, TYPE.PREFECTURE, "-1", -1, prefectureId, tag, viewId, ww3PointId, pointId, "-1", "-1", isScrollable, false);
    }

    /**
     * COAST mode for a prefecture. It also makes onMapReady install the my-location and
     * camera-search listeners, the same as manual search handling does.
     */
    public int initializeNearNumeric(FragmentManager fm, int prefectureId, String tag, int viewId, String coastId, boolean isScrollable) {
        return initialize(fm, TYPE.COAST, "-1", -1, prefectureId, tag, viewId, "jp-1", "-1", coastId, "-1", isScrollable, false);
    }

    /**
     * BUOY mode. pointSimpleData is stored first because the buoy camera logic reads it;
     * initialize then also turns on the one-level zoom reduction.
     */
    public int initializeFar(FragmentManager fm, int prefectureId, String tag, int viewId, String buoyId, boolean isScrollable, PointSimpleData pointSimpleData) {
        mPointSimpleData = pointSimpleData;
        return initialize(fm, TYPE.BUOY, "-1", -1, prefectureId, tag, viewId, "jp-1", "-1", "-1", buoyId, isScrollable, false);
    }

    /**
     * Switches to POINT mode and redraws from DataHolder with an animated camera move.
     */
    public void update(String pointId) {
        mType = TYPE.POINT;
        update(pointId, -1, -1, "-1");
    }

    public void update(int areaId) {
        mType = TYPE.AREA;
        update("-1", areaId, -1, "-1");
    }

    /**
     * COAST and BUOY modes are kept so that a new prefecture only recentres those maps. Any other
     * mode becomes PREFECTURE.
     */
    public void updatePrefecture(int prefectureId) {
        if (mType == TYPE.COAST || mType == TYPE.BUOY) {
            // not change
        } else {
            mType = TYPE.PREFECTURE;
        }
        update("-1", -1, prefectureId, "-1");
    }

    /**
     * The private update stores no buoy id, so the focus is taken from mFocusBuoyId set here.
     * Point, area and prefecture are reset to -1, so with no PointSimpleData the buoy camera
     * centres on the focused buoy.
     */
    public void updateBuoy(String buoyId) {
        mFocusBuoyId = buoyId;
        update("-1", -1, -1, buoyId);
    }

    /**
     * Redraws through the overload that uses the given list and plots only the points around the
     * selected one.
     */
    public void update(String pointId, PointListData pointListData) {
        mType = TYPE.POINT;
        update(pointId, -1, pointListData, -1, "-1");
    }

    public void update(int areaId, PointListData pointListData) {
        mType = TYPE.AREA;
        update("-1", areaId, pointListData, -1, "-1");
    }

    /**
     * Common setup for every mode: it stores all ids and flags, adds the frame that the returned
     * id names, and starts the map if the view is already attached. The TouchableZone is added
     * last so it is on top of the frame in z-order.
     */
    private int initialize(FragmentManager fm, TYPE type, String pointId, int areaId, int prefectureId, String tag, int viewId, String ww3PointId, String pointPointId, String coastId, String buoyId, boolean isScrollable, boolean isOnlyPoint) {
        mType = type;
        mPointId = pointId;
        mAreaId = areaId;
        mPrefectureId = prefectureId;
        mTag = tag;
        mSavedViewId = viewId;
        mFocusWw3PointId = ww3PointId;
        mFocusPointId = pointPointId;
        mFocusCoastId = coastId;
        mFocusBuoyId = buoyId;
        mIsScrollable = isScrollable;
        mIsOnlyPoint = isOnlyPoint;
        // A negative viewId asks for a generated id.
        if (viewId >= 0) {
            mMapFrameViewId = viewId;
        } else {
            mMapFrameViewId = ViewUtil.generateViewId();
        }
        mMapFrame = new FrameLayout(getContext());
        mMapFrame.setId(mMapFrameViewId);
        // Buoy maps open one zoom level further out than the prefecture table gives; see
        // putMarkersAndSetCenterInBuoy.
        if (type == TYPE.BUOY) {
            mIsMinimizeZoom = true;
        }
        addView(mMapFrame, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mIsInitialized = true;
        // If the view is not attached yet this does nothing, and onAttachedToWindow builds the map
        // later.
        startCreateMap();

        mZone = new TouchableZone(getContext());
        addView(mZone, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        updateParentScrollView();
        return mMapFrameViewId;
    }

    /**
     * Builds the map only once both preconditions hold; either caller can arrive first.
     */
    private void startCreateMap() {
        if (mIsAttached && mIsInitialized) {
            createMap();
        }
    }

    /**
     * POINT setup that plots a caller-supplied list, red-pinning its first entry. Focus ids and
     * the bounds flag are left untouched. The map is delivered asynchronously, so mGoogleMap is
     * normally still null here and the list is placed only if a map already exists; otherwise
     * onMapReady draws through putMarkersAndSetCenter.
     */
    public int initializeWithArrayPoint(FragmentManager fm,
                                        PointListEntity pointListEntity,
                                        String tag,
                                        int viewId,
                                        boolean isScrollable,
                                        List<PointListEntity> listPoint) {
        mType = TYPE.POINT;
        mPointId = "-1";
        mAreaId = -1;
        mSavedViewId = viewId;
        mTag = tag;
        mPrefectureId = -1;

        mIsScrollable = isScrollable;
        if (viewId >= 0) {
            mMapFrameViewId = viewId;
        } else {
            mMapFrameViewId = ViewUtil.generateViewId();
        }
        mMapFrame = new FrameLayout(getContext());
        mMapFrame.setId(mMapFrameViewId);
        addView(mMapFrame, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mIsInitialized = true;
        createMap();

        if (listPoint != null && listPoint.size() > 0) {
            putMarkersSearchAndSetCenter(listPoint.get(0), listPoint, false);
        }

        mZone = new TouchableZone(getContext());
        addView(mZone, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        updateParentScrollView();
        return mMapFrameViewId;
    }

    /**
     * The MapView is built once and driven through onCreate and onResume here rather than by a
     * host fragment. A detach releases it, and the next attach builds a new one and requests a new
     * GoogleMap.
     */
    private void createMap() {
        if (!mIsAttached) {
            return;
        }

        // One MapView per attachment, driven by hand with no saved state; detach destroys it and
        // sets the field to null so this branch runs again.
        if (mMapView == null) {
            MapsInitializer.initialize(getContext());
            mMapView = new MapView(getContext());
            mMapView.setTag(mTag);
            addView(mMapView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mMapView.onCreate(null);
            mMapView.onResume();
        }

        // The zone is removed and added again after the MapView so it sits above it. If the
        // MapView were added after the zone it would cover the overlay, and the ScrollView guard
        // would never see touches.
        if (mZone != null) {
            removeView(mZone);
        }
        mZone = new TouchableZone(getContext());
        addView(mZone, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        updateParentScrollView();

        // getMapAsync is requested only while no map is held. The inner check keeps just the first
        // map if more than one callback arrives.
        if (mGoogleMap == null) {
            mMapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(final GoogleMap googleMap) {
                    if (mGoogleMap == null) {
                        mGoogleMap = googleMap;
                        sGoogleMap = mGoogleMap;

                        // A non-scrollable map is static: every gesture is off, but markers and
                        // info windows still take taps.
                        if (mIsScrollable) {
                            locationEnable(true);
                        } else {
                            googleMap.getUiSettings().setAllGesturesEnabled(false);
                        }

                        // Info windows requested before the map finished loading are opened here.
                        googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                            @Override
                            public void onMapLoaded() {
                                if (mNeedShowInfoWindowMarker != null) {
                                    mNeedShowInfoWindowMarker.showInfoWindow();
                                    mNeedShowInfoWindowMarker = null;
                                }
                            }
                        });

                        // A tap on empty map normally hides the open info window; this reopens the
                        // last selected marker's window.
                        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                            @Override
                            public void onMapClick(LatLng latLng) {
                                if (mLastMarker != null) {
                                    mLastMarker.showInfoWindow();
                                }
                            }
                        });

                        // Posts the half-selected event with the tapped marker's point id.
                        // Returning false keeps the default marker behaviour of centring and
                        // opening the info window.
                        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                            @Override
                            public boolean onMarkerClick(Marker marker) {
                                mLastMarker = marker;
                                GoogleMapViewHalfSelectedPointEvent event = new GoogleMapViewHalfSelectedPointEvent();
                                event.mPointId = mMarkerToPointIdMap.get(marker.getId());
                                event.mTag = mTag;
                                EventBus.getDefault().post(event);
                                return false;
                            }
                        });

                        // A tap on the info window posts the full selection event for that
                        // marker's point id.
                        googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                            @Override
                            public void onInfoWindowClick(Marker marker) {
                                GoogleMapViewSelectedPointEvent event = new GoogleMapViewSelectedPointEvent();
                                event.mPointId = mMarkerToPointIdMap.get(marker.getId());
                                event.mTag = mTag;
                                EventBus.getDefault().post(event);
                            }
                        });

                        // These listeners are installed once, when the map becomes ready, so
                        // manual search handling must be enabled before that.
                        if (mIsHandleSearchLocationManual || mType == TYPE.COAST) {
                            mGoogleMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
                                @Override
                                public boolean onMyLocationButtonClick() {
                                    // Later camera changes trigger searches again. The event
                                    // carries the fixed tag rather than mTag. Returning true in
                                    // manual mode stops the built-in jump to the user's location;
                                    // in COAST mode the built-in jump still happens.
                                    isNeedSearchPoint = true;
                                    GoogleMapViewSearchLocationEvent event = new GoogleMapViewSearchLocationEvent();
                                    event.mTag = "Button_location";
                                    EventBus.getDefault().post(event);
                                    if (mIsHandleSearchLocationManual)
                                        return true;
                                    return false;
                                }
                            });

                            // Debounces camera movement. For example, three camera changes within
                            // one second each cancel the pending task, so only the last one runs,
                            // 1000 ms after it.
                            mGoogleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                                @Override
                                public void onCameraChange(final CameraPosition cameraPosition) {
                                    // The centre is recorded before any early return, so
                                    // mCenterMapPoint follows every camera change.
                                    mCenterMapPoint = cameraPosition.target;
                                    if (isUpdateMarkerFlag) {
                                        isUpdateMarkerFlag = false;
                                        return;
                                    }
                                    // While searching is off, a pending programmatic-move flag is
                                    // dropped here as well, so it cannot swallow a later user
                                    // move.
                                    if (!isNeedSearchPoint) {
                                        if (isUpdateMapFinished)
                                            isUpdateMapFinished = false;
                                        return;
                                    }
                                    // Cancels the previous delayed search before a new one is
                                    // scheduled.
                                    mHandler.removeCallbacksAndMessages(null);
                                    mHandler = new Handler();
                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // A move started by the putMarkersSearch methods is
                                            // swallowed once; any other settled move posts the
                                            // camera target for a new search.
                                            if (isUpdateMapFinished)
                                                isUpdateMapFinished = false;
                                            else {
                                                LatLng latLng = cameraPosition.target;
                                                GoogleMapViewUpdateLocationSearchEvent event = new GoogleMapViewUpdateLocationSearchEvent();
                                                event.mLatitude = latLng.latitude;
                                                event.mLongitude = latLng.longitude;
                                                event.mTag = mTag;
                                                EventBus.getDefault().post(event);
                                            }
                                        }
                                    }, 1000);
                                }
                            });
                        }
                        // The first draw snaps the camera instead of animating.
                        putMarkersAndSetCenter(true);

                        if (onMapReadyCallback != null) {
                            onMapReadyCallback.onMapReady(googleMap);
                        }
                    }
                }
            });
        }
    }

    /**
     * Stores the selection and redraws with animation; buoyId is not stored here.
     */
    private void update(String pointId, int areaId, int prefectureId, String buoyId) {
        mPointId = pointId;
        mAreaId = areaId;
        mPrefectureId = prefectureId;
        putMarkersAndSetCenter(false);
    }

    /**
     * Redraws from DataHolder. WW3 takes precedence, then COAST, then BUOY; otherwise the valid
     * point list is plotted, with a red pin on the POINT-mode point. The camera target is the
     * prefecture, then the focused or selected point, then a fallback.
     */
    private void putMarkersAndSetCenter(boolean instant) {
        if (mGoogleMap == null) {
            return;
        }

        // A new adapter is installed on each draw so info windows use the custom one-line layout.
        mGoogleMap.setInfoWindowAdapter(new CustomInfoWindowAdapter(LayoutInflater.from(getContext())));

        if (mIsWw3) {
            putMarkersAndSetCenterInWw3(instant);
            return;
        }

        if (mType == TYPE.COAST) {
            putMarkersAndSetCenterInCoast(instant);
            return;
        }

        if (mType == TYPE.BUOY) {
            putMarkersAndSetCenterInBuoy(instant);
            return;
        }
        PointListData pointListData = DataHolder.getInstance().mPointListData;
        List<PointListEntity> list = null;
        // Under manual search the list stays null, so only only-point mode draws anything below.
        if (!mIsHandleSearchLocationManual)
            list = pointListData.getValidPointListEntitiesWithDisplayOrder(1);
        PointListEntity pointListEntity = null;
        PrefectureTable.PrefectureInfo prefectureInfo = null;

        // Chooses the anchor point: POINT looks up mPointId, and AREA takes the first point of the
        // area unless bounds rule the camera. PREFECTURE takes only the prefecture's centre and
        // zoom from PrefectureTable.
        switch (mType) {
            case POINT:
                pointListEntity = pointListData.getPointListEntity(mPointId);
                break;
            case AREA:
                if (!mIsValidLatitudeAndLongitude) {
                    List<PointListEntity> listFromArea = pointListData.getPointListEntities(mAreaId);
                    if (listFromArea == null || listFromArea.size() < 1) {
                        break;
                    }
                    pointListEntity = listFromArea.get(0);
                }
                break;
            case PREFECTURE:
                if (mPrefectureId != -1) {
                    PrefectureListEntity prefectureListEntity = DataHolder.getInstance().mPrefectureListData.getEntity(mPrefectureId);
                    if (prefectureListEntity != null) {
                        prefectureInfo = PrefectureTable.getPrefectureInfo(prefectureListEntity.mName);
                    }
                }
                break;
            default:
                break;
        }
        // Only-point mode plots just the anchor and gives up if there is none.
        if (mIsOnlyPoint) {
            if (pointListEntity == null) {
                return;
            }
            list = new ArrayList<>();
            list.add(pointListEntity);
        }
        // Nothing to draw, so the existing markers and camera are left as they are.
        if (list == null) {
            return;
        }
        // The id map is replaced before the markers are cleared, so ids of removed markers never
        // resolve.
        mMarkerToPointIdMap = new HashMap<>();
        mGoogleMap.clear();
        for (PointListEntity entity : list) {
            MarkerOptions options = new MarkerOptions();
            // The red pin marks the selected point in POINT mode only; other markers keep the
            // library's default icon.
            if (mType == TYPE.POINT && entity.equals(pointListEntity)) {
                options.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_pin_red));
            }
            options.position(new LatLng(entity.mLatitude, entity.mLongitude));
            options.title(entity.mName);
            Marker marker = mGoogleMap.addMarker(options);
            mMarkerToPointIdMap.put(marker.getId(), entity.mPointId);
            // A matching focus id overrides the anchor, so the camera centres on the focused
            // point.
            if (entity.mPointId.equals(mFocusPointId)) {
                marker.showInfoWindow();
                if (!marker.isInfoWindowShown()) {
                    mNeedShowInfoWindowMarker = marker;
                }
                mLastMarker = marker;
                pointListEntity = entity;
            }
        }

        // Camera target priority is prefecture centre and zoom, then the anchor point at zoom 12,
        // then a fallback.
        double targetLatitude;
        double targetLongitude;
        int zoom = 12;
        if (prefectureInfo != null) {
            targetLatitude = prefectureInfo.mLatitude;
            targetLongitude = prefectureInfo.mLongitude;
            zoom = prefectureInfo.mZoom;
        } else if (pointListEntity != null) {
            targetLatitude = pointListEntity.mLatitude;
            targetLongitude = pointListEntity.mLongitude;
        }
        else {
            // Without location permission the fallback is a fixed coordinate. With permission it
            // is the device location, or the first list entry when no fix is available yet.
            if (!LocationHelper.checkPermissions(getContext())) {
                targetLatitude = Double.parseDouble("35.31801417");
                targetLongitude = Double.parseDouble("139.4531964");
            } else {
                Location location = mGoogleMap.getMyLocation();
                if (location != null) {
                    targetLatitude = location.getLatitude();
                    targetLongitude = location.getLongitude();
                } else {
                    PointListEntity defaultPoint = list.get(0);
                    if (defaultPoint != null) {
                        targetLatitude = defaultPoint.mLatitude;
                        targetLongitude = defaultPoint.mLongitude;
                    } else {
                        targetLatitude = Double.parseDouble("35.31801417");
                        targetLongitude = Double.parseDouble("139.4531964");
                    }
                }
            }
        }
        // The nearby-search redraw runs before the posted camera move below, which is issued
        // afterwards with zoom 11.
        if (mIsOnlyPoint) {
            putMarkersNearPoint(targetLatitude, targetLongitude);
            zoom = 11;
        }
        final double finTargetLatitude = targetLatitude;
        final double finTargetLongitude = targetLongitude;
        final int finZoom = zoom;

        // Posting to the MapView runs the move after layout; newLatLngBounds throws if the map has
        // no size yet.
        if (mMapView != null) {
            mMapView.post(new Runnable() {
                @Override
                public void run() {
                    CameraUpdate cameraUpdate;
                    if (mIsValidLatitudeAndLongitude) {
                        LatLngBounds latLngBounds = new LatLngBounds.Builder()
                                .include(new LatLng(mLatitudeSW, mLongitudeSW))
                                .include(new LatLng(mLatitudeNE, mLongitudeNE))
                                .build();
                        cameraUpdate = CameraUpdateFactory.newLatLngBounds(latLngBounds, 200);
                    } else {
                        cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(finTargetLatitude, finTargetLongitude), finZoom);
                    }
                    if (mGoogleMap != null) {
                        // instant snaps the camera; otherwise it animates.
                        if (instant) {
                            mGoogleMap.moveCamera(cameraUpdate);
                        } else {
                            mGoogleMap.animateCamera(cameraUpdate);
                        }
                    }
                }
            });
        }
    }

    /**
     * Same as the four-argument update, but also stores the focus buoy id and redraws from the
     * given list.
     */
    private void update(String pointId, int areaId, PointListData pointListData, int prefectureId, String buoyId) {
        mPointId = pointId;
        mAreaId = areaId;
        mPrefectureId = prefectureId;
        mFocusBuoyId = buoyId;
        putMarkersAndSetCenter(false, pointListData);
    }

    /**
     * Replaces every marker with blue pins for the list and fits the camera to their bounds with
     * 230 px padding. With an empty or null list, build() throws; that, or a map without a size
     * yet, is caught, leaving the markers cleared and the camera unmoved.
     */
    public void putMarkersSearchPointList(List<PointListEntity> list, boolean instant) {
        if (mGoogleMap == null)
            return;
        //clear all marker and put new markers
        mMarkerToPointIdMap = new HashMap<>();
        mGoogleMap.clear();

        //build bounds for auto zoom
        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        if (list != null && list.size() > 0) {
            for (PointListEntity temp : list) {
                BitmapDescriptor descriptor = BitmapDescriptorFactory.fromResource(R.drawable.ic_map_pin_blue);
                Marker marker = mGoogleMap.addMarker(getMarkerOption(temp, descriptor));
                mMarkerToPointIdMap.put(marker.getId(), temp.mPointId);
                builder.include(new LatLng(temp.mLatitude, temp.mLongitude));
            }
        }
        //auto zoom with create Padding
        try {
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), 230);
            // While the gate is closed the markers are still replaced, but the camera stays where
            // it is.
            if (!isMovingCamera)
                return;
            // Marks the coming camera change as programmatic so the debounced search ignores it.
            isUpdateMapFinished = true;
            if (instant)
                mGoogleMap.moveCamera(cameraUpdate);
            else {
                // Only animated moves close the gate; instant moves leave it open.
                isMovingCamera = false;
                mGoogleMap.animateCamera(cameraUpdate);
            }
        } catch (Exception ignored) {
        }
    }

    public void putMarkersSearchAndSetCenter(PointListEntity currentPoint, List<PointListEntity> list, boolean instant) {
        putMarkersSearchAndSetCenter(currentPoint, list, instant, false);
    }

    /**
     * Plots the list with blue pins and zooms to 14 on currentPoint; nothing happens without a map
     * or a current point. A list entry gets the red pin when its coordinates equal the current
     * point's exactly under Double.compare, e.g. 35.0 against 35.0000001 stays blue.
     */
    public void putMarkersSearchAndSetCenter(PointListEntity currentPoint, List<PointListEntity> list, boolean instant, boolean showDialog) {
        if (mGoogleMap == null)
            return;
        if (currentPoint == null)
            return;
        //clear all marker and put new markers
        mMarkerToPointIdMap = new HashMap<>();
        mGoogleMap.clear();

        //build bounds for auto zoom
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        if (list != null && list.size() > 0) {
            for (PointListEntity temp : list) {
                BitmapDescriptor descriptor = BitmapDescriptorFactory.fromResource(R.drawable.ic_map_pin_blue);

                if (Double.compare(currentPoint.mLatitude, temp.mLatitude) == 0 && Double.compare(currentPoint.mLongitude, temp.mLongitude) == 0) {
                    if (isShowRedCenter) {
                        descriptor = BitmapDescriptorFactory.fromResource(R.drawable.ic_map_pin_red);
                    }
                }

                Marker marker = mGoogleMap.addMarker(getMarkerOption(temp, descriptor));

                // The info window opens only for an entry equal to currentPoint, and is deferred
                // to map load if it cannot show yet.
                if (showDialog && temp.equals(currentPoint)) {
                    marker.showInfoWindow();
                    if (!marker.isInfoWindowShown()) {
                        mNeedShowInfoWindowMarker = marker;
                    }
                }
                mMarkerToPointIdMap.put(marker.getId(), temp.mPointId);
                builder.include(new LatLng(temp.mLatitude, temp.mLongitude));
            }
        } else {
            // With no list, only the current point is pinned, and only when it is flagged for the
            // map. It is not put in the id map, so tapping it sends a null point id.
            if (currentPoint.isShowOnGoogleMap) {
                BitmapDescriptor descriptor = BitmapDescriptorFactory.fromResource(R.drawable.ic_map_pin_red);
                mGoogleMap.addMarker(getMarkerOption(currentPoint, descriptor));
            }
        }
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(
                new LatLng(currentPoint.mLatitude, currentPoint.mLongitude), 14);
        if (!isMovingCamera)
            return;
        isUpdateMapFinished = true;
        if (instant) {
            mGoogleMap.moveCamera(cameraUpdate);
        } else {
            isMovingCamera = false;
            mGoogleMap.animateCamera(cameraUpdate);
        }
    }

    /**
     * Builds a marker at the entity's coordinates, titled with its prefecture-qualified name.
     */
    private MarkerOptions getMarkerOption(PointListEntity currentPoint, BitmapDescriptor descriptor) {
        MarkerOptions markerOption = new MarkerOptions();
        markerOption.position(new LatLng(currentPoint.mLatitude, currentPoint.mLongitude));
        markerOption.title(currentPoint.getNameWithPrefectureTypeSpace());
        markerOption.icon(descriptor);
        return markerOption;
    }

    /**
     * Redraw from a given list rather than DataHolder. Instead of every valid point it plots
     * calculatorPointAround of the chosen point, and it draws only when a chosen point exists.
     * Focus and camera rules match the DataHolder overload.
     */
    private void putMarkersAndSetCenter(boolean instant, PointListData pointListData) {
        if (pointListData == null) {
            return;
        }
        if (mGoogleMap == null) {
            return;
        }

        if (mIsWw3) {
            putMarkersAndSetCenterInWw3(instant);
            return;
        }

        if (mType == TYPE.COAST) {
            putMarkersAndSetCenterInCoast(instant);
            return;
        }

        if (mType == TYPE.BUOY) {
            putMarkersAndSetCenterInBuoy(instant);
            return;
        }

        List<PointListEntity> list = pointListData.getValidPointListEntitiesWithDisplayOrder(1);
        PointListEntity pointListEntity = null;
        PrefectureTable.PrefectureInfo prefectureInfo = null;
        switch (mType) {
            case POINT:
                pointListEntity = pointListData.getPointListEntity(mPointId);
                break;
            case AREA:
                if (!mIsValidLatitudeAndLongitude) {
                    List<PointListEntity> listFromArea = pointListData.getPointListEntities(mAreaId);
                    if (listFromArea == null || listFromArea.size() < 1) {
                        break;
                    }

                    // Area id 1 clears the list and leaves no anchor, so the method returns at the
                    // null check below without drawing.
                    if (mAreaId == 1) {
                        list = null;
                    } else {
                        pointListEntity = listFromArea.get(0);
                    }
                }
                break;
            case PREFECTURE:
                if (mPrefectureId != -1) {
                    PrefectureListEntity prefectureListEntity = DataHolder.getInstance().mPrefectureListData.getEntity(mPrefectureId);
                    if (prefectureListEntity != null) {
                        prefectureInfo = PrefectureTable.getPrefectureInfo(prefectureListEntity.mName);
                    }
                }
                // Prefecture mode also takes an anchor point from the list, so it draws the points
                // around it while the camera uses the prefecture's centre.
                pointListEntity = pointListData.getPointFromPrefecture(mPrefectureId);
                break;
            default:
                break;
        }

        // The plotted set is narrowed to the points around the anchor.
        if (pointListEntity != null) {
            list = pointListData.calculatorPointAround(pointListEntity.mLatitude, pointListEntity.mLongitude);
        }
        if (mIsOnlyPoint) {
            list = new ArrayList<>();
            list.add(pointListEntity);
        }
        if (pointListEntity == null || list == null) {
            return;
        }
        mMarkerToPointIdMap = new HashMap<>();
        mGoogleMap.clear();
        for (PointListEntity entity : list) {
            MarkerOptions options = new MarkerOptions();
            // The anchor gets the red pin and all other points blue.
            if (pointListEntity.equals(entity)) {
                options.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_pin_red));
            } else {
                options.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_pin_blue));
            }
            options.position(new LatLng(entity.mLatitude, entity.mLongitude));
            options.title(entity.mName);
            Marker marker = mGoogleMap.addMarker(options);
            mMarkerToPointIdMap.put(marker.getId(), entity.mPointId);
            // In POINT mode the anchor's info window opens; the id comparison ignores case. A
            // matching focus id below can also open its window and take over as mLastMarker and
            // camera target.
            if (mType == TYPE.POINT && entity.mPointId.equalsIgnoreCase(pointListEntity.mPointId)) {
                marker.showInfoWindow();
                if (!marker.isInfoWindowShown()) {
                    mNeedShowInfoWindowMarker = marker;
                }
            }
            if (entity.mPointId.equals(mFocusPointId)) {
                marker.showInfoWindow();
                if (!marker.isInfoWindowShown()) {
                    mNeedShowInfoWindowMarker = marker;
                }
                mLastMarker = marker;
                pointListEntity = entity;
            }
        }

        int zoom = 12;
        double targetLatitude;
        double targetLongitude;
        if (prefectureInfo != null) {
            targetLatitude = prefectureInfo.mLatitude;
            targetLongitude = prefectureInfo.mLongitude;
            zoom = prefectureInfo.mZoom;
        } else if (pointListEntity != null) {
            targetLatitude = pointListEntity.mLatitude;
            targetLongitude = pointListEntity.mLongitude;
        } else {
            Location location = mGoogleMap.getMyLocation();
            if (location != null) {
                targetLatitude = location.getLatitude();
                targetLongitude = location.getLongitude();
            } else {
                PointListEntity defaultPoint = list.get(0);
                if (defaultPoint != null) {
                    targetLatitude = defaultPoint.mLatitude;
                    targetLongitude = defaultPoint.mLongitude;
                } else {
                    targetLatitude = Double.parseDouble("35.31801417");
                    targetLongitude = Double.parseDouble("139.4531964");
                }
            }
        }

        final double finTargetLatitude = targetLatitude;
        final double finTargetLongitude = targetLongitude;
        final int finZoom = zoom;

        if (mMapView != null) {
            mMapView.post(new Runnable() {
                @Override
                public void run() {
                    CameraUpdate cameraUpdate;
                    if (mIsValidLatitudeAndLongitude) {
                        LatLngBounds latLngBounds = new LatLngBounds.Builder()
                                .include(new LatLng(mLatitudeSW, mLongitudeSW))
                                .include(new LatLng(mLatitudeNE, mLongitudeNE))
                                .build();
                        cameraUpdate = CameraUpdateFactory.newLatLngBounds(latLngBounds, 200);
                    } else {
                        cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(finTargetLatitude, finTargetLongitude), finZoom);
                    }
                    if (mGoogleMap != null) {
                        if (instant) {
                            mGoogleMap.moveCamera(cameraUpdate);
                        } else {
                            mGoogleMap.animateCamera(cameraUpdate);
                        }
                    }
                }
            });
        } else {
            mMarkerToPointIdMap = new HashMap<>();
            mGoogleMap.clear();
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(36.873359, 139.306948), 3.5f);
            mGoogleMap.animateCamera(cameraUpdate);
        }
    }

    /**
     * Only the id map is reset and the camera animated; existing markers stay, and tapping them
     * sends null point ids.
     */
    public void zoomToJapan() {
        mMarkerToPointIdMap = new HashMap<>();
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(36.873359, 139.306948), 3.5f);
        if (mGoogleMap != null) {
            mGoogleMap.animateCamera(cameraUpdate);
        }
    }

    public void zoomToLocation(double targetLatitude, double targetLongitude) {
        zoomToLocation(targetLatitude, targetLongitude, -1);
    }

    /**
     * A negative zoom, as passed by the two-argument overload, means 12.
     */
    public void zoomToLocation(double targetLatitude, double targetLongitude, float zoom) {
        if (zoom < 0) {
            zoom = 12;
        }
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(targetLatitude, targetLongitude), zoom);
        if (mGoogleMap != null) {
            mGoogleMap.animateCamera(cameraUpdate);
        }
    }

    /**
     * The flags are set before the animation so the camera listener handles the change it causes.
     * isUpdateMarkerFlag true skips the first callback, and isNeedLoadPoint false stops the move
     * from posting a search.
     */
    public void zoomToLocationWithStatusMap(double targetLatitude, double targetLongitude, float zoom, boolean isUpdateMarkerFlag, boolean isNeedLoadPoint) {
        this.isUpdateMarkerFlag = isUpdateMarkerFlag;
        this.isNeedSearchPoint = isNeedLoadPoint;
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(targetLatitude, targetLongitude), zoom);
        if (mGoogleMap != null) {
            mGoogleMap.animateCamera(cameraUpdate);
        }
    }

    /**
     * Replaces every marker with one red pin; the camera is not moved and the id map is left as it
     * is. The map must already be ready.
     */
    public void moveCameraToPoint(double latitude, double longitude, String title) {
        mGoogleMap.clear();
        MarkerOptions markerOption = new MarkerOptions();
        markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_pin_red));
        markerOption.position(new LatLng(latitude, longitude));
        markerOption.title(title);
        mGoogleMap.addMarker(markerOption);
    }

    public void selectWw3PointId(String pointId) {

    }

    /**
     * Plots every WW3 point in blue. It draws only when a starting entity is found: the mPointId
     * lookup in POINT mode, or the first list entry in modes other than PREFECTURE. Camera rules
     * match the point path.
     */
    private void putMarkersAndSetCenterInWw3(boolean instant) {
        Ww3ListHeaderEntity ww3ListHeaderEntity = DataHolder.getInstance().mWw3ListData.getHeaderEntity();
        if (ww3ListHeaderEntity == null) {
            return;
        }
        List<Ww3ListEntity> list = ww3ListHeaderEntity.mList;
        Ww3ListEntity ww3PointListEntity = null;
        PrefectureTable.PrefectureInfo prefectureInfo = null;
        switch (mType) {
            case POINT:
                ww3PointListEntity = DataHolder.getInstance().mWw3ListData.getEntity(mPointId);
                break;
            case PREFECTURE:
                if (mPrefectureId != -1) {
                    PrefectureListEntity prefectureListEntity = DataHolder.getInstance().mPrefectureListData.getEntity(mPrefectureId);
                    if (prefectureListEntity != null) {
                        prefectureInfo = PrefectureTable.getPrefectureInfo(prefectureListEntity.mName);
                    }
                }
                break;
            default:
                if (list != null && list.size() >= 1) {
                    ww3PointListEntity = list.get(0);
                }
                break;
        }
        if (ww3PointListEntity == null || list == null) {
            return;
        }

        mMarkerToPointIdMap = new HashMap<>();
        mGoogleMap.clear();
        for (Ww3ListEntity entity : list) {
            MarkerOptions options = new MarkerOptions();
            options.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_pin_blue));
            options.position(new LatLng(entity.mLatitude, entity.mLongitude));
            options.title(entity.mName);
            Marker marker = mGoogleMap.addMarker(options);
            // The id map holds WW3 point ids, so tap events carry those.
            mMarkerToPointIdMap.put(marker.getId(), entity.mWw3PointId);
            // The focused WW3 point opens its info window and becomes the camera target.
            if (entity.mWw3PointId.equals(mFocusWw3PointId)) {
                marker.showInfoWindow();
                if (!marker.isInfoWindowShown()) {
                    mNeedShowInfoWindowMarker = marker;
                }
                mLastMarker = marker;
                ww3PointListEntity = entity;
            }
        }

        double targetLatitude;
        double targetLongitude;
        int zoom = 12;
        if (prefectureInfo != null) {
            targetLatitude = prefectureInfo.mLatitude;
            targetLongitude = prefectureInfo.mLongitude;
            zoom = prefectureInfo.mZoom;
        } else if (ww3PointListEntity != null) {
            targetLatitude = ww3PointListEntity.mLatitude;
            targetLongitude = ww3PointListEntity.mLongitude;
        } else {
            Location location = mGoogleMap.getMyLocation();
            if (location != null) {
                targetLatitude = location.getLatitude();
                targetLongitude = location.getLongitude();
            } else {
                Ww3ListEntity defaultPoint = list.get(0);
                if (defaultPoint != null) {
                    targetLatitude = defaultPoint.mLatitude;
                    targetLongitude = defaultPoint.mLongitude;
                } else {
                    targetLatitude = Double.parseDouble("35.31801417");
                    targetLongitude = Double.parseDouble("139.4531964");
                }
            }
        }

        final double finTargetLatitude = targetLatitude;
        final double finTargetLongitude = targetLongitude;
        final int finZoom = zoom;

        if (mMapView != null) {
            mMapView.post(new Runnable() {
                @Override
                public void run() {
                    CameraUpdate cameraUpdate;
                    if (mIsValidLatitudeAndLongitude) {
                        LatLngBounds latLngBounds = new LatLngBounds.Builder()
                                .include(new LatLng(mLatitudeSW, mLongitudeSW))
                                .include(new LatLng(mLatitudeNE, mLongitudeNE))
                                .build();
                        cameraUpdate = CameraUpdateFactory.newLatLngBounds(latLngBounds, 200);
                    } else {
                        cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(finTargetLatitude, finTargetLongitude), finZoom);
                    }
                    if (mGoogleMap != null) {
                        if (instant) {
                            mGoogleMap.moveCamera(cameraUpdate);
                        } else {
                            mGoogleMap.animateCamera(cameraUpdate);
                        }
                    }
                }
            });
        }
    }

    /**
     * Adds blue pins for coast entries within 20 km of the given coordinate, measured with
     * Location.distanceTo in metres: an entry 15 km away is added, one 25 km away is not. Existing
     * markers are not cleared, and the id map must already exist.
     */
    private void putMarkersNearPointInCoast(double latitude, double longitude) {
        CoastListData coastListData = DataHolder.getInstance().mCoastListData;
        List<CoastListEntity> list = new ArrayList<>();
        CoastListHeaderEntity headerEntity = coastListData.getHeaderEntity();
        if (headerEntity == null) {
            return;
        }
        List<CoastListEntity> listFromHeader = headerEntity.mList;
        // A Location with an empty provider serves only as a coordinate holder for distanceTo.
        Location currentLocation = new Location("");
        currentLocation.setLatitude(latitude);
        currentLocation.setLongitude(longitude);
        for (CoastListEntity item : listFromHeader) {
            Location location = new Location("");
            location.setLatitude(item.mLatitude);
            location.setLongitude(item.mLongitude);
            if (location.distanceTo(currentLocation) < 20000) {
                list.add(item);
            }
        }

        BitmapDescriptor descriptor = BitmapDescriptorFactory.fromResource(R.drawable.ic_map_pin_blue);
        for (int i = 0; i < list.size(); i++) {
            CoastListEntity entity = list.get(i);
            MarkerOptions options = new MarkerOptions();
            options.icon(descriptor);
            options.position(new LatLng(entity.mLatitude, entity.mLongitude));
            Resources resources = getResources();
            // Coast markers are titled with their coordinates through a formatted string resource.
            options.title(resources.getString(R.string.forecast_title_location, entity.mLatitude, entity.mLongitude));
            Marker marker = mGoogleMap.addMarker(options);
            mMarkerToPointIdMap.put(marker.getId(), entity.mCoastId);
            if (entity.mCoastId.equals(mFocusCoastId)) {
                marker.showInfoWindow();
                if (!marker.isInfoWindowShown()) {
                    mNeedShowInfoWindowMarker = marker;
                }
                mLastMarker = marker;
            }
        }
    }

    /**
     * Runs a fresh database search around the coordinate and plots the results. A bare entity
     * holding only the coordinates acts as the current point, so only a result at exactly that
     * spot gets the red pin.
     */
    private void putMarkersNearPoint(double latitude, double longitude) {
        PointListData pointListData = new PointListData();
        pointListData.searchFromDb(latitude, longitude);
        List<PointListEntity> list = new ArrayList<>(pointListData.getHeaderEntity().mMap.values());
        PointListEntity pointListEntity = new PointListEntity();
        pointListEntity.mLatitude = latitude;
        pointListEntity.mLongitude = longitude;
        putMarkersSearchAndSetCenter(pointListEntity, list, false, true);
    }

    /**
     * Plots coast points thinned out, and centres on the prefecture, the focused coast point, the
     * device location or the first entry, in that order. Nothing is drawn when the header or its
     * list is missing.
     */
    private void putMarkersAndSetCenterInCoast(boolean instant) {
        CoastListData coastListData = DataHolder.getInstance().mCoastListData;
        CoastListHeaderEntity headerEntity = coastListData.getHeaderEntity();
        if (headerEntity == null) {
            return;
        }
        List<CoastListEntity> list = headerEntity.mList;

        PrefectureTable.PrefectureInfo prefectureInfo = null;
        if (mPrefectureId != -1) {
            PrefectureListEntity prefectureListEntity = DataHolder.getInstance().mPrefectureListData.getEntity(mPrefectureId);
            if (prefectureListEntity != null) {
                prefectureInfo = PrefectureTable.getPrefectureInfo(prefectureListEntity.mName);
            }
        }
        CoastListEntity coastListEntity = null;
        if (list != null) {
            mMarkerToPointIdMap = new HashMap<>();
            mGoogleMap.clear();

            BitmapDescriptor descriptor = BitmapDescriptorFactory.fromResource(R.drawable.ic_map_pin_blue);
            for (int i = 0; i < list.size(); i++) {
                CoastListEntity entity = list.get(i);
                // every 30th coast point, plus the focused one
                if (i % 30 == 0 || entity.mCoastId.equals(mFocusCoastId)) {
                    MarkerOptions options = new MarkerOptions();
                    options.icon(descriptor);
                    options.position(new LatLng(entity.mLatitude, entity.mLongitude));
                    options.title(getResources().getString(R.string.forecast_title_location, entity.mLatitude, entity.mLongitude));
                    Marker marker = mGoogleMap.addMarker(options);
                    mMarkerToPointIdMap.put(marker.getId(), entity.mCoastId);
                    if (entity.mCoastId.equals(mFocusCoastId)) {
                        marker.showInfoWindow();
                        mLastMarker = marker;
                        if (!marker.isInfoWindowShown()) {
                            mNeedShowInfoWindowMarker = marker;
                        }
                        coastListEntity = entity;
                    }
                }
            }

            double targetLatitude;
            double targetLongitude;
            int zoom = 12;
            // The prefecture's table zoom wins over the default of 12 used for a focused coast
            // point.
            if (prefectureInfo != null) {
                targetLatitude = prefectureInfo.mLatitude;
                targetLongitude = prefectureInfo.mLongitude;
                zoom = prefectureInfo.mZoom;
            } else if (coastListEntity != null) {
                targetLatitude = coastListEntity.mLatitude;
                targetLongitude = coastListEntity.mLongitude;
            } else {
                Location location = mGoogleMap.getMyLocation();
                if (location != null) {
                    targetLatitude = location.getLatitude();
                    targetLongitude = location.getLongitude();
                } else {
                    CoastListEntity defaultPoint = list.get(0);
                    if (defaultPoint != null) {
                        targetLatitude = defaultPoint.mLatitude;
                        targetLongitude = defaultPoint.mLongitude;
                    } else {
                        targetLatitude = Double.parseDouble("35.31801417");
                        targetLongitude = Double.parseDouble("139.4531964");
                    }
                }
            }

            final double finTargetLatitude = targetLatitude;
            final double finTargetLongitude = targetLongitude;
            final int finZoom = zoom;

            if (mMapView != null) {
                mMapView.post(new Runnable() {
                    @Override
                    public void run() {
                        CameraUpdate cameraUpdate;
                        if (mIsValidLatitudeAndLongitude) {
                            LatLngBounds latLngBounds = new LatLngBounds.Builder()
                                    .include(new LatLng(mLatitudeSW, mLongitudeSW))
                                    .include(new LatLng(mLatitudeNE, mLongitudeNE))
                                    .build();
                            cameraUpdate = CameraUpdateFactory.newLatLngBounds(latLngBounds, 200);
                        } else {
                            cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(finTargetLatitude, finTargetLongitude), finZoom);
                        }
                        if (mGoogleMap != null) {
                            if (instant) {
                                mGoogleMap.moveCamera(cameraUpdate);
                            } else {
                                mGoogleMap.animateCamera(cameraUpdate);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Plots every given coast entry with no thinning and no camera move, replacing all markers.
     * The map must be ready, since mGoogleMap is used directly.
     */
    public void putMarkerCoastPoint(List<CoastListEntity> list) {
        mMarkerToPointIdMap = new HashMap<>();
        mGoogleMap.clear();

        BitmapDescriptor descriptor = BitmapDescriptorFactory.fromResource(R.drawable.ic_map_pin_blue);
        for (int i = 0; i < list.size(); i++) {
            CoastListEntity entity = list.get(i);
            MarkerOptions options = new MarkerOptions();
            options.icon(descriptor);
            options.position(new LatLng(entity.mLatitude, entity.mLongitude));
            options.title(getResources().getString(R.string.forecast_title_location, entity.mLatitude, entity.mLongitude));
            Marker marker = mGoogleMap.addMarker(options);
            mMarkerToPointIdMap.put(marker.getId(), entity.mCoastId);
        }
    }

    /**
     * Zoom levels removed when a buoy map should open further out.
     */
    private static final float ZOOM_OFFSET = 1.0f;
    /**
     * Set for BUOY initialization; lowers the prefecture zoom by ZOOM_OFFSET unless it is already
     * 3.
     */
    private boolean mIsMinimizeZoom = false;

    /**
     * Plots every buoy in blue, maps marker ids to buoy ids and opens the focused buoy's window.
     * The camera target comes from PointSimpleData first, then the prefecture, then the focused
     * buoy, the device location or the first buoy.
     */
    private void putMarkersAndSetCenterInBuoy(boolean instant) {
        BuoyListHeaderEntity headerEntity = DataHolder.getInstance().mBuoyListData.getHeaderEntity();
        if (headerEntity == null) {
            return;
        }
        List<BuoyListEntity> list = headerEntity.mList;

        PrefectureTable.PrefectureInfo prefectureInfo = null;
        if (mPrefectureId != -1) {
            PrefectureListEntity prefectureListEntity = DataHolder.getInstance().mPrefectureListData.getEntity(mPrefectureId);
            if (prefectureListEntity != null) {
                prefectureInfo = PrefectureTable.getPrefectureInfo(prefectureListEntity.mName);
            }
        }
        BuoyListEntity buoyListEntity = null;
        if (list != null) {
            mMarkerToPointIdMap = new HashMap<>();
            mGoogleMap.clear();

            for (BuoyListEntity entity : list) {
                MarkerOptions options = new MarkerOptions();
                options.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_pin_blue));
                options.position(new LatLng(entity.mLatitude, entity.mLongitude));
                // An empty or null buoy name becomes an empty title.
                options.title(TextUtils.isEmpty(entity.mName) ? "" : entity.mName);
                Marker marker = mGoogleMap.addMarker(options);
                mMarkerToPointIdMap.put(marker.getId(), entity.mBuoyId);
                if (entity.mBuoyId.equals(mFocusBuoyId)) {
                    marker.showInfoWindow();
                    if (!marker.isInfoWindowShown()) {
                        mNeedShowInfoWindowMarker = marker;
                    }
                    mLastMarker = marker;
                    buoyListEntity = entity;
                }
            }

            double targetLatitude;
            double targetLongitude;
            int zoom = 12;
            PrefectureTable.PrefectureInfo targetPrefectureInfo = null;
            // Centring on the associated point uses zoom 7 by default. For a non-coast point it
            // becomes the point's prefecture zoom minus one, e.g. 9 becomes 8.
            if (mPointSimpleData != null) {
                int pointType = mPointSimpleData.getPointType();
                zoom = 7;
                // point type 2 is a coast point
                if (pointType != 2) {
                    PointListEntity pointListEntity = DataHolder.getInstance().mPointListData.getPointListEntity(mPointSimpleData.getPointId());
                    targetLatitude = pointListEntity.mLatitude;
                    targetLongitude = pointListEntity.mLongitude;
                    PrefectureListEntity prefectureListEntity = DataHolder.getInstance().mPrefectureListData.getEntity(pointListEntity.mPrefectureId);
                    if (prefectureListEntity != null) {
                        targetPrefectureInfo = PrefectureTable.getPrefectureInfo(prefectureListEntity.mName);
                        zoom = targetPrefectureInfo.mZoom - (int) ZOOM_OFFSET;
                    }
                } else {
                    CoastListEntity coastListEntity = DataHolder.getInstance().mCoastListData.getEntity(mPointSimpleData.getPointId());
                    targetLatitude = coastListEntity.mLatitude;
                    targetLongitude = coastListEntity.mLongitude;
                }
            } else if (prefectureInfo != null) {
                targetLatitude = prefectureInfo.mLatitude;
                targetLongitude = prefectureInfo.mLongitude;
                zoom = prefectureInfo.mZoom;
                // Example: a prefecture zoom of 10 becomes 9, while 3 stays 3.
                if (mIsMinimizeZoom) {
                    if (zoom != 3) {
                        zoom -= (int) ZOOM_OFFSET;
                    }
                }
            } else if (buoyListEntity != null) {
                targetLatitude = buoyListEntity.mLatitude;
                targetLongitude = buoyListEntity.mLongitude;
            } else {
                Location location = mGoogleMap.getMyLocation();
                if (location != null) {
                    targetLatitude = location.getLatitude();
                    targetLongitude = location.getLongitude();
                } else {
                    BuoyListEntity defaultPoint = list.get(0);
                    if (defaultPoint != null) {
                        targetLatitude = defaultPoint.mLatitude;
                        targetLongitude = defaultPoint.mLongitude;
                    } else {
                        targetLatitude = Double.parseDouble("35.31801417");
                        targetLongitude = Double.parseDouble("139.4531964");
                    }
                }
            }

            final double finTargetLatitude = targetLatitude;
            final double finTargetLongitude = targetLongitude;
            final int finZoom = zoom;

            if (mMapView != null) {
                // This move waits 1000 ms instead of only until the next layout pass.
                mMapView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        CameraUpdate cameraUpdate;
                        if (mIsValidLatitudeAndLongitude) {
                            LatLngBounds latLngBounds = new LatLngBounds.Builder()
                                    .include(new LatLng(mLatitudeSW, mLongitudeSW))
                                    .include(new LatLng(mLatitudeNE, mLongitudeNE))
                                    .build();
                            cameraUpdate = CameraUpdateFactory.newLatLngBounds(latLngBounds, 200);
                        } else {
                            cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(finTargetLatitude, finTargetLongitude), finZoom);
                        }
                        if (mGoogleMap != null) {
                            if (instant) {
                                mGoogleMap.moveCamera(cameraUpdate);
                            } else {
                                mGoogleMap.animateCamera(cameraUpdate);
                            }
                        }
                    }
                }, 1000);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // On layout changes the view walks up its ancestors to the first ScrollView. The reference
        // is cached once and not replaced by later layouts, then passed to the touch overlay.
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            ViewParent viewParent = getParent();
            while (viewParent != null && !(viewParent instanceof ScrollView)) {
                viewParent = viewParent.getParent();
            }
            if (mParentScrollViewRef == null && viewParent != null) {
                mParentScrollViewRef = new WeakReference<>((ScrollView) viewParent);
            }
            updateParentScrollView();
        }
    }

    /**
     * Passes the cached ScrollView to the current overlay. It is called again after each new zone
     * is created, because a fresh zone starts without one.
     */
    void updateParentScrollView() {
        if (mParentScrollViewRef != null) {
            ScrollView parentScrollView = mParentScrollViewRef.get();
            if (mZone != null && parentScrollView != null) {
                mZone.setParentScrollView(parentScrollView);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A map is built only when none is held; initialize must also have run, or startCreateMap
        // does nothing.
        mIsAttached = true;
        if (mGoogleMap == null) {
            startCreateMap();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The map's listeners, markers and location layer are released, and the MapView is paused,
        // destroyed and removed. Because of this the next attach builds a new MapView and asks for
        // a new map.
        mIsAttached = false;
        if (mGoogleMap != null) {
            locationEnable(false);
            mGoogleMap.setOnMarkerClickListener(null);
            mGoogleMap.clear();
            mGoogleMap = null;
            sGoogleMap = null;
        }
        if (mMapView != null) {
            mMapView.onPause();
            mMapView.onDestroy();
            removeView(mMapView);
            mMapView = null;
        }
        super.onDetachedFromWindow();
    }

    /**
     * Updated only by the camera listener, which exists only under manual search handling or COAST
     * mode. getCenterMap instead reads the live camera target and returns (0, 0) while no map is
     * held.
     */
    public LatLng mCenterMapPoint;
    public LatLng getCenterMap() {
        LatLng center = new LatLng(0.0, 0.0);
        if(mGoogleMap != null) {
            center = mGoogleMap.getCameraPosition().target;
        }
        return center;
    }

    /**
     * Replaced on every camera change, after its pending searches have been cancelled.
     */
    private Handler mHandler = new Handler();
    /**
     * Starts true, so camera changes search until a caller passes false through
     * zoomToLocationWithStatusMap.
     */
    public boolean isNeedSearchPoint = true;

    /**
     * 現在地ボタンを設定
     */
    private void locationEnable(boolean isEnable) {
        // The buttons are switched regardless of permission, but the location layer only when
        // LocationHelper grants it.
        if (mGoogleMap != null) {
            mGoogleMap.getUiSettings().setMyLocationButtonEnabled(isEnable);
            mGoogleMap.getUiSettings().setZoomControlsEnabled(isEnable);
            mGoogleMap.getUiSettings().setCompassEnabled(isEnable);
            if (LocationHelper.checkPermissions(getContext())) {
                mGoogleMap.setMyLocationEnabled(isEnable);
            }
        }
    }

    /**
     * Acts on the map held in sGoogleMap, so it affects whichever instance's map became ready
     * last; it does nothing while no map is held.
     */
    public static void staticLocationEnable(boolean isEnable, Context context) {
        if (sGoogleMap != null) {
            if (LocationHelper.checkPermissions(context)) {
                sGoogleMap.setMyLocationEnabled(isEnable);
            }
        }
    }

    private void initViews(Context context) {
    }

    /**
     * One inflated view is reused for every marker. A non-null getInfoWindow replaces the whole
     * window, so getInfoContents is not consulted.
     */
    private class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

        private final View mymarkerview;

        public CustomInfoWindowAdapter(LayoutInflater inflater) {
            mymarkerview = inflater.inflate(R.layout.layout_custom_info_window_map, null);
        }

        @Override
        public View getInfoWindow(Marker marker) {
            render(marker, mymarkerview);
            return mymarkerview;
        }

        @Override
        public View getInfoContents(Marker marker) {
            return null;
        }

        /**
         * The window shows only the marker title.
         */
        private void render(Marker marker, View view) {
            ((TextView) view.findViewById(R.id.txtName)).setText(marker.getTitle());
        }

    }

    /**
     * Posted when an info window is tapped; mPointId is null for markers that were never added to
     * the id map.
     */
    public static class GoogleMapViewSelectedPointEvent {
        public String mTag;
        public String mPointId;
    }

    /**
     * Posted when a marker itself is tapped, before the default centring.
     */
    public static class GoogleMapViewHalfSelectedPointEvent {
        public String mTag;
        public String mPointId;
    }

    /**
     * Posted by the my-location button, always carrying the fixed button tag.
     */
    public static class GoogleMapViewSearchLocationEvent {
        public String mTag;
    }

    /**
     * Carries the settled camera target after the one-second debounce.
     */
    public static class GoogleMapViewUpdateLocationSearchEvent {
        public String mTag;
        public double mLatitude;
        public double mLongitude;
    }

    /**
     * Transparent overlay with no children, so it does not consume touches, and events go on to
     * the map below it.
     */
    private class TouchableZone extends FrameLayout {

        private ScrollView mParentScrollView;

        public void setParentScrollView(ScrollView parentScrollView) {
            mParentScrollView = parentScrollView;
        }

        public TouchableZone(Context context) {
            super(context);
            setBackgroundColor(Color.TRANSPARENT);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            // On down and up the ScrollView is told not to intercept, so the moves in between pan
            // the map instead of scrolling the page. The guard applies only to scrollable maps
            // with a known ScrollView.
            if (mIsScrollable && mParentScrollView != null) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        mParentScrollView.requestDisallowInterceptTouchEvent(true);
                        break;
                    default:
                        break;
                }
            }
            return super.dispatchTouchEvent(event);
        }
    }
}
