/*
 * Caches header entities by point id and moves them, with their time-stamped child rows, between
 * memory and the database through ORMLite DAOs from DbHelper. readFromDb loads a header and its
 * children by the column mPointId, sorts them by date and caches the header;
 * getHeaderEntityWithReadDb calls it on a miss, and getHeaderEntities reads only the cache.
 * writeToDb stores every cached header and replaces its children in one transaction. The static
 * helpers pick a child by exact time or take the last one, which is the newest when the list is
 * sorted.
 */
package jp.teldenia.android.namidensetsu.data;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;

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
import jp.teldenia.android.namidensetsu.db.PointQmaEntity;
import jp.teldenia.android.namidensetsu.db.PointQmaHeaderEntity;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;

public class PointQmaData {
    /**
     * Filled only by readFromDb, setHeaderEntity and update; readFromDb keys by the requested id,
     * the other two by each header's own mPointId.
     */
    private Map<String, PointQmaHeaderEntity> mMap = new HashMap<>();

    public PointQmaHeaderEntity getHeaderEntity(String pointId) {
        return mMap.get(pointId);
    }

    public PointQmaHeaderEntity getHeaderEntityWithReadDb(String pointId) {
        PointQmaHeaderEntity headerEntity = mMap.get(pointId);
        // After a miss the map is read again; an unknown id or a failed read still yields null.
        if (headerEntity == null) {
            readFromDb(pointId);
        }
        headerEntity = mMap.get(pointId);
        return headerEntity;
    }

    public List<PointQmaHeaderEntity> getHeaderEntities(List<String> pointIdList) {
        // No database access: ids missing from the cache are skipped, the order of pointIdList is
        // kept, and a repeated id adds the same header twice.
        List<PointQmaHeaderEntity> list = new ArrayList<>();
        for (String pointId : pointIdList) {
            PointQmaHeaderEntity headerEntity = mMap.get(pointId);
            if (headerEntity != null) {
                list.add(headerEntity);
            }
        }
        return list;
    }

    public void readFromDb(String pointId) {
        final DbHelper helper;
        try {
            helper = DbHelper.getHelper();
            // queryForId returns null for an unknown id, so neither the child query nor the map
            // update happens.
            PointQmaHeaderEntity headerEntity = helper.<Dao<PointQmaHeaderEntity, String>, PointQmaHeaderEntity>getDao(PointQmaHeaderEntity.class).queryForId(pointId);
            if (headerEntity != null) {
                Dao<PointQmaEntity, ?> dao = helper.getDao(PointQmaEntity.class);
                QueryBuilder<PointQmaEntity, ?> query = dao.queryBuilder();
                query.where().eq("mPointId", pointId);
                headerEntity.mList = dao.query(query.prepare());
                // Children are sorted before the header enters the map, so cached lists from the
                // database are always oldest first.
                sort(headerEntity.mList);
                mMap.put(pointId, headerEntity);
            }
        } catch (SQLException e) {
            // Only logged; a header already cached under this id is left unchanged.
            DebugDevelopment.printStackTrace(e);
        }
    }

    public void writeToDb() {
        // データベースインスタンスを取得する
        try {
            final DbHelper helper = DbHelper.getHelper();
            // All cached headers are written in one transaction, so an exception for any of them
            // rolls back the whole write; an empty map commits nothing.
            TransactionManager.callInTransaction(helper.getConnectionSource(),
                    new Callable<Void>() {
                        public Void call() throws Exception {
                            for (PointQmaHeaderEntity entity : mMap.values()) {
                                helper.getDao(PointQmaHeaderEntity.class).createOrUpdate(entity);
                                Dao<PointQmaEntity, ?> dao = helper.getDao(PointQmaEntity.class);
                                // Deleting the point's stored children before re-inserting mList
                                // removes rows that were dropped from the list in memory.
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

    public void update(PointQmaData other) {
        for (PointQmaHeaderEntity headerEntity : other.mMap.values()) {
            // A header with an id already present replaces it; the objects are shared with other,
            // not copied.
            mMap.put(headerEntity.mPointId, headerEntity);
        }
    }

    public void setHeaderEntity(PointQmaHeaderEntity headerEntity) {
        mMap.put(headerEntity.mPointId, headerEntity);
    }

    /**
     * Sorts ascending by date in whole seconds: dates within the same second
     * compare as equal.
     */
    public static void sort(List<PointQmaEntity> list) {
        // The sort is stable, so same-second children keep their query order; for example, 1000 ms
        // and 1999 ms both divide to 1.
        Collections.sort(list, new Comparator<PointQmaEntity>() {
            public int compare(PointQmaEntity lhs, PointQmaEntity rhs) {
                return Long.compare(lhs.mDate.getTime() / 1000, rhs.mDate.getTime() / 1000);
            }
        });
    }

    public static PointQmaEntity getEntityFromHeaderEntity(PointQmaHeaderEntity header, Date date) {
        // Only an exact millisecond match counts: a date of 1500 ms does not find a child at 1000
        // ms. The first match in list order is returned, or null.
        long time = date.getTime();

        for (PointQmaEntity qmaEntity : header.mList) {
            if (qmaEntity.mDate.getTime() == time) {
                return qmaEntity;
            }
        }
        return null;
    }

    public static PointQmaEntity getNewestEntityFromHeaderEntity(PointQmaHeaderEntity header) {
        int num = header.mList.size();

        // The newest child is the last one only if the list is sorted ascending; with an empty
        // list num - 1 is -1, so null is returned.
        if (0 <= num - 1) {
            return header.mList.get(num - 1);
        } else {
            return null;
        }
    }
}
