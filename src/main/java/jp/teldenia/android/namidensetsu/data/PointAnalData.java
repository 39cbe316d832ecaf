/*
 * Caches per-point analysis headers keyed by point id, each carrying its analysis rows sorted by
 * date, and syncs them with the local database through ORMLite. Reads are lazy per point:
 * getHeaderEntityWithReadDb falls back to readFromDb, which loads a header and the rows whose
 * mPointId matches. writeToDb persists every cached point in one transaction, replacing each
 * point's rows with its in-memory list. The static helpers look up a row by exact time or take the
 * last, newest row of a sorted list.
 */
package jp.teldenia.android.namidensetsu.data;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import jp.teldenia.android.namidensetsu.db.DbHelper;
import jp.teldenia.android.namidensetsu.db.PointAnalEntity;
import jp.teldenia.android.namidensetsu.db.PointAnalHeaderEntity;

/**
 * 地点ごとのアナライズのデータ
 *
 */
public class PointAnalData {
	/**
	 * Point id to header; a point appears here only after a successful read or an explicit
	 * setHeaderEntity or update.
	 */
	private Map<String, PointAnalHeaderEntity> mMap;

	public PointAnalData() {
		mMap = new HashMap<String, PointAnalHeaderEntity>();
	}

	// ====================================================================
	// Getter / Setter
	// ====================================================================
	public PointAnalHeaderEntity getHeaderEntity(String pointId) {
		return mMap.get(pointId);
	}

	public PointAnalHeaderEntity getHeaderEntityWithReadDb(String pointId) {
		PointAnalHeaderEntity entity = mMap.get(pointId);
		// A point with no header in the database is never cached, so every call for it queries the
		// database again and returns null.
		if (entity == null) {
			readFromDb(pointId);
		}
		return mMap.get(pointId);
	}

	public List<PointAnalHeaderEntity> getHeaderEntities(List<String> pointIds) {
		List<PointAnalHeaderEntity> list = new ArrayList<PointAnalHeaderEntity>();
		// Reads only the cache, never the database: ids not yet loaded are skipped, so the result
		// can be shorter than pointIds while keeping their order.
		for (String pointId : pointIds) {
			PointAnalHeaderEntity entity = mMap.get(pointId);
			if (entity != null) {
				list.add(entity);
			}
		}
		return list;
	}

	// ====================================================================
	// Read / Write to DB
	// ====================================================================
	public void readFromDb(String pointId) {
		try {
			DbHelper helper = DbHelper.getHelper();
			Dao<PointAnalHeaderEntity, String> headerDao = helper
					.getDao(PointAnalHeaderEntity.class);
			PointAnalHeaderEntity headerEntity = headerDao
					.queryForId(pointId);

			// Rows are loaded only when the header exists; otherwise the map is left untouched.
			if (headerEntity != null) {

				Dao<PointAnalEntity, Integer> entityDao = helper
						.getDao(PointAnalEntity.class);
				QueryBuilder<PointAnalEntity, Integer> qb = entityDao
						.queryBuilder();
				Where<PointAnalEntity, Integer> where = qb.where();
				where.eq("mPointId", pointId);

				List<PointAnalEntity> list = entityDao.query(qb.prepare());
				sort(list);
				headerEntity.mList = list;
				mMap.put(pointId, headerEntity);
			}
		} catch (SQLException e) {
			jp.teldenia.android.namidensetsu.debug.DebugDevelopment
					.printStackTrace(e);
		}
	}

	public void writeToDb() {
		try {
			final DbHelper helper = DbHelper.getHelper();
			TransactionManager.callInTransaction(helper.getConnectionSource(),
					new Callable<Void>() {
						public Void call() throws Exception {

							for (PointAnalHeaderEntity headerEntity : mMap
									.values()) {
								Dao<PointAnalHeaderEntity, String> headerDao = helper
										.getDao(PointAnalHeaderEntity.class);
								headerDao.createOrUpdate(headerEntity);

								Dao<PointAnalEntity, Integer> entityDao = helper
										.getDao(PointAnalEntity.class);
								// この地点の既存データを消去してから書き直す
								DeleteBuilder<PointAnalEntity, Integer> db = entityDao
										.deleteBuilder();
								// Deleting this point's rows first removes rows that are no longer
								// in mList; other points' rows are not touched.
								Where<PointAnalEntity, Integer> where2 = db
										.where();
								where2.eq("mPointId", headerEntity.mPointId);
								db.delete();

								for (int i = 0; i < headerEntity.mList.size(); i++) {
									entityDao.createOrUpdate(headerEntity.mList
											.get(i));
								}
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
	/**
	 * UpdateのデータをこのClassにも移す。
	 * 
	 * @param data
	 *            　UpdateData
	 */
	public void update(PointAnalData data) {
		for (PointAnalHeaderEntity item : data.mMap.values()) {
			// Entries are keyed by each header's own mPointId and overwrite any header already
			// cached for that point; points present only in this instance stay.
			this.mMap.put(item.mPointId, item);
		}
	}

	/**
	 * 1データをこのClassに追加する。
	 * 
	 * 同じデータがあったらそのデータをかぶせる。
	 * 
	 * @param data
	 */
	public void setHeaderEntity(PointAnalHeaderEntity data) {
		mMap.put(data.mPointId, data);
	}

	public static void sort(List<PointAnalEntity> list) {
		Collections.sort(list, new Comparator<PointAnalEntity>() {
			public int compare(PointAnalEntity data1, PointAnalEntity data2) {
				// Compares in milliseconds. Because Collections.sort is stable, rows with equal
				// dates keep their input order.
				int ret = Long.compare(data1.mDate.getTime(), data2.mDate.getTime());
				return ret;
			}
		});
	}

	public static PointAnalEntity getEntityFromHeaderEntity(
			PointAnalHeaderEntity entity, Date date) {
		long time = date.getTime();

		for (PointAnalEntity item : entity.mList) {
			// Matches to the millisecond and returns the first such row in list order, or null
			// when none matches.
			if (item.mDate.getTime() == time) {
				return item;
			}
		}

		return null;
	}

	public static PointAnalEntity getNewestEntityFromHeaderEntity(
			PointAnalHeaderEntity entity) {
		int size = entity.mList.size();
		// Relies on mList being in ascending date order, as readFromDb leaves it; with an empty
		// list the index is -1 and null is returned.
		int index = size - 1;
		if (index >= 0) {
			return entity.mList.get(index);
		}
		return null;
	}
}
