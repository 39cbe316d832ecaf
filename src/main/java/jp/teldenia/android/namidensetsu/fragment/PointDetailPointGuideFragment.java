/*
 * Builds the point guide screen for one point: a report video, an embedded map, a button that
 * opens the point in an external map app, two ad slots, and a grid of address and point details.
 * onCreateView wires the views, registers on the EventBus and starts the background requests. The
 * results come back as main-thread events that call updateInfo and updateMovie. A swipe-refresh
 * event sends the same requests again. The view is built once per fragment instance and reused.
 * The EventBus registration is added in onCreateView and onStart and removed in onStop.
 */
package jp.teldenia.android.namidensetsu.fragment;

import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.gridlayout.widget.GridLayout;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.TransitionManager;
import jp.teldenia.android.namidensetsu.customview.AdvertiseCustomView;
import jp.teldenia.android.namidensetsu.customview.GoogleMapViewCustomView;
import jp.teldenia.android.namidensetsu.customview.MovieCustomView;
import jp.teldenia.android.namidensetsu.customview.SwipeRefreshLayoutCustomView;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.data.MovieData;
import jp.teldenia.android.namidensetsu.db.GetPointBaseDataEntity;
import jp.teldenia.android.namidensetsu.db.PointListEntity;
import jp.teldenia.android.namidensetsu.net.NetCommonResponse;
import jp.teldenia.android.namidensetsu.process.GetPointBaseDataWebApiProcess;
import jp.teldenia.android.namidensetsu.process.MovieTransactionProcess;
import jp.teldenia.android.namidensetsu.table.DirectionTable;
import jp.teldenia.android.namidensetsu.util.OtherUtil;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

public class PointDetailPointGuideFragment extends Fragment {

	/**
	 * Bundle key under which newInstance stores the point id for onCreateView to read back.
	 */
	private static final String ARGS_KEY_POINT_ID = "ARGS_KEY_POINT_ID";

	/**
	 * Starts at -1 and is replaced by the value the map view's initialize returns, which is passed
	 * back into the next initialize call.
	 */
	private int mSavedViewId = -1;

	// ---------------------------------------------------------------------------
	// メンバ変数

	private View mRootView;
	private String mPointId;
	/**
	 * A fresh unique string is made each time the view is built and handed to the map view as its
	 * tag.
	 */
	private String mMapTag;
	private SwipeRefreshHelper mSwipeRefreshHelper;

	MovieCustomView mMovie;

	/**
	 * Report spot id for this point. Null means the point has no report video, so the video is
	 * hidden and no video request is sent.
	 */
	String mSpotId;

