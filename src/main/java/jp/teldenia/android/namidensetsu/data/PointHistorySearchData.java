/*
 * Manages the history of searched locations, stored in the main database and copied to and from a
 * backup database. addHistory upserts one entry matched on its exact latitude and longitude, and
 * getHistorySearch reads the newest MAX_RECORD entries joined with their prefecture name. The read
 * methods load a whole table into mMap keyed by mId, and the write methods replace a whole table
 * with the map's values, so reading one database and writing the other copies the table across.
 * The write methods use mMap directly, so a read method has to run first.
 */
package jp.teldenia.android.namidensetsu.data;

import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowObjectMapper;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import jp.teldenia.android.namidensetsu.db.DbBackupHelper;
import jp.teldenia.android.namidensetsu.db.DbHelper;
import jp.teldenia.android.namidensetsu.db.PointHistorySearchEntity;
import jp.teldenia.android.namidensetsu.db.PrefectureListEntity;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;
import jp.teldenia.android.namidensetsu.util.CalendarUtil;

/**
 * 検索履歴
 */
public class PointHistorySearchData {
    /**
     * Created by getInstance on first use and then shared by every caller of it.
     */
    private static PointHistorySearchData mInstance = null;

    /**
     * All search history rows keyed by mId, set only by the read methods and used only by the
     * write methods; addHistory and getHistorySearch go to the database directly.
     */
    private Map<Integer, PointHistorySearchEntity> mMap;

    /**
     * Upper bound on the rows getHistorySearch returns; addHistory deletes nothing beyond it, so
     * the table itself can hold more.
     */
    public static long MAX_RECORD = 10;

    /**
     * インスタンスをゲット
     * @return
     */
    public static PointHistorySearchData getInstance() {
        // Creates the instance on the first call and returns that same one afterwards.
        if (mInstance == null) {
            mInstance = new PointHistorySearchData();
        }
        return mInstance;
    }

