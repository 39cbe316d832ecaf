/*
 * Caches Wrf point headers by point id with their detail rows in date order. A cache miss in
 * getHeaderEntityWithReadDb calls readFromDb, which fetches the header by primary key and then its
 * rows by mPointId. writeToDb accepts only a map of exactly one point. Inside one transaction it
 * upserts that header, deletes the point's stored rows and inserts the current list. Merging via
 * update or setHeaderEntity is keyed on mPointId.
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
import jp.teldenia.android.namidensetsu.db.PointWrfEntity;
import jp.teldenia.android.namidensetsu.db.PointWrfHeaderEntity;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;

/*
 * Wrfポイントデータを管理するクラス
 * 現状1つのポイントに対してのみ保存が可能
 */

public class PointWrfData {
    /**
     * Holds at most one header per point id, since put replaces.
     */
    private Map<String, PointWrfHeaderEntity> mMap = new HashMap<String, PointWrfHeaderEntity>();

    // PointWrfHeaderEntityを取得する
    public PointWrfHeaderEntity getHeaderEntity(String pointId) {
        return mMap.get(pointId);
    }

    // PointWrfHeaderEntityを取得する、無ければDBも参照する
    public PointWrfHeaderEntity getHeaderEntityWithReadDb(String pointId) {
        PointWrfHeaderEntity point = mMap.get(pointId);
        if (point == null) {
            // On a database miss too, the second get yields null.
            readFromDb(pointId);
        }
        return mMap.get(pointId);
    }

    // DBから読み込む
    public void readFromDb(String pointId) {
        try {
            DbHelper helper = DbHelper.getHelper();
            Dao<PointWrfHeaderEntity, String> daoHeader = helper.getDao(PointWrfHeaderEntity.class);
            // A null result means no header row, so nothing is cached.
            PointWrfHeaderEntity point = daoHeader.queryForId(pointId);
            if (point != null) {
                Dao<PointWrfEntity, ?> daoWrf = helper.getDao(PointWrfEntity.class);
                // Rows are selected by the requested id.
                List<PointWrfEntity> wrfList = daoWrf.query(daoWrf.queryBuilder().where().eq("mPointId", pointId).prepare());
                point.mList = wrfList;
                // Ascending date order is set once here.
                sort(point.mList);
                mMap.put(pointId, point);
            }
        } catch (SQLException e) {
            // Printed only; the point stays uncached if a query fails.
            DebugDevelopment.printStackTrace(e);
        }
    }

    // DBに保存する
    public void writeToDb() {
        // 1ポイントに対してのみ保存が可能
        if (mMap.size() != 1) {
            // Reached for zero points as well as for several, before the database is touched.
            throw new RuntimeException();
        }

        try {
            final DbHelper helper = DbHelper.getHelper();
            // A throw inside call rolls back every write in the transaction.
            TransactionManager.callInTransaction(helper.getConnectionSource(), new Callable<Void>() {
                public Void call() throws Exception {

                    // mMapのデータをすべて保存する
                    Collection<PointWrfHeaderEntity> pointList = mMap.values();
                    for (PointWrfHeaderEntity point : pointList) {
                        // ヘッダ部を上書き保存する
                        Dao<PointWrfHeaderEntity, ?> daoHeader = helper.getDao(PointWrfHeaderEntity.class);
                        daoHeader.createOrUpdate(point);

                        // ポイントに対応するWrfを全て削除し、保存する
                        Dao<PointWrfEntity, ?> daoWrf = helper.getDao(PointWrfEntity.class);
                        DeleteBuilder<PointWrfEntity, ?> deleteBuilder = daoWrf.deleteBuilder();
                        deleteBuilder.where().eq("mPointId", point.mPointId);
                        // Delete precedes insert so that only the current mList rows remain stored
                        // for the point.
                        deleteBuilder.delete();
                        for (int j = 0; j < point.mList.size(); ++j) {
                            daoWrf.createOrUpdate(point.mList.get(j));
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
    public void update(PointWrfData dataUpdate) {
       // Same-id entries are overwritten with dataUpdate's objects, not copies; new ids can push
       // the map past the one point writeToDb accepts.
       for (PointWrfHeaderEntity point : dataUpdate.mMap.values()) {
           mMap.put(point.mPointId, point);
       }
    }

    // ヘッダーを設定する
    public void setHeaderEntity(PointWrfHeaderEntity headerEntity) {
        // Stores the list unsorted, unlike readFromDb.
        mMap.put(headerEntity.mPointId, headerEntity);
    }

    // 日付をキーにソートする
    public static void sort(List<PointWrfEntity> list) {
        Collections.sort(list, new Comparator<PointWrfEntity>() {
            public int compare(PointWrfEntity lhs, PointWrfEntity rhs) {
                // Seconds granularity: 61,999 ms and 61,000 ms tie, and the stable sort keeps
                // their order.
                return Long.compare(lhs.mDate.getTime() / 1000, rhs.mDate.getTime() / 1000);
            }
        });
    }
}
