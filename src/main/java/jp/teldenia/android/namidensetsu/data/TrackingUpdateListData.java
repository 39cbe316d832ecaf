/*
 * Caches one TrackingUpdateListEntity, the row with id 0, in memory. getEntity loads it lazily
 * from the database, setEntity replaces it, and writeToDb saves whatever is held back to the same
 * table.
 */
package jp.teldenia.android.namidensetsu.data;

import com.j256.ormlite.misc.TransactionManager;

import java.sql.SQLException;
import java.util.concurrent.Callable;

import jp.teldenia.android.namidensetsu.db.DbHelper;
import jp.teldenia.android.namidensetsu.db.TrackingUpdateListEntity;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;

/**
 * アップデートされたトラッキング名称リストのデータクラス。
 */
public class TrackingUpdateListData {
	
	private TrackingUpdateListEntity mEntity;
	
	public TrackingUpdateListData(){
	}
	
	/**
	 * エンティティを取得。
	 * エンティティが無い場合DBからの読み込みを行う。
	 * @return エンティティ。
	 */
	public TrackingUpdateListEntity getEntity() {
		// If the query failed or found no row, mEntity stays null, so the next call tries the
		// database again.
		if (mEntity == null) {
			readFromDb();
		}
		return mEntity;
	}

	public void readFromDb(){
		try {
			// Reads the row with id 0. A SQLException is only logged and leaves the held entity as
			// it was.
			mEntity = DbHelper.getHelper().<com.j256.ormlite.dao.Dao<TrackingUpdateListEntity, Integer>, TrackingUpdateListEntity>getDao(TrackingUpdateListEntity.class).queryForId(0);
		} catch (SQLException e) {
			DebugDevelopment.printStackTrace(e);
		}
	}
	
	public void writeToDb(){
		try {
			final DbHelper helper = DbHelper.getHelper();
			TransactionManager.callInTransaction(
					helper.getConnectionSource(),
					new Callable<Void>() {
						@Override
						public Void call() throws Exception {
							// createOrUpdate updates the row with the same id, or inserts it if
							// none exists.
							helper.getDao(TrackingUpdateListEntity.class).createOrUpdate(mEntity);
							return null;
						}
					});
		} catch (SQLException e) {
			DebugDevelopment.printStackTrace(e);
		}
	}

	public void setEntity(TrackingUpdateListEntity entity){
		mEntity = entity;
	}		
}
