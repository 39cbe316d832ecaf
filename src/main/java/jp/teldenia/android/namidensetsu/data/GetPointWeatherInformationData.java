/*
 * Keeps weather headers in memory, keyed by point ID, and each header carries its list of
 * measurement items. readFromDb loads one point from ORMLite tables into the map. writeToDb saves
 * every point back in one transaction and drops stored items older than a cutoff. update and
 * combine merge another instance, driven by mUpdateIdx. The static helpers sort items newest first
 * and cut a 24-hour window, and getValidList expects the list already in that order.
 */
package jp.teldenia.android.namidensetsu.data;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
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
import jp.teldenia.android.namidensetsu.db.GetPointWeatherInformationEntity;
import jp.teldenia.android.namidensetsu.db.GetPointWeatherInformationHeaderEntity;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;

/**
 * 地点天気情報データ保持クラス
 */
public class GetPointWeatherInformationData {

    /** アイテム部分を含めて全部を持っておくMap */
    private Map<String, GetPointWeatherInformationHeaderEntity> mMap = new HashMap<>();

    /**
     * エンティティを1つ取得する
     * 
     * @param pointId POINT_ID
     * @return エンティティを取得
     */
    public GetPointWeatherInformationHeaderEntity getHeaderEntity(String pointId) {
        // Only reads the in-memory map and returns null for a point that was never added or
        // loaded.
        return mMap.get(pointId);
    }

    /**
     * エンティティを1つ取得する(ない場合、DBから読みだしを試みる)
     * 
     * @param pointId POINT_ID
     * @return エンティティを取得
     */
    public GetPointWeatherInformationHeaderEntity getHeaderEntityWithReadDb(String pointId) {
        // If the database has no header for this point, the map stays without the key, so null is
        // returned and the next call queries again.
        if (getHeaderEntity(pointId) == null) {
            readFromDb(pointId);
        }

        return mMap.get(pointId);
    }

    /**
     * すべてのヘッダーエンティティを取り出す
     * 
     * @return すべてのヘッダーエンティティ
     */
    public Map<String, GetPointWeatherInformationHeaderEntity> getAllHeaderEntity() {
        // Returns the live map itself, so changes made by callers are what writeToDb later saves.
        return mMap;
    }

    /**
     * Loads the header by its String primary key, then every item row with the same point ID,
     * sorts them newest first and puts the header into the map, replacing any held entry. A
     * missing header leaves the map untouched. An SQLException is only logged, and because put is
     * the last step the map is not changed then either.
     */
    public void readFromDb(String pointId) {

        try {
            // ヘルパークラスを取得
            DbHelper helper = DbHelper.getHelper();

            // データベースからデータを読み込む
            Dao<GetPointWeatherInformationHeaderEntity, String> dao = helper
                    .getDao(GetPointWeatherInformationHeaderEntity.class);

            GetPointWeatherInformationHeaderEntity entity = dao.queryForId(pointId);
            if (entity == null) {
                return;
            }

            final Dao<GetPointWeatherInformationEntity, Integer> daoItem
                    = helper.getDao(GetPointWeatherInformationEntity.class);

            QueryBuilder<GetPointWeatherInformationEntity, Integer> queryBuilderItem = daoItem.queryBuilder();
            // The string must match the item table's point-ID column name.
            queryBuilderItem.where().eq("mPointId", pointId);
            PreparedQuery<GetPointWeatherInformationEntity> query = queryBuilderItem.prepare();

            List<GetPointWeatherInformationEntity> list = daoItem.query(query);
            // The stored rows become the whole list, so items held only in memory for this point
            // are lost.
            entity.mList = list;
            sort(entity.mList);
            mMap.put(pointId, entity);

        } catch (SQLException e) {
            DebugDevelopment.printStackTrace(e);
        }

    }

