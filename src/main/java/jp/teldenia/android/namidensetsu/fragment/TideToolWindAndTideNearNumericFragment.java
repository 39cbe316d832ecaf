/*
 * Shows a map of coast points near a prefecture or near wherever the map camera stops. Nearby
 * points come from a 50 km bounding-box query on the local coast table. Map events arrive on the
 * default EventBus, and the fragment keeps only those carrying its own unique map tag. A full tap
 * on a point opens the forecast modal, and a half tap posts OnSelectedPointEvent with the coast
 * id. The isPointSelected flag swallows one camera-move search after a selection or area change,
 * so the marker set the caller just chose is not replaced at once.
 */
package jp.teldenia.android.namidensetsu.fragment;

import android.graphics.PointF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import de.greenrobot.event.EventBus;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.TransitionManager;
import jp.teldenia.android.namidensetsu.customview.GoogleMapViewCustomView;
import jp.teldenia.android.namidensetsu.customview.TideForecastCustomView;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.data.PointListData;
import jp.teldenia.android.namidensetsu.db.CoastListEntity;
import jp.teldenia.android.namidensetsu.db.DbHelper;
import jp.teldenia.android.namidensetsu.db.PrefectureListEntity;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;
import jp.teldenia.android.namidensetsu.table.PrefectureTable;
import jp.teldenia.android.namidensetsu.tracking.TrackingManager;
import jp.teldenia.android.namidensetsu.util.CalendarUtil;
import jp.teldenia.android.namidensetsu.util.OtherUtil;
import jp.teldenia.android.namidensetsu.util.Utility;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

