/*
 * Caches Rvb point headers in memory, keyed by point id, each carrying its detail rows sorted by
 * date. The reading methods serve from the map. Their WithReadDb forms fall back to an ORMLite
 * query that loads the requested headers, then run one detail query per header. writeToDb pushes
 * every cached header and replaces its detail rows inside one transaction. update and
 * setHeaderEntity merge headers into the map, and the static helpers search a header's list by
 * exact time or take its last, newest element.
 */
package jp.teldenia.android.namidensetsu.data;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import jp.teldenia.android.namidensetsu.db.DbHelper;
import jp.teldenia.android.namidensetsu.db.PointRvbEntity;
import jp.teldenia.android.namidensetsu.db.PointRvbHeaderEntity;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;

/*
 * Rvbポイントデータを管理するクラス
 */

public class PointRvbData {
    /**
     * Key is each header's mPointId; putting the same id again replaces the earlier object, so the
     * map holds one header per point.
     */
    private Map<String, PointRvbHeaderEntity> mMap = new HashMap<String, PointRvbHeaderEntity>();

    // PointRvbHeaderEntityを取得する
    public PointRvbHeaderEntity getHeaderEntity(String pointId) {
        // Returns null when the id was never read or set; no database access happens here.
        return mMap.get(pointId);
    }
    // PointRvbHeaderEntityを取得する、無ければDBも参照する
    public PointRvbHeaderEntity getHeaderEntityWithReadDb(String pointId) {
        PointRvbHeaderEntity point = mMap.get(pointId);
        // A miss wraps the id in a one-element list to reuse readFromDb; if the row is not in the
        // database either, the second lookup still returns null.
        if (point == null) {
            List<String> pointIdList = new ArrayList<String>();
            pointIdList.add(pointId);
            readFromDb(pointIdList);
        }
        return mMap.get(pointId);
    }
    // 複数のPointRvbHeaderEntityを取得する
    public List<PointRvbHeaderEntity> getHeaderEntities(List<String> pointIdList) {
        List<PointRvbHeaderEntity> pointList = new ArrayList<PointRvbHeaderEntity>();
        // Result follows pointIdList order and skips ids not cached, so it can be shorter than the
        // input.
        for (String pointId : pointIdList) {
            PointRvbHeaderEntity point = mMap.get(pointId);
            if (point != null) {
                pointList.add(point);
            }
        }
        return pointList;
    }
    // 複数のPointRvbHeaderEntityを取得する、足りなければDBも参照する
    public List<PointRvbHeaderEntity> getHeaderEntitiesWithReadDb(List<String> pointIdList) {
        // すでに指定したポイントをすべて取得済みの場合はDBを参照しない
        List<PointRvbHeaderEntity> pointList = getHeaderEntities(pointIdList);
        // A short count triggers a reload. With 3 ids and 2 cached, 2 < 3, so all 3 are queried
        // again, and cached headers are replaced by fresh objects, dropping unsaved edits to them.
        // An id absent from the database keeps the count short, so every call queries again.
        if (pointList.size() < pointIdList.size()) {
            readFromDb(pointIdList);
            pointList = getHeaderEntities(pointIdList);
        }
        return pointList;
    }

    // DBから読み込む
    public void readFromDb(List<String> pointIdList) {
        try {
            DbHelper helper = DbHelper.getHelper();
            Dao<PointRvbHeaderEntity, ?> daoHeader = helper.getDao(PointRvbHeaderEntity.class);
            Dao<PointRvbEntity, ?> daoEntity = helper.getDao(PointRvbEntity.class);
            Where<PointRvbHeaderEntity, ?> where = daoHeader.queryBuilder().where();
            // Builds mPointId = a OR mPointId = b and so on, adding or() only between terms.
            for (int i = 0; i < pointIdList.size(); ++i) {
                if (i != 0) {
                    where.or();
                }
                where.eq("mPointId", pointIdList.get(i));
            }
            List<PointRvbHeaderEntity> pointList = daoHeader.query(where.prepare());
            for (PointRvbHeaderEntity point : pointList) {
                // One detail query per header found; ids with no header row are simply not put in
                // the map.
                List<PointRvbEntity> rvbList = daoEntity.query(daoEntity.queryBuilder().where().eq("mPointId", point.mPointId).prepare());
                point.mList = rvbList;
                // Sorting before caching keeps the list ascending by date, which
                // getNewestEntityFromHeaderEntity relies on.
                sort(point.mList);
                mMap.put(point.mPointId, point);
            }
        } catch (SQLException e) {
            // A failure is only printed; headers put before it stay cached and the caller gets no
            // signal.
            DebugDevelopment.printStackTrace(e);
        }
    }