    public void writeToDb() {

        final DbHelper helper = DbHelper.getHelper();

        try {
            TransactionManager.callInTransaction(helper.getConnectionSource(),
                    new Callable<Void>() {
                @Override
                public Void call() throws Exception {

                    // 26時間(93600000ms)以上前のデータは消す
                    long targetTime = new Date().getTime() - 86400000 - 3600000*2;
                    // The cutoff is computed once, so every point in this save is pruned against
                    // the same instant.
                    Date confirmTime = new Date(targetTime);

                    // Each header is upserted first. Its stored items older than the cutoff are
                    // then deleted, and then every item in its list is upserted. Pruning touches
                    // only rows already in the table, so items still held in mList are written
                    // again whatever their date.
                    for (GetPointWeatherInformationHeaderEntity entity : mMap.values()) {
                        Dao<GetPointWeatherInformationHeaderEntity, String> dao
                                = helper.getDao(GetPointWeatherInformationHeaderEntity.class);
                        dao.createOrUpdate(entity);

                        // 一時データ部分
                        Dao<GetPointWeatherInformationEntity, Integer> daoItem
                                = helper.getDao(GetPointWeatherInformationEntity.class);

                        // 1日以上前のデータを削除する
                        DeleteBuilder<GetPointWeatherInformationEntity, Integer> deleteItem
                                = daoItem.deleteBuilder();

                        // Limits the delete to this point's rows, so other points' history is not
                        // touched.
                        deleteItem.where().eq(
                                        "mPointId", entity.mPointId)
                                .and().lt("mMeasurementDate",
                                confirmTime);
                        deleteItem.delete();

                        for (int i = 0; i < entity.mList.size(); i++) {
                            daoItem.createOrUpdate(entity.mList.get(i));
                        }
                    }

                    return null;
                }
            });
        } catch (SQLException e) {
            // TransactionManager rolls the transaction back when call throws. The caller only sees
            // the logged trace, not a failure result.
            DebugDevelopment.printStackTrace(e);
        }

    }

    /**
     * ヘッダーデータを追加する
     *
     * @param headerEntity
     *            追加するヘッダーデータ
     */
    public void addHeaderEntity(GetPointWeatherInformationHeaderEntity headerEntity) {
        // The key comes from the entity, so a later header for the same point replaces the earlier
        // one along with its list.
        mMap.put(headerEntity.mPointId, headerEntity);
    }

    /**
     * Adopts the incoming header object (not a copy) when this instance has none for that point or
     * the incoming mUpdateIdx is strictly larger. For example, if the held index is 5, an incoming
     * 5 is ignored and an incoming 6 replaces it. Points only present here are kept.
     */
    public void update(GetPointWeatherInformationData data) {

        for (GetPointWeatherInformationHeaderEntity dataEntity : data.mMap.values()) {
            GetPointWeatherInformationHeaderEntity targetHeader = mMap.get(dataEntity.mPointId);
            if (targetHeader == null || targetHeader.mUpdateIdx < dataEntity.mUpdateIdx) {
                mMap.put(dataEntity.mPointId, dataEntity);
            }

        }

    }

    /**
     * 本データと合算する。（リストも合算する）
     */
    public void combine(GetPointWeatherInformationData data) {

        // Unlike update, an existing header keeps its own object and list, and only newer items
        // are appended to it.
        for (GetPointWeatherInformationHeaderEntity dataEntity : data.mMap.values()) {
            GetPointWeatherInformationHeaderEntity targetHeader = mMap.get(dataEntity.mPointId);
            if (targetHeader == null) {
                addHeaderEntity(dataEntity);
            }
            else {
                // An equal or older incoming index is skipped, so running the same combine twice
                // adds nothing the second time.
                if (targetHeader.mUpdateIdx >= dataEntity.mUpdateIdx) {
                    continue;
                }

                for (GetPointWeatherInformationEntity itemEntity : dataEntity.mList) {
                    // Only items newer than the held header's old index are appended. For example,
                    // with a held index of 3 and incoming items 2, 3, 4 and 5, only 4 and 5 are
                    // added.
                    if (itemEntity.mUpdateIdx > targetHeader.mUpdateIdx) {
                        targetHeader.mList.add(itemEntity);
                    }
                }

                // ソートする
                sort(targetHeader.mList);

                // 元の更新2項目を更新する
                targetHeader.mUpdateIdx = dataEntity.mUpdateIdx;
                targetHeader.mLastConfirmTime = dataEntity.mLastConfirmTime;
            }

        }
    }

