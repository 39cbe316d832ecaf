/*
 * Caches per-point CWM headers keyed by point id, each with its rows sorted by date, and moves
 * them between memory and the database through ORMLite. getHeaderEntityWithReadDb loads a missing
 * point via readFromDb, which fetches the header and the rows whose mPointId matches it. writeToDb
 * accepts exactly one cached point and, inside one transaction, upserts its header and replaces
 * all of its stored rows with the in-memory list.
 */
package jp.teldenia.android.namidensetsu.data;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import jp.teldenia.android.namidensetsu.db.DbHelper;
import jp.teldenia.android.namidensetsu.db.PointCwmEntity;
import jp.teldenia.android.namidensetsu.db.PointCwmHeaderEntity;

/**
 * 地点ごとのCWMデータ
 *
 */
public class PointCwmData {
	private Map<String, PointCwmHeaderEntity> mMap;

	public PointCwmData() {
		mMap = new HashMap<String, PointCwmHeaderEntity>();
	}

	// ====================================================================
	// Getter / Setter
	// ====================================================================
	public PointCwmHeaderEntity getHeaderEntity(String pointId) {
		return mMap.get(pointId);
	}

	public PointCwmHeaderEntity getHeaderEntityWithReadDb(String pointId) {
		PointCwmHeaderEntity entity = mMap.get(pointId);
		// A point absent from the database is never cached, so it is re-queried on every call and
		// null is returned.
		if (entity == null) {
			readFromDb(pointId);
		}
		return mMap.get(pointId);
	}

	// ====================================================================
	// Read / Write to DB
	// ====================================================================
	public void readFromDb(String pointId) {
		try {
			DbHelper helper = DbHelper.getHelper();
			Dao<PointCwmHeaderEntity, String> headerDao = helper
					.getDao(PointCwmHeaderEntity.class);
			PointCwmHeaderEntity headerEntity = headerDao
					.queryForId(pointId);

			if (headerEntity != null) {

				Dao<PointCwmEntity, Integer> entityDao = helper
						.getDao(PointCwmEntity.class);
				QueryBuilder<PointCwmEntity, Integer> qb = entityDao
						.queryBuilder();
				Where<PointCwmEntity, Integer> where = qb.where();
				where.eq("mPointId", pointId);

				List<PointCwmEntity> list = entityDao.query(qb.prepare());
				// Sorting here lets callers treat mList as oldest-first.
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
		// Any count other than one, including an empty map, throws before the transaction starts,
		// so a write never covers several points at once.
		if (mMap.size() != 1) {
			throw new RuntimeException();
		}
		try {
			final DbHelper helper = DbHelper.getHelper();
			TransactionManager.callInTransaction(helper.getConnectionSource(),
					new Callable<Void>() {
						public Void call() throws Exception {

							for (PointCwmHeaderEntity headerEntity : mMap
									.values()) {
								Dao<PointCwmHeaderEntity, String> headerDao = helper
										.getDao(PointCwmHeaderEntity.class);
								headerDao.createOrUpdate(headerEntity);

								Dao<PointCwmEntity, Integer> entityDao = helper
										.getDao(PointCwmEntity.class);
								// この地点の既存データを消去してから書き直す
								DeleteBuilder<PointCwmEntity, Integer> db = entityDao
										.deleteBuilder();
								Where<PointCwmEntity, Integer> where2 = db
										.where();
								where2.eq("mPointId", headerEntity.mPointId);
								// Removing the point's stored rows before inserting keeps deleted
								// entries from lingering; a failure later in the transaction rolls
								// this delete back as well.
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
	public void update(PointCwmData data) {
		for (PointCwmHeaderEntity item : data.mMap.values()) {
			// Adds or overwrites by each header's own mPointId; after merging in a second point,
			// writeToDb on this instance throws because the map holds two entries.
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
	public void setHeaderEntity(PointCwmHeaderEntity data) {
		mMap.put(data.mPointId, data);
	}

	public static void sort(List<PointCwmEntity> list) {
		Collections.sort(list, new Comparator<PointCwmEntity>() {
			public int compare(PointCwmEntity data1, PointCwmEntity data2) {
				// Compares whole seconds: times of 1,500 ms and 1,999 ms both become 1 and count
				// as equal, so such rows keep their query order under the stable sort.
				int ret = Long.compare(data1.mDate.getTime() / 1000, data2.mDate.getTime() / 1000);
				return ret;
			}
		});
	}
}
