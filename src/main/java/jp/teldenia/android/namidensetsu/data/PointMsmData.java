/*
 * Caches header entities by point id and moves them, with their child rows, between memory and the
 * database through ORMLite DAOs taken from DbHelper. readFromDb loads a header and every child row
 * whose mPointId matches, sorts the children by date and puts the header in the map;
 * getHeaderEntityWithReadDb calls it on a cache miss. writeToDb saves the cached header and
 * replaces its children inside one transaction, and needs exactly one cached entry. update and
 * setHeaderEntity change the map only, so nothing reaches the database until writeToDb runs.
 */
package jp.teldenia.android.namidensetsu.data;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import jp.teldenia.android.namidensetsu.db.DbHelper;
import jp.teldenia.android.namidensetsu.db.PointMsmEntity;
import jp.teldenia.android.namidensetsu.db.PointMsmHeaderEntity;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;

public class PointMsmData {
    /**
     * Filled only by readFromDb, setHeaderEntity and update; readFromDb keys by the requested id,
     * the other two by each header's own mPointId.
     */
    private Map<String, PointMsmHeaderEntity> mMap = new HashMap<>();

    public PointMsmHeaderEntity getHeaderEntity(String pointId) {
        return mMap.get(pointId);
    }

    public PointMsmHeaderEntity getHeaderEntityWithReadDb(String pointId) {
        PointMsmHeaderEntity headerEntity = mMap.get(pointId);
        // If no header row has this id, or the query fails, the map stays unchanged and the second
        // lookup returns null.
        if (headerEntity == null) {
            readFromDb(pointId);
        }
        headerEntity = mMap.get(pointId);
        return headerEntity;
    }

    public void readFromDb(String pointId) {
        final DbHelper helper;
        try {
            helper = DbHelper.getHelper();
            // queryForId returns null for an unknown id, so no child query runs and nothing is
            // cached for that id.
            PointMsmHeaderEntity headerEntity = helper.<Dao<PointMsmHeaderEntity, String>, PointMsmHeaderEntity>getDao(PointMsmHeaderEntity.class).queryForId(pointId);
            if (headerEntity != null) {
                Dao<PointMsmEntity, ?> dao = helper.getDao(PointMsmEntity.class);
                QueryBuilder<PointMsmEntity, ?> query = dao.queryBuilder();
                query.where().eq("mPointId", pointId);
                headerEntity.mList = dao.query(query.prepare());
                // The query gives no order, so children are sorted oldest first before the header
                // becomes visible in the map.
                sort(headerEntity.mList);
                mMap.put(pointId, headerEntity);
            }
        } catch (SQLException e) {
            // A failure is only logged; a header already cached under this id is left as it was.
            DebugDevelopment.printStackTrace(e);
        }
    }

    public void writeToDb() {
        // Zero or two or more cached headers throw an unchecked exception before any database work
        // starts.
        if (mMap.size() != 1) {
            throw new RuntimeException();
        }
        // データベースインスタンスを取得する
        try {
            final DbHelper helper = DbHelper.getHelper();
            // ORMLite commits when call returns and rolls back if it throws, so the header and its
            // children change together.
            TransactionManager.callInTransaction(helper.getConnectionSource(),
                    new Callable<Void>() {
                        public Void call() throws Exception {
                            for (PointMsmHeaderEntity entity : mMap.values()) {
                                helper.getDao(PointMsmHeaderEntity.class).createOrUpdate(entity);
                                Dao<PointMsmEntity, ?> dao = helper.getDao(PointMsmEntity.class);
                                // Deleting all stored children of the point before re-inserting
                                // mList also removes rows that are no longer in the in-memory
                                // list.
                                DeleteBuilder<?, ?> deleteBuilder = dao.deleteBuilder();
                                deleteBuilder.where().eq("mPointId", entity.mPointId);
                                deleteBuilder.delete();
                                for (int i = 0; i < entity.mList.size(); i++) {
                                    dao.createOrUpdate(entity.mList.get(i));
                                }
                            }
                            return null;
                        }
                    });
        } catch (SQLException e) {
            DebugDevelopment.printStackTrace(e);
        }
    }

    public void update(PointMsmData other) {
        for (PointMsmHeaderEntity headerEntity : other.mMap.values()) {
            // A header with an id already present replaces it; the objects are shared with other,
            // not copied.
            mMap.put(headerEntity.mPointId, headerEntity);
        }
    }

    public void setHeaderEntity(PointMsmHeaderEntity headerEntity) {
        mMap.put(headerEntity.mPointId, headerEntity);
    }

    /**
     * Sorts ascending by date at whole-second precision: dates within the same second compare as
     * equal, which keeps their prior order because the sort is stable.
     */
    public static void sort(List<PointMsmEntity> list) {
        Collections.sort(list, new Comparator<PointMsmEntity>() {
            public int compare(PointMsmEntity lhs, PointMsmEntity rhs) {
                // Integer division drops the milliseconds: 1500 and 1999 both give 1 and tie,
                // while 1999 and 2000 give 1 and 2.
                return Long.compare(lhs.mDate.getTime() / 1000, rhs.mDate.getTime() / 1000);
            }
        });
    }
}
