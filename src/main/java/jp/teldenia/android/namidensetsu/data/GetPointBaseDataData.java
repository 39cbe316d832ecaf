/*
 * Caches base-data entities by point ID and syncs them with the database through ORMLite.
 * readFromDb replaces the whole map with all stored rows. update and addEntity put entries by
 * point ID, so later entries replace earlier ones without comparison. writeToDb inserts or updates
 * every cached entity in one transaction, and setAllLastConfirmTime stamps every cached entity in
 * memory only.
 */
package jp.teldenia.android.namidensetsu.data;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;

import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import jp.teldenia.android.namidensetsu.db.DbHelper;
import jp.teldenia.android.namidensetsu.db.GetPointBaseDataEntity;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;

/**
 * ポイント基本データの情報を保持するデータクラスです。
 */
public class GetPointBaseDataData {
	/** ポイントIDと情報の構造体のマップ */
	private Map<String, GetPointBaseDataEntity> mMap = new HashMap<String, GetPointBaseDataEntity>();

	/**
	 * 情報を取得します。
	 * @param pointId ポイントID
	 * @return ポイント情報の構造体をリターンします。存在しない場合nullをリターンします。
	 */
	public GetPointBaseDataEntity getEntity(String pointId) {
		// Returns null for a point that is not cached.
		return mMap.get(pointId);
	}


	/**
	 * ストレージからデータを読み込みます。
	 */
	public void readFromDb() {
		try {
			//読み込み
			Dao<GetPointBaseDataEntity, Integer> dao = DbHelper.getHelper().getDao(GetPointBaseDataEntity.class);
			List<GetPointBaseDataEntity> list = dao.queryForAll();
			//マップに変換
			mMap = new HashMap<String, GetPointBaseDataEntity>();
			for(GetPointBaseDataEntity entity: list) {
				mMap.put(entity.mPointId, entity);
			}
		}catch(SQLException e) {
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
					Dao<GetPointBaseDataEntity, Integer> dao = helper.getDao(GetPointBaseDataEntity.class);
					for(GetPointBaseDataEntity entity: mMap.values()) {
						// Entities are inserted or updated by their own ID; stored rows for points
						// missing from the map stay in the table.
						dao.createOrUpdate(entity);
					}
					return null;
				}
			});
		}catch(SQLException e) {
			DebugDevelopment.printStackTrace(e);
		}
	}
	/**
	 * 更新を実施します。
	 * @param data 更新するデータ
	 */
	public void update(GetPointBaseDataData data) {
		for(GetPointBaseDataEntity e: data.mMap.values()) {
			// Entries replace cached ones without any check, and the entity objects are shared
			// with the other instance.
			mMap.put(e.mPointId, e);
		}
	}

	/**
	 * 全てのデータに対して、最終読み込み時刻のセットを実施します。
	 * @param lastConfirmTime 最終読み込み時刻
	 */
	public void setAllLastConfirmTime(Date lastConfirmTime) {
		for(GetPointBaseDataEntity entity: mMap.values()) {
			// The new time reaches the database only on the next writeToDb.
			entity.mLastConfirmTime = lastConfirmTime;
		}
	}
	/**
	 * エンティティを追加します。
	 */
	public void addEntity(GetPointBaseDataEntity entity) {
		// An entity with an already cached point ID replaces the earlier one.
		mMap.put(entity.mPointId, entity);
	}
}
