/*
 * Shows a vertical list of point summary rows, each followed by a divider image except the last,
 * and builds the rows lazily through DelayLoadableLinearLayoutHelper. initialize builds the
 * working id list from favorites, history or an area. It then creates the helper, whose callbacks
 * add, rebind and remove rows at child index 2k for row k and 2k+1 for its divider. Network
 * processes started from onResume or a swipe refresh report back over EventBus. Their finished
 * events rebuild or re-sort mPointIds and ask the helper to refresh. The host must call initialize
 * before onStart, onResume and onPause, which all use the helper.
 */
package jp.teldenia.android.namidensetsu.customview;

import android.content.Context;
import android.location.Location;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.data.GetPointWeatherInformationData;
import jp.teldenia.android.namidensetsu.data.MovieData;
import jp.teldenia.android.namidensetsu.data.PointListData;
import jp.teldenia.android.namidensetsu.db.GetPointWeatherInformationEntity;
import jp.teldenia.android.namidensetsu.db.GetPointWeatherInformationHeaderEntity;
import jp.teldenia.android.namidensetsu.db.PointListEntity;
import jp.teldenia.android.namidensetsu.fragment.SwipeRefreshHelper;
import jp.teldenia.android.namidensetsu.net.NetCommonResponse;
import jp.teldenia.android.namidensetsu.process.GetPointWeatherInformationWebApiProcess;
import jp.teldenia.android.namidensetsu.process.MovieTransactionProcess;
import jp.teldenia.android.namidensetsu.process.ShowInfoMyPointGmoApiProcess;
import jp.teldenia.android.namidensetsu.table.ConditionScoreTable;
import jp.teldenia.android.namidensetsu.util.OtherUtil;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

public class PointBriefListCustomView extends LinearLayout {
	
	public enum TYPE {
		IN_AREA,
		FAVORITE,
		HISTORY,
	}
	
	public enum SORT_TYPE {
		NORMAL,
		SCORE,
		UPDATE,
		NEAR,
		FAVORITES,
	}
	
	/**
	 * Pairs a point's list entity with its straight-line distance from the stored location, so the
	 * NEAR comparator only reads a precomputed value.
	 */
	private static class PointWithDistance {
		PointListEntity mEntity;
		public float mDistance;
	}
	
	/**
	 * Posted by calcMapSquare with the bounding box of the listed points and the area id, for any
	 * EventBus subscriber.
	 */
	public class OnDecidedMapSquareEvent {
		public double mLatitudeSW;
		public double mLongitudeSW;
		public double mLatitudeNE;
		public double mLongitudeNE;
		public int mAreadId;
	}
	
	private TYPE mType;
	private SORT_TYPE mSortType;
	private double mLatitude;
	private double mLongitude;
	private int mAreaId;
	private LinearLayout mPointList;
	private DelayLoadableLinearLayoutHelper mDelayLoadHelper;
	/** ポイントの並び替えとかで使う */
	private List<String> mPointIds;
	/** 常に全てのデータを取得する為に使う */
	private List<String> mOriginalIds;
	private String mGetPointWeatherInformationTag;

	public PointBriefListCustomView(Context context) {
		super(context);
		initViews(context);
	}

