/*
 * Keeps an in-memory cache of tide points in the header entity's mMap, keyed by point id, and
 * fills it from the ORMLite database in several ways: a full load, a list of ids, a pinpoint id, a
 * radius, a category or a name search. After a load, the map is regrouped into SparseArray buckets
 * by area id and by prefecture id, plus a pinpoint-id index. The list getters read from those
 * structures, filter by the mIsDisplay and mIsDisplayRtvb flags and sort by mDisplayOrder. Most
 * getters expect a load or setHeaderEntity to have set mHeaderEntity first. writeToDb pushes
 * deletions, the header and every cached point back in one transaction.
 */
package jp.teldenia.android.namidensetsu.data;

import android.graphics.PointF;
import android.location.Location;
import android.util.SparseArray;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;

import jp.teldenia.android.namidensetsu.db.DbHelper;
import jp.teldenia.android.namidensetsu.db.PointListEntity;
import jp.teldenia.android.namidensetsu.db.PointListHeaderEntity;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;
import jp.teldenia.android.namidensetsu.fragment.PointDetailTideInformationOrder;
import jp.teldenia.android.namidensetsu.fragment.PrefectureSelectDialogFragment;
import jp.teldenia.android.namidensetsu.util.Utility;

public class PointListData {
	public final static String INVALID_POINT_ID = "-1";
	/**
	 * Returned by getPinpointId when no row has the requested point id.
	 */
	public final static int INVALID_PINPOINT_ID = -1;

	/**
	 * These limits are compared against Location.distanceBetween results, which are in meters, so
	 * MAX_KM's 10000 keeps points within 10 km and MAX_CATEGORY_KM's 50000 within 50 km; they are
	 * public and non-final, so any caller can change them.
	 */
	public static double MAX_KM = 10000;
	public static double MAX_CATEGORY_KM = 50000;
	public static double COAST_MAX_KM = 25000;
	/**
	 * Radius used by searchFromDb(lat, lng) and calculatorPointAround, both for the box built with
	 * Utility.calculateDerivedPosition and for the exact distance cut; it takes MAX_KM's value
	 * when the object is built, so later changes to MAX_KM do not reach an existing instance.
	 */
	private double pointMaxKm = MAX_KM;
	public static long MAX_NEAR_POINT = 16;

	public void setPointMaxKm(double pointMaxKm) {
		this.pointMaxKm = pointMaxKm;
	}

	/** ポイントデータの全データを保持するデータ */
	private PointListHeaderEntity mHeaderEntity;
	/**
	 * Point ids that writeToDb deletes before writing; set through setDeletePoint and left in
	 * place after the write, so a later write deletes the same ids again.
	 */
	private List<String> mDeletedPoint;

	/** エリア別にポイントリストを保持するもの */
	private SparseArray<List<PointListEntity>> mEntitiesAtArea;
	/**
	 * Buckets keyed by mPrefectureId and rebuilt by createPointListsInPrefecture; the lists hold
	 * the same entity objects stored in mMap.
	 */
	private SparseArray<List<PointListEntity>> mEntitiesAtPrefecture;

	/** ピンポイントIDから取得するためのマップ */
	private SparseArray<PointListEntity> mPinpointMap;

	/** 
	 * ヘッダデータ取得
	 * @return
	 */
	public PointListHeaderEntity getHeaderEntity() {
		// Only a null header triggers the full table read, so after a partial load (by id or by
		// search) this returns the partial cache as it is.
		if( null == mHeaderEntity ) {
			readFromDb();
		}
		return mHeaderEntity;
	}

	/** 
	 * 場所のデータを取得
	 * @param id
	 * @return
	 */
	public PointListEntity getPointListEntity(String id) {
		return getPointListEntityWithDb(id);
	}
	
	/**
	 * ピンポイントIDでのポイントリストを取得
	 * @param id
	 * @return
	 */
	public PointListEntity getPointListEntity(int id) {
		// Created on demand here because readFromDbByPinPoint writes into this map without
		// creating it.
		if(mPinpointMap==null){
			mPinpointMap=new SparseArray<PointListEntity>();
		}
		PointListEntity pointListEntity=mPinpointMap.get(id);
		// A miss queries the table for that one pinpoint id; if no row matches, the second lookup
		// still returns null.
		if(pointListEntity==null){
			List<String> pinpointIds=new ArrayList<String>();
			pinpointIds.add(String.valueOf(id));
			readFromDbByPinPoint(pinpointIds);
			//map済みのはずなのでmap済みのを返す。
			return mPinpointMap.get(id);
		}
		return pointListEntity;
	}

