/*
 * Shows a vertical list of point views with divider images between them, and builds it lazily
 * through DelayLoadableLinearLayoutHelper. initialize fills mPointIds from DataHolder, taking
 * either the saved favourites or the area's points put through sort. It then gives the helper
 * callbacks that add, refresh or remove the views for an index range. Every callback relies on
 * point i sitting at child 2*i. Event-bus registration follows onResume, onPause and detachment.
 * Finished-fetch events refresh the built views, and favourite-list events rebuild the IDs and
 * start a new fetch.
 */
package jp.teldenia.android.namidensetsu.customview;

import android.annotation.TargetApi;
import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.db.GetPointWeatherInformationHeaderEntity;
import jp.teldenia.android.namidensetsu.db.PointListEntity;
import jp.teldenia.android.namidensetsu.fragment.SwipeRefreshHelper;
import jp.teldenia.android.namidensetsu.net.NetCommonResponse;
import jp.teldenia.android.namidensetsu.process.PointRvbTransactionProcess;
import jp.teldenia.android.namidensetsu.process.ShowInfoMyPointGmoApiProcess;
import jp.teldenia.android.namidensetsu.table.ConditionScoreTable;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

public class TideGaugeAndMovieListCustomView extends LinearLayout
{
	/**
	 * Chooses where initialize takes its IDs from. FAVORITE reads the saved list and registers for
	 * events; the default branch loads the area's points in display order and sorts them.
	 */
	public static enum TYPE
	{
		IN_AREA,
		FAVORITE,
		HISTORY,
	}

	/**
	 * Order applied by sort. NORMAL reloads the area's display order, SCORE and UPDATE need a
	 * cached weather header, and NEAR uses the coordinates given to initialize.
	 */
	public static enum SORT_TYPE
	{
		NORMAL,
		SCORE,
		UPDATE,
		NEAR,
		FAVORITES,
	}

	private TYPE mType;
	private SORT_TYPE mSortType;

	/**
	 * Point IDs in display order, where index i maps to child 2*i. sort may replace this list
	 * object, so the callbacks read the field on each call instead of keeping a reference.
	 */
	private List<String> mPointIds;
	/**
	 * Set to this view in initialize; the callbacks add and remove children through it.
	 */
	private LinearLayout mPointList;
	/**
	 * Read only by the NEAR branch of sort.
	 */
	private double mLatitude, mLongitude;
	/**
	 * Used by the default branch of initialize and by NORMAL sorting to reload the area's points.
	 */
	private int mAreaId;

	/**
	 * Created in initialize, so onStart, onResume, onPause and update all need initialize to have
	 * run first.
	 */
	private DelayLoadableLinearLayoutHelper mDelayLoadHelper;

	public TideGaugeAndMovieListCustomView(Context context)
	{
		super(context);
		initViews(context);
	}

