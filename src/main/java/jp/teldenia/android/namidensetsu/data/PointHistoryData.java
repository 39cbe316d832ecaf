/*
 * Keeps the history of visited points in memory, as a list ordered newest first and a map keyed by
 * point ID, and moves it between memory and two databases: the main one through DbHelper and a
 * backup through DbBackupHelper. addHistory updates the list in place and upserts that one row at
 * once. The read methods refill the fields from a table, and the write methods replace table rows
 * with the map's contents. The write methods use mMap without a null check, so a read method has
 * to run before any of them; readFromDb and readBkFromDb set both fields, readFromDbBackup only
 * the map.
 */
package jp.teldenia.android.namidensetsu.data;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import jp.teldenia.android.namidensetsu.db.DbBackupHelper;
import jp.teldenia.android.namidensetsu.db.DbHelper;
import jp.teldenia.android.namidensetsu.db.PointHistoryEntity;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;
import jp.teldenia.android.namidensetsu.util.CalendarUtil;

/**
 * 履歴
 */
public class PointHistoryData {

    /**
     * Keyed by point ID. Only the read methods set it, and the write methods copy it to the table.
     * Once it is set, addHistory also puts each new visit into it.
     */
    private Map<String, PointHistoryEntity> mMap;
    /**
     * Visited points newest first, an order kept both by the DESC queries and by addHistory
     * inserting at index 0; getHistoryList reads from it. It stays null until readFromDb,
     * readBkFromDb or addHistory creates it.
     */
    private List<PointHistoryEntity> mList;