	/**
	 * 場所のデータを取得(データベースより)
	 * データベースから取得し直す
	 * @return
	 */
	public PointListEntity getPointListEntityWithDb(String id) {
		// mHeaderEntity is not loaded lazily here, so a call before any read or setHeaderEntity
		// throws NullPointerException. On a miss, readFromDb(list) adds the matched row to the
		// points already loaded.
		if(mHeaderEntity.mMap.containsKey(id)){
			return mHeaderEntity.mMap.get(id);
		}else{
			//再読み込み
			readFromDb(Arrays.asList(id));
			// readFromDb(list) does not rebuild the pinpoint index, so the fetched entity is added
			// to it here to keep getPointListEntity(int) in step.
			PointListEntity entity = mHeaderEntity.mMap.get(id);
			if (entity != null){
				if (mPinpointMap == null) {
					mPinpointMap = new SparseArray<PointListEntity>();
				}
				mPinpointMap.put(entity.mPinpointId, entity);
			}
			return mHeaderEntity.mMap.get(id);
		}
	}
	
	/**
	 * 一覧表示に必要なデータを返す
	 * @param areaId
	 * @return
	 */
	public List<PointListEntity> getPointListEntities(int areaId) {
		List<PointListEntity> list;
		// Area id 1 is treated as every cached point, in mMap iteration order; any other id reads
		// its bucket, and an unknown id gives a new empty list rather than null. The bucket itself
		// is returned, so changing that list changes the cache.
		if (areaId == 1) {
			list = new ArrayList<PointListEntity>();
			for (PointListEntity entity : mHeaderEntity.mMap.values()) {
				list.add(entity);
			}
		} else {
			list = mEntitiesAtArea.get(areaId);
			if (list == null) {
				list = new ArrayList<PointListEntity>();
			}
		}
		return list;
	}

	public static boolean isTideInformationPoint(PointListEntity entity) {
		return entity.mIsDisplay;
	}

	/**
	 * A point with mIsDisplay set counts as tide information whatever mIsDisplayRtvb holds, and
	 * this test requires mIsDisplay false, so no point satisfies both. Example: flags (true, true)
	 * count as tide information only, (false, true) as gauge/movie, and (false, false) as neither.
	 */
	public static boolean isTIdeGaugeAndMoviePoint(PointListEntity entity) {
		return (!entity.mIsDisplay) && (entity.mIsDisplayRtvb);
	}

	/**
	 * May read the database through getPointListEntityWithDb; returns INVALID_PINPOINT_ID only
	 * when no row with that point id exists.
	 */
	public int getPinpointId(String id){
		PointListEntity entity = getPointListEntityWithDb(id);
		if (null == entity){
			return INVALID_PINPOINT_ID;
		}
		return entity.mPinpointId;
	}
	
	/**
	 * 表示順を考慮したデータを返す
	 * @param areaId
	 * @return
	 */
	public List<PointListEntity> getPointListEntitiesInTideInformationWithDisplayOrder(int areaId) {
		List<PointListEntity> list = new ArrayList<PointListEntity>();
		if (areaId == 1) {
			for (PointListEntity entity : mHeaderEntity.mMap.values()) {
				if (isTideInformationPoint(entity)) {
					list.add(entity);
				}
			}
		} else {
			List<PointListEntity> tmp = mEntitiesAtArea.get(areaId);
			if (tmp != null) {
				for (PointListEntity entity : tmp) {
					if (isTideInformationPoint(entity)) {
						list.add(entity);
					}
				}
			}
		}
		// The filtered entities are copied into a new list, so sorting it by mDisplayOrder leaves
		// the cached bucket order untouched.
		sort(list);
		return list;
	}

	public List<PointListEntity> getPointListEntitiesInTideGaugeAndMovieWithDisplayOrder(int areaId){
		List<PointListEntity> list = new ArrayList<PointListEntity>();
		if (areaId == 1) {
			for (PointListEntity entity : mHeaderEntity.mMap.values()) {
				if (isTIdeGaugeAndMoviePoint(entity)){
					list.add(entity);
				}
			}
		} else {
			List<PointListEntity> tmp = mEntitiesAtArea.get(areaId);
			if(tmp !=null ){
				for (PointListEntity entity : tmp) {
					if (isTIdeGaugeAndMoviePoint(entity)){
						list.add(entity);
					}
				}
			}
		}
		sortInTideGaugeAndMovie(list);
		return list;
	}
	