	public TideGaugeAndMovieListCustomView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initViews(context);
	}

	public TideGaugeAndMovieListCustomView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		initViews(context);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public TideGaugeAndMovieListCustomView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
		initViews(context);
	}

	private void initViews(Context context)
	{
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.tide_gauge_and_movie_list_custom_view, this);
		// Vertical so the point rows and dividers stack in child order.
		setOrientation(VERTICAL);
	}

	/**
	 * Call once before the lifecycle methods, since the helper is created here with the current
	 * number of IDs.
	 */
	public void initialize(TYPE type, SORT_TYPE sortType, double latitude, double longitude, int areaId)
	{
		mType = type;
		mSortType = sortType;
		mLatitude = latitude;
		mLongitude = longitude;
		mAreaId = areaId;

		switch (type)
		{
			case FAVORITE:
				// EventBus throws if the same subscriber registers twice, hence the check.
				if (!EventBus.getDefault().isRegistered(this))
				{
					EventBus.getDefault().register(this);
				}
				// Favourites are not passed through sort here, so they keep the stored order.
				mPointIds = DataHolder.getInstance().mMyPointData.getMyTideGaugeAndMovieList(1);
				break;

			case HISTORY:
				// TODO: おいおい
				break;

			default:
				List<PointListEntity> pointListEntities = DataHolder.getInstance().mPointListData.getPointListEntitiesInTideGaugeAndMovieWithDisplayOrder(areaId);
				mPointIds = new ArrayList<>();
				for (PointListEntity entity : pointListEntities)
				{
					mPointIds.add(entity.mPointId);
				}
				// Applies the initial sort type; with NORMAL this reloads the same area list.
				sort();
				break;
		}

		mPointList = this;
		mDelayLoadHelper = new DelayLoadableLinearLayoutHelper(this, mPointIds.size(), new DelayLoadableLinearLayoutHelper.OnDelayLoadCallback()
		{
			@Override
			public int onDelayLoad(int firstIndex, int lastIndex)
			{
				// The requested range may run past the end. For example, with 10 IDs and a request
				// for 8..11, lastIndex becomes 9 and two views are built. The clamped index is
				// returned so the helper knows what exists.
				if (lastIndex > mPointIds.size() - 1)
				{
					lastIndex = mPointIds.size() - 1;
				}

				final int NUM = lastIndex - firstIndex + 1;
				for (int i = 0; i < NUM; ++i)
				{
					TideGaugeAndMovieCustomView customView = new TideGaugeAndMovieCustomView(getContext());
					customView.initialize(mPointIds.get(firstIndex + i));

					// For example, point 3 goes to child 6, with its dividers at 5 and 7.
					final int FULL_INDEX = (firstIndex + i) * 2;

					// この pos に customView を追加する前の childCount を getChildCount で取得する
					// firstIndex + i 番目のレイアウト（pos）に customView を追加する前（ childCount 個目）には
					// 区切り線も追加されてなく childCount が customView を追加する位置（FULL_INDEX）より小さい場合、
					// FULL_INDEX 番目に customView を追加すると FULL_INDEX - 1 番目に区切り線を入れないといけない！
					int childCount = mPointList.getChildCount();
					if (childCount < FULL_INDEX)
					{
						ImageView divider = new ImageView(getContext());
						divider.setImageDrawable(ViewUtil.getDrawable(R.drawable.menu_normal_divider_fake, getResources()));
						mPointList.addView(divider, FULL_INDEX - 1);
					}

					// customView -> div -> customView となるので偶数番目に customView を追加する
					mPointList.addView(customView, FULL_INDEX);

					// 最後以外は後ろに区切り線を追加する
					if (!(firstIndex + i == mPointIds.size() - 1))
					{
						ImageView divider = new ImageView(getContext());
						divider.setImageDrawable(ViewUtil.getDrawable(R.drawable.menu_normal_divider_fake, getResources()));
						mPointList.addView(divider, FULL_INDEX + 1);
					}
				}

				return lastIndex;
			}

			@Override
			public int onUpdateAlready(int firstIndex, int lastIndex, DelayLoadableLinearLayoutHelper.UPDATE_REASON reason)
			{
				// Same clamp as in onDelayLoad, so the range only covers IDs that exist.
				if (lastIndex > mPointIds.size() - 1)
				{
					lastIndex = mPointIds.size() - 1;
				}

				final int NUM = lastIndex - firstIndex + 1;
				// Refreshes views in place rather than rebuilding them. After a sort, position i
				// is updated with whatever ID now sits at index i, so an existing view can come to
				// show a different point.
				for (int i = 0; i < NUM; ++i)
				{
					// 区切り線を挟むので customView は偶数番目にある
					((TideGaugeAndMovieCustomView)mPointList.getChildAt(2 * (firstIndex + i))).update(mPointIds.get(firstIndex + i));
				}

				return lastIndex;
			}

			@Override
			public void onRemoveAlready(int firstIndex, int lastIndex)
			{
				// Each pass removes at the same index, because each removeViewAt shifts the later
				// children down. The point goes first, then the divider before it, or for a range
				// starting at 0 the divider after it (the final item has none).
				final int NUM = lastIndex - firstIndex;
				// For example, removing 2..2 from [p0, d, p1, d, p2] removes p2 at child 4, then
				// the divider at child 3, leaving [p0, d, p1].
				for (int i = 0; i < NUM + 1; ++i)
				{
					// customView とその後ろの区切り線を消す（先頭からの場合、最後の一つには区切り線がない）
					mPointList.removeViewAt(firstIndex * 2);
					if (firstIndex > 0)
					{
						mPointList.removeViewAt(firstIndex * 2 - 1);
					}
					else if (i != NUM)
					{
						mPointList.removeViewAt(firstIndex * 2);
					}
				}
			}
		});
	}

	/**
	 * Re-sorts with the given order and refreshes the views already built. The reason passed to
	 * the helper is SORT only when the sort type changed, and DONT_CARE otherwise. updateList is
	 * not called here, so the helper keeps its previous item count.
	 */
	public void update(SORT_TYPE sortType)
	{
		DelayLoadableLinearLayoutHelper.UPDATE_REASON reason = DelayLoadableLinearLayoutHelper.UPDATE_REASON.DONT_CARE;
		if (sortType != mSortType)
		{
			reason = DelayLoadableLinearLayoutHelper.UPDATE_REASON.SORT;
		}

		mSortType = sortType;

		sort();

		mDelayLoadHelper.updateAlready(reason);
	}

	/**
	 * Rebuilds mPointIds in mSortType order. IDs that cannot be ranked are collected in
	 * orderingPointIds and appended at the end, keeping their previous relative order.
	 */
	private void sort()
	{
		List<String> orderingPointIds = new ArrayList<>();
		// Both orders need the cached header entity. Points with no header in the database go
		// last.
		if (mSortType == SORT_TYPE.SCORE || mSortType == SORT_TYPE.UPDATE)
		{
			List<GetPointWeatherInformationHeaderEntity> entities = new ArrayList<>();
			for (String pointId : mPointIds)
			{
				GetPointWeatherInformationHeaderEntity entity = DataHolder.getInstance().mGetPointWeatherInformationData.getHeaderEntityWithReadDb(pointId);
				if (entity != null)
				{
					entities.add(entity);
				}
				else
				{
					// ないものは最後
					orderingPointIds.add(pointId);
				}
			}

			switch (mSortType)
			{
				case UPDATE:
					Collections.sort(entities, new Comparator<GetPointWeatherInformationHeaderEntity>()
					{
						@Override
						public int compare(GetPointWeatherInformationHeaderEntity lhs, GetPointWeatherInformationHeaderEntity rhs)
						{
							// Newest measurement first. The difference rhs minus lhs in
							// milliseconds is scaled to seconds: lhs 10:00:00 and rhs 10:00:30
							// give 30, which puts rhs first. Times within the same second compare
							// as equal. Only the first entry of mList is used.
							long diff = rhs.mList.get(0).mMeasurementDate.getTime() - lhs.mList.get(0).mMeasurementDate.getTime();
							return (int)(diff / 1000);
						}
					});
					break;

				default:
					Collections.sort(entities, new Comparator<GetPointWeatherInformationHeaderEntity>()
					{
						@Override
						public int compare(GetPointWeatherInformationHeaderEntity lhs, GetPointWeatherInformationHeaderEntity rhs)
						{
							// Highest score first, taken from the first entry's mCondition1Id
							// mapped through ConditionScoreTable.
							return ConditionScoreTable.getInt(rhs.mList.get(0).mCondition1Id) - ConditionScoreTable.getInt(lhs.mList.get(0).mCondition1Id);
						}
					});
					break;
			}

			// The same list object is refilled, so only IDs that have a header stay before the
			// appended tail.
			mPointIds.clear();
			for (GetPointWeatherInformationHeaderEntity entity : entities)
			{
				mPointIds.add(entity.mPointId);
			}
		}
		else if (mSortType == SORT_TYPE.FAVORITES)
		{
			// IDs on the saved list move to the front in saved-list order, and the rest follow in
			// their current order.
			List<String> myPoints = new ArrayList<>();
			List<String> myPointsResult = DataHolder.getInstance().mMyPointData.getMyTideGaugeAndMovieList(1);
			for (String pointId : myPointsResult)
			{
				for (int i = 0; i < mPointIds.size(); ++i)
				{
					String id = mPointIds.get(i);
					if (id.equals(pointId))
					{
						myPoints.add(id);
						mPointIds.remove(i);
					}
				}
			}

			// When nothing is left over, orderingPointIds stays the empty list made above.
			// Otherwise the leftover list itself becomes the tail.
			if (mPointIds.size() != 0)
			{
				orderingPointIds = mPointIds;
			}

			mPointIds = myPoints;
		}
		else if (mSortType == SORT_TYPE.NORMAL)
		{
			// Replaces the current content with the area's display order, ignoring any previous
			// sort.
			List<PointListEntity> pointListEntities = DataHolder.getInstance().mPointListData.getPointListEntitiesInTideGaugeAndMovieWithDisplayOrder(mAreaId);

			mPointIds = new ArrayList<>();
			for (PointListEntity entity : pointListEntities)
			{
				mPointIds.add(entity.mPointId);
			}
		}
		else
		{
			// NEAR: nearest first, by straight-line distance in metres from the position given to
			// initialize. An ID without a PointListEntity is kept after them.
			List<PointWithDistance> withDistances = new ArrayList<>();
			for (String pointData : mPointIds)
			{
				PointListEntity entity = DataHolder.getInstance().mPointListData.getPointListEntity(pointData);
				if (entity == null)
				{
					orderingPointIds.add(pointData);
					continue;
				}

				PointWithDistance withDistance = new PointWithDistance();
				// distanceBetween writes the distance in metres to results[0]. With three slots it
				// also writes the initial and final bearings to the other two.
				float[] results = new float[3];
				Location.distanceBetween(mLatitude, mLongitude, entity.mLatitude, entity.mLongitude, results);
				withDistance.mDistance = results[0];
				withDistance.mEntity = entity;
				withDistances.add(withDistance);
			}
			Collections.sort(withDistances, new Comparator<PointWithDistance>()
			{
				@Override
				public int compare(PointWithDistance lhs, PointWithDistance rhs)
				{
					// Compares by sign rather than casting the float difference to int, which
					// would turn a 0.4 m gap into 0.
					double diff = lhs.mDistance - rhs.mDistance;
					if (diff < 0)
					{
						return -1;
					}
					else if (diff > 0)
					{
						return 1;
					}

					return 0;
				}
			});

			mPointIds.clear();
			for (PointWithDistance distance : withDistances)
			{
				mPointIds.add(distance.mEntity.mPointId);
			}
		}

		// The unranked IDs collected by each branch go after the ranked ones.
		mPointIds.addAll(orderingPointIds);
	}

	/**
	 * Pairs a point entity with its distance from the given position, for NEAR sorting.
	 */
	private static class PointWithDistance
	{
		public float mDistance;
		PointListEntity mEntity;
	}

	private void requestUpdate()
	{
		requestRefresh(false, null);
	}

	private void requestRefresh(boolean swipeRefresh, SwipeRefreshHelper.OnRefreshEvent refreshEvent)
	{
		// Registers before starting the process so its finished event can be delivered here.
		if (!EventBus.getDefault().isRegistered(TideGaugeAndMovieListCustomView.this))
		{
			EventBus.getDefault().register(TideGaugeAndMovieListCustomView.this);
		}

		new PointRvbTransactionProcess(mPointIds, swipeRefresh).start();
	}

	@SuppressWarnings("unused")
	public void onEventMainThread(PointRvbTransactionProcess.PointRvbTransactionProcessFinishedEvent event)
	{
		// Only a successful fetch refreshes the built views; a failed one leaves them unchanged.
		if (event.mResult == NetCommonResponse.Result.SUCCEEDED)
		{
			mDelayLoadHelper.updateAlready(DelayLoadableLinearLayoutHelper.UPDATE_REASON.DONT_CARE);
		}
	}

	@SuppressWarnings("unused")
	public void onEventMainThread(ShowInfoMyPointGmoApiProcess.ShowInfoMyPointProcessFinishedEvent event)
	{
		// Acts only in the favourites list and only for events whose mType is 1, the same value
		// passed when the list is read. It reloads the IDs, re-sorts them, gives the helper the
		// new count, then starts a fetch for them.
		if (event.mResult == NetCommonResponse.Result.SUCCEEDED &&
				mType == TYPE.FAVORITE &&
				event.mType == 1)
		{
			mPointIds = DataHolder.getInstance().mMyPointData.getMyTideGaugeAndMovieList(1);

			sort();

			mDelayLoadHelper.updateList(mPointIds.size());

			requestUpdate();
		}
	}

	public void onStart()
	{
		mDelayLoadHelper.start();
	}

	/**
	 * Registers for events, starts a fetch, refreshes the built views from cached data right away,
	 * then resumes the helper.
	 */
	public void onResume()
	{
		if (!EventBus.getDefault().isRegistered(TideGaugeAndMovieListCustomView.this))
		{
			EventBus.getDefault().register(TideGaugeAndMovieListCustomView.this);
		}

		requestUpdate();
		mDelayLoadHelper.updateAlready(DelayLoadableLinearLayoutHelper.UPDATE_REASON.DONT_CARE);

		mDelayLoadHelper.resume();
	}

	public void onPause()
	{
		// Events are not delivered while paused, including the favourites registration made in
		// initialize, until onResume registers again.
		if (EventBus.getDefault().isRegistered(TideGaugeAndMovieListCustomView.this))
		{
			EventBus.getDefault().unregister(TideGaugeAndMovieListCustomView.this);
		}

		mDelayLoadHelper.pause();
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		// Unregisters on detach so the default bus no longer holds this view.
		if (EventBus.getDefault().isRegistered(TideGaugeAndMovieListCustomView.this))
		{
			EventBus.getDefault().unregister(TideGaugeAndMovieListCustomView.this);
		}
	}

	@SuppressWarnings("unused")
	public void onEventMainThread(SwipeRefreshHelper.OnRefreshEvent event)
	{
		// A swipe refresh starts the same fetch with the swipeRefresh flag set.
		requestRefresh(true, event);
	}
}