	public PointBriefListCustomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}
	
	public PointBriefListCustomView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}
	
	public PointBriefListCustomView(Context context, AttributeSet attrs, int defStyle, int defStyleExt) {
		super(context, attrs, defStyle, defStyleExt);
		initViews(context);
	}

	private void initViews(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.point_brief_list_custom_view, this);
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundResource(R.color.background_color);
	}
	
	/**
	 * The ids must be built before the helper is created, because the helper is given their count.
	 */
	public void initialize(TYPE type, SORT_TYPE sortType, double latitude, double longititude, int areaId) {
		mType = type;
		mSortType = sortType;
		mLatitude = latitude;
		mLongitude = longititude;
		mAreaId = areaId;
		createPointIds();
		
		mPointList = this;
		
		// The callbacks treat length as an inclusive end index: it is clamped to the last id and
		// num = length - offset + 1 rows are handled. Example with three ids and onDelayLoad(0,
		// 5): length becomes 2, and rows land at 0, 2 and 4 with dividers at 1 and 3, giving row,
		// divider, row, divider, row.
		mDelayLoadHelper = new DelayLoadableLinearLayoutHelper(this, mPointIds.size(), new DelayLoadableLinearLayoutHelper.OnDelayLoadCallback() {
			
			@Override
			public int onDelayLoad(int offset, int length) {
				if (length > mPointIds.size() - 1) {
					length = mPointIds.size() - 1;
				}
				
				for (int i = 0, num = (length - offset + 1); i < num; ++i) {
					PointBriefCustomView pointBrief = new PointBriefCustomView(getContext());
					pointBrief.initialize(mPointIds.get(offset + i));
					int index = mPointList.getChildCount();
					int target = (offset + i) * 2;
					// When the list grows after an earlier load, the old last row has no divider.
					// For example, with five children and target 6, a divider is inserted at 5
					// before the new row goes to 6.
					if (index < target) {
						ImageView view = new ImageView(getContext());
						view.setImageDrawable(ViewUtil.getDrawable(R.drawable.menu_normal_divider_fake, getResources()));
						mPointList.addView(view, target - 1);
					}
					mPointList.addView(pointBrief, (offset + i) * 2);
					// The last id gets no trailing divider.
					if (offset + i != mPointIds.size() - 1) {
						ImageView view = new ImageView(getContext());
						view.setImageDrawable(ViewUtil.getDrawable(R.drawable.menu_normal_divider_fake, getResources()));
						mPointList.addView(view, (offset + i) * 2 + 1);
					}
				}
				return length;
			}

			@Override
			public int onUpdateAlready(int offset, int length, DelayLoadableLinearLayoutHelper.UPDATE_REASON reason) {
				if (length > mPointIds.size() - 1) {
					length = mPointIds.size() - 1;
				}
				for (int i = 0, num = (length - offset + 1); i < num; ++i) {
					// Only rebinds rows already present. A sort closes any expanded row so it does
					// not stay open over a different point.
					PointBriefCustomView pointBrief = (PointBriefCustomView)mPointList.getChildAt((offset + i) * 2);
					if (reason == DelayLoadableLinearLayoutHelper.UPDATE_REASON.SORT) {
						pointBrief.closeExpand();
					}
					pointBrief.update(mPointIds.get(offset + i));
				}
				return length;
			}

			@Override
			public void onRemoveAlready(int offset, int length) {
				// Each pass removes the row at offset*2, since later children shift down into that
				// slot. When offset > 0 it then drops the divider before it. At offset 0 it drops
				// the divider that moved into slot 0, except on the final pass.
				for (int i = 0, num = (length - offset + 1); i < num; ++i) {
					mPointList.removeViewAt(offset * 2);
					if (offset > 0) {
						mPointList.removeViewAt(offset * 2 - 1);
					} else if (i != num - 1) {
						mPointList.removeViewAt(offset * 2);
					}
				}
			}
		});
		
		
	}
	
	/**
	 * A changed sort type is passed as SORT so rebound rows collapse; re-sorting with the same
	 * type uses DONT_CARE.
	 */
	public void update(SORT_TYPE sortType) {
		DelayLoadableLinearLayoutHelper.UPDATE_REASON reason = DelayLoadableLinearLayoutHelper.UPDATE_REASON.DONT_CARE;
		if (sortType != mSortType) {
			reason = DelayLoadableLinearLayoutHelper.UPDATE_REASON.SORT;
		}
		mSortType = sortType;
		sort();
		mDelayLoadHelper.updateAlready(reason);
	}
	
	/**
	 * Reorders mPointIds for the current sort type. Ids that cannot be ranked are collected in
	 * remains and appended after the ranked ones, keeping their previous order.
	 */
	private void sort() {
		
		List<String> remains = new ArrayList<String>();
		
		// Ids whose weather header cannot be read are not ranked and go to remains.
		if (mSortType == SORT_TYPE.SCORE || mSortType == SORT_TYPE.UPDATE) {
			
			List<GetPointWeatherInformationHeaderEntity> sorted = new ArrayList<GetPointWeatherInformationHeaderEntity>();
			for (String pointId : mPointIds) {
				GetPointWeatherInformationHeaderEntity entity = DataHolder.getInstance().mGetPointWeatherInformationData.getHeaderEntityWithReadDb(pointId);
				if (entity == null) {
					remains.add(pointId);
					continue;
				}
				sorted.add(entity);
			}
			
			if (mSortType == SORT_TYPE.SCORE) {
				// The arguments are swapped (lhs reads rhs), so the order is descending by the
				// ConditionScoreTable value of the first mList entry. Equal scores put the later
				// measurement first. Example: scores 3 and 5 put the 5 first.
				Collections.sort(sorted, new Comparator<GetPointWeatherInformationHeaderEntity>() {

					@Override
					public int compare(
							GetPointWeatherInformationHeaderEntity lhs,
							GetPointWeatherInformationHeaderEntity rhs) {
						GetPointWeatherInformationEntity lhsInfo = rhs.mList.get(0);
						GetPointWeatherInformationEntity rhsInfo = lhs.mList.get(0);
						int ret = 0;
						ret = ConditionScoreTable.getInt(lhsInfo.mCondition1Id) - ConditionScoreTable.getInt(rhsInfo.mCondition1Id);
						if (ret == 0) {
							long delta = lhsInfo.mMeasurementDate.getTime() - rhsInfo.mMeasurementDate.getTime();
							if (delta < 0) {
								ret = -1;
							} else if (delta > 0) {
								ret = 1;
							}
						}
						return ret;
					}
					
				});
			} else {
				// Uses the same swapped, descending order, but by measurement time first: the
				// newest reading leads and score breaks ties.
				Collections.sort(sorted, new Comparator<GetPointWeatherInformationHeaderEntity>() {

					@Override
					public int compare(
							GetPointWeatherInformationHeaderEntity lhs,
							GetPointWeatherInformationHeaderEntity rhs) {
						GetPointWeatherInformationEntity lhsInfo = rhs.mList.get(0);
						GetPointWeatherInformationEntity rhsInfo = lhs.mList.get(0);
						int ret = 0;
						long delta = lhsInfo.mMeasurementDate.getTime() - rhsInfo.mMeasurementDate.getTime();
						if (delta < 0) {
							ret = -1;
						} else if (delta > 0) {
							ret = 1;
						}
						if (ret == 0) {
							ret = ConditionScoreTable.getInt(lhsInfo.mCondition1Id) - ConditionScoreTable.getInt(rhsInfo.mCondition1Id);
						}
						return ret;
					}
					
				});
			}
			
			mPointIds.clear();
			for (GetPointWeatherInformationHeaderEntity entity : sorted) {
				mPointIds.add(entity.mPointId);
			}
			
		} else if (mSortType == SORT_TYPE.FAVORITES) {
			List<String> sorted = new ArrayList<String>();
			// Favorites found in the list move to the front in the order of the favorites list;
			// unmatched ids become remains.
			List<String> favorites = DataHolder.getInstance().mMyPointData.getMyTideInformationList(1);
			
			for (String favorite : favorites) {
				for (int i = 0; i < mPointIds.size(); ++i) {
					String pointId = mPointIds.get(i);
					if (pointId.equals(favorite)) {
						sorted.add(pointId);
						mPointIds.remove(i);
					}
				}
			}
			
			// remains takes the leftovers only when some are left, otherwise it stays the empty
			// list.
			if (mPointIds.size() != 0) {
				remains = mPointIds;
			}
			
			mPointIds = sorted;
			
		} else if (mSortType == SORT_TYPE.NORMAL) {
			
			// Ids without a point list entity are dropped rather than kept, and PointListData.sort
			// decides the order.
			PointListData pointListData = DataHolder.getInstance().mPointListData;
			List<PointListEntity> sorted = new ArrayList<PointListEntity>();
			
			for (String pointId : mPointIds) {
				PointListEntity entity = pointListData.getPointListEntity(pointId);
				if (entity != null) {
					sorted.add(entity);
				}
			}
		
			PointListData.sort(sorted);
			
			mPointIds = new ArrayList<String>();
			for (PointListEntity entity : sorted) {
				mPointIds.add(entity.mPointId);
			}
			
		} else {
			
			// NEAR sorts ascending by the distance that Location.distanceBetween writes into
			// result[0], measured from the coordinates given to initialize. Ids without an entity
			// go to remains.
			List<PointWithDistance> sorted = new ArrayList<PointWithDistance>();
			for (String pointId : mPointIds) {
				PointListEntity entity = DataHolder.getInstance().mPointListData.getPointListEntity(pointId);
				if (entity == null) {
					remains.add(pointId);
					continue;
				}
				PointWithDistance distance = new PointWithDistance();
				float[] result = new float[3];
				Location.distanceBetween(mLatitude, mLongitude, entity.mLatitude, entity.mLongitude, result);
				distance.mDistance = result[0];
				distance.mEntity = entity;
				sorted.add(distance);
			}
			
			Collections.sort(sorted, new Comparator<PointWithDistance>() {
				@Override
				public int compare(PointWithDistance object1, PointWithDistance object2) {
					int ret = 0;
					double delta = object1.mDistance - object2.mDistance;
					if (delta < 0) {
						ret = -1;
					} else if (delta > 0) {
						ret = 1;
					}
					return ret;
				}
			});
			
			mPointIds.clear();
			for (PointWithDistance point : sorted) {
				mPointIds.add(point.mEntity.mPointId);
			}
		}
		
		// remains is empty for NORMAL, so only SCORE, UPDATE, FAVORITES and NEAR append here.
		mPointIds.addAll(remains);
	}
	
	private void requestUpdate() {
		requestRefresh(false, null);
	}
	
	/**
	 * Always requests my-point data with type 1. For FAVORITE, the weather and movie requests are
	 * not started here but from the handler of that request's finished event.
	 */
	private void requestRefresh(boolean isForce, SwipeRefreshHelper.OnRefreshEvent event) {
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		
		new ShowInfoMyPointGmoApiProcess(1, isForce).start();
		if (mType != TYPE.FAVORITE) {
			// A fresh tag per request lets the finished-event handler ignore results of earlier
			// requests. The request uses mOriginalIds, so points filtered out for lacking weather
			// data are still fetched.
			mGetPointWeatherInformationTag = OtherUtil.getUniqueString();
			new GetPointWeatherInformationWebApiProcess(mOriginalIds, null, mGetPointWeatherInformationTag, isForce).start();
			Map<String, Integer> movies = new HashMap<String, Integer>();
			// The movie maps of all points are merged into one map; a key present for several
			// points keeps the value from the later point.
			for (String pointId : mOriginalIds) {
				Map<String, Integer> pointMovies = MovieData.getSpotIdDatasFromPointIdWithoutSuperLive(pointId, false);
				if (pointMovies != null) {
					movies.putAll(pointMovies);
				}
			}
			new MovieTransactionProcess(movies, "", isForce).start();
		}
	}
	
	/**
	 * Movie results can affect any row, so the helper is given the current count to refresh.
	 */
	public void onEventMainThread(MovieTransactionProcess.MovieTransactionProcessFinishedEvent event) {
		mDelayLoadHelper.updateList(mPointIds.size());
	}
	
	public void onEventMainThread(GetPointWeatherInformationWebApiProcess.GetPointWeatherInformationWebApiProcessFinishedEvent event) {
		if (event.mResult == NetCommonResponse.Result.SUCCEEDED) {
			// The tag check ignores replies to older or other requests.
			if (event.mTag.equals(mGetPointWeatherInformationTag)) {
				int currentlen = mPointIds.size();
				createPointIds();
				// If the count is unchanged, existing rows are rebound with SORT so expansions
				// close. If it changed, the helper is told the new size.
				if (mPointIds.size() == currentlen) {
					mDelayLoadHelper.updateAlready(DelayLoadableLinearLayoutHelper.UPDATE_REASON.SORT);
				} else {
					mDelayLoadHelper.updateList(mPointIds.size());
				}
			}
		}
	}
	
	public void onEventMainThread(ShowInfoMyPointGmoApiProcess.ShowInfoMyPointProcessFinishedEvent event) {
		// Acts only on successful type-1 replies for a FAVORITE list, mirroring the non-favorite
		// branch of requestRefresh with the reply's force flag.
		if (event.mResult == NetCommonResponse.Result.SUCCEEDED && mType == TYPE.FAVORITE && event.mType == 1) {
			createPointIds();
			mGetPointWeatherInformationTag = OtherUtil.getUniqueString();
			new GetPointWeatherInformationWebApiProcess(mOriginalIds, null, mGetPointWeatherInformationTag, event.mIsForce).start();
			Map<String, Integer> movies = new HashMap<String ,Integer>();
			for (String pointId : mOriginalIds) {
				Map<String, Integer> pointMovies = MovieData.getSpotIdDatasFromPointIdWithoutSuperLive(pointId, false);
				if (pointMovies != null) {
					movies.putAll(pointMovies);
				}
			}
			new MovieTransactionProcess(movies, "", event.mIsForce).start();
		}
	}
	
	/**
	 * Rebuilds mPointIds and mOriginalIds from the data source for mType. FAVORITE and IN_AREA
	 * drop ids lacking a weather header, post the map bounds and sort. HISTORY keeps the list
	 * exactly as returned, unfiltered and unsorted.
	 */
	private void createPointIds() {
		switch (mType) {
		case FAVORITE:
			// FAVORITE registers here too, so the my-point reply can reach this view whenever the
			// favorite list is built.
			if (!EventBus.getDefault().isRegistered(this)) {
				EventBus.getDefault().register(this);
			}
			mPointIds = DataHolder.getInstance().mMyPointData.getMyTideInformationList(1);
			// The copy is taken before filtering, so mOriginalIds keeps ids that have no weather
			// data yet.
			mOriginalIds = new ArrayList<String>(mPointIds);
			normalizePointIds();
			calcMapSquare();
			sort();
			break;

		case HISTORY:
			mPointIds = DataHolder.getInstance().mPointHistoryData.getHistoryList(20);
			mOriginalIds = new ArrayList<String>(mPointIds);
			break;

		case IN_AREA:
			List<PointListEntity> entities = DataHolder.getInstance().mPointListData.getPointListEntitiesInTideInformationWithDisplayOrder(mAreaId);
			mPointIds = new ArrayList<String>();
			for(PointListEntity entity : entities) {
				mPointIds.add(entity.mPointId);
			}
			mOriginalIds = new ArrayList<String>(mPointIds);
			normalizePointIds();
			calcMapSquare();
			sort();
			break;
		}
	}
	
	/**
	 * Takes the minimum and maximum latitude and longitude over the ids that have an entity. If
	 * none has one, the event carries the untouched starting values.
	 */
	private void calcMapSquare() {
		double latitudeSW = Double.MAX_VALUE;
		double latitudeNE = Double.MIN_VALUE;
		double longitudeSW = Double.MAX_VALUE;
		double longitudeNE = Double.MIN_VALUE;
		PointListData data = DataHolder.getInstance().mPointListData;
		for (String pointId : mPointIds) {
			PointListEntity entity = data.getPointListEntity(pointId);
			if (entity != null) {
				latitudeSW = Math.min(latitudeSW, entity.mLatitude);
				longitudeSW = Math.min(longitudeSW, entity.mLongitude);
				latitudeNE = Math.max(latitudeNE, entity.mLatitude);
				longitudeNE = Math.max(longitudeNE, entity.mLongitude);
			}
		}
		OnDecidedMapSquareEvent event = new OnDecidedMapSquareEvent();
		event.mAreadId = mAreaId;
		event.mLatitudeSW = latitudeSW;
		event.mLongitudeSW = longitudeSW;
		event.mLatitudeNE = latitudeNE;
		event.mLongitudeNE = longitudeNE;
		EventBus.getDefault().post(event);
	}
	
	/**
	 * Removes every id that has no weather header entity and keeps the rest in order.
	 */
	private void normalizePointIds() {
		GetPointWeatherInformationData weatherData = DataHolder.getInstance().mGetPointWeatherInformationData;
		int len = mPointIds.size();
		int i = 0;
		while (i < len) {
			if (weatherData.getHeaderEntity(mPointIds.get(i)) == null) {
				// the next element shifts into index i, so i stays
				mPointIds.remove(i);
				--len;
				continue;
			}
			++i;
		}
	}
	
	public void onStart() {
		mDelayLoadHelper.start();
	}
	
	/**
	 * Registers before requesting so the finished events are not missed. Existing rows are rebound
	 * with current data before the helper resumes.
	 */
	public void onResume() {
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		requestUpdate();
		mDelayLoadHelper.updateAlready(DelayLoadableLinearLayoutHelper.UPDATE_REASON.DONT_CARE);
		mDelayLoadHelper.resume();
	}
	
	/**
	 * After unregistering, replies that arrive while paused are not delivered; onResume requests
	 * again.
	 */
	public void onPause() {
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		mDelayLoadHelper.pause();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}
	
	/**
	 * A swipe refresh forces the requests.
	 */
	public void onEventMainThread(SwipeRefreshHelper.OnRefreshEvent event) {
		requestRefresh(true, event);
	}
}