    /**
     * 履歴を追加する(すでにあったらDBも整理する)
     * @param entity エンティティ
     */
    public void addHistory(final PointHistorySearchEntity entity) {
        try {
            final DbHelper helper = DbHelper.getHelper();
            TransactionManager.callInTransaction(helper.getConnectionSource(),
                    new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            Dao<PointHistorySearchEntity, ? > dao
                                    = helper.getDao(PointHistorySearchEntity.class);

                            // Looks for a stored entry with exactly the same latitude and
                            // longitude, compared as doubles, so a location differing by any
                            // fraction counts as new.
                            QueryBuilder<PointHistorySearchEntity, ? > builder
                                    = dao.queryBuilder();
                            Where<PointHistorySearchEntity, ? > where = builder.where();
                            where.eq("mLatitude", entity.mLatitude).and().
                                    eq("mLongitude", entity.mLongitude);
                            PointHistorySearchEntity firstEntity = null;
                            if (builder.queryForFirst() != null) {
                                firstEntity = builder.queryForFirst();
                            }
                            // Copying the found row's mId into the caller's entity makes
                            // createOrUpdate update that row instead of inserting a second one for
                            // the same place; the caller's object is changed by this. With no
                            // match, the caller's own mId decides between insert and update.
                            if (firstEntity != null) {
                                entity.mId = firstEntity.mId;
                            }

                            dao.createOrUpdate(entity);
                            return null;
                        }
                    });
        } catch (SQLException e) {
            // Errors are only printed; the caller gets no sign that the entry was not saved.
            e.printStackTrace();
        }
    }

    public List<PointHistorySearchEntity> getHistorySearch() {
        try {
            Dao<PointHistorySearchEntity, ? > dao
                    = DbHelper.getHelper().getDao(PointHistorySearchEntity.class);

            // These eight types must line up one to one with the eight columns below, since the
            // mapper reads resultColumns by the same positions, from 0 for the ID to 7 for the
            // prefecture name.
            DataType[] columnTypes = new DataType[] {
                    DataType.INTEGER, DataType.DOUBLE, DataType.DOUBLE,
                    DataType.STRING, DataType.BOOLEAN, DataType.INTEGER,
                    DataType.STRING, DataType.STRING};
            List<String> columnList = new ArrayList<>();
            columnList.add(PointHistorySearchEntity.POINT_ID);
            columnList.add(PointHistorySearchEntity.POINT_LAT);
            columnList.add(PointHistorySearchEntity.POINT_LNG);
            columnList.add(PointHistorySearchEntity.POINT_NAME);
            columnList.add(PointHistorySearchEntity.POINT_SHOW_RED);
            columnList.add(PointHistorySearchEntity.POINT_PREFECTURE_ID);
            columnList.add(PointHistorySearchEntity.POINT_VISIT_TIME);
            columnList.add(PrefectureListEntity.PREFECTURE_NAME);
            // String.format fills %s with MAX_RECORD, so with 10 the query ends in desc limit 10.
            // The left join keeps entries whose prefecture ID matches no prefecture row, and their
            // prefecture name is then null.
            GenericRawResults<PointHistorySearchEntity> rawResults =
                    dao.queryRaw(String.format("select " + TextUtils.join(",", columnList)
                                    + " from " + PointHistorySearchEntity.CLASS
                                    + " left join " + PrefectureListEntity.CLASS
                                    + " on " + PointHistorySearchEntity.POINT_PREFECTURE_ID + " = " + PrefectureListEntity.PREFECTURE_ID
                                    + " order by " + PointHistorySearchEntity.POINT_VISIT_TIME + " desc limit %s",
                            MAX_RECORD),
                            columnTypes,
                            new RawRowObjectMapper<PointHistorySearchEntity>() {
                                @Override
                                public PointHistorySearchEntity mapRow(String[] columnNames, DataType[] dataTypes, Object[] resultColumns) throws SQLException {
                                    PointHistorySearchEntity entity = new PointHistorySearchEntity();
                                    entity.mId = (Integer) resultColumns[0];
                                    entity.mLatitude = (Double) resultColumns[1];
                                    entity.mLongitude = (Double) resultColumns[2];
                                    entity.mPointName = (String) resultColumns[3];
                                    entity.mShowRedPoint = (Boolean) resultColumns[4];
                                    entity.mPrefectureId = (Integer) resultColumns[5];
                                    // The visit time is selected as a string and parsed by
                                    // CalendarUtil.getDateFromyyyynMMnddsHHCmmCssString, so the
                                    // stored text must be in the format that parser reads.
                                    entity.mLastVisitedTime = CalendarUtil.getDateFromyyyynMMnddsHHCmmCssString
                                            ((String) resultColumns[6]);
                                    entity.mPrefectureName = (String) resultColumns[7];
                                    return entity;
                                }
                            });

            // Returns the mapped rows newest first; on SQLException an empty list comes back
            // instead, so a failure looks the same as having no history.
            return rawResults.getResults();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * DBから読み込み
     */
    public void readFromDb() {
        // Loads every row of the main table into a fresh map that replaces mMap only once filled;
        // if the query fails, mMap keeps its old value. A later row with an mId already in the map
        // replaces the earlier one.
        try {
            Dao<PointHistorySearchEntity, ? > dao
                    = DbHelper.getHelper().getDao(PointHistorySearchEntity.class);
            List<PointHistorySearchEntity> list = dao.queryForAll();
            Map<Integer, PointHistorySearchEntity> map = new HashMap<>();
            for (PointHistorySearchEntity entity : list) {
                map.put(entity.mId, entity);
            }
            mMap = map;
        } catch (SQLException e) {
            DebugDevelopment.printStackTrace(e);
        }
    }

    /**
     * DBから読み込み
     */
    public void readFromDbBackup() {
        // Same as readFromDb but from the backup database, so a following writeToDb restores the
        // backup into the main database.
        try {
            Dao<PointHistorySearchEntity, ? > dao
                    = DbBackupHelper.getHelper().getDao(PointHistorySearchEntity.class);
            List<PointHistorySearchEntity> list = dao.queryForAll();
            Map<Integer, PointHistorySearchEntity> map = new HashMap<>();
            for (PointHistorySearchEntity entity : list) {
                map.put(entity.mId, entity);
            }
            mMap = map;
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
                            // An empty map leaves the table as it is instead of clearing it.
                            if (mMap.size() == 0) {
                                return null;
                            }
                            Dao<PointHistorySearchEntity, ? > dao
                                    = helper.getDao(PointHistorySearchEntity.class);
                            // Every row is deleted before the map's values are inserted, all in
                            // one transaction; rows not in the map, such as ones addHistory wrote
                            // after the last read, do not survive.
                            dao.deleteBuilder().delete();
                            for (PointHistorySearchEntity entity : mMap.values()) {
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
        // Mirrors writeToDb against the backup database, so readFromDb followed by this copies the
        // main table into the backup.
        try {
            final DbBackupHelper helper = DbBackupHelper.getHelper();
            TransactionManager.callInTransaction(helper.getConnectionSource(),
                    new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            if (mMap.size() == 0) {
                                return null;
                            }
                            Dao<PointHistorySearchEntity, ? > dao
                                    = helper.getDao(PointHistorySearchEntity.class);
                            dao.deleteBuilder().delete();

                            for (PointHistorySearchEntity entity : mMap.values()) {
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