	/**
	 * 表示順を考慮したマーカー作成用データを返す
	 * @param areaId
	 * @return
	 */
	public List<PointListEntity> getValidPointListEntitiesWithDisplayOrder(int areaId) {
		// Only tide-information points are returned here, whereas the prefecture variant below
		// also appends gauge/movie points.
		List<PointListEntity> list = new ArrayList<PointListEntity>();
		list.addAll(getPointListEntitiesInTideInformationWithDisplayOrder(areaId));
		return list;
	}
	
	/**
	 * 表示順を考慮したデータを返す
	 * @param prefectureId
	 * @return
	 */
	public List<PointListEntity> getPointListEntitiesInTideInformationFromPrefectureAreaWithDisplayOrder(int prefectureId) {
		List<PointListEntity> list = new ArrayList<PointListEntity>();
		// Prefecture id 0, not 1 as for areas, selects every cached point; other ids read
		// mEntitiesAtPrefecture, which only readFromDb and readFromDb(list) rebuild.
		if (prefectureId == 0) {
			for (PointListEntity entity : mHeaderEntity.mMap.values()) {
				if (isTideInformationPoint(entity)) {
					list.add(entity);
				}
			}
		} else {
			List<PointListEntity> tmp = mEntitiesAtPrefecture.get(prefectureId);
			if (tmp != null) {
				for (PointListEntity entity : tmp) {
					if (isTideInformationPoint(entity)) {
						list.add(entity);
					}
				}
			}
		}
		sort(list);
		return list;
	}

	public List<PointListEntity> getPointListEntitiesInTideGaugeAndMovieFromPrefectureAreaWithDisplayOrder(int prefectureId){
		List<PointListEntity> list = new ArrayList<PointListEntity>();
		if (prefectureId == 0) {
			for (PointListEntity entity : mHeaderEntity.mMap.values()) {
				if (isTIdeGaugeAndMoviePoint(entity)){
					list.add(entity);
				}
			}
		} else {
			List<PointListEntity> tmp = mEntitiesAtPrefecture.get(prefectureId);
			if (tmp !=null ){
				for (PointListEntity entity : tmp) {
					if (isTIdeGaugeAndMoviePoint(entity)){
						list.add(entity);
					}
				}
			}
		}
		sortInTideGaugeAndMovie(list);
		return list;
	}
	
	/**
	 * 表示順を考慮したマーカー作成用データを返す
	 * @param prefectureId
	 * @return
	 */
	public List<PointListEntity> getValidPointListEntitiesFromPrefectureAreaWithDisplayOrder(int prefectureId) {
		List<PointListEntity> list = new ArrayList<PointListEntity>();
		// The result is two separately sorted runs: all tide-information points by display order,
		// then all gauge/movie points by display order, not one merged ordering.
		list.addAll(getPointListEntitiesInTideInformationFromPrefectureAreaWithDisplayOrder(prefectureId));
		list.addAll(getPointListEntitiesInTideGaugeAndMovieFromPrefectureAreaWithDisplayOrder(prefectureId));
		return list;
	}
	
	/** ポイントの詳細種別を返す */
	public PointDetailTideInformationOrder.DETAIL_TYPE getPointDetailType(String pointId){
		// Checks the flags with the same priority as the two predicates above, and maps an id with
		// no row to DONT_CARE after a database lookup.
		PointListEntity entity = getPointListEntityWithDb(pointId);
		if(null == entity){
			return PointDetailTideInformationOrder.DETAIL_TYPE.DONT_CARE;
		}

		if(entity.mIsDisplay){
			return PointDetailTideInformationOrder.DETAIL_TYPE.TIDE_INFORMATION;
		}else if(entity.mIsDisplayRtvb){
			return PointDetailTideInformationOrder.DETAIL_TYPE.TIDE_GAUGE_AND_MOVIE;
		}else{
			return PointDetailTideInformationOrder.DETAIL_TYPE.DONT_CARE;
		}
	}

