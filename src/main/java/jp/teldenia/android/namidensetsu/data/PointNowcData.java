/*
 * Caches header entities by point id and moves them, with their time-stamped child rows, between
 * memory and the database through ORMLite DAOs from DbHelper. readFromDb loads a header and the
 * children sharing its mPointId, sorts them by date and caches the header;
 * getHeaderEntityWithReadDb uses it on a miss, while getHeaderEntities only reads the cache.
 * writeToDb saves all cached headers and replaces their children in one transaction. The static
 * helpers find a child by exact time or return the last one, and expect children sorted oldest
 * first.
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
import jp.teldenia.android.namidensetsu.db.PointNowcEntity;
import jp.teldenia.android.namidensetsu.db.PointNowcHeaderEntity;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;

public class PointNowcData {
    /**
     * Filled only by readFromDb, setHeaderEntity and update; readFromDb keys by the requested id,
     * the other two by each header's own mPointId.
     */
    private Map<String, PointNowcHeaderEntity> mMap = new HashMap<>();

    public PointNowcHeaderEntity getHeaderEntity(String pointId) {
        return mMap.get(pointId);
    }

    public PointNowcHeaderEntity getHeaderEntityWithReadDb(String pointId) {
        PointNowcHeaderEntity headerEntity = mMap.get(pointId);
        // If the id has no header row, or the read fails, the map is unchanged and null is
        // returned.
        if (headerEntity == null) {
            readFromDb(pointId);
        }
        headerEntity = mMap.get(pointId);
        return headerEntity;
    }

    public List<PointNowcHeaderEntity> getHeaderEntities(List<String> pointIdList) {
        // Looks only in the cache: uncached ids are skipped, output follows pointIdList order, and
        // a repeated id adds the same header twice.
        List<PointNowcHeaderEntity> list = new ArrayList<>();
        for (String pointId : pointIdList) {
            PointNowcHeaderEntity headerEntity = mMap.get(pointId);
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
            // A null result means no header row, so the child query is skipped and nothing is
            // cached.
            PointNowcHeaderEntity headerEntity = helper.<Dao<PointNowcHeaderEntity, String>, PointNowcHeaderEntity>getDao(PointNowcHeaderEntity.class).queryForId(pointId);
            if (headerEntity != null) {
                Dao<PointNowcEntity, ?> dao = helper.getDao(PointNowcEntity.class);
                QueryBuilder<PointNowcEntity, ?> query = dao.queryBuilder();
                query.where().eq("mPointId", pointId);
                headerEntity.mList = dao.query(query.prepare());
                // Sorting before caching guarantees that any header read from the database has its
                // children oldest first.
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
            // One transaction covers every cached header: an empty map writes nothing, and an
            // exception for any header rolls back all earlier writes.
            TransactionManager.callInTransaction(helper.getConnectionSource(),
                    new Callable<Void>() {
                        public Void call() throws Exception {
                            for (PointNowcHeaderEntity entity : mMap.values()) {
                                helper.getDao(PointNowcHeaderEntity.class).createOrUpdate(entity);
                                Dao<PointNowcEntity, ?> dao = helper.getDao(PointNowcEntity.class);
                                // Removing all stored children of the point first makes the table
                                // match mList exactly, including rows deleted in memory.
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

    public void update(PointNowcData other) {
        for (PointNowcHeaderEntity headerEntity : other.mMap.values()) {
            // A header with an id already present replaces it; the objects are shared with other,
            // not copied.
            mMap.put(headerEntity.mPointId, headerEntity);
        }
    }

    public void setHeaderEntity(PointNowcHeaderEntity headerEntity) {
        mMap.put(headerEntity.mPointId, headerEntity);
    }

    /**
     * Sorts ascending by date in whole seconds: dates within the same second
     * compare as equal.
     */
    public static void sort(List<PointNowcEntity> list) {
        // Collections.sort is stable, so children in the same second keep their query order; 1500
        // ms and 1999 ms both truncate to 1.
        Collections.sort(list, new Comparator<PointNowcEntity>() {
            public int compare(PointNowcEntity lhs, PointNowcEntity rhs) {
                return Long.compare(lhs.mDate.getTime() / 1000, rhs.mDate.getTime() / 1000);
            }
        });
    }

    public static PointNowcEntity getEntityFromHeaderEntity(PointNowcHeaderEntity header, Date date) {
        // The comparison is exact to the millisecond, not whole seconds as in sort; the first
        // equal child in list order is returned, and null if none matches.
        long time = date.getTime();

        for (PointNowcEntity nowcEntity : header.mList) {
            if (nowcEntity.mDate.getTime() == time) {
                return nowcEntity;
            }
        }
        return null;
    }

    public static PointNowcEntity getNewestEntityFromHeaderEntity(PointNowcHeaderEntity header) {
        int num = header.mList.size();

        // Relies on ascending order for "newest"; an empty list gives num - 1 = -1 and returns
        // null instead of indexing out of range.
        if (0 <= num - 1) {
            return header.mList.get(num - 1);
        } else {
            return null;
        }
    }
}