	/**
	 * The point id travels in the fragment arguments rather than a field, so onCreateView can read
	 * it through getArguments.
	 */
	public static PointDetailPointGuideFragment newInstance(String pointId) {
		Bundle args = new Bundle();
		args.putString(ARGS_KEY_POINT_ID, pointId);

		PointDetailPointGuideFragment fragment = new PointDetailPointGuideFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Returning the cached view means everything below runs once per fragment instance,
		// including the first refresh request. Later registrations come from onStart.
		if (mRootView != null) {
			return mRootView;
		}

		// Arguments are always present when the fragment was made through newInstance.
		mPointId = getArguments().getString(ARGS_KEY_POINT_ID);

		mRootView = inflater.inflate(R.layout.point_detail_point_guide_fragment, container, false);

		// SwipeRefresh
		mSwipeRefreshHelper = new SwipeRefreshHelper(
				ViewUtil.findViewById(mRootView, SwipeRefreshLayoutCustomView.class, R.id.point_detail_point_guide_refresh),
				this);

		// 動画
		mMovie = ViewUtil.findViewById(mRootView, MovieCustomView.class, R.id.point_detail_point_guide_movie);
		mMovie.initialize(MovieCustomView.TYPE.LARGE, mPointId);

		// 地図 ズーン
		mMapTag = OtherUtil.getUniqueString();
		// The map view returns a view id, which is kept so the next call can hand it back in.
		mSavedViewId = ViewUtil.findViewById(mRootView, GoogleMapViewCustomView.class, R.id.point_detail_point_guide_map_zone)
				.initialize(getChildFragmentManager(), mPointId, mMapTag, mSavedViewId, true, true);

		// 地図 アプリ起動
		ViewUtil.findViewById(mRootView, View.class, R.id.point_detail_point_guide_map_app)
				.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The point is looked up at click time, so the current list data is used. If the
				// point is not in the list, the click does nothing.
				PointListEntity pointListEntity = DataHolder.getInstance().mPointListData.getPointListEntity(mPointId);
				if (pointListEntity != null) {
					TransitionManager.getInstance().openMapApplication(
							pointListEntity.mLatitude,
							pointListEntity.mLongitude,
							12,
							pointListEntity.mName);


				}
			}
		});

		// 広告 A
		ViewUtil.findViewById(mRootView, AdvertiseCustomView.class, R.id.point_detail_point_guide_advertise_a)
				.initialize(2, "-1", null);

		// 広告 B
		int areaId = -1;
		// areaId stays -1 when the point is not in the list, and that -1 is what ad slot B
		// receives.
		PointListEntity pointListEntity = DataHolder.getInstance().mPointListData.getPointListEntity(mPointId);
		if (pointListEntity != null) {
			areaId = pointListEntity.mAreaId;
		}
		ViewUtil.findViewById(mRootView, AdvertiseCustomView.class, R.id.point_detail_point_guide_advertise_b)
				.initialize(5, areaId, null);

		// データバス
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}

		// The video is hidden up front when no spot maps to this point, before any data has
		// loaded.
		mSpotId = MovieData.getReportSpotIdFromPointId(mPointId);
		if (mSpotId == null) {
			mMovie.setVisibility(View.GONE);
		}

		// First load, with vibe false. Its results arrive later through the onEventMainThread
		// handlers, not as a return value.
		requestRefresh(false, null);

		return mRootView;
	}

	/**
	 * Resets the video to "-1" and hides it when there is no spot id or no stored movie entity for
	 * the spot. Otherwise it shows that spot's report video.
	 */
	private void updateMovie() {

		String spotId = mSpotId;
		if (spotId == null) {
			mMovie.update("-1", MovieCustomView.MOVIE_TYPE.REPORT);
			mMovie.setVisibility(View.GONE);
			return;
		}

		// Reads the movie entity through the database-backed lookup, so the result depends on what
		// the movie transaction stored.
		if (DataHolder.getInstance().mMovieData.getEntityWithReadDb(mSpotId) == null) {
			mMovie.update("-1", MovieCustomView.MOVIE_TYPE.REPORT);
			mMovie.setVisibility(View.GONE);
			return;
		}

		mMovie.update(mSpotId, MovieCustomView.MOVIE_TYPE.REPORT);
	}

	@Override
	public void onStart() {
		super.onStart();

		// Registers again after onStop removed the subscription, so events resume when the
		// fragment comes back to the foreground.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		// The swipe-refresh helper is paused before the base class pause runs.
		mSwipeRefreshHelper.onPause();
		super.onPause();
	}

	@Override
	public void onStop() {
		// While stopped, the fragment receives none of the request-finished or refresh events.
		EventBus.getDefault().unregister(this);

		super.onStop();
	}

	/**
	 * Rebuilds the detail grid from the cached base data for this point and does nothing when no
	 * entity is cached. removeAllViews comes first, so repeated successful loads replace the rows
	 * instead of adding more.
	 */
	private void updateInfo() {

		GetPointBaseDataEntity entity = DataHolder.getInstance().mGetPointBaseDataData.getEntity(mPointId);
		if (entity != null) {

			LayoutInflater inflater = LayoutInflater.from(getContext());

			// 住所
			ViewUtil.findViewById(mRootView, TextView.class, R.id.point_detail_point_guide_address).setText(entity.mAddress);

			// その他詳細
			GridLayout gridLayout = ViewUtil.findViewById(mRootView, GridLayout.class, R.id.point_detail_point_guide_detail);
			gridLayout.removeAllViews();

			// The root view serves only as the parent for generating layout params while
			// inflating. The cells are not attached to it.
			ViewGroup container = (ViewGroup) mRootView;

			// The labels fill column 0 in rows 0 to 10. The matching values below use the same row
			// numbers in column 1.
			gridLayout.addView(getDetailLeftView(0, R.string.point_detail_point_guide_point_direction, inflater, container));
			gridLayout.addView(getDetailLeftView(1, R.string.point_detail_point_guide_point_type, inflater, container));
			gridLayout.addView(getDetailLeftView(2, R.string.point_detail_point_guide_tide_quality, inflater, container));
			gridLayout.addView(getDetailLeftView(3, R.string.point_detail_point_guide_point_speciality, inflater, container));
			gridLayout.addView(getDetailLeftView(4, R.string.point_detail_point_guide_dangerous, inflater, container));
			gridLayout.addView(getDetailLeftView(5, R.string.point_detail_point_guide_prohibited, inflater, container));
			gridLayout.addView(getDetailLeftView(6, R.string.point_detail_point_guide_level, inflater, container));
			gridLayout.addView(getDetailLeftView(7, R.string.point_detail_point_guide_parking, inflater, container));
			gridLayout.addView(getDetailLeftView(8, R.string.point_detail_point_guide_toilet, inflater, container));
			gridLayout.addView(getDetailLeftView(9, R.string.point_detail_point_guide_shower, inflater, container));
			gridLayout.addView(getDetailLeftView(10, R.string.point_detail_point_guide_escape, inflater, container));

			// The direction value needs the point list entry. Without it, row 0 keeps its label
			// but gets no value cell.
			PointListEntity pointListEntity = DataHolder.getInstance().mPointListData.getPointListEntity(mPointId);
			if (pointListEntity != null) {
				// The second direction is the value eight steps away, kept within 1 to 16. For
				// example, 3 gives 11, and 10 gives 18, which is over 16, so it becomes 2.
				int direction1 = pointListEntity.mDirectinId;
				int direction2 = pointListEntity.mDirectinId + 8;
				if (direction2 > 16) {
					direction2 = direction1 - 8;
				}

				gridLayout.addView(getDetailRightView(0, getString(R.string.point_detail_point_guide_point_direction_value, DirectionTable.getText(direction1, getContext()), DirectionTable.getText(direction2, getContext())), inflater, container));
			}
			gridLayout.addView(getDetailRightView(1, entity.mType, inflater, container));
			gridLayout.addView(getDetailRightView(2, entity.mCondition, inflater, container));
			gridLayout.addView(getDetailRightView(3, entity.mCharacter, inflater, container));
			gridLayout.addView(getDetailRightView(4, entity.mDanger, inflater, container));
			gridLayout.addView(getDetailRightView(5, entity.mProhibited, inflater, container));
			gridLayout.addView(getDetailRightView(6, entity.mLevel, inflater, container));
			gridLayout.addView(getDetailRightView(7, entity.mParking, inflater, container));
			gridLayout.addView(getDetailRightView(8, entity.mToilet, inflater, container));
			gridLayout.addView(getDetailRightView(9, entity.mShower, inflater, container));
			gridLayout.addView(getDetailRightView(10, entity.mShelter, inflater, container));
		}
	}

	/**
	 * A width of 0 with a column weight of 0.4 lets GridLayout give the label column 40% of the
	 * spare width. Filling the row keeps the cells in a row the same height.
	 */
	private View getDetailLeftView(int row, int strId, LayoutInflater inflater, ViewGroup container) {
		TextView left = (TextView) inflater.inflate(R.layout.point_detail_point_guide_detail_gray, container, false);
		left.setText(strId);
		GridLayout.LayoutParams params = new GridLayout.LayoutParams();
		params.width = 0;
		params.height = GridLayout.LayoutParams.WRAP_CONTENT;
		params.setGravity(Gravity.FILL_HORIZONTAL);
		params.columnSpec = GridLayout.spec(0, GridLayout.FILL, 0.4f);
		params.rowSpec = GridLayout.spec(row, GridLayout.FILL, 1);
		left.setLayoutParams(params);
		return left;
	}

	/**
	 * The value text is parsed as HTML, so markup in the entity strings is rendered. The weight of
	 * 0.6 gives this column the other 60%.
	 */
	private View getDetailRightView(int row, String str, LayoutInflater inflater, ViewGroup container) {
		TextView right = (TextView)inflater.inflate(R.layout.point_detail_point_guide_detail_light, container, false);
		right.setText(Html.fromHtml(str));
		GridLayout.LayoutParams params = new GridLayout.LayoutParams();
		params.width = 0;
		params.height = GridLayout.LayoutParams.WRAP_CONTENT;
		params.setGravity(Gravity.FILL_HORIZONTAL);
		params.columnSpec = GridLayout.spec(1, GridLayout.FILL, 0.6f);
		params.rowSpec = GridLayout.spec(row, GridLayout.FILL, 1);
		right.setLayoutParams(params);
		return right;
	}

	/**
	 * Only a successful load redraws the details. On failure, the previously shown content stays
	 * in place.
	 */
	public void onEventMainThread(GetPointBaseDataWebApiProcess.GetPointBaseDataWebApiProcessFinishedEvent event) {
		if (event.mResult == NetCommonResponse.Result.SUCCEEDED) {
			updateInfo();
		}
	}

	/**
	 * Runs on every finished movie transaction, whatever its result, and updateMovie rechecks what
	 * is stored.
	 */
	public void onEventMainThread(MovieTransactionProcess.MovieTransactionProcessFinishedEvent event) {
		updateMovie();
	}

	// SwipeRefresh

	private void requestRefresh(boolean vibe, SwipeRefreshHelper.OnRefreshEvent event) {
		// Always requests the point base data. The movie request is added only when a spot id
		// exists, with a map holding that single spot id mapped to 1.
		new GetPointBaseDataWebApiProcess(mPointId, vibe).start();

		String spotId = mSpotId;
		if (spotId != null) {
			Map<String, Integer> ids = new HashMap<>();
			ids.put(spotId, Integer.valueOf(1));
			new MovieTransactionProcess(ids, "", vibe).start();
		}
	}

	/**
	 * A pull-to-refresh sends the same requests as the first load but with vibe true.
	 */
	public void onEventMainThread(SwipeRefreshHelper.OnRefreshEvent event) {
		requestRefresh(true, event);
	}
}
