/*
 * Keeps movie headers in memory, keyed by spot ID, where each header holds a list of movie
 * entries, and moves them to and from an ORMLite database. Plain lookups read only the map; the
 * WithReadDb variants fall back to readFromDb, which loads the headers and their entries, attaches
 * each entry to its header, sorts the entries newest first and merges the result into the map.
 * writeToDb saves every cached header and replaces its entries in one transaction. The static
 * helpers turn a point-list or cams entity from the shared DataHolder into its report, super live
 * and fixed-camera spot IDs, and test those IDs through getEntity, which also falls back to
 * streaming data.
 */
package jp.teldenia.android.namidensetsu.data;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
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

import jp.teldenia.android.namidensetsu.db.CamsEntity;
import jp.teldenia.android.namidensetsu.db.DbHelper;
import jp.teldenia.android.namidensetsu.db.MovieEntity;
import jp.teldenia.android.namidensetsu.db.MovieHeaderEntity;
import jp.teldenia.android.namidensetsu.db.PointListEntity;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;
import jp.teldenia.android.namidensetsu.util.OtherUtil;

/**
 * 動画のデータ
 * map spotid:
 *
 */
public class MovieData {
    // SpotId
    public static final String INVALID_SPOT_ID = "-1";

    /** 動画のマップ */
    private Map<String, MovieHeaderEntity> mMap = new HashMap<String, MovieHeaderEntity>();

    /**
     * スポットIDに対する動画のヘッダを取得
     *
     * @param spotId
     * @return
     */
    public MovieHeaderEntity getHeaderEntity(String spotId) {
        // Returns null when the spot has been neither loaded nor added; the database is never read
        // here.
        return mMap.get(spotId);
    }

    /**
     * スポットIDに対する動画のヘッダを取得
     * なければDBから読み取り
     *
     * @param spotId
     * @return
     */
    public MovieHeaderEntity getHeaderEntityWithReadDb(final String spotId) {
        MovieHeaderEntity movieHeaderEntity = mMap.get(spotId);
        // On a miss only this one spot is loaded; if the database has no header for it, the map
        // still lacks the key and null is returned.
        if (movieHeaderEntity == null) {
            // なければDBから読み取り
            readFromDb(new ArrayList<String>() {{add(spotId);}});
            movieHeaderEntity = mMap.get(spotId);
        }

        return movieHeaderEntity;
    }

    /**
     * スポットIDに対する動画を取得
     */
    public MovieEntity getEntity(String spotId) {
        MovieHeaderEntity movieHeaderEntity = mMap.get(spotId);
        // A header with an empty entry list is treated like a missing one and falls through to
        // streaming data; index 0 is the newest entry only when the list has been sorted, as
        // readFromDb and sort(MovieData) do.
        if (movieHeaderEntity != null && movieHeaderEntity.mList.size() >= 1) {
            // リストの先頭
            return movieHeaderEntity.mList.get(0);
        } else {
            // ストリーミングで確認
            return DataHolder.getInstance().mStreamingData.getEntity(spotId);
        }
    }
    public MovieEntity getEntity(String spotId, int index) {
        MovieHeaderEntity movieHeaderEntity = mMap.get(spotId);
        // Only the upper bound is checked: with 3 entries, index 5 becomes 0 and returns the first
        // entry, while a negative index reaches List.get unchanged.
        if (movieHeaderEntity != null && movieHeaderEntity.mList.size() >= 1) {
            // 指定Index
            if (index > movieHeaderEntity.mList.size() - 1) {
                // 足りなければ先頭
                index = 0;
            }
            return movieHeaderEntity.mList.get(index);
        } else {
            // ストリーミングで確認
            return DataHolder.getInstance().mStreamingData.getEntity(spotId);
        }
    }