    // DBに保存する
    public void writeToDb() {
        try {
            final DbHelper helper = DbHelper.getHelper();
            // Running in a transaction lets ORMLite roll back all header and detail writes
            // together if any step throws.
            TransactionManager.callInTransaction(helper.getConnectionSource(), new Callable<Void>() {
                public Void call() throws Exception {

                    // mMapのデータをすべて保存する
                    Collection<PointRvbHeaderEntity> pointList = mMap.values();
                    for (PointRvbHeaderEntity point : pointList) {
                        // ヘッダ部を上書き保存する
                        Dao<PointRvbHeaderEntity, ?> daoHeader = helper.getDao(PointRvbHeaderEntity.class);
                        daoHeader.createOrUpdate(point);

                        // ポイントに対応するRvbを全て削除し、保存する
                        Dao<PointRvbEntity, ?> daoEntity = helper.getDao(PointRvbEntity.class);
                        // Deleting the point's stored rows first makes entries removed from mList
                        // disappear from the table; deleting after the inserts would wipe the new
                        // rows.
                        DeleteBuilder<PointRvbEntity, ?> deleteBuilder = daoEntity.deleteBuilder();
                        deleteBuilder.where().eq("mPointId", point.mPointId);
                        deleteBuilder.delete();
                        for (int j = 0; j < point.mList.size(); ++j) {
                            daoEntity.createOrUpdate(point.mList.get(j));
                        }
                    }
                    return null;   // 戻り値はnullにしないと怒られる
                }
            });
        } catch (SQLException e) {
            DebugDevelopment.printStackTrace(e);
        }
    }

    // データを更新する
    public void update(PointRvbData dataUpdate) {
       // Same-id headers from dataUpdate replace ours and others are added; the header objects are
       // shared, not copied.
       for (PointRvbHeaderEntity point : dataUpdate.mMap.values()) {
           mMap.put(point.mPointId, point);
       }
    }

    // ヘッダーを設定する
    public void setHeaderEntity(PointRvbHeaderEntity headerEntity) {
        // Unlike readFromDb, the header's mList is stored as given, without sorting.
        mMap.put(headerEntity.mPointId, headerEntity);
    }

    // 日付をキーにソートする
    public static void sort(List<PointRvbEntity> list) {
        // Collections.sort is stable, so entries within the same second keep their input order.
        Collections.sort(list, new Comparator<PointRvbEntity>() {
            public int compare(PointRvbEntity lhs, PointRvbEntity rhs) {
                // Ascending by mDate in whole seconds, e.g. 5,000 ms against 2,000 ms sorts lhs
                // after.
                return Long.compare(lhs.mDate.getTime() / 1000, rhs.mDate.getTime() / 1000);
            }
        });
    }

    // 同じ日付のRvbを取得する
    public static PointRvbEntity getEntityFromHeaderEntity(PointRvbHeaderEntity headerEntity, Date date) {
        long time = date.getTime();
        for (PointRvbEntity entity : headerEntity.mList) {
            // Matches exact milliseconds, finer than sort: an entry at 1,500 ms is not found for a
            // date of 1,000 ms.
            if (entity.mDate.getTime() == time) {
                return entity;
            }
        }
        // Null also when the list is empty.
        return null;
    }

    // ポイントに対して、最新のRvbを取得する
    public static PointRvbEntity getNewestEntityFromHeaderEntity(PointRvbHeaderEntity headerEntity) {
        // The last index of the ascending list holds the newest entry; an empty list gives -1 and
        // returns null.
        int count = headerEntity.mList.size() - 1;
        if (count >= 0) {
            return headerEntity.mList.get(count);
        } else {
            return null;
        }
    }

}