    /**
     * 履歴を追加する(すでにあったらDBも整理する)
     * @param historyId ポイントID
     */
    public void addHistory(final String historyId) {
        // Lets a visit be recorded before any read has run; the list then holds only visits added
        // since.
        if (mList == null) {
            mList = new ArrayList<>();
        }
        PointHistoryEntity nowEntity = null;
        Date now = new Date();

        // A repeat visit moves the existing entry instead of adding a second one; removing at
        // index i inside the loop is harmless because the loop breaks right after.
        for (int i = 0; i < mList.size(); i++) {
            PointHistoryEntity entity = mList.get(i);
            if (historyId.equals(entity.mPointId)) {
                nowEntity = entity;
                // 削除する
                mList.remove(i);
                break;
            }
        }

        // A first visit gets a fresh entity holding only the point ID, with the time set next.
        if (nowEntity == null) {
            nowEntity = new PointHistoryEntity();
            nowEntity.mPointId = historyId;
        }
        nowEntity.mLastVisitedTime = now;
        // For example, with [A, B, C] and historyId B, the list becomes [B, A, C] with B's time
        // set to now.
        mList.add(0, nowEntity);
        if (mMap != null) {
            mMap.put(historyId, nowEntity);
        }

        // The row is upserted right away through createOrUpdate, which inserts or updates by the
        // entity's ID field, independent of the write methods; on SQLException the stack trace is
        // printed and the in-memory change stays, so list and table can differ until the next
        // write.
        try {
            final DbHelper helper = DbHelper.getHelper();
            // The anonymous Callable can capture only effectively final locals, and nowEntity is
            // reassigned above, hence this copy.
            final PointHistoryEntity finalNowEntity = nowEntity;
            TransactionManager.callInTransaction(helper.getConnectionSource(),
                    new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            helper.getDao(PointHistoryEntity.class).createOrUpdate(finalNowEntity);
                            return null;
                        }
                    });
        } catch (SQLException e) {
            DebugDevelopment.printStackTrace(e);
        }
    }

    /**
     * 履歴リストを取得する
     * @return ポイントリスト
     * @param limit
     */
    public List<String> getHistoryList(int limit) {
        // Returns a new list of point IDs, newest first; it is empty when nothing has been read or
        // added yet.
        List<String> historyList = new ArrayList<>();
        if (mList == null) {
            return historyList;
        }
        int i = 0;
        for (PointHistoryEntity historyEntity : mList) {
            historyList.add(historyEntity.mPointId);
            i++;
            // The check follows the add, so a list of [A, B, C] with limit 2 gives [A, B], and a
            // limit of 0 or less still gives [A].
            if (i >= limit) {
                break;
            }
        }
        return historyList;
    }

    /**
     * DBから読み込み
     */
    public void readFromDb() {
        try {
            Dao<PointHistoryEntity, ? > dao = DbHelper.getHelper().getDao(PointHistoryEntity.class);

            // Only history of points whose pointlistentity row has mIsDisplay = 1 is loaded, and
            // the inner join also drops history rows with no matching point. The mapper reads
            // values by position from its second array, so the select must keep mPointId first and
            // mLastVisitedTime second.
            GenericRawResults<PointHistoryEntity> rawResults =
                    dao.queryRaw("SELECT H.mPointId,H.mLastVisitedTime FROM pointhistoryentity H "
                                    + "INNER JOIN pointlistentity E ON H.mPointId = E.mPointId "
                                    + "WHERE E.mIsDisplay = 1 "
                                    + "ORDER BY mLastVisitedTime DESC",
                            new RawRowMapper<PointHistoryEntity>() {
                                @Override
                                public PointHistoryEntity mapRow(String[] strings, String[] strings2) throws SQLException {
                                    PointHistoryEntity entity = new PointHistoryEntity();
                                    entity.mPointId = strings2[0];
                                    // The time column arrives as a string and is turned into a
                                    // Date by CalendarUtil.getDateFromGmt9String.
                                    entity.mLastVisitedTime = CalendarUtil.getDateFromGmt9String(strings2[1]);
                                    return entity;
                                }
                            });
            // List and map are rebuilt from scratch, so entries added earlier by addHistory are
            // replaced by what the table holds; the map is assigned only after the loop fills it.
            mList = new ArrayList<>();
            Map<String, PointHistoryEntity> map = new HashMap<>();
            for(PointHistoryEntity entity : rawResults) {
                mList.add(entity);
                map.put(entity.mPointId, entity);
            }
            mMap = map;
        } catch (SQLException e) {
            // If the query fails, both fields keep their previous values.
            DebugDevelopment.printStackTrace(e);
        }
    }

    /**
     * DBから読み込み
     */
    public void readFromDbBackup() {
        // Fills only mMap, from every row of the backup table with no display filter and no order,
        // and leaves mList as it was, so getHistoryList does not show the backup contents;
        // writeBkToDb after this copies the backup rows into the main database.
        try {
            Dao<PointHistoryEntity, ? > dao = DbBackupHelper.getHelper().getDao(PointHistoryEntity.class);
            List<PointHistoryEntity> list = dao.queryForAll();
            Map<String, PointHistoryEntity> map = new HashMap<>();
            for (PointHistoryEntity entity : list) {
                map.put(entity.mPointId, entity);
            }
            mMap = map;
        } catch (SQLException e) {
            DebugDevelopment.printStackTrace(e);
        }
    }

    /**
     * DBから読み込み(制限なし)
     */
    public void readBkFromDb() {
        try {
            Dao<PointHistoryEntity, ? > dao = DbHelper.getHelper().getDao(PointHistoryEntity.class);

            // Same as readFromDb but without the join, so history of hidden points and of points
            // with no pointlistentity row is loaded too; WHERE 1 = 1 filters nothing.
            GenericRawResults<PointHistoryEntity> rawResults =
                    dao.queryRaw("SELECT mPointId, mLastVisitedTime FROM pointhistoryentity WHERE 1 = 1 "
                                    + "ORDER BY mLastVisitedTime DESC",
                            new RawRowMapper<PointHistoryEntity>() {
                                @Override
                                public PointHistoryEntity mapRow(String[] strings, String[] strings2) throws SQLException {
                                    PointHistoryEntity entity = new PointHistoryEntity();
                                    entity.mPointId = strings2[0];
                                    entity.mLastVisitedTime = CalendarUtil.getDateFromGmt9String(strings2[1]);
                                    return entity;
                                }
                            });
            mList = new ArrayList<>();
            Map<String, PointHistoryEntity> map = new HashMap<>();
            for(PointHistoryEntity entity : rawResults) {
                mList.add(entity);
                map.put(entity.mPointId, entity);
            }
            mMap = map;
        } catch (SQLException e) {
            DebugDevelopment.printStackTrace(e);
        }
    }

    /**
     * DBのに書き戻す
     */
    public void writeBkToDb() {
        // Replaces the whole main history table with the map's rows inside one transaction, so the
        // delete and the inserts commit together.
        try {
            final DbHelper helper = DbHelper.getHelper();
            TransactionManager.callInTransaction(helper.getConnectionSource(),
                    new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            // An empty map returns before the delete, so the table is left
                            // untouched when there is nothing to write.
                            if (mMap.size() == 0) {
                                return null;
                            }
                            Dao<PointHistoryEntity, ?> dao =
                                    helper.getDao(PointHistoryEntity.class);
                            DeleteBuilder<PointHistoryEntity, ?> builder = dao.deleteBuilder();
                            // The delete has no where clause and removes every row, including
                            // those of hidden points, before the map's rows are put back.
                            builder.delete();
                            for (String key : mMap.keySet()) {
                                PointHistoryEntity entity = mMap.get(key);
                                dao.createOrUpdate(entity);
                            }
                            return null;
                        }
                    });
        } catch (SQLException e) {
            DebugDevelopment.printStackTrace(e);
        }
    }

    /**
     * DBのに書き戻す
     */
    public void writeToDb() {
        try {
            final DbHelper helper = DbHelper.getHelper();
            TransactionManager.callInTransaction(helper.getConnectionSource(),
                    new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            if (mMap.size() == 0) {
                                return null;
                            }
                            Dao<PointHistoryEntity, ?> dao =
                                    helper.getDao(PointHistoryEntity.class);
                            // Only the map's own rows are replaced: readFromDb leaves hidden
                            // points out of the map, and their history stays in the table.
                            DeleteBuilder<PointHistoryEntity,?> builder = dao.deleteBuilder();
                            // For example, with map keys A and B, rows A and B are deleted and
                            // rewritten while a row for C stays.
                            builder.where().in("mPointId", mMap.keySet());
                            builder.delete();
                            for (String key : mMap.keySet()) {
                                PointHistoryEntity entity = mMap.get(key);
                                dao.createOrUpdate(entity);
                            }
                            return null;
                        }
                    });
        } catch (SQLException e) {
            DebugDevelopment.printStackTrace(e);
        }
    }

    /**
     * DBのに書き戻す
     */
    public void writeToDbBackup() {
        // Mirrors writeBkToDb against the backup database: with a non-empty map every backup row
        // is deleted and the map's rows inserted in one transaction, so readFromDb or readBkFromDb
        // followed by this copies the main history into the backup.
        try {
            final DbBackupHelper helper = DbBackupHelper.getHelper();
            TransactionManager.callInTransaction(helper.getConnectionSource(),
                    new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            if (mMap.size() == 0) {
                                return null;
                            }
                            Dao<PointHistoryEntity, ? > dao
                                    = helper.getDao(PointHistoryEntity.class);
                            DeleteBuilder<PointHistoryEntity,?> builder = dao.deleteBuilder();
                            builder.delete();
                            for (String key : mMap.keySet()) {
                                PointHistoryEntity entity = mMap.get(key);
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