	/**
	 * 緯度経度に一番近いポイントリストを返す
	 * @param lat
	 * @param lng
	 * @return
	 */
	public PointListEntity getPointListEntity(double lat, double lng){
		PointListEntity point = null;
		float mini = Float.MAX_VALUE;

		// Linear scan over the cache using meters from Location.distanceBetween; the strict
		// less-than keeps the first of equally near points, and an empty cache returns null.
		for(PointListEntity p : mHeaderEntity.mMap.values()){
			float[] results = {0.0f, 0.0f, 0.0f};
			Location.distanceBetween(lat , lng, p.mLatitude , p.mLongitude , results);
			if(results[0] < mini){
				point = p;
				mini = results[0];
			}
		}
		return point;
	}

    /**
     * Full reload: the header is read again from row id 0 (or created empty) and every point row
     * is put into its map, so this replaces the mHeaderEntity object rather than extending it.
     * Unlike the other loaders it rebuilds all three indexes. A SQLException is only logged.
     */
    public void readFromDb() {
		try {
			DbHelper helper = DbHelper.getHelper();
			//ヘッダリーダ
			Dao<PointListHeaderEntity, Integer> headerDao = helper.getDao(PointListHeaderEntity.class);
			//ポイントリーダ
			Dao<PointListEntity, String> pointDao = helper.getDao(PointListEntity.class);
			mHeaderEntity = headerDao.queryForId(0);
			if (mHeaderEntity == null) {
				mHeaderEntity = new PointListHeaderEntity();
			}
			//ポイントリスト
			for (PointListEntity pointListEntity : pointDao.queryForAll()) {
				mHeaderEntity.mMap.put(pointListEntity.mPointId, pointListEntity);
			}
			createPinpointMap();
			createPointListsInArea();
			createPointListsInPrefecture();
		} catch (SQLException e) {
			DebugDevelopment.printStackTrace(e);
		}
	}

	/**
	 * Loads the points whose ids come from getHistoryList(20) on the history data and merges them
	 * into the cache.
	 */
	public void readDataForFavouriteAndHistory() {
		List<String> pointFavouriteIdList = new ArrayList<String>();
		List<String> pointIdList = new ArrayList<String>();

		//履歴データ
		pointIdList = DataHolder.getInstance().mPointHistoryData.getHistoryList(20);

		//read point data from database
		readFromDb(pointIdList);
	}

	/**
	 * Unlike readFromDb(), this keeps an existing header, so the matching rows are merged into the
	 * cache. It rebuilds the area and prefecture buckets but not the pinpoint index.
	 */
	public void readFromDb(List<String> pointIdList) {
		try {
			DbHelper helper = DbHelper.getHelper();
			//ヘッダリーダ
			Dao<PointListHeaderEntity, Integer> headerDao = helper.getDao(PointListHeaderEntity.class);
			//ポイントリーダ
			Dao<PointListEntity, String> pointDao = helper.getDao(PointListEntity.class);
			// The points already loaded are kept; the rows read are added to them.
			if (mHeaderEntity == null) {
				mHeaderEntity = headerDao.queryForId(0);
			}
			if (mHeaderEntity == null) {
				mHeaderEntity = new PointListHeaderEntity();
			}
			//ポイントリスト
			QueryBuilder<PointListEntity, String> pointListQb = pointDao.queryBuilder();
			Where<PointListEntity, String> where = pointListQb.where();
			where.in("mPointId", pointIdList);

			for (PointListEntity pointListEntity : pointDao.query(pointListQb.prepare())) {
				mHeaderEntity.mMap.put(pointListEntity.mPointId, pointListEntity);
			}
			createPointListsInArea();
			createPointListsInPrefecture();
		} catch (SQLException e) {
			DebugDevelopment.printStackTrace(e);
		}
	}

	/**
	 * Expects mPinpointMap to exist, which getPointListEntity(int) makes sure of; fetched rows go
	 * into both mMap and the pinpoint index, while the area and prefecture buckets are left as
	 * they were.
	 */
	public void readFromDbByPinPoint(List<String> pinpointIdList) {
		try {

			DbHelper helper = DbHelper.getHelper();
			// ヘッダリーダ
			Dao<PointListHeaderEntity, Integer> headerDao = helper.getDao(PointListHeaderEntity.class);
			// ポイントリーダ
			Dao<PointListEntity, String> pointDao = helper.getDao(PointListEntity.class);
			if (mHeaderEntity == null) {
				mHeaderEntity = headerDao.queryForId(0);
			}
			if (mHeaderEntity == null) {
				mHeaderEntity = new PointListHeaderEntity();
			}
			// ポイントリスト
			QueryBuilder<PointListEntity, String> pointListQb = pointDao.queryBuilder();
			Where<PointListEntity, String> where = pointListQb.where();
			// 指定されたピンポイントIDのポイントを読み込む。
			where.in("mPinpointId", pinpointIdList);
			for (PointListEntity pointListEntity : pointDao.query(pointListQb.prepare())) {
				mHeaderEntity.mMap.put(pointListEntity.mPointId, pointListEntity);
				mPinpointMap.put(pointListEntity.mPinpointId,
						pointListEntity);
			}
		} catch (SQLException e) {
			DebugDevelopment.printStackTrace(e);
		}
	}

