/*
 * Keeps counts of the useful button for each point and date in a two-level map, keyed first by
 * point ID and then by the measurement date in milliseconds, and syncs it with the database
 * through ORMLite. Lookups read memory only, except getEntityWithReadDb, which falls back to
 * readFromDb and loads the matching rows into the map through setCount. update merges another
 * instance through updateCount, which replaces a cached entry unless the cached count is strictly
 * greater. writeToDb saves every cached entity in one transaction, first deleting stored rows with
 * the same point ID and date.
 */
package jp.teldenia.android.namidensetsu.data;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import jp.teldenia.android.namidensetsu.db.CountPushUsefulButtonEntity;
import jp.teldenia.android.namidensetsu.db.DbHelper;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;

/**
 * 役に立ったボタンの押下数の情報を保持するデータクラスです。
 */
public class CountPushUsefulButtonData {
	/** ポイントIDと情報の構造体のマップ */
	private Map<String, Map<Long, CountPushUsefulButtonEntity>> mMap = new HashMap<String, Map<Long, CountPushUsefulButtonEntity>>();

	/**
	 * 情報を取得します。
	 * @param pointId ポイントID
	 * @param date ポイントIDとの組み合わせで一意に特定される日付情報
	 * @return ポイント情報の構造体をリターンします。存在しない場合nullをリターンします。
	 */
	public CountPushUsefulButtonEntity getEntity(String pointId, Date date) {
		// The outer lookup is by point ID; a point with no inner map has nothing cached for any
		// date.
		Map<Long, CountPushUsefulButtonEntity> map1 = mMap.get(pointId);
		if(map1 == null) {
			return null;
		}else {
			// The inner key is date.getTime(), so a hit needs the exact millisecond value stored
			// in mMeasurementDateSerial; a Date on the same day but 1 ms off misses.
			return map1.get(date.getTime());
		}
	}
	/**
	 * 情報を取得します。
	 * 情報が存在しない場合 DB から再度読み込みを実施します。
	 * @param pointId ポイントID
	 * @param date ポイントIDとの組み合わせで一意に特定される日付情報
	 * @return ポイント情報の構造体をリターンします。存在しない場合nullをリターンします。
	 */
	public CountPushUsefulButtonEntity getEntityWithReadDb(String pointId, Date date) {
		CountPushUsefulButtonEntity e = getEntity(pointId, date);
		if(e == null) {
			// On a miss only this point and date are queried; if no row exists, the second lookup
			// still returns null.
			readFromDb(pointId, date);
			e = getEntity(pointId, date);
		}
		return e;
	}
	/**
	 * ストレージからデータを読み込みます。
	 * @param pointId ポイントID
	 * @param date 日付情報
	 */
	public void readFromDb(String pointId, Date date) {
		try {
			//読み込み
			Dao<CountPushUsefulButtonEntity, Long> dao = DbHelper.getHelper().getDao(CountPushUsefulButtonEntity.class);
			QueryBuilder<CountPushUsefulButtonEntity, Long> qb = dao.queryBuilder();
			// The query matches on the mPointId and mMeasurementDateSerial columns, mirroring the
			// two map keys, with the date compared as its millisecond value.
			Where<CountPushUsefulButtonEntity, Long> where = qb.where();
			where.eq("mPointId", pointId).and().eq("mMeasurementDateSerial", date.getTime());
			PreparedQuery<CountPushUsefulButtonEntity> query = qb.prepare();
			List<CountPushUsefulButtonEntity> list = dao.query(query);
			for(CountPushUsefulButtonEntity e: list) {
				// Rows go through setCount rather than updateCount, so a stored row overwrites any
				// cached entry for the same key without comparing counts.
				setCount(e);
			}
		}catch(SQLException e) {
			// A SQL failure is only logged; the map keeps its previous contents, and the caller's
			// lookup then returns null.
			DebugDevelopment.printStackTrace(e);
		}
	}

	/**
	 * ストレージにデータを保存します。
	 */
	public void writeToDb() {
		try {
			final DbHelper helper = DbHelper.getHelper();
			//トランザクション発行
			TransactionManager.callInTransaction(helper.getConnectionSource(),
					new Callable<Void>() {
				public Void call() throws Exception {
					//保存
					Dao<CountPushUsefulButtonEntity, Long> dao = helper.getDao(CountPushUsefulButtonEntity.class);
					for(Map<Long, CountPushUsefulButtonEntity> map: mMap.values()) {
						for(CountPushUsefulButtonEntity entity: map.values()) {
							//同じポイントID・日付の既存レコードを削除してから保存
							DeleteBuilder<CountPushUsefulButtonEntity, Long> deleteBuilder = dao.deleteBuilder();
							// Deleting by point ID and date before createOrUpdate leaves one
							// stored row per pair, even when the cached entity carries a different
							// ID from the stored row.
							deleteBuilder.where().eq("mPointId", entity.mPointId).and().eq("mMeasurementDateSerial", entity.mMeasurementDateSerial);
							deleteBuilder.delete();
							dao.createOrUpdate(entity);
						}
					}
					return null;
				}
			});
		}catch(SQLException e) {
			// callInTransaction rolls back the deletes and writes made so far when call throws,
			// and passes the error on as a SQLException, which is only logged here.
			DebugDevelopment.printStackTrace(e);
		}
	}

	/**
	 * カウントのセットを実施します。
	 * もともと存在している場合には、上書きされます。
	 * @param entity 設定するカウンタの構造体
	 */
	public void setCount(CountPushUsefulButtonEntity entity) {
		Map<Long, CountPushUsefulButtonEntity> map1 = mMap.get(entity.mPointId);
		if(map1 == null) {
			// The inner map is created on first use, so a point appears in mMap only once it has
			// at least one entity.
			map1 = new HashMap<Long, CountPushUsefulButtonEntity>();
			mMap.put(entity.mPointId, map1);
		}
		map1.put(entity.mMeasurementDateSerial, entity);
	}

	/**
	 * カウントのアップデートを実施します。
	 * もともと存在していなかった場合には、設定されます。
	 * @param entity 設定するカウンタの構造体
	 */
	public void updateCount(CountPushUsefulButtonEntity entity) {
		Map<Long, CountPushUsefulButtonEntity> map1 = mMap.get(entity.mPointId);
		if(map1 != null) {
			CountPushUsefulButtonEntity e = map1.get(entity.mMeasurementDateSerial);
			// Only a strictly larger cached count is kept: with a cached count of 5, an incoming 3
			// is ignored, while an incoming 5 or 7 replaces the cached entity.
			if(e != null && e.mCount > entity.mCount) {
				return;
			}
		}
		setCount(entity);
	}

	/**
	 * 更新を実施します。
	 * @param data 内容が更新なデータ
	 */
	public void update(CountPushUsefulButtonData data) {
		// The other instance's entity objects are stored by reference, so both instances then
		// share them.
		for(Map<Long, CountPushUsefulButtonEntity> map: data.mMap.values()) {
			for(CountPushUsefulButtonEntity e: map.values()) {
				updateCount(e);
			}
		}
	}

	/**
	 * 全てのデータに対して、最終読み込み時刻のセットを実施します。
	 * @param lastConfirmTime 最終読み込み時刻
	 */
	public void setAllLastConfirmTime(Date lastConfirmTime) {
		for(Map<Long, CountPushUsefulButtonEntity> map: mMap.values()) {
			for(CountPushUsefulButtonEntity entity: map.values()) {
				// Only the cached objects change; the new time reaches the database on the next
				// writeToDb.
				entity.mLastConfirmTime = lastConfirmTime;
			}
		}
	}
}
