/*
 * Caches design entities by design ID and mirrors them to the main database through DbHelper and
 * to a backup database through DbBackupHelper. The map is assigned only by readFromDb or
 * readFromDbBackup, so those must succeed before lookups or setIsInstalled can use it.
 * setIsInstalled changes or creates one entry and at once saves only that design, while the
 * no-argument writers save every entry. Each writer deletes stored rows with the same mDesignId
 * before createOrUpdate, inside one transaction.
 */
package jp.teldenia.android.namidensetsu.data;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import jp.teldenia.android.namidensetsu.db.DbBackupHelper;
import jp.teldenia.android.namidensetsu.db.DbHelper;
import jp.teldenia.android.namidensetsu.db.DesignEntity;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;

/**
 * デザイン情報を保持するデータクラスです。
 */
public class DesignData {
	/**
	 * Each read builds a new map and swaps it in whole.
	 */
	private Map<String, DesignEntity> mMap;

	/**
	 * 情報を取得します。
	 * @param designId デザインID
	 * @return エンティティをリターンします
	 */
	public DesignEntity getEntity(String designId) {
			return mMap.get(designId);
	}

	/**
	 * デザインIDのリストを取得します。
	 * @return デザインIDのリストをリターンします。
	 */
	public List<String> getDesignIdList() {
		List<String> list = new ArrayList<String>();
		// The order follows HashMap iteration, not database order.
		for(DesignEntity entity: mMap.values()) {
			list.add(entity.mDesignId);
		}
		return list;
	}


	/**
	 * 設定変更を実施します。
	 * @param designId デザインID
	 * @param isInstalled インストールがされている状態かどうかです。
	 */
	public void setIsInstalled(String designId, boolean isInstalled) {
		DesignEntity entity = mMap.get(designId);
		if(entity == null) {
			// An unknown ID gets a new entity with only the ID and the installed flag set.
			entity = new DesignEntity();
			entity.mDesignId = designId;
			mMap.put(entity.mDesignId, entity);
		}
		entity.mIsInstalled = isInstalled;
		// Only this design is written, so other unsaved edits in the map stay unsaved.
		writeToDb(designId);
	}

	/**
	 * ストレージからデータを読み込みます。
	 */
	public void readFromDb() {
		try {
			List<DesignEntity> list = DbHelper.getHelper().getDao(DesignEntity.class).queryForAll();
			Map<String, DesignEntity> map = new HashMap<>();
			for(DesignEntity e: list) {
				map.put(e.mDesignId, e);
			}
			// The map is replaced only after the query and the loop finish, so a failing query
			// leaves the previous map in place.
			mMap = map;
		}catch(SQLException e) {
			DebugDevelopment.printStackTrace(e);
		}
	}
	/**
	 * ストレージにデータを保存します。
	 */
	public void writeToDb(final String designId) {
		try {
			final DbHelper helper = DbHelper.getHelper();
			//トランザクション発行
			TransactionManager.callInTransaction(helper.getConnectionSource(),
					new Callable<Void>() {
				public Void call() throws Exception {
					DesignEntity entity = mMap.get(designId);
					// When the ID is not in the map, nothing is deleted or written.
					if(entity == null) {
						return null;
					}
					//保存
					Dao<DesignEntity, String> dao = helper.getDao(DesignEntity.class);
					DeleteBuilder<DesignEntity, String> deleteBuilder = dao.deleteBuilder();
					deleteBuilder.where().eq("mDesignId", entity.mDesignId);
					deleteBuilder.delete();
					dao.createOrUpdate(entity);
					return null;
				}
			});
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
					// With an empty map nothing is written, so stored rows stay; rows for designs
					// that are not in the map are never removed here.
					if(mMap.size() == 0) {
						return null;
					}
					//保存
					Dao<DesignEntity, String> dao = helper.getDao(DesignEntity.class);
					//既存レコードを削除してから保存
					for(DesignEntity entity: mMap.values()) {
						DeleteBuilder<DesignEntity, String> deleteBuilder = dao.deleteBuilder();
						deleteBuilder.where().eq("mDesignId", entity.mDesignId);
						deleteBuilder.delete();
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
	 * バックアップストレージからデータを読み込みます。
	 */
	public void readFromDbBackup() {
		try {
			List<DesignEntity> list = DbBackupHelper.getHelper().getDao(DesignEntity.class).queryForAll();
			Map<String, DesignEntity> map = new HashMap<>();
			for(DesignEntity e: list) {
				map.put(e.mDesignId, e);
			}
			// This replaces the in-memory map with the backup database's contents, not a merge.
			mMap = map;
		}catch(SQLException e) {
			DebugDevelopment.printStackTrace(e);
		}
	}
	/**
	 * バックアップストレージにデータを保存します。
	 */
	public void writeToDbBackup() {
		try {
			final DbBackupHelper helper = DbBackupHelper.getHelper();
			//トランザクション発行
			TransactionManager.callInTransaction(helper.getConnectionSource(),
					new Callable<Void>() {
				public Void call() throws Exception {
					// The backup write follows the same rule: an empty map writes nothing and
					// deletes nothing.
					if(mMap.size() == 0) {
						return null;
					}
					//保存
					Dao<DesignEntity, String> dao = helper.getDao(DesignEntity.class);
					//既存レコードを削除してから保存
					for(DesignEntity entity: mMap.values()) {
						DeleteBuilder<DesignEntity, String> deleteBuilder = dao.deleteBuilder();
						deleteBuilder.where().eq("mDesignId", entity.mDesignId);
						deleteBuilder.delete();
						dao.createOrUpdate(entity);
					}

					return null;
				}
			});
		}catch(SQLException e) {
			DebugDevelopment.printStackTrace(e);
		}
	}
}
