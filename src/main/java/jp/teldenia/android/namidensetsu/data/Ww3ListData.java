/*
 * Keeps an in-memory copy of the WW3 point list: a header entity whose mList holds the point rows,
 * sorted by mDisplayOrder. readFromDb loads the header and all rows through ORMLite DAOs;
 * writeToDb stores them back in one transaction, replacing every stored row. update merges another
 * instance's rows in by point id, and the two getEntity overloads look a row up by id or by
 * nearest position. The header must be loaded first, by readFromDb or setHeaderEntity, before the
 * position lookup is called.
 */
package jp.teldenia.android.namidensetsu.data;

import android.location.Location;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;

import java.sql.SQLException;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import jp.teldenia.android.namidensetsu.db.DbHelper;
import jp.teldenia.android.namidensetsu.db.Ww3ListEntity;
import jp.teldenia.android.namidensetsu.db.Ww3ListHeaderEntity;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;

public class Ww3ListData {
	public static final String INVALID_WW3_POINT_ID = "jp-1";

	private Ww3ListHeaderEntity mHeaderEntity;

	public Ww3ListHeaderEntity getHeaderEntity() {
		return mHeaderEntity;
	}

	/**
	 * Returns the header entity, reading it from the database first if it has not been loaded yet.
	 * @return
	 */
	public Ww3ListHeaderEntity getHeaderEntityWithReadDb() {
		if (mHeaderEntity == null) {
			readFromDb();
		}
		return mHeaderEntity;
	}

	/**
	 * Linear scan that returns the first row whose mWw3PointId equals pointId, or null when
	 * nothing has been loaded or no row matches.
	 */
	public Ww3ListEntity getEntity(String pointId) {
		if (mHeaderEntity == null || mHeaderEntity.mList == null) return null;

		for (Ww3ListEntity entity : mHeaderEntity.mList) {
			if (entity.mWw3PointId.equals(pointId)) {
				return entity;
			}
		}
		return null;
	}

	/**
	 * Returns the entity nearest to the given coordinates.
	 */
	public Ww3ListEntity getEntity(double lat, double lon) {
		// Location.distanceBetween writes the distance in metres into results[0]; the other slots
		// get bearings, which are not used here.
		float results[] = new float[3];

		Ww3ListEntity retEntity = null;
		float minDistance = Float.MAX_VALUE;
		for (Ww3ListEntity entity : mHeaderEntity.mList) {
			Location.distanceBetween(lat, lon,
					entity.mLatitude, entity.mLongitude,results);
			// The strict comparison keeps the earlier row on a tie, so list order (display order)
			// breaks ties; an empty list returns null.
			if (results[0] < minDistance) {
				minDistance = results[0];
				retEntity = entity;
			}
		}

		return retEntity;
	}

	public void readFromDb() {

		try {
			DbHelper helper = DbHelper.getHelper();
			Dao<Ww3ListHeaderEntity, Integer> headerDao = helper.getDao(Ww3ListHeaderEntity.class);
			Dao<Ww3ListEntity, Integer> entityDao = helper.getDao(Ww3ListEntity.class);

			// The header is stored as a single row with id 0, matching the default mId of a new
			// header.
			mHeaderEntity = headerDao.queryForId(0);
			// A fresh header is created when no row exists yet, so mList can still be set below.
			if (mHeaderEntity == null) mHeaderEntity = new Ww3ListHeaderEntity();
			List<Ww3ListEntity> list = entityDao.queryForAll();
			// Rows are sorted by display order before they are attached, so later lookups see them
			// in that order.
			sort(list);
			mHeaderEntity.mList = list;
		} catch (SQLException e) {
			// On failure the error is only logged, and mHeaderEntity keeps whatever was assigned
			// before the exception.
			DebugDevelopment.printStackTrace(e);
		}
	}

	public void writeToDb() {

		try {
			final DbHelper helper = DbHelper.getHelper();

			// The header write, the delete and the re-inserts commit together, or roll back
			// together if any step throws.
			TransactionManager.callInTransaction(helper.getConnectionSource(),
					new Callable<Void>() {
						public Void call() throws Exception {

							Dao<Ww3ListHeaderEntity, Integer> headerDao = helper.getDao(Ww3ListHeaderEntity.class);
							Dao<Ww3ListEntity, Integer> entityDao = helper.getDao(Ww3ListEntity.class);

							// The stored rows are cleared first, so rows missing from mList are
							// deleted.
							headerDao.createOrUpdate(mHeaderEntity);
							entityDao.deleteBuilder().delete();
							for (int i = 0; i < mHeaderEntity.mList.size(); i++) {
								entityDao.createOrUpdate(mHeaderEntity.mList.get(i));
							}
							return null;
						}
					});
		} catch (SQLException e) {
			DebugDevelopment.printStackTrace(e);
		}

	}

	/**
	 * Merges by point id: each incoming row replaces a held row with the same id or is appended,
	 * and held rows with no match stay. For example, held {A,B} plus incoming {B',C} gives
	 * {A,B',C}, which is then re-sorted by display order.
	 */
	public void update(Ww3ListData ww3ListData) {

		// Creating a header here keeps the loop below from failing when nothing was loaded before.
		if (mHeaderEntity == null) mHeaderEntity = new Ww3ListHeaderEntity();

		Map<String, Ww3ListEntity> oldListMap = new HashMap<String, Ww3ListEntity>();
		for (Ww3ListEntity oldListEntity : mHeaderEntity.mList) {
			oldListMap.put(oldListEntity.mWw3PointId, oldListEntity);
		}

		for (Ww3ListEntity newListEntity : ww3ListData.mHeaderEntity.mList) {
			Ww3ListEntity oldListEntity = oldListMap.get(newListEntity.mWw3PointId);
			if (oldListEntity != null) {
				mHeaderEntity.mList.remove(oldListEntity);
			}

			mHeaderEntity.mList.add(newListEntity);
		}

		sort(mHeaderEntity.mList);
	}

	public void setHeaderEntity(Ww3ListHeaderEntity headerEntity) {
		mHeaderEntity = headerEntity;
	}

	private static void sort(List<Ww3ListEntity> mList) {
		Collections.sort(mList, new Comparator<Ww3ListEntity>() {
			@Override
			public int compare(Ww3ListEntity lhs, Ww3ListEntity rhs) {
				// Ascending by mDisplayOrder; Collections.sort is stable, so rows with equal order
				// keep their relative order.
				return lhs.mDisplayOrder - rhs.mDisplayOrder;
			}
		});
	}
}
