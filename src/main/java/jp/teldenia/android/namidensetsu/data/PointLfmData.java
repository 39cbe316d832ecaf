/*
 * Caches, per point ID, a header entity together with its list of dated detail entities, loading
 * both from the main database and writing them back. readFromDb fills or replaces cache entries
 * for the requested points, optionally with only the details from a start date on, and sorts each
 * detail list by date ascending. writeToDb upserts every cached header and replaces that point's
 * detail rows with the cached list. The static helpers rely on that ascending order, taking the
 * last detail as the newest or matching one by exact time.
 */
package jp.teldenia.android.namidensetsu.data;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.Where;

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
import jp.teldenia.android.namidensetsu.db.PointLfmEntity;
import jp.teldenia.android.namidensetsu.db.PointLfmHeaderEntity;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;

/**
 * リファレンスデータ
 */
public class PointLfmData {

    /**
     * Header per point ID, each holding its detail list in mList; entries are only added or
     * replaced, never removed.
     */
    private Map<String, PointLfmHeaderEntity> mMap;

    public PointLfmData() {
        mMap = new HashMap<>();
    }

    public PointLfmHeaderEntity getHeaderEntity(String pointId) {
        return mMap.get(pointId);
    }

    /**
     * Always reloads the point, so the cached entry is replaced by one whose details start at
     * date; a null date loads all details.
     */
    public PointLfmHeaderEntity getHeaderEntityWithReadDb(String pointId, Date date) {
        List<String> pointIdList = new ArrayList<>();
        pointIdList.add(pointId);
        readFromDb(pointIdList, date);

        return mMap.get(pointId);
    }

    /**
     * Goes to the database only when the point is not cached yet, and then loads all its details;
     * a cached entry is returned as is, even one loaded earlier with a start date.
     */
    public PointLfmHeaderEntity getHeaderEntityWithReadDb(String pointId) {
        if (mMap.get(pointId) == null) {
            List<String> pointIdList = new ArrayList<>();
            pointIdList.add(pointId);
            readFromDb(pointIdList);
        }
        return mMap.get(pointId);
    }

    /**
     * Point IDs with no cached header are skipped, so the result can be shorter than pointIds; its
     * order follows pointIds.
     */
    public List<PointLfmHeaderEntity> getHeaderEntities(List<String> pointIds) {
        List<PointLfmHeaderEntity> list = new ArrayList<>();
        for (String pointId : pointIds) {
            PointLfmHeaderEntity headerEntity = mMap.get(pointId);
            if (headerEntity != null) {
                list.add(headerEntity);
            }
        }
        return list;
    }

    /**
     * DBから読み込み
     * @param pointIdList 特定のポイントID
     */
    public void readFromDb(List<String> pointIdList) {
        readFromDb(pointIdList, null);
    }

    /**
     * DBから読み込み
     * @param startDate 起点日
     */
    public void readFromDb(Date startDate) {
        readFromDb(null, startDate);
    }

    /**
     * DBから読み込み
     * @param pointIdList 特定のポイントID
     * @param startDate 起点日
     */
    public void readFromDb(List<String> pointIdList, Date startDate) {
        // すべてのリファレンスデータを取得
        try {
            DbHelper helper = DbHelper.getHelper();
            Dao<PointLfmHeaderEntity, ? > headerDao = helper.getDao(PointLfmHeaderEntity.class);
            Dao<PointLfmEntity, ? > dao = helper.getDao(PointLfmEntity.class);
            List<PointLfmHeaderEntity> list = new ArrayList<>();

            // A null or empty ID list loads every header.
            if ((pointIdList == null) || (pointIdList.isEmpty())) {
                list = headerDao.queryForAll();
            } else {
                Where<PointLfmHeaderEntity, ? > where = headerDao.queryBuilder().where();
                // Chains one equality per ID joined by or, so for [A, B] the query matches headers
                // of either point.
                for (int i = 0; i < pointIdList.size(); i++) {
                    if (i != 0) {
                        where.or();
                    }
                    where.eq("mPointId", pointIdList.get(i));
                }

                PreparedQuery<PointLfmHeaderEntity> preparedQuery = where.prepare();
                list = headerDao.query(preparedQuery);
            }

            for (PointLfmHeaderEntity entity : list) {
                // Details are filtered by point and, when a start date is given, by mDate on or
                // after it.
                Where<PointLfmEntity,?> where = dao.queryBuilder().where().eq("mPointId", entity.mPointId);
                if (startDate != null) {
                    where = where.and().ge("mDate", startDate);
                }
                List<PointLfmEntity> tmpList = dao.query(where.prepare());
                entity.mList = tmpList;

                // 日付順にソート
                sort(entity.mList);
                entity.mList = tmpList;

                // 日付順にソート
                sort(entity.mList);

                // The map is not cleared first, so points outside this read keep their cached
                // entries.
                mMap.put(entity.mPointId, entity);
            }
        } catch (SQLException e) {
            // On SQLException, headers already handled stay in the map and the rest keep their old
            // entries.
            DebugDevelopment.printStackTrace(e);
        }
    }

