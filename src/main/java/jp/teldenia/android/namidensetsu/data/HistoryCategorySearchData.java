/*
 * Caches HistoryCategorySearchEntity rows in a map keyed by their mDummyId. It copies them between
 * that map and either the main database (DbHelper) or the backup database (DbBackupHelper). The
 * read methods replace the whole map. The write methods rewrite the whole table from the map
 * inside one transaction, so reading from one database and then writing to the other copies the
 * table across. mMap is assigned only by a successful read, so a read must come before any write.
 */
package jp.teldenia.android.namidensetsu.data;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import jp.teldenia.android.namidensetsu.db.DbBackupHelper;
import jp.teldenia.android.namidensetsu.db.DbHelper;
import jp.teldenia.android.namidensetsu.db.HistoryCategorySearchEntity;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;

public class HistoryCategorySearchData {
    /**
     * Keyed by each entity's mDummyId; stays null until a read succeeds.
     */
    private Map<Integer, HistoryCategorySearchEntity> mMap;

    public void readFromDb() {
		try {
            final DbHelper helper = DbHelper.getHelper();
    		List<HistoryCategorySearchEntity> list = helper.getDao(HistoryCategorySearchEntity.class).queryForAll();
    		// Built in a local map and assigned only at the end, so a SQLException leaves the
    		// previous map in place; with duplicate mDummyId values the later row in the query
    		// result wins.
    		Map<Integer, HistoryCategorySearchEntity> map = new HashMap<Integer, HistoryCategorySearchEntity>();
    		for (HistoryCategorySearchEntity e: list) {
    			map.put(e.mDummyId, e);
    		}
    		mMap = map;
        } catch (SQLException e) {
            DebugDevelopment.printStackTrace(e);
        }
    }

    public void readFromDbBackup() {
		try {
            final DbBackupHelper helper = DbBackupHelper.getHelper();
    		List<HistoryCategorySearchEntity> list = helper.getDao(HistoryCategorySearchEntity.class).queryForAll();
    		Map<Integer, HistoryCategorySearchEntity> map = new HashMap<Integer, HistoryCategorySearchEntity>();
    		for (HistoryCategorySearchEntity e: list) {
    			map.put(e.mDummyId, e);
    		}
    		mMap = map;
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
                    // An empty map returns before the delete, so the stored rows are kept rather
                    // than cleared.
                    if (mMap.size() == 0) {return null;}
                    Dao<HistoryCategorySearchEntity, Integer> dao = helper.getDao(HistoryCategorySearchEntity.class);
                    // The builder has no where clause, so this deletes every row in the table
                    // before re-adding; an exception anywhere in this callable rolls the delete
                    // back together with the inserts.
                    dao.deleteBuilder().delete();
                    for (int i = 0; i < mMap.size(); i++) {
                        // Looks entities up by integer keys 0 through size minus one, so the
                        // mDummyId keys must run from 0 with no gaps; e.g. keys {0,1,2} write
                        // three rows.
                        HistoryCategorySearchEntity entity = mMap.get(i);
                        dao.createOrUpdate(entity);
                    }
					return null;
                }
            });
        } catch (SQLException e) {
            DebugDevelopment.printStackTrace(e);
        }
    }

    public void writeToDbBackup() {
        try {
            final DbBackupHelper helper = DbBackupHelper.getHelper();
            TransactionManager.callInTransaction(helper.getConnectionSource(), new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    // Same rules as writeToDb, but against the backup database's connection and
                    // tables.
                    if (mMap.size() == 0) {return null;}
                    Dao<HistoryCategorySearchEntity, Integer> dao = helper.getDao(HistoryCategorySearchEntity.class);
                    dao.deleteBuilder().delete();
                    for (int i = 0; i < mMap.size(); i++) {
                        HistoryCategorySearchEntity entity = mMap.get(i);
                        dao.createOrUpdate(entity);
                    }
					return null;
                }
            });
        } catch (SQLException e) {
            DebugDevelopment.printStackTrace(e);
        }
    }
}
