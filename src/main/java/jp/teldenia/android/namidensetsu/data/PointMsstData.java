/*
 * Caches header entities by point id and moves them, with their time-stamped child rows, between
 * memory and the database through ORMLite DAOs from DbHelper. readFromDb loads a header and its
 * children by the column mPointId, sorts them by date and caches the header;
 * getHeaderEntityWithReadDb falls back to it on a miss, while getHeaderEntities reads only the
 * cache. writeToDb saves every cached header and replaces its children in one transaction. The
 * static helpers look up a child by exact time or take the last child, and rely on the list being
 * sorted oldest first.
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
import jp.teldenia.android.namidensetsu.db.PointMsstEntity;
import jp.teldenia.android.namidensetsu.db.PointMsstHeaderEntity;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;

public class PointMsstData {
    /**
     * Filled only by readFromDb, setHeaderEntity and update; readFromDb keys by the requested id,
     * the other two by each header's own mPointId.
     */
    private Map<String, PointMsstHeaderEntity> mMap = new HashMap<>();

    public PointMsstHeaderEntity getHeaderEntity(String pointId) {
        return mMap.get(pointId);
    }

    public PointMsstHeaderEntity getHeaderEntityWithReadDb(String pointId) {
        PointMsstHeaderEntity headerEntity = mMap.get(pointId);
        // An unknown id or a failed query leaves the map unchanged, so the second lookup returns
        // null.
        if (headerEntity == null) {
            readFromDb(pointId);
        }
        headerEntity = mMap.get(pointId);
        return headerEntity;
    }

    public List<PointMsstHeaderEntity> getHeaderEntities(List<String> pointIdList) {
        // Ids that are not cached are skipped without a database read; results follow the order of
        // pointIdList, and a repeated id adds the same header twice.
        List<PointMsstHeaderEntity> list = new ArrayList<>();
        for (String pointId : pointIdList) {
            PointMsstHeaderEntity headerEntity = mMap.get(pointId);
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
            PointMsstHeaderEntity headerEntity = helper.<Dao<PointMsstHeaderEntity, String>, PointMsstHeaderEntity>getDao(PointMsstHeaderEntity.class).queryForId(pointId);
            if (headerEntity != null) {
                Dao<PointMsstEntity, ?> dao = helper.getDao(PointMsstEntity.class);
                QueryBuilder<PointMsstEntity, ?> query = dao.queryBuilder();
                query.where().eq("mPointId", pointId);
                headerEntity.mList = dao.query(query.prepare());
                // Children come back in no set order, so they are sorted before the header is put
                // in the map.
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
            // Every cached header is written in the same transaction: an empty map commits
            // nothing, and an exception for any header rolls back all of them.
            TransactionManager.callInTransaction(helper.getConnectionSource(),
                    new Callable<Void>() {
                        public Void call() throws Exception {
                            for (PointMsstHeaderEntity entity : mMap.values()) {
                                helper.getDao(PointMsstHeaderEntity.class).createOrUpdate(entity);
                                Dao<PointMsstEntity, ?> dao = helper.getDao(PointMsstEntity.class);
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

    public void update(PointMsstData other) {
        for (PointMsstHeaderEntity headerEntity : other.mMap.values()) {
            // A header with an id already present replaces it; the objects are shared with other,
            // not copied.
            mMap.put(headerEntity.mPointId, headerEntity);
        }
    }

    public void setHeaderEntity(PointMsstHeaderEntity headerEntity) {
        mMap.put(headerEntity.mPointId, headerEntity);
    }

    /**
     * Sorts ascending by date in whole seconds: dates within the same second
     * compare as equal.
     */
    public static void sort(List<PointMsstEntity> list) {
        // Collections.sort is stable, so children in the same second keep their query order; for
        // example, 1500 ms and 1999 ms both divide to 1.
        Collections.sort(list, new Comparator<PointMsstEntity>() {
            public int compare(PointMsstEntity lhs, PointMsstEntity rhs) {
                return Long.compare(lhs.mDate.getTime() / 1000, rhs.mDate.getTime() / 1000);
            }
        });
    }

    public static PointMsstEntity getEntityFromHeaderEntity(PointMsstHeaderEntity header, Date date) {
        // Matching is exact to the millisecond, unlike sort: a child at 1000 ms is not found for a
        // date of 1500 ms. The first match in list order is returned, and null if none matches.
        long time = date.getTime();

        for (PointMsstEntity msstEntity : header.mList) {
            if (msstEntity.mDate.getTime() == time) {
                return msstEntity;
            }
        }
        return null;
    }

    public static PointMsstEntity getNewestEntityFromHeaderEntity(PointMsstHeaderEntity header) {
        int num = header.mList.size();

        // The last element is the newest only if the list is sorted ascending, as readFromDb
        // leaves it; an empty list gives num - 1 = -1 and returns null.
        if (0 <= num - 1) {
            return header.mList.get(num - 1);
        } else {
            return null;
        }
    }
}
