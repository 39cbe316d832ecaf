/*
 * Caches PointGfsHeaderEntity objects by point id, each carrying its PointGfsEntity detail rows
 * sorted by date. A lookup through getHeaderEntityWithReadDb loads from the database on a miss:
 * the header by id, then every detail row whose mPointId matches. writeToDb saves the header and
 * replaces its detail rows, and it requires exactly one cached header. update and setHeaderEntity
 * put entries into the cache keyed by mPointId.
 */
package jp.teldenia.android.namidensetsu.data;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import jp.teldenia.android.namidensetsu.db.DbHelper;
import jp.teldenia.android.namidensetsu.db.PointGfsEntity;
import jp.teldenia.android.namidensetsu.db.PointGfsHeaderEntity;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;

public class PointGfsData {

	private Map<String, PointGfsHeaderEntity> mMap = new HashMap<String, PointGfsHeaderEntity>();

	public PointGfsHeaderEntity getHeaderEntity(String pointId) {
		// Cache only; returns null for a point not yet loaded or set.
		return mMap.get(pointId);
	}

	public PointGfsHeaderEntity getHeaderEntityWithReadDb(String pointId) {
		PointGfsHeaderEntity ret;

		ret = mMap.get(pointId);
		// If the database has no header for the point, nothing is cached and the second lookup
		// still returns null.
		if (ret == null) {
			readFromDb(pointId);
		}

		return mMap.get(pointId);
	}

	public void readFromDb(String pointId) {
		try {
			final DbHelper helper = DbHelper.getHelper();
			Dao<PointGfsHeaderEntity, String> headerDao;
			headerDao = helper.getDao(PointGfsHeaderEntity.class);

			PointGfsHeaderEntity headerEntity = headerDao.queryForId(pointId);
			if (headerEntity != null) {

				Dao<PointGfsEntity, ?> detailDao;
				detailDao = helper.getDao(PointGfsEntity.class);

				QueryBuilder<PointGfsEntity, ?> builder;
				builder = detailDao.queryBuilder();
				builder.where().eq("mPointId", pointId);
				PreparedQuery<PointGfsEntity> prepared = builder.prepare();
				List<PointGfsEntity> details = detailDao.query(prepared);
				// Attached before sorting; sort works in place, so the header sees the sorted
				// order.
				headerEntity.mList = details;
				sort(details);

				mMap.put(pointId, headerEntity);
			}
		} catch (SQLException e) {
			DebugDevelopment.printStackTrace(e);
		}
	}

	public void writeToDb() {
		// Any other size, including an empty cache, throws before the database is touched.
		if (mMap.size() != 1) {
			throw new RuntimeException();
		}
		try {
			final DbHelper helper = DbHelper.getHelper();
			TransactionManager.callInTransaction(helper.getConnectionSource(), new Callable<Void>() {
				public Void call() throws Exception {
					for (PointGfsHeaderEntity headerEntity : mMap.values()) {
						Dao<PointGfsHeaderEntity, ?> dao;
						dao = helper.getDao(PointGfsHeaderEntity.class);
						dao.createOrUpdate(headerEntity);

						Dao<PointGfsEntity, ?> dao2;
						dao2 = helper.getDao(PointGfsEntity.class);

						// Old detail rows for the point are deleted first so that rows no longer
						// in mList don't remain. The delete and the re-creates run in one
						// transaction.
						DeleteBuilder<PointGfsEntity, ?> deleteBuilder = dao2.deleteBuilder();
						deleteBuilder.where().eq("mPointId", headerEntity.mPointId);
						deleteBuilder.delete();

						for (int i = 0; i < headerEntity.mList.size(); i++) {
							dao2.createOrUpdate(headerEntity.mList.get(i));
						}
					}
					return null;
				}
			});
		} catch (SQLException e) {
			DebugDevelopment.printStackTrace(e);
		}
	}

	public PointGfsData() {
	}

	public void update(PointGfsData data) {
		// とりあえずこんな感じで
		for (PointGfsHeaderEntity data1 : data.mMap.values()) {
			mMap.put(data1.mPointId, data1);
		}
	}

	public void setHeaderEntity(PointGfsHeaderEntity entity) {
		mMap.put(entity.mPointId, entity);
	}

	/**
	 * Sorts in place; Collections.sort is stable, so rows within the same second keep their query
	 * order.
	 */
	public static void sort(List<PointGfsEntity> list) {
		Collections.sort(list, new Comparator<PointGfsEntity>() {
			public int compare(PointGfsEntity lhs, PointGfsEntity rhs) {
				// Ascending by date, compared in whole seconds, so rows within the same second
				// count as equal.
				return Long.compare(lhs.mDate.getTime() / 1000, rhs.mDate.getTime() / 1000);
			}
		});
	}
}