	/**
	 * Keeps the first entity for a point id, so an existing entry is never overwritten. The
	 * buckets are not rebuilt, so a new point is seen only by getters that read mMap (area 1,
	 * prefecture 0) until a create method runs.
	 */
	public void addPoint(PointListEntity pointListEntity){
		if(!mHeaderEntity.mMap.containsKey(pointListEntity.mPointId)){
			mHeaderEntity.mMap.put(pointListEntity.mPointId, pointListEntity);
		}
	}

	/**
	 * 半径を考慮して取得する
	 */
	public void searchFromDb(double lat, double lng, PrefectureSelectDialogFragment.PointCategorySearchEvent pCSE) {
		try {
			DbHelper helper = DbHelper.getHelper();
			//ヘッダリーダ
			Dao<PointListHeaderEntity, Integer> headerDao = helper.getDao(PointListHeaderEntity.class);
			mHeaderEntity = headerDao.queryForId(0);
			if (mHeaderEntity == null) {
				mHeaderEntity = new PointListHeaderEntity();
			}
			//ポイントリスト
			CategoryPointSearchData pointSearchData = new CategoryPointSearchData();
			List<PointListEntity> listPointListEntity = pointSearchData.searchCategoryPoint(
					pCSE.mListCategory, -1, true, lat,
					lng);
			for (PointListEntity pointListEntity : listPointListEntity) {
				float[] result = { 0.0f, 0.0f, 0.0f };

				Location.distanceBetween(lat, lng, pointListEntity.mLatitude,
						pointListEntity.mLongitude, result);
				pointListEntity.mDistance = result[0];

				// 距離が50km以内ならば追加する
				if (Float.compare(result[0], (float) MAX_CATEGORY_KM) < 0) {
					mHeaderEntity.mMap.put(pointListEntity.mPointId,
							pointListEntity);
				}
			}

			createPointListsInArea();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 半径を考慮して取得する
	 */
	public void searchFromDb(double lat, double lng) {
		try {
			DbHelper helper = DbHelper.getHelper();
			//ヘッダリーダ
			Dao<PointListHeaderEntity, Integer> headerDao = helper.getDao(PointListHeaderEntity.class);
			//ポイントリーダ
			Dao<PointListEntity, String> pointDao = helper.getDao(PointListEntity.class);
			mHeaderEntity = headerDao.queryForId(0);
			if (mHeaderEntity == null) {
				mHeaderEntity = new PointListHeaderEntity();
			}
			//ポイントリスト
			PointF center=new PointF((float) lat, (float) lng);
			//中央を中心にKm単位で上下左右に移動した際の緯度経度を取得
			PointF centerNorth=Utility.calculateDerivedPosition(center, 1.0*pointMaxKm,0.0);
			PointF centerEast=Utility.calculateDerivedPosition(center, 1.0*pointMaxKm,90.0);
			PointF centerSouth=Utility.calculateDerivedPosition(center, 1.0*pointMaxKm,180.0);
			PointF centerWest=Utility.calculateDerivedPosition(center, 1.0*pointMaxKm,270);

			//まずは矩形範囲で検索する
			QueryBuilder<PointListEntity, String> pointListQb = pointDao.queryBuilder();
			// The box bounds latitude between south.x and north.x and longitude between west.y and
			// east.y, and keeps only rows with mIsDisplay true; rows near the box's corners lie
			// outside the circle, which the distance check below removes.
			Where<PointListEntity, String> where = pointListQb.where();
			where.ge("mLatitude", centerSouth.x);
			where.and();
			where.le("mLatitude", centerNorth.x);
			where.and();
			where.le("mLongitude", centerEast.y);
			where.and();
			where.ge("mLongitude", centerWest.y);
			where.and();
			where.eq("mIsDisplay", true);

			for (PointListEntity pointListEntity : pointDao.query(pointListQb.prepare())) {
				float[] result={0.0f, 0.0f, 0.0f};

				Location.distanceBetween(lat , lng, pointListEntity.mLatitude , pointListEntity.mLongitude, result);
				pointListEntity.mDistance = result[0];

				//距離がpointMaxKm以内ならば追加する
				if(Float.compare(result[0],(float) pointMaxKm) < 0){
					mHeaderEntity.mMap.put(pointListEntity.mPointId, pointListEntity);
				}
			}

			// Only the area buckets are rebuilt, so the prefecture buckets and the pinpoint index
			// still reflect the earlier load.
			createPointListsInArea();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 半径を考慮して取得する。また、各ピンポイントからの距離も算出してくれる
	 */
	public List<PointListEntity> calculatorPointAround(double lat, double lng) {
		List<PointListEntity> resultLst = new ArrayList<PointListEntity>();
		double range = pointMaxKm;
		try {
			DbHelper helper = DbHelper.getHelper();
			//ポイントリーダ
			Dao<PointListEntity, String> pointDao = helper.getDao(PointListEntity.class);

			//ポイントリスト
			PointF center=new PointF((float) lat, (float) lng);
			//中央を中心にKm単位で上下左右に移動した際の緯度経度を取得
			PointF centerNorth=Utility.calculateDerivedPosition(center, 1.0*range,0.0);
			PointF centerEast=Utility.calculateDerivedPosition(center, 1.0*range,90.0);
			PointF centerSouth=Utility.calculateDerivedPosition(center, 1.0*range,180.0);
			PointF centerWest=Utility.calculateDerivedPosition(center, 1.0*range,270);
			//まずは矩形範囲で検索する
			QueryBuilder<PointListEntity, String> pointListQb = pointDao.queryBuilder();
			Where<PointListEntity, String> where = pointListQb.where();
			where.ge("mLatitude", centerSouth.x);
			where.and();
			where.le("mLatitude", centerNorth.x);
			where.and();
			where.le("mLongitude", centerEast.y);
			where.and();
			where.ge("mLongitude", centerWest.y);
			where.and();
			where.eq("mIsDisplay", true);


			for (PointListEntity pointListEntity : pointDao.query(pointListQb.prepare())) {
				float[] result={0.0f, 0.0f, 0.0f};

				Location.distanceBetween(lat , lng, pointListEntity.mLatitude , pointListEntity.mLongitude, result);
				pointListEntity.mDistance = result[0];
				
				//距離がpointMaxKm以内ならば追加する
				if(Float.compare(result[0],(float) range) < 0){
					resultLst.add(pointListEntity);
				}
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return resultLst;
	}
	
	/**
	 * 指定された文字列でポイントを検索
	 */
	public void searchFromDbByName(String keyword) {
		try {
			DbHelper helper = DbHelper.getHelper();
			//ヘッダリーダ
			Dao<PointListHeaderEntity, Integer> headerDao = helper.getDao(PointListHeaderEntity.class);
			//ポイントリーダ
			Dao<PointListEntity, String> pointDao = helper.getDao(PointListEntity.class);
			mHeaderEntity = headerDao.queryForId(0);
			if (mHeaderEntity == null) {
				mHeaderEntity = new PointListHeaderEntity();
			}
			QueryBuilder<PointListEntity, String> pointListQb = pointDao.queryBuilder();
			Where<PointListEntity, String> where = pointListQb.where();
			
			// ポイント名カナ、ポイント名、ポイント名ローマ字のいずれかが、
			// 指定された文字列から始まるポイントを取得
			where.like( "mPointNameKatakana", new SelectArg(keyword + "%"));
			where.or();
			where.like( "mName", new SelectArg(keyword + "%"));
			where.or();
			where.like( "mPointNameRomaji", new SelectArg(keyword + "%"));			
			where.and();
			where.eq("mIsDisplay", true);
			
			
			for (PointListEntity pointListEntity : pointListQb.query()) {
				mHeaderEntity.mMap.put(pointListEntity.mPointId, pointListEntity);
			}

			createPointListsInArea();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Get Point list from DB which is sorted by distance.
	 * @param keyword
	 * @param latitude
	 * @param longtitude
	 * @return
	 */
	public List<PointListEntity> searchFromDbByNameAndSort(String keyword, double latitude, double longtitude) {
		List<PointListEntity> listPoint = new ArrayList<PointListEntity>();
		try {
			DbHelper helper = DbHelper.getHelper();
			//ヘッダリーダ
			Dao<PointListHeaderEntity, Integer> headerDao = helper.getDao(PointListHeaderEntity.class);
			//ポイントリーダ
			Dao<PointListEntity, String> pointDao = helper.getDao(PointListEntity.class);
			mHeaderEntity = headerDao.queryForId(0);
			if (mHeaderEntity == null) {
				mHeaderEntity = new PointListHeaderEntity();
			}
			QueryBuilder<PointListEntity, String> pointListQb = pointDao.queryBuilder();
			Where<PointListEntity, String> where = pointListQb.where();
			
			// ポイント名カナ、ポイント名、ポイント名ローマ字のいずれかが、
			// 指定された文字列を含むポイントを取得
			where.like( "mPointNameKatakana", new SelectArg("%" + keyword + "%"));
			where.or();
			where.like( "mName", new SelectArg("%" + keyword + "%"));
			where.or();
			where.like( "mPointNameRomaji", new SelectArg("%" + keyword + "%"));
			where.and();
			where.eq("mIsDisplay", true);
			
			listPoint = pointListQb.query();
			for (PointListEntity pointListEntity : listPoint) {
				float[] result={0.0f, 0.0f, 0.0f};

				Location.distanceBetween(latitude , longtitude, pointListEntity.mLatitude , pointListEntity.mLongitude, result);
				pointListEntity.mDistance = result[0];
			}
			sortByDistance(listPoint);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return listPoint;
	}

	/**
	 * 都道府県に属するポイント一覧を取得
	 * @param prefecture_id
	 */
	public List<PointListEntity> getLstPointFromPrefecture(int prefecture_id) {
		List<PointListEntity> listPoint = new ArrayList<PointListEntity>();
		try {
			DbHelper helper = DbHelper.getHelper();
			//ポイントリーダ
			Dao<PointListEntity, String> pointDao = helper.getDao(PointListEntity.class);
			QueryBuilder<PointListEntity, String> pointListQb = pointDao.queryBuilder();
			Where<PointListEntity, String> where = pointListQb.where();

			// 検索実行
			where.eq("mPrefectureId",prefecture_id);			
			where.and();
			where.eq("mIsDisplay", true);
			listPoint = pointListQb.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return listPoint;
	}

	/**
	 * 都道府県に属する最初のポイントを取得
	 * @param prefecture_id
	 */
	public PointListEntity getPointFromPrefecture(int prefecture_id) {
		PointListEntity latlng = new PointListEntity();
		try {
			DbHelper helper = DbHelper.getHelper();
			//ポイントリーダ
			Dao<PointListEntity, String> pointDao = helper.getDao(PointListEntity.class);
			QueryBuilder<PointListEntity, String> pointListQb = pointDao.queryBuilder();
			Where<PointListEntity, String> where = pointListQb.where();

			// 検索実行
			where.eq("mPrefectureId", prefecture_id);			
			where.and();
			where.eq("mIsDisplay", true);
			latlng = pointListQb.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return latlng;
	}


	/**
	 * Same ascending mDistance order as sortByDistance, using Double.compare.
	 */
	public void sortDistance(List<PointListEntity> listPointListEntity)
	{
		Collections.sort( listPointListEntity, new Comparator<PointListEntity>(){
            public int compare(PointListEntity o1, PointListEntity o2) {
              return Double.compare(o1.mDistance,o2.mDistance);
            }
        });
	}
	/**
	 * Runs in one ORMLite transaction, so a failure in any step rolls back the deletions and
	 * writes together. Deletions run first, then the header and each cached point are created or
	 * updated by id.
	 */
	public void writeToDb() {
		try {
			DbHelper helper = DbHelper.getHelper();
			// Final copy so the anonymous Callable can capture the helper.
			final DbHelper fhelper = helper;
			TransactionManager.callInTransaction(
			        helper.getConnectionSource(),
			        new Callable<Void>() {
			            public Void call() throws Exception {
			            	//ヘッダライター
			        		Dao<PointListHeaderEntity, Integer> headerDao = fhelper.getDao(PointListHeaderEntity.class);
			        		//ポイントライター
			        		Dao<PointListEntity, String> pointDao = fhelper.getDao(PointListEntity.class);
			        		//削除したポイントを削除
			        		if (mDeletedPoint != null && mDeletedPoint.size() > 0) {
			        			// Reached only when the deletion list is non-null and non-empty.
			        			DeleteBuilder<PointListEntity, String> deleteBuilder = pointDao.deleteBuilder();
			        			Where<PointListEntity, String> where = deleteBuilder.where();
			        			where.in("mPointId", mDeletedPoint);
			        			deleteBuilder.delete();
			        		}
			        		//ヘッダライター
			        		headerDao.createOrUpdate(mHeaderEntity);
			        		//ポイントライター
			        		for (PointListEntity pointListEntity : mHeaderEntity.mMap.values()) {
			        			pointDao.createOrUpdate(pointListEntity);
			        		}
			        		return null;
			            }
			        });
		} catch (SQLException e) {
			DebugDevelopment.printStackTrace(e);
		}
	}

	/**
	 * Replaces the cache without rebuilding the buckets or the pinpoint index.
	 */
	public void setHeaderEntity(PointListHeaderEntity entity) {
		mHeaderEntity = entity;
	}

	/**
	 * Adds to an existing index without clearing it, so entries from earlier loads stay, and a
	 * later entity with the same pinpoint id replaces the earlier one.
	 */
	public void createPinpointMap() {
		if (mPinpointMap == null) {
			mPinpointMap = new SparseArray<PointListEntity>();
		}
		//map作成
		for (PointListEntity entity : mHeaderEntity.mMap.values()) {
			mPinpointMap.put(entity.mPinpointId, entity);
		}
	}

	public void createPointListsInArea() {
    	// A fresh SparseArray on each call makes the buckets mirror the current mMap exactly; the
    	// same entity objects are added, not copies.
    	mEntitiesAtArea = new SparseArray<List<PointListEntity>>();
		for (PointListEntity entity : mHeaderEntity.mMap.values()) {
			int areaId = entity.mAreaId;
			List<PointListEntity> list = mEntitiesAtArea.get(areaId);
			if (list == null) {
				list = new ArrayList<PointListEntity>();
				mEntitiesAtArea.put(areaId, list);
			}
			list.add(entity);
		}
	}

	public void createPointListsInPrefecture() {
		mEntitiesAtPrefecture = new SparseArray<List<PointListEntity>>();
		for (PointListEntity entity : mHeaderEntity.mMap.values()) {
			int prefectureId = entity.mPrefectureId;
			List<PointListEntity> list = mEntitiesAtPrefecture.get(prefectureId);
			if (list == null) {
				list = new ArrayList<PointListEntity>();
				mEntitiesAtPrefecture.put(prefectureId, list);
			}
			list.add(entity);
		}
	}

	/**
	 * Returns the characters at indexes 4 through 7 of mMapId; the id must be at least 8
	 * characters long, or substring throws StringIndexOutOfBoundsException.
	 */
	public static String getFirstSegmentId(PointListEntity pointListEntity) {
		return pointListEntity.mMapId.substring(4, 8);
	}

	public void setDeletePoint(List<String> deletedPoints) {
		mDeletedPoint = deletedPoints;
	}

	/**
	 * Ascending by mDisplayOrder through the difference of the two values; Collections.sort is
	 * stable, so equal orders keep their incoming order.
	 */
	public static void sort(List<PointListEntity> listEntity) {
    	Collections.sort(listEntity, new Comparator<PointListEntity>() {

			public int compare(PointListEntity lhs, PointListEntity rhs) {
				int lval = lhs.mDisplayOrder;
				int rval = rhs.mDisplayOrder;
				return lval - rval;
			}
		});
	}

	/**
	 * Same ordering as sort, kept as a separate entry point for gauge/movie lists.
	 */
	public static void sortInTideGaugeAndMovie(List<PointListEntity> listEntity) {
    	Collections.sort(listEntity, new Comparator<PointListEntity>() {

			public int compare(PointListEntity lhs, PointListEntity rhs) {
				int lval = lhs.mDisplayOrder;
				int rval = rhs.mDisplayOrder;
				return lval - rval;
			}
		});
	}

	/**
	 * Ascending by mDistance; Double.compareTo places NaN after every other value.
	 */
	public static void sortByDistance(List<PointListEntity> listEntity) {
    	Collections.sort(listEntity, new Comparator<PointListEntity>() {

			public int compare(PointListEntity lhs,
					PointListEntity rhs) {
				Double dbLHS = Double.valueOf(lhs.mDistance);
				Double dbRHS = Double.valueOf(rhs.mDistance);
				return dbLHS.compareTo(dbRHS);
			}
		});
	}
}
