/*
 * Caches Swan point headers keyed by point id, each with its detail rows sorted by date.
 * readFromDb loads one point by primary key and its details by mPointId; getHeaderEntityWithReadDb
 * calls it on a cache miss. writeToDb requires exactly one cached point and, in a transaction,
 * rewrites that header and replaces its detail rows. update and setHeaderEntity merge headers into
 * the map by mPointId.
 */
package jp.teldenia.android.namidensetsu.data;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import jp.teldenia.android.namidensetsu.db.DbHelper;
import jp.teldenia.android.namidensetsu.db.PointSwanEntity;
import jp.teldenia.android.namidensetsu.db.PointSwanHeaderEntity;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;

/*
 * Swanポイントデータを管理するクラス
 * 現状1つのポイントに対してのみ保存が可能
 */

public class PointSwanData {
    /**
     * One header per point id; a later put for the same id replaces the earlier one.
     */
    private Map<String, PointSwanHeaderEntity> mMap = new HashMap<String, PointSwanHeaderEntity>();

    // PointSwanHeaderEntityを取得する
    public PointSwanHeaderEntity getHeaderEntity(String pointId) {
        return mMap.get(pointId);
    }

    // PointSwanHeaderEntityを取得する、無ければDBも参照する
    public PointSwanHeaderEntity getHeaderEntityWithReadDb(String pointId) {
        PointSwanHeaderEntity point = mMap.get(pointId);
        if (point == null) {
            // If the database has no such header, the map is unchanged and null is returned.
            readFromDb(pointId);
        }
        return mMap.get(pointId);
    }

    // DBから読み込む
    public void readFromDb(String pointId) {
        try {
            DbHelper helper = DbHelper.getHelper();
            Dao<PointSwanHeaderEntity, String> daoHeader = helper.getDao(PointSwanHeaderEntity.class);
            // Looks the header up by its String id; null when there is no row.
            PointSwanHeaderEntity point = daoHeader.queryForId(pointId);
            if (point != null) {
                Dao<PointSwanEntity, ?> daoSwan = helper.getDao(PointSwanEntity.class);
                // Details are queried by the requested id, not by the header's own field.
                List<PointSwanEntity> swanList = daoSwan.query(daoSwan.queryBuilder().where().eq("mPointId", pointId).prepare());
                point.mList = swanList;
                // Sorted ascending by date before caching.
                sort(point.mList);
                mMap.put(pointId, point);
            }
        } catch (SQLException e) {
            // Only printed; the put comes last, so nothing is cached for this id when a query
            // fails.
            DebugDevelopment.printStackTrace(e);
        }
    }

    // DBに保存する
    public void writeToDb() {
        // 1ポイントに対してのみ保存が可能
        if (mMap.size() != 1) {
            // Thrown before any database access, both for an empty map and for two or more points.
            throw new RuntimeException();
        }

        try {
            final DbHelper helper = DbHelper.getHelper();
            // ORMLite rolls the header and detail writes back together if any of them throws.
            TransactionManager.callInTransaction(helper.getConnectionSource(), new Callable<Void>() {
                public Void call() throws Exception {

                    // mMapのデータをすべて保存する
                    Collection<PointSwanHeaderEntity> pointList = mMap.values();
                    for (PointSwanHeaderEntity point : pointList) {
                        // ヘッダ部を上書き保存する
                        Dao<PointSwanHeaderEntity, ?> daoHeader = helper.getDao(PointSwanHeaderEntity.class);
                        daoHeader.createOrUpdate(point);

                        // ポイントに対応するSwanを全て削除し、保存する
                        Dao<PointSwanEntity, ?> daoSwan = helper.getDao(PointSwanEntity.class);
                        DeleteBuilder<PointSwanEntity, ?> deleteBuilder = daoSwan.deleteBuilder();
                        deleteBuilder.where().eq("mPointId", point.mPointId);
                        // Removing the stored rows first means entries dropped from mList are gone
                        // from the table afterward.
                        deleteBuilder.delete();
                        for (int j = 0; j < point.mList.size(); ++j) {
                            daoSwan.createOrUpdate(point.mList.get(j));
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
    public void update(PointSwanData dataUpdate) {
       // Incoming headers replace same-id ones and are shared, not copied; merging can leave more
       // than one point, after which writeToDb throws.
       for (PointSwanHeaderEntity point : dataUpdate.mMap.values()) {
           mMap.put(point.mPointId, point);
       }
    }

    // ヘッダーを設定する
    public void setHeaderEntity(PointSwanHeaderEntity headerEntity) {
        // mList is kept as given and not sorted here.
        mMap.put(headerEntity.mPointId, headerEntity);
    }

    // 日付をキーにソートする
    public static void sort(List<PointSwanEntity> list) {
        Collections.sort(list, new Comparator<PointSwanEntity>() {
            public int compare(PointSwanEntity lhs, PointSwanEntity rhs) {
                // Compares whole seconds, e.g. 1,200 ms and 1,800 ms are equal and keep their
                // input order, as Collections.sort is stable.
                return Long.compare(lhs.mDate.getTime() / 1000, rhs.mDate.getTime() / 1000);
            }
        });
    }
}