    public List<MovieEntity> getHistoryWithReadDb(final String spotId) {
        MovieHeaderEntity movieHeaderEntity = mMap.get(spotId);
        // Unlike getEntity, there is no streaming fallback here.
        if (movieHeaderEntity == null) {
            // なければDBから読み取り
            readFromDb(new ArrayList<String>() {{add(spotId);}});
            movieHeaderEntity = mMap.get(spotId);
        }

        if (movieHeaderEntity == null) {
            return null;
        }

        // Returns a new list so callers can reorder or trim it without changing the cached
        // entries, though the entry objects themselves are shared.
        return new ArrayList<MovieEntity>(movieHeaderEntity.mList);
    }

    public MovieEntity getEntityWithReadDb(final String spotId) {
        MovieEntity entity = getEntity(spotId);
        // getEntity already consults streaming data, so the database is read only when neither the
        // cache nor streaming has a movie; after loading, a spot whose header has no entries still
        // falls back to streaming.
        if (entity == null) {
            // なければDBから読み取り
            readFromDb(new ArrayList<String>() {{add(spotId);}});
            entity = getEntity(spotId);
        }
        return entity;
    }

    /**
     * スポットIDに対する動画のヘッダをDBから取得
     *
     */
    public void readFromDb(List<String> spotIdList) {
        final List<String> spotIdListFinal = spotIdList;
        try {
            final DbHelper helper = DbHelper.getHelper();
            {
                // Results go into a local map and reach mMap only at the end, so a query that
                // throws leaves the cache exactly as it was.
                Map<String, MovieHeaderEntity> map = new HashMap<String, MovieHeaderEntity>();
                Dao<MovieHeaderEntity, Integer> movieDao = helper.getDao(MovieHeaderEntity.class);
                Where<MovieHeaderEntity, Integer> where = movieDao.queryBuilder().where();

                // Builds mSpotId = a OR mSpotId = b and so on, with or() placed between terms; the
                // callers in this class each pass a single ID.
                for (int i = 0; i < spotIdListFinal.size(); i++) {
                    if (i != 0) {
                        where.or();
                    }
                    where.eq("mSpotId", spotIdListFinal.get(i));
                }

                List<MovieHeaderEntity> querylList = movieDao.query(where.prepare());
                for (MovieHeaderEntity query : querylList) {
                    // If several header rows share a spot ID, the last one returned wins.
                    map.put(query.mSpotId, query);
                }
                {
                    // 明細
                    Dao<MovieEntity, Integer> movieItemDao = helper.getDao(MovieEntity.class);
                    Where<MovieEntity, Integer> itemWhere = movieItemDao.queryBuilder().where();
                    for (int i = 0; i < spotIdListFinal.size(); i++) {
                        if (i != 0) {
                            itemWhere.or();
                        }
                        itemWhere.eq("mSpotId", spotIdListFinal.get(i));
                    }
                    
                    List<MovieEntity> listItemQuery = movieItemDao.query(itemWhere.prepare());
                    for (MovieEntity query : listItemQuery) {
                        // Entries whose spot has no header row are dropped rather than cached.
                        MovieHeaderEntity entity = map.get(query.mSpotId);
                        if (entity != null) {
                            entity.mList.add(query);
                        }
                    }

                    // ソート
                    for (int i = 0; i < spotIdListFinal.size(); i++) {
                        // Sorting happens before the merge, so every header put into mMap here has
                        // its entries newest first.
                        MovieHeaderEntity entity = map.get(spotIdListFinal.get(i));
                        if (entity != null) {
                            sort(entity.mList);
                        }
                    }

                }
                // Only spots with a header row are merged; a header already cached for the same
                // spot is replaced, discarding any unsaved changes to it.
                for (int i = 0; i < spotIdListFinal.size(); i++) {
                    MovieHeaderEntity entity = map.get(spotIdListFinal.get(i));
                    if (entity != null) {
                        mMap.put(entity.mSpotId, entity);
                    }
                }
            }
        } catch (SQLException e) {
            // SQL errors are only logged, so the caller's follow-up lookup simply returns null or
            // falls back to streaming.
            DebugDevelopment.printStackTrace(e);
        }
    }

