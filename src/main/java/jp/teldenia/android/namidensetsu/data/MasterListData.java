/*
 * Keeps a single MasterListEntity, loaded from the main database as the row with id 0 and saved
 * back with createOrUpdate inside a transaction. readFromDb replaces the cached entity; setEntity
 * replaces it directly.
 */
package jp.teldenia.android.namidensetsu.data;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;

import java.sql.SQLException;
import java.util.concurrent.Callable;

import jp.teldenia.android.namidensetsu.db.DbHelper;
import jp.teldenia.android.namidensetsu.db.MasterListEntity;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;

public class MasterListData {
    private MasterListEntity mEntity;

    public MasterListEntity getEntity() {
        return mEntity;
    }

    public void readFromDb() {
		try {
            final DbHelper helper = DbHelper.getHelper();
    		// queryForId returns null when no row with id 0 exists, which clears the cached
    		// entity; a SQLException instead leaves it unchanged.
    		mEntity = helper.<Dao<MasterListEntity, Integer>, MasterListEntity>getDao(MasterListEntity.class).queryForId(0);
        } catch (SQLException e) {
            DebugDevelopment.printStackTrace(e);
        }
    }

    public void writeToDb() {
        try {
            final DbHelper helper = DbHelper.getHelper();
            TransactionManager.callInTransaction(helper.getConnectionSource(), new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    Dao<MasterListEntity, Integer> dao = helper.getDao(MasterListEntity.class);
                    dao.createOrUpdate(mEntity);
					return null;
                }
            });
        } catch (SQLException e) {
            DebugDevelopment.printStackTrace(e);
        }
    }

	public void setEntity(MasterListEntity entity) {
		mEntity = entity;
	}
}