public class TideToolWindAndTideNearNumericFragment extends BaseFragment
		implements TideToolWindAndTideNearFragment.OnChangedAreaCallback {
	private static final String ARGS_KEY_COAST_ID = "ARGS_KEY_COAST_ID";
	private static final String ARGS_KEY_PREFECTURE_ID = "ARGS_KEY_PREFECTURE_ID";
	private static final String ARGS_KEY_POINT_ID = "ARGS_KEY_POINT_ID";
	private static final String ARGS_KEY_TAB_INDEX = "ARGS_KEY_TAB_INDEX";
	private static final String ARGS_KEY_FIRST_ACTIVE = "ARGS_KEY_FIRST_ACTIVE";

	private GoogleMapViewCustomView mMap;

	private int mPrefectureId;
	private String mPointId;
	private String mCoastId;

	private int mTabIndex;
	private boolean mIsActive;

	private String mMapTag;
	private int mSavedViewId = -1;
	private PointListData mPointList = new PointListData();

	// 地図からピン点を選択したかチェックするフラグ
	private boolean isPointSelected = true;

	public static TideToolWindAndTideNearNumericFragment newInstance(String coastId, int prefectureId, int tabIndex,
			boolean isActive) {
		TideToolWindAndTideNearNumericFragment fragment = new TideToolWindAndTideNearNumericFragment();
		Bundle args = new Bundle();
		args.putString(ARGS_KEY_COAST_ID, coastId);
		args.putInt(ARGS_KEY_PREFECTURE_ID, prefectureId);
		args.putInt(ARGS_KEY_TAB_INDEX, tabIndex);
		args.putBoolean(ARGS_KEY_FIRST_ACTIVE, isActive);
		fragment.setArguments(args);
		return fragment;
	}

	public static TideToolWindAndTideNearNumericFragment newInstance(String pointId, int tabIndex, boolean isActive) {
		TideToolWindAndTideNearNumericFragment fragment = new TideToolWindAndTideNearNumericFragment();
		Bundle args = new Bundle();
		args.putString(ARGS_KEY_POINT_ID, pointId);
		args.putInt(ARGS_KEY_TAB_INDEX, tabIndex);
		args.putBoolean(ARGS_KEY_FIRST_ACTIVE, isActive);
		fragment.setArguments(args);
		return fragment;
	}

	public static TideToolWindAndTideNearNumericFragment newInstanceWithCoastId(String coastId, int tabIndex,
			boolean isActive) {
		TideToolWindAndTideNearNumericFragment fragment = new TideToolWindAndTideNearNumericFragment();
		Bundle args = new Bundle();
		args.putString(ARGS_KEY_COAST_ID, coastId);
		args.putInt(ARGS_KEY_TAB_INDEX, tabIndex);
		args.putBoolean(ARGS_KEY_FIRST_ACTIVE, isActive);
		fragment.setArguments(args);
		return fragment;
	}

	private View mRootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root view is kept across view recreation, so arguments are parsed, the map
		// initialised and the tag generated only once per fragment instance.
		if (mRootView != null) {
			return mRootView;
		}
		// The defaults stand for "none": each newInstance variant puts a different subset of keys,
		// so prefecture 0 and id "-1" remain when the factory omitted them.
		mPrefectureId = 0;
		mPointId = "-1";
		mCoastId = "-1";
		Bundle args = getArguments();
		if (args.containsKey(ARGS_KEY_PREFECTURE_ID)) {
			mPrefectureId = args.getInt(ARGS_KEY_PREFECTURE_ID);
		}
		if (args.containsKey(ARGS_KEY_POINT_ID)) {
			mPointId = args.getString(ARGS_KEY_POINT_ID);
		}
		if (args.containsKey(ARGS_KEY_COAST_ID)) {
			mCoastId = args.getString(ARGS_KEY_COAST_ID);
		}
		mTabIndex = args.getInt(ARGS_KEY_TAB_INDEX);
		mIsActive = args.getBoolean(ARGS_KEY_FIRST_ACTIVE);

		mRootView = inflater.inflate(R.layout.tide_tool_wind_and_tide_near_numeric_fragment, container, false);

		// マップが表示されてるレイアウトに必要な情報を設定する
		mMapTag = OtherUtil.getUniqueString();
		
		mMap = ViewUtil.findViewById(mRootView, GoogleMapViewCustomView.class,
				R.id.tide_tool_wind_and_tide_near_numeric_map);
		// The returned view id is stored back so a later initialise call would get it; on the
		// first call it is still -1. mMapTag is what every event handler below compares against.
		mSavedViewId = mMap.initializeNearNumeric(getChildFragmentManager(), mPrefectureId, mMapTag, mSavedViewId,
				mCoastId, true);
		mMap.onMapReadyCallback = map -> {
			// フラグメントが終了状態ならば後続の処理を実行しない
			if (getContext() == null) {
				return;
			}
			// Only a positive prefecture id zooms and searches. The point-only and coast-only
			// factories leave it at 0, so those start without an initial search.
			if (0 < mPrefectureId && 0 != mPrefectureId) {
				PrefectureListEntity entity = DataHolder.getInstance().mPrefectureListData
						.getEntity(mPrefectureId);
				if (null != entity) {
					PrefectureTable.PrefectureInfo info = PrefectureTable.getPrefectureInfo(entity.mName);

					mMap.zoomToLocation(info.mLatitude, info.mLongitude, info.mZoom);

					findNearLocationFromLatAndLng(info.mLatitude, info.mLongitude);
				}
			}
		};

		// Caps the point list at the coast limit.
		mPointList.setPointMaxKm(PointListData.COAST_MAX_KM);

		return mRootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Registration is tied to onStart/onStop, so map and tab events are received only while
		// the fragment is started.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onResume() {
		mPageViewName = TrackingManager.PAGE_VIEW_NAME.PAGE_21;
		super.onResume();
	}

	@Override
	public void onStop() {
		EventBus.getDefault().unregister(this);
		super.onStop();
	}

	/**
	 * The tag check keeps a tap on another fragment's map from opening a second forecast window
	 * here. The forecast date comes from CalendarUtil.getTodaysDateHour(0, 0).
	 */
	public void onEventMainThread(GoogleMapViewCustomView.GoogleMapViewSelectedPointEvent event) {
		if (event.mTag.equals(mMapTag)) {
			Date date = CalendarUtil.getTodaysDateHour(0, 0);

			CoastListEntity coastListEntity = DataHolder.getInstance().mCoastListData.getEntity(event.mPointId);
			String name = "";
			// If the tapped id is not in the coast list, the page view is tracked with an empty
			// name.
			if (coastListEntity != null) {
				name = getString(R.string.forecast_title_location, coastListEntity.mLatitude,
						coastListEntity.mLongitude);
			}
			TrackingManager.getInstance().onViewPage(TrackingManager.PAGE_VIEW_NAME.PAGE_67, name);
			// The Firebase event describes the fragment's current prefecture and mCoastId, not the
			// tapped point. It is sent only when this tab is active and both lookups succeed.
			if (mIsActive) {
				PrefectureListEntity prefectureEntity = DataHolder.getInstance().mPrefectureListData
						.getEntity(mPrefectureId);
				CoastListEntity coastListEntity1 = DataHolder.getInstance().mCoastListData.getEntity(mCoastId);
				if (prefectureEntity != null && coastListEntity1 != null) {
					String text = String.format(Locale.ENGLISH, getContext().getString(R.string.text_tracking_lat_long),
							prefectureEntity.mName, coastListEntity1.mLatitude, coastListEntity1.mLongitude);
					TrackingManager.getInstance().onEventFirebase(TrackingManager.EVENT_NAME.SHORE,
							TrackingManager.PAGE_VIEW_NAME.SCREEN_SHORE, text);
				}
			}
			int index = TideForecastCustomView.mForecastTabDefault;
			TransitionManager.getInstance().openForecastModalWindow(TideForecastCustomView.TYPE.NORMAL, index, "-1",
					event.mPointId, "-1", date,
					TideForecastCustomView.TRANSITION_SRC.TIDE_TOOL_NEAR, new TrackingManager.PAGE_VIEW_NAME[]{
							TrackingManager.PAGE_VIEW_NAME.PAGE_53, TrackingManager.PAGE_VIEW_NAME.PAGE_54,
							TrackingManager.PAGE_VIEW_NAME.PAGE_56}, new TrackingManager.EVENT_NAME[]{
							TrackingManager.EVENT_NAME.EVENT_NAME_35, TrackingManager.EVENT_NAME.EVENT_NAME_36,
							TrackingManager.EVENT_NAME.EVENT_NAME_37}, TrackingManager.EVENT_NAME.EVENT_NAME_38);

		}
	}

	/**
	 * Half selection only records the coast and posts it. Setting isPointSelected makes the next
	 * camera-move search event be ignored.
	 */
	public void onEventMainThread(GoogleMapViewCustomView.GoogleMapViewHalfSelectedPointEvent event) {
		if (event.mTag.equals(mMapTag)) {
			isPointSelected = true;
			try {
				mCoastId = event.mPointId;
				OnSelectedPointEvent selectedPointEvent = new OnSelectedPointEvent();
				selectedPointEvent.mCoastId = mCoastId;
				EventBus.getDefault().post(selectedPointEvent);
			} catch (NumberFormatException e) {
				DebugDevelopment.throwException();
			}
		}
	}

	/**
	 * Posted on the default bus with the coast id the user picked from the map.
	 */
	public static class OnSelectedPointEvent {
		public String mCoastId;
	}

	/**
	 * Exactly one tab index marks this fragment active; any other page selection deactivates it.
	 */
	public void onEventMainThread(TideToolFragment.PageSelectedInTideToolFragmentEvent event) {
		if (event.mIndex == mTabIndex) {
			mIsActive = true;
		} else {
			mIsActive = false;
		}
	}

	@Override
	public void onChangedArea(int prefectureId, String coastId) {
		mPrefectureId = prefectureId;
		isPointSelected = true;

		// 海岸が未選択の場合は都道府県の位置を表示する
		if (coastId.equals("-1")) {
			PrefectureListEntity entity = DataHolder.getInstance().mPrefectureListData.getEntity(mPrefectureId);
			if (null != entity) {
				PrefectureTable.PrefectureInfo info = PrefectureTable.getPrefectureInfo(entity.mName);

				// マップを現在エリアへ移動する
				mMap.zoomToLocation(info.mLatitude, info.mLongitude, info.mZoom);
				// 都道府県で移動された際は近くを検索する
				findNearLocationFromLatAndLng(info.mLatitude, info.mLongitude);
			}
		} else {
			// This looks up the same view id that mMap holds.
			GoogleMapViewCustomView map = ViewUtil.findViewById(mRootView, GoogleMapViewCustomView.class,
					R.id.tide_tool_wind_and_tide_near_numeric_map);
			// 対象海岸エリアを設定しマーカーを表示する
			map.update(coastId);
		}
	}

	/**
	 * When the flag is set it is cleared and the event dropped, regardless of its tag, so exactly
	 * one event is skipped. Otherwise the search runs at the new camera centre, but only for this
	 * fragment's map.
	 */
	public void onEventMainThread(GoogleMapViewCustomView.GoogleMapViewUpdateLocationSearchEvent event) {
		if (isPointSelected) {
			isPointSelected = false;

		} else if (event.mTag.equals(mMapTag)) {
			mMap.isMovingCamera = false;
			// 赤色アイコンを非表示にする
			mMap.isShowRedCenter = false;
			// 移動先の近辺を検索する
			findNearLocationFromLatAndLng(event.mLatitude, event.mLongitude);
		}
	}

	/**
	 * With an empty result putMarkerCoastPoint is not called. Both map flags end up true after
	 * every search, including when the camera-move handler cleared them just before calling this.
	 */
	public void findNearLocationFromLatAndLng(double lat, double lng) {
		// 近辺の場所を取得する
		List<CoastListEntity> entityList = searchFromDb(lat, lng);
		// 近辺マーカーの設置
		if (0 < entityList.size()) {
			mMap.putMarkerCoastPoint(entityList);
		}
		mMap.isMovingCamera = true;
		mMap.isShowRedCenter = true;
	}

	/**
	 * Builds a square around the centre from points 50,000 m away at bearings 0, 90, 180 and 270.
	 * In these PointF values x holds latitude and y holds longitude. Because the box is square,
	 * its corners lie about 70.7 km (50 × √2) from the centre. On SQLException the stack trace is
	 * printed and the empty list is returned.
	 */
	public static List<CoastListEntity> searchFromDb(double lat, double lng) {
		List<CoastListEntity> result = new ArrayList<CoastListEntity>();
		try {
			Dao<CoastListEntity, Integer> dao = DbHelper.getHelper().getDao(CoastListEntity.class);
			// 現在選択中の地点から半径50kmを位置を取得する
			PointF centerLatLng = new PointF((float) lat, (float) lng);
			PointF topLatLng = Utility.calculateDerivedPosition(centerLatLng, 50000, 0);
			PointF rightLatLng = Utility.calculateDerivedPosition(centerLatLng, 50000, 90);
			PointF downLatLng = Utility.calculateDerivedPosition(centerLatLng, 50000, 180);
			PointF leftLatLng = Utility.calculateDerivedPosition(centerLatLng, 50000, 270);

			QueryBuilder<CoastListEntity, Integer> builder = dao.queryBuilder();
			Where<CoastListEntity, Integer> where = builder.where();
			where.ge("mLatitude", downLatLng.x);
			where.and();
			where.le("mLatitude", topLatLng.x);
			where.and();
			where.le("mLongitude", rightLatLng.y);
			where.and();
			where.ge("mLongitude", leftLatLng.y);

			PreparedQuery<CoastListEntity> query = builder.prepare();
			result = dao.query(query);
		} catch (SQLException e) {
			e.printStackTrace();

		}
		return result;
	}
}