    /**
     * DBに書き込み
     */
    public void writeToDb() {
        try {
            final DbHelper helper = DbHelper.getHelper();

            // All headers and entries are written in one transaction, so a failure part way
            // through rolls back every row written by this call.
            TransactionManager.callInTransaction(helper.getConnectionSource(), new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    Dao<MovieHeaderEntity, Integer> movieDao = helper.getDao(MovieHeaderEntity.class);
                    for (MovieHeaderEntity entity : mMap.values()) {
                        {
                            movieDao.createOrUpdate(entity);
                        }
                        {
                            // 明細も一度消して更新
                            Dao<MovieEntity, Integer> itemDao = helper.getDao(MovieEntity.class);
                            // Deleting the spot's stored entries before re-inserting makes the
                            // table match mList, so entries removed from the list also disappear
                            // from the database.
                            DeleteBuilder<MovieEntity, Integer> dateBuilder = itemDao.deleteBuilder();
                            dateBuilder.where().eq("mSpotId", entity.mSpotId);
                            dateBuilder.delete();
                            for (int i = 0; i < entity.mList.size(); i++) {
                                itemDao.createOrUpdate(entity.mList.get(i));
                            }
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
     * 動画のヘッダーを追加
     * @param movieHeaderEntity
     */
    public void addHeaderEntity(MovieHeaderEntity movieHeaderEntity) {
        // Replaces any header cached under the same spot ID; its entry list is not sorted here.
        mMap.put(movieHeaderEntity.mSpotId, movieHeaderEntity);
    }

    /**
     * データを更新
     * @param movieData
     */
    public void update(MovieData movieData) {
        // Headers from the other instance overwrite ones with the same spot ID and are put in as
        // the same objects, so both instances then share them; spots present only here are kept.
        for (MovieHeaderEntity entity : movieData.mMap.values()) {
            mMap.put(entity.mSpotId, entity);
        }
    }

    /**
     * 全てのヘッダーの最終確認時刻を更新
     *
     * @param time
     */
    public void setAllLastConfirmTime(Date time) {
        // Changes only the cached objects; the new time reaches the database on the next
        // writeToDb.
        for (MovieHeaderEntity entity : mMap.values()) {
            entity.mLastConfirmTime = time;
        }
    }

    /**
     * 全てのデータをソート
     */
    public static void sort(MovieData movieData) {
        for (MovieHeaderEntity entity : movieData.mMap.values()) {
            sort(entity.mList);
        }
    }

    /**
     * ソート
     * @param list 動画
     */
    public static void sort(List<MovieEntity> list) {
        // Orders by mDate, newest first, and does not skip a null date. The difference is taken as
        // a long and reduced to its sign, so no int cast can overflow: s1 at 1000 ms and s2 at
        // 3000 ms give ret 2000, return 1, and s2 sorts first. Collections.sort is stable, so
        // entries with equal dates keep their order.
        Collections.sort(list, new Comparator<MovieEntity>() {
            @Override
            public int compare(MovieEntity s1, MovieEntity s2) {
                // 日付が新しい順

                long ret = s2.mDate.getTime() - s1.mDate.getTime();
                if (ret < 0) {
                    return -1;
                }
                if (ret > 0) {
                    return 1;
                }
                return 0;
            }
        });
    }

    /**
     * 有効な定点か
     * @param pointId
     * @return
     */
    public static boolean isValidMoveInPoint(String pointId) {
        return isValidMoveInPoint(pointId, false);
    }
    /**
     * isCams picks the cams catalogue instead of the point list. Only the presence of a non-empty
     * report, super live or fixed-camera ID is checked; unlike isValidSpotIdInPointId, it does not
     * check that a movie resolves for any of them.
     */
    public static boolean isValidMoveInPoint(String pointId, boolean isCams) {
        String report;
        String superLive;
        String fix;
        if (isCams) {
            CamsEntity entity = DataHolder.getInstance().mCamsData.getCamsEntity(pointId);
            if (entity == null) {
                return false;
            }

            report = entity.mReportMovieId;
            superLive = entity.mSuperLiveMovieId;
            fix = entity.mFixedCameraMovieId;
        } else {
            PointListEntity entity = DataHolder.getInstance().mPointListData.getPointListEntity(pointId);
            if (entity == null) {
                return false;
            }

            report = entity.mReportMovieId;
            superLive = entity.mSuperLiveMovieId;
            fix = entity.mFixedCameraMovieId;
        }

        // 報告会、スペシャルライブ、固定カメラ
        if (!OtherUtil.isEmptyString(report)) {
            return true;
        }
        if (!OtherUtil.isEmptyString(superLive)) {
            return true;
        }
        if (!OtherUtil.isEmptyString(fix)) {
            return true;
        }
        return false;
    }

    public static String getReportSpotIdFromPointId(String pointId) {
        // Always reads the point list, never cams, and returns the report ID without checking that
        // a movie exists for it.
        PointListEntity entity = DataHolder.getInstance().mPointListData.getPointListEntity(pointId);
        if (entity == null) {
            return null;
        }

        String report = entity.mReportMovieId;
        if (!OtherUtil.isEmptyString(report)) {
            // 有効
            return report;
        }

        return null;
    }

    /**
     * スポットIDに対する有効な動画があるか
     * @param pointId
     * @return
     */
    public static boolean isValidRepotMovieSpotIdInPointId(String pointId) {
        // reportOnly set to true limits the candidates to the report spot ID, taken from the point
        // list rather than cams.
        return isValidSpotIdInPointId(pointId, false, false, true);
    }
    public static boolean isValidSpotIdInPointId(String pointId, boolean includeSuperLive, boolean isCams) {
        return isValidSpotIdInPointId(pointId, includeSuperLive, isCams, false);
    }
    public static boolean isValidSpotIdInPointId(String pointId, boolean includeSuperLive, boolean isCams, boolean reportOnly) {
        // excludeReport is fixed to false here, so a non-empty report ID is always a candidate.
        // The check stops at the first candidate that getEntity resolves, which includes streaming
        // data but never reads the database.
        List<String> spotList = getSpotIdsFromPointId(pointId, includeSuperLive, false, isCams, reportOnly);
        if (spotList != null) {
            MovieData movieData = DataHolder.getInstance().mMovieData;
            for (String spotId : spotList) {
                MovieEntity entity = movieData.getEntity(spotId);
                if (entity != null) {
                    // 有効
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * ポイントIDから有効なスポットIDを取得
     * @param pointId 定点ID
     * @param includeSuperLive スペシャルライブを含むか
     * @param excludeReport 報告会を除くか
     * @return
     */
    public static List<String> getValidSpotIdsFromPointId(String pointId, boolean includeSuperLive, boolean excludeReport) {
        return MovieData.getValidSpotIdsFromPointId(pointId, includeSuperLive, excludeReport, false);
    }

    public static List<String> getValidSpotIdsFromPointId(String pointId, boolean includeSuperLive, boolean excludeReport, boolean isCams) {
        // Unlike the three-argument getSpotIdsFromPointId, this overload lets the caller choose
        // cams, while reportOnly stays false.
        List<String> spotList = getSpotIdsFromPointId(pointId, includeSuperLive, excludeReport, isCams, false);

        if (spotList == null) {
            return null;
        }
        MovieData movieData = DataHolder.getInstance().mMovieData;
        List<String> validList = new ArrayList<>();
        // Keeps the candidate order: report, then super live, then fixed camera. The result can be
        // empty when nothing resolves, whereas null means the point is unknown or has no usable
        // IDs.
        for (String spotId : spotList) {
            MovieEntity entity = movieData.getEntity(spotId);
            if (entity != null) {
                // 有効
                validList.add(spotId);
            }
        }
        return validList;
    }

    /**
     * ポイントIDから有効なスポットIDを取得
     * @param pointId
     * @param includeSuperLive スペシャルライブを含むか
     */
    public static List<String> getSpotIdsFromPointId(String pointId, boolean includeSuperLive, boolean excludeReport) {
        return getSpotIdsFromPointId(pointId, includeSuperLive, excludeReport, false, false);
    }
    /**
     * Candidates are added in the order report, super live, fixed camera; if two fields hold the
     * same ID, it appears twice.
     */
    private static List<String> getSpotIdsFromPointId(String pointId, boolean includeSuperLive, boolean excludeReport, boolean isCams, boolean reportOnly) {
        String report;
        String superLive;
        String fix;
        if (isCams) {
            CamsEntity entity = DataHolder.getInstance().mCamsData.getCamsEntity(pointId);
            if (entity == null) {
                return null;
            }

            report = entity.mReportMovieId;
            superLive = entity.mSuperLiveMovieId;
            fix = entity.mFixedCameraMovieId;
        } else {
            PointListEntity entity = DataHolder.getInstance().mPointListData.getPointListEntity(pointId);
            if (entity == null) {
                return null;
            }

            report = entity.mReportMovieId;
            superLive = entity.mSuperLiveMovieId;
            fix = entity.mFixedCameraMovieId;
        }
        List<String> spotList = new ArrayList<String>();

        if (!excludeReport && !OtherUtil.isEmptyString(report)) {
            // 有効
            spotList.add(report);
        }
        // reportOnly returns here even when the list is empty, so it yields an empty list where
        // the final check would have turned that into null: an empty report with reportOnly gives
        // [], but with no IDs and reportOnly false the result is null.
        if (reportOnly) {
            return spotList;
        }
        if (includeSuperLive && !OtherUtil.isEmptyString(superLive)) {
            // 有効
            spotList.add(superLive);
        }
        if (!OtherUtil.isEmptyString(fix)) {
            // 有効
            spotList.add(fix);
        }

        if (spotList.size() == 0) {
            return null;
        }
        return spotList;
    }
    /**
     * ポイントIDから有効なスポットIDを取得
     * @param pointId
     * @return Map<SpotId, Type>
     */
    public static Map<String, Integer> getSpotIdDatasFromPointIdWithoutSuperLive(String pointId, boolean excludeReport) {
        return getSpotIdDatasFromPointIdWithoutSuperLive(pointId, excludeReport, false);
    }
    /**
     * Values are type codes: 1 for report and 3 for fixed camera. The super live ID is read but
     * never added. Because keys are spot IDs, a report and fixed-camera ID that are equal leave
     * one key holding 3. HashMap keeps no order, and an empty map is returned as null.
     */
    public static Map<String, Integer> getSpotIdDatasFromPointIdWithoutSuperLive(String pointId, boolean excludeReport, boolean isCams) {
        String report;
        String superLive;
        String fix;
        if (isCams) {
            CamsEntity entity = DataHolder.getInstance().mCamsData.getCamsEntity(pointId);
            if (entity == null) {
                return null;
            }

            report = entity.mReportMovieId;
            superLive = entity.mSuperLiveMovieId;
            fix = entity.mFixedCameraMovieId;
        } else {
            PointListEntity entity = DataHolder.getInstance().mPointListData.getPointListEntity(pointId);
            if (entity == null) {
                return null;
            }

            report = entity.mReportMovieId;
            superLive = entity.mSuperLiveMovieId;
            fix = entity.mFixedCameraMovieId;
        }
        Map<String, Integer> dataMap = new HashMap<String, Integer>();
        if (!excludeReport && !OtherUtil.isEmptyString(report)) {
            // 有効
            dataMap.put(report, 1);
        }
        if (!OtherUtil.isEmptyString(fix)) {
            // 有効
            dataMap.put(fix, 3);
        }

        if (dataMap.size() == 0) {
            return null;
        }
        return dataMap;
    }
}