    /**
     * DBに書き込み
     */
    public void writeToDb() {
        try {
            final DbHelper helper = DbHelper.getHelper();
            TransactionManager.callInTransaction(helper.getConnectionSource(),
                    new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            // Each header's detail list is iterated without a null check, so it
                            // must be set; the whole loop runs in one transaction.
                            for (PointLfmHeaderEntity entity : mMap.values()) {
                                Dao<PointLfmHeaderEntity, ?> headerDao = helper.getDao(PointLfmHeaderEntity.class);
                                headerDao.createOrUpdate(entity);

                                Dao<PointLfmEntity, ?> dao = helper.getDao(PointLfmEntity.class);
                                DeleteBuilder<PointLfmEntity, ?> builder = dao.deleteBuilder();
                                // Deleting the point's old detail rows before inserting keeps rows
                                // dropped from mList from staying in the table.
                                builder.where().eq("mPointId", entity.mPointId);
                                // 前に登録したものを削除
                                builder.delete();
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

    /**
     * 更新する
     * @param pointLfmData データ
     */
    public void update(PointLfmData pointLfmData) {
        // Entries of the other instance replace those with the same point ID; the same entity
        // objects are put in, so later changes to them show through both instances.
        for (PointLfmHeaderEntity entity : pointLfmData.mMap.values()) {
            mMap.put(entity.mPointId, entity);
        }
    }

    public void setHeaderEntity(PointLfmHeaderEntity entity) {
        mMap.put(entity.mPointId, entity);
    }

    /**
     * 日付順にソートする
     * @param list リスト
     */
    public static void sort(List<PointLfmEntity> list) {
        Collections.sort(list, new Comparator<PointLfmEntity>() {
            @Override
            public int compare(PointLfmEntity s, PointLfmEntity t1) {
                // Compares whole seconds: the millisecond difference is divided by 1000 and
                // truncated, so details 999 ms apart compare equal and keep their relative order
                // under the stable sort, while 1500 ms apart gives 1.
                long time1 = s.mDate.getTime();
                long time2 = t1.mDate.getTime();
                return (int) ((time1 - time2) / 1000);
            }
        });
    }

    /**
     * ヘッダーから日付を指定して明細データを取得する
     * @param headerEntity ヘッダー
     * @param date 日付
     * @return 明細
     */
    public static PointLfmEntity getEntityFromHeaderEntity(PointLfmHeaderEntity headerEntity, Date date) {
        // Matches the millisecond value exactly; returns null when no detail has that time.
        long timeForInput = date.getTime();
        for (PointLfmEntity entity : headerEntity.mList) {
            // 渡された日付と一致するものがあった場合、そのデータを返す
            if (entity.mDate.getTime() == timeForInput) {
                return entity;
            }
        }
        return null;
    }

    /**
     * ヘッダーから最新の明細を取得する
     * @param headerEntity ヘッダー
     * @return 明細
     */
    public static PointLfmEntity getNewestEntityFromHeaderEntity(PointLfmHeaderEntity headerEntity) {
        // Relies on mList being sorted ascending, as readFromDb leaves it; an empty list gives
        // index -1 and so null.
        int index = headerEntity.mList.size() - 1;
        if (index >= 0) {
            return headerEntity.mList.get(index);
        }
        return null;
    }
}
