/*
 * Caches combined per-point header records keyed by point id and loads or saves them through
 * ORMLite, one header row per point with no child rows. readFromDb adds a point's header to the
 * map only when the database has one. writeToDb upserts the cached headers in a transaction but
 * first requires that exactly one point is cached.
 */
package jp.teldenia.android.namidensetsu.data;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import jp.teldenia.android.namidensetsu.db.DbHelper;
import jp.teldenia.android.namidensetsu.db.PointCombHeaderEntity;

public class PointCombData {
	public PointMsmData mMsmData;
	public PointWrfData mWrfData;
	public PointSwanData mSwanData;

	private Map<String, PointCombHeaderEntity> mMap;

	// ====================================================================
	// Getter / Setter
	// ====================================================================
	public PointCombHeaderEntity getHeaderEntity(String pointId) {
		return mMap.get(pointId);
	}

	public PointCombHeaderEntity getHeaderEntityWithReadDb(String pointId) {
		PointCombHeaderEntity entity = mMap.get(pointId);
		if (entity == null) {
			// When the database has no row, nothing is cached and null is returned; the next call
			// queries again.
			readFromDb(pointId);
		}
		return mMap.get(pointId);
	}

	// ====================================================================
	// Initialize
	// ====================================================================
	public PointCombData() {
		mMap = new HashMap<String, PointCombHeaderEntity>();
	}

	// ====================================================================
	// Read / Write to DB
	// ====================================================================
	public void readFromDb(String pointId) {
		try {
			DbHelper helper = DbHelper.getHelper();
			Dao<PointCombHeaderEntity, String> headerDao = helper
					.getDao(PointCombHeaderEntity.class);

			PointCombHeaderEntity entity;
			entity = headerDao.queryForId(pointId);

			if (entity != null) {
				// Keyed by the row's own mPointId rather than the argument, matching how
				// setHeaderEntiry and update key entries.
				mMap.put(entity.mPointId, entity);
			}
		} catch (SQLException e) {
			jp.teldenia.android.namidensetsu.debug.DebugDevelopment
					.printStackTrace(e);
		}
	}

	public void writeToDb() {
		// Rejects an empty map or more than one cached point before any database work; with two
		// points loaded this throws and nothing is written.
		if (mMap.size() != 1) {
			throw new RuntimeException();
		}
		try {
			final DbHelper helper = DbHelper.getHelper();
			TransactionManager.callInTransaction(helper.getConnectionSource(),
					new Callable<Void>() {
						public Void call() throws Exception {

							for (PointCombHeaderEntity headerEntity : mMap
									.values()) {
								Dao<PointCombHeaderEntity, String> headerDao = helper
										.getDao(PointCombHeaderEntity.class);
								headerDao.createOrUpdate(headerEntity);
							}
							return null;
						}
					});
		} catch (SQLException e) {
			jp.teldenia.android.namidensetsu.debug.DebugDevelopment
					.printStackTrace(e);
		}
	}

	// ====================================================================
	// Utility
	// ====================================================================
	public void setHeaderEntiry(PointCombHeaderEntity entity) {
		// Replaces any header already cached under the same mPointId.
		mMap.put(entity.mPointId, entity);
	}

	public void update(PointCombData data) {
		// Merges the other instance's headers by reference, overwriting same-point entries and
		// keeping the rest.
		for (PointCombHeaderEntity item : data.mMap.values()) {
			this.mMap.put(item.mPointId, item);
		}
	}
}
