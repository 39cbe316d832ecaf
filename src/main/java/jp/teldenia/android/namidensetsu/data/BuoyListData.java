/*
 * Keeps the buoy list in memory, loads it from and saves it to the database, and finds a buoy by
 * string id, by tool id, or as the one nearest a coordinate. readFromDb reads the header with id
 * 0, or a new one, and attaches every entity row. writeToDb upserts the header, empties the entity
 * table and writes the list back inside one transaction. All lookups scan the list set by
 * readFromDb or setHeaderEntity.
 */
package jp.teldenia.android.namidensetsu.data;

import android.location.Location;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

import jp.teldenia.android.namidensetsu.db.BuoyListEntity;
import jp.teldenia.android.namidensetsu.db.BuoyListHeaderEntity;
import jp.teldenia.android.namidensetsu.db.DbHelper;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;

public class BuoyListData {

	private BuoyListHeaderEntity mHeaderEntity;

	/**
	 * Sentinel ids are strings, matching the type of mBuoyId that getEntity compares with equals.
	 */
	public static final String INVALID_BUOY_ID = "-1";
	public static final String ALL_BUOY_ID = "-2";
	

	public BuoyListHeaderEntity getHeaderEntity() {
		return mHeaderEntity;
	}

	public BuoyListEntity getEntity(String buoyId) {
		for (BuoyListEntity entity : mHeaderEntity.mList) {
			if (entity.mBuoyId.equals(buoyId)) {
				return entity;
			}
		}
		return null;
	}

	public BuoyListEntity getEntityFromBuoyToolId(int buoyToolId) {
		for (BuoyListEntity entity : mHeaderEntity.mList) {
			if (entity.mBuoyToolId == buoyToolId) {
				return entity;
			}
		}
		return null;
	}

	/**
	 * Returns the entity with the smallest distance from the point, using the metres
	 * Location.distanceBetween writes at index 0. The comparison is strict, so on a tie the
	 * earlier entity is kept, and an empty list returns null. For example, with buoys 3 km and 1
	 * km away, the second replaces the first and is returned.
	 */
	public BuoyListEntity getEntity(double latitude, double longitude) {
		// Length 3 lets distanceBetween also write the initial and final bearings, but only index
		// 0, the distance, is read.
		float[] distanceResult = new float[3];
		float currentDistance = Float.MAX_VALUE;
		BuoyListEntity result = null;
		for (BuoyListEntity entity : mHeaderEntity.mList) {
			Location.distanceBetween(latitude, longitude, entity.mLatitude, entity.mLongitude, distanceResult);
			if (distanceResult[0] < currentDistance) {
				currentDistance = distanceResult[0];
				result = entity;
			}
		}
		return result;
	}

	public void readFromDb() {
		try {
			final DbHelper helper = DbHelper.getHelper();
			Dao<BuoyListHeaderEntity, Integer> headerDao = helper.getDao(BuoyListHeaderEntity.class);
			Dao<BuoyListEntity, Integer> entityDao = helper.getDao(BuoyListEntity.class);
			// The header is stored under the fixed id 0, and a missing row is replaced by an empty
			// header.
			mHeaderEntity = headerDao.queryForId(0);
			if (mHeaderEntity == null) {
				mHeaderEntity = new BuoyListHeaderEntity();
			}
			List<BuoyListEntity> list = entityDao.queryForAll();
			mHeaderEntity.mList = list;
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
					Dao<BuoyListHeaderEntity, Integer> headerDao = helper.getDao(BuoyListHeaderEntity.class);
					Dao<BuoyListEntity, Integer> entityDao = helper.getDao(BuoyListEntity.class);

					headerDao.createOrUpdate(mHeaderEntity);
					// Empties the entity table through TableUtils, so the rows written next are
					// the only ones left once the transaction commits.
					TableUtils.clearTable(helper.getConnectionSource(), BuoyListEntity.class);

					for (int i = 0; i < mHeaderEntity.mList.size(); ++i) {
						entityDao.createOrUpdate(mHeaderEntity.mList.get(i));
					}
					return null;
				}
			});
		} catch (SQLException e) {
			DebugDevelopment.printStackTrace(e);
		}
	}

	public void setHeaderEntity(BuoyListHeaderEntity headerEntity) {
		mHeaderEntity = headerEntity;
	}
}