    /**
     * 基準時刻から24時間前までのリストをsubListで作成して返す
     *
     * @param list ダウンロードして得られた無加工のエンティティリスト
     * @param nowDate 基準時刻（nullならリスト内の最新時刻）
     * @return 該当時点のリスト（存在しなければnull)
     */
    public static List<GetPointWeatherInformationEntity> getValidList(
            List<GetPointWeatherInformationEntity> list, Date nowDate) {

        if (list == null) {
            return null;
        }

        final long nowTime;

        // Without a reference time, the latest measurement in the list is used, so the result is
        // the 24 hours ending at the newest item.
        if (nowDate == null) {
            // nullならリスト内の最新時刻を基準にする
            long timeCash = -1;
            for (GetPointWeatherInformationEntity entity : list) {
                long datetime = entity.mMeasurementDate.getTime();
                if (datetime > timeCash) {
                    timeCash = datetime;
                }
            }

            // timeCash stays -1 for an empty list, so null is returned.
            if (timeCash < 0) {
                // 一件もみつからなければ、おそらくリストが空
                return null;
            }

            nowTime = timeCash;
        }
        else {
            // 明確な時間の指定があればそれ
            nowTime = nowDate.getTime();
        }

        // For example, if nowTime is 100,000,000 ms, limitTime is 13,600,000 ms.
        final long limitTime = nowTime - 86400000;  // 24時間

        boolean isFind = false;
        int startIndex = 0;
        int i;

        // Assumes newest-first order. Trace with now T and items at T+1h, T, T−10h, T−25h: index 0
        // is later than now and is skipped, so start becomes 1. Index 3 is older than the limit,
        // so the method returns indexes 1 to 3.
        for (i = 0; i < list.size(); i++) {
            long measurementDate = list.get(i).mMeasurementDate.getTime();

            // 基準時刻以前の最初のデータを開始位置とする
            if (!isFind && measurementDate <= nowTime) {
                startIndex = i;
                isFind = true;
            }

            // 24時間より前のデータになったら、そのデータまでを返して終了
            if (measurementDate < limitTime) {

                // i + 1 includes the first item past the 24-hour limit. An item that is older than
                // the limit is also not later than now, so isFind is always true here. i == 0
                // means even the first item is too old. The new ArrayList detaches the result from
                // the source list.
                return i == 0 ? null : new ArrayList<>(list.subList(startIndex, i + 1));
            }
        }

        if (isFind) {
            // No item is older than the limit, so everything from the start index to the end is
            // returned.
            return new ArrayList<>(list.subList(startIndex, list.size()));

        }

        // 基準時刻以前のデータがない
        return null;
    }

    /**
     * リストを計測日時の降順でソートする
     * 
     * @param list ソートするリスト
     */
    public static void sort(List<GetPointWeatherInformationEntity> list) {
        // 明示的にソート
        Collections.sort(list, new Comparator<GetPointWeatherInformationEntity>() {

            @Override
            public int compare(GetPointWeatherInformationEntity o1,
                    GetPointWeatherInformationEntity o2) {

                // o2 minus o1 puts later dates first. For example, if o1 is at 1000 and o2 at
                // 2000, the difference is 1000, so 1 is returned and o1 sorts after o2. Returning
                // only the sign keeps the long difference from being truncated to an int.
                long time = o2.mMeasurementDate.getTime() - o1.mMeasurementDate.getTime();
                if (time < 0) {
                    return -1;
                }
                else if (time > 0) {
                    return 1;
                }
                else {
                    return 0;
                }

            }
        });
    }

}
