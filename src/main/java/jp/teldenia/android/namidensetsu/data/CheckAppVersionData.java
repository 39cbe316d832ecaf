/*
 * Holds one CheckAppVersionEntity stored under id 0 and moves it between memory and the database
 * through ORMLite.
 */
package jp.teldenia.android.namidensetsu.data;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;

import java.sql.SQLException;
import java.util.concurrent.Callable;

import jp.teldenia.android.namidensetsu.db.CheckAppVersionEntity;
import jp.teldenia.android.namidensetsu.db.DbHelper;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;

public class CheckAppVersionData {
	
	private CheckAppVersionEntity mEntity;
	
	public CheckAppVersionEntity getEntity(){
		return mEntity;
	}
	
	public void setEntity(CheckAppVersionEntity entity) {
		mEntity = entity;
	}
	
	public void readFromDb() {
		try {
			DbHelper helper = DbHelper.getHelper();
			Dao<CheckAppVersionEntity, Integer> dao = helper.getDao(CheckAppVersionEntity.class);
			// queryForId returns null when no row with id 0 exists, so mEntity can be null after
			// reading; an SQLException is printed and leaves mEntity unchanged.
			mEntity = dao.queryForId(0);
		}catch (SQLException e) {
			DebugDevelopment.printStackTrace(e);
		}
	}
	
	public void writeToDb() {
		try {

			final DbHelper helper = DbHelper.getHelper();

			TransactionManager.callInTransaction(helper.getConnectionSource(),
					new Callable<Void>() {
						public Void call() throws Exception {
							Dao<CheckAppVersionEntity, Integer> headerDao = helper.getDao(CheckAppVersionEntity.class);
							// Inserts or updates the single row inside a transaction; mEntity must
							// be non-null.
							headerDao.createOrUpdate(mEntity);

							return null;
						}
					});

		} catch (SQLException e) {
			DebugDevelopment.printStackTrace(e);
		}
	}
}
