/*
 * Holds camera points keyed by point id, loads them from and saves them to the database, and
 * groups them by area id. readFromDb fills the header's map from every entity row and then builds
 * the area grouping. getValidPointListEntitiesWithDisplayOrder reads that grouping, or the whole
 * map for the whole-of-country area, and returns a fresh list sorted by display order.
 * setHeaderEntity does not rebuild the grouping, so createPointListsInArea must follow it before
 * per-area lists reflect the new header.
 */
package jp.teldenia.android.namidensetsu.data;

import android.util.SparseArray;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;

import jp.teldenia.android.namidensetsu.db.CamsEntity;
import jp.teldenia.android.namidensetsu.db.CamsHeaderEntity;
import jp.teldenia.android.namidensetsu.db.DbHelper;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;

public class CamsData {

	public static final String INVALID_POINT_ID = "-1";

	private CamsHeaderEntity mHeaderEntity;
	/**
	 * Maps an area id to the points in that area, and stays null until createPointListsInArea
	 * runs.
	 */
	private SparseArray<List<CamsEntity>> mEntitiesAtArea;

	public CamsHeaderEntity getHeaderEntity() {
		return mHeaderEntity;
	}

	/**
	 * Returns null both when no header is loaded and when the id is not in the map.
	 */
	public CamsEntity getCamsEntity(String pointId) {
		if (mHeaderEntity == null) {
			return null;
		}
		return mHeaderEntity.mMap.get(pointId);
	}

	public void readFromDb() {
		try {
			final DbHelper helper = DbHelper.getHelper();
			Dao<CamsHeaderEntity, Integer> headerDao = helper.getDao(CamsHeaderEntity.class);
			Dao<CamsEntity, Integer> entityDao = helper.getDao(CamsEntity.class);
			mHeaderEntity = headerDao.queryForId(0);
			if (mHeaderEntity == null) {
				mHeaderEntity = new CamsHeaderEntity();
			}
			List<CamsEntity> list = entityDao.queryForAll();
			for (CamsEntity entity : list) {
				// Rows that share a point id collapse into one entry, and the last one read
				// replaces the earlier ones.
				mHeaderEntity.mMap.put(entity.mPointId, entity);
			}
			createPointListsInArea();
		} catch (SQLException e) {
			DebugDevelopment.printStackTrace(e);
		}
	}

	public void writeToDb() {
		try {
			final DbHelper helper = DbHelper.getHelper();
			TransactionManager.callInTransaction(helper.getConnectionSource(), new Callable<Void>() {
				@Override
				public Void call() throws Exception {
					Dao<CamsHeaderEntity, Integer> headerDao = helper.getDao(CamsHeaderEntity.class);
					Dao<CamsEntity, Integer> entityDao = helper.getDao(CamsEntity.class);

					headerDao.createOrUpdate(mHeaderEntity);
					// Entities are only created or updated here, so stored rows whose point ids
					// are no longer in the map stay in the table.
					for (CamsEntity entity : mHeaderEntity.mMap.values()) {
						entityDao.createOrUpdate(entity);
					}
					return null;
				}
			});
		} catch (SQLException e) {
			DebugDevelopment.printStackTrace(e);
		}
	}

	public void setHeaderEntity(CamsHeaderEntity headerEntity) {
		mHeaderEntity = headerEntity;
	}

	/**
	 * Copies into a new list, so sorting never reorders the cached per-area lists. For example,
	 * area 1 returns every point in the map, and an area with no points returns an empty list.
	 */
	public List<CamsEntity> getValidPointListEntitiesWithDisplayOrder(int areaId) {

		List<CamsEntity> result = new ArrayList<CamsEntity>();

		if (areaId != AreaListData.WHOLE_OF_COUNTRY_AREA_ID) {
			if (mEntitiesAtArea == null) {
				return result;
			}
			List<CamsEntity> list = mEntitiesAtArea.get(areaId);
			if (list != null) {
				for(CamsEntity entity : list) {
					result.add(entity);
				}
			}
		} else {
			if (mHeaderEntity == null) {
				return result;
			}
			for (CamsEntity entity : mHeaderEntity.mMap.values()) {
				result.add(entity);
			}
		}

		sort(result);
		return result;
	}

	public void createPointListsInArea() {
		// Built from scratch on each call, so a point that moved to another area is not left in
		// its old group.
		mEntitiesAtArea = new SparseArray<List<CamsEntity>>();
		for (CamsEntity entity : mHeaderEntity.mMap.values()) {
			int areaId = entity.mAreaId;
			List<CamsEntity> list = mEntitiesAtArea.get(areaId);
			if (list == null) {
				list = new ArrayList<CamsEntity>();
				mEntitiesAtArea.put(areaId, list);
			}
			list.add(entity);
		}
	}

	public static void sort(List<CamsEntity> list) {
		Collections.sort(list, new Comparator<CamsEntity>() {
			@Override
			public int compare(CamsEntity lhs, CamsEntity rhs) {
				// Ascending by display order, so a point with order 2 comes before one with order
				// 5.
				return lhs.mDisplayOrder - rhs.mDisplayOrder;
			}
		});
	}
}
