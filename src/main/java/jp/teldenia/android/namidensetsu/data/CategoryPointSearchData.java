/*
 * Keeps the category-point search table in memory as one header row plus its list of point rows,
 * loads and saves that state through ORMLite, and runs two raw SQL searches. readFromDb fills
 * mHeaderEntity from the header with id 0 and every CategoryPointSearchEntity row. Callers may
 * then change the list, name rows to drop with setDeletePoint, and call writeToDb to save
 * everything in one transaction. The two searches do not read the loaded state: each builds an OR
 * clause from parent category IDs and joins point, prefecture and category tables to list either
 * prefectures or points.
 */
package jp.teldenia.android.namidensetsu.data;

import android.graphics.PointF;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.dao.RawRowObjectMapper;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import jp.teldenia.android.namidensetsu.db.CategoryPointSearchEntity;
import jp.teldenia.android.namidensetsu.db.CategoryPointSearchHeaderEntity;
import jp.teldenia.android.namidensetsu.db.DbHelper;
import jp.teldenia.android.namidensetsu.db.PointListEntity;
import jp.teldenia.android.namidensetsu.db.PrefectureListEntity;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;
import jp.teldenia.android.namidensetsu.util.Utility;

/**
 * ポイントのみのリスト
 */
public class CategoryPointSearchData {

    /**
     * Header row with id 0 whose mList holds the point rows; null until readFromDb or
     * setHeaderEntity runs, and writeToDb needs it and its mList to be non-null.
     */
    private CategoryPointSearchHeaderEntity mHeaderEntity;
    /**
     * Values of the CATEGORYPOINT column whose rows writeToDb deletes; null or empty means no
     * deletion, and the list is kept after a write, so a later writeToDb deletes the same rows
     * again.
     */
    private List<Integer> mDeletedPoint;

    public CategoryPointSearchHeaderEntity getHeaderEntity() {
        return mHeaderEntity;
    }

    public void setHeaderEntity(CategoryPointSearchHeaderEntity headerEntity) {
        this.mHeaderEntity = headerEntity;
    }

    public void setDeletePoint(List<Integer> list){
        mDeletedPoint = list;
    }

    /**
     * Reads the header with id 0, or starts a new header when no such row exists, then attaches
     * every point row in the table. An SQLException is only printed, so mHeaderEntity can keep its
     * old value or hold the new header without the fresh list.
     */
    public void readFromDb() {
        try {
            DbHelper helper = DbHelper.getHelper();
            Dao<CategoryPointSearchHeaderEntity, Integer> headerDao = helper.getDao(CategoryPointSearchHeaderEntity.class);
            Dao<CategoryPointSearchEntity, Integer> categoryPointdao = helper.getDao(CategoryPointSearchEntity.class);

            mHeaderEntity = headerDao.queryForId(0);
            if (mHeaderEntity == null) {
                mHeaderEntity = new CategoryPointSearchHeaderEntity();
            }
            List<CategoryPointSearchEntity> list = categoryPointdao
                    .queryForAll();
            mHeaderEntity.mList = list;
        } catch (SQLException e) {
            DebugDevelopment.printStackTrace(e);
        }
    }

    public void writeToDb() {
        try {
            final DbHelper helper = DbHelper.getHelper();

            // Header upsert, deletions and point upserts run in one ORMLite transaction, so an
            // exception in any step rolls all of them back; the resulting SQLException is printed,
            // not rethrown.
            TransactionManager.callInTransaction(helper.getConnectionSource(),
                    new Callable<Void>() {
                        public Void call() throws Exception {
                            Dao<CategoryPointSearchHeaderEntity, Integer> headerDao = helper.getDao(CategoryPointSearchHeaderEntity.class);
                            headerDao.createOrUpdate(mHeaderEntity);

                            Dao<CategoryPointSearchEntity, Integer> pointDao = helper.getDao(CategoryPointSearchEntity.class);
                            /** 削除対象に指定されたポイントを削除する **/
                            if(mDeletedPoint != null && mDeletedPoint.size() > 0){
                                // Deletion runs before the upserts below, so a row whose
                                // CATEGORYPOINT value is listed here but which is still in mList
                                // gets written back. The table is not cleared, so rows absent from
                                // both mList and mDeletedPoint stay stored.
                                DeleteBuilder<CategoryPointSearchEntity, Integer> deleteBuilder = pointDao.deleteBuilder();
                                Where<CategoryPointSearchEntity, Integer> where = deleteBuilder.where();
                                where.in(CategoryPointSearchEntity.CATEGORYPOINT, mDeletedPoint);
                                deleteBuilder.delete();

                            }

                            // createOrUpdate inserts each row, or updates it when a row with its
                            // id already exists.
                            for (int i = 0; i < mHeaderEntity.mList.size(); i++) {
                                pointDao.createOrUpdate(mHeaderEntity.mList.get(i));
                            }
                            return null;
                        }
                    }
            );
        } catch (SQLException e) {
            DebugDevelopment.printStackTrace(e);
        }
    }

    /**
     * Lists the prefectures holding at least one displayed point in a displayed category row under
     * any of the given parent category IDs, once each because of the group by P.mPrefectureName,
     * ordered by area display order and then prefecture display order. An empty ID list returns an
     * empty list without querying, and an SQLException is printed and also yields an empty list.
     */
    public ArrayList<PrefectureListEntity> searchCategoryPoint(ArrayList<String> parentIdList) {

        ArrayList<PrefectureListEntity> list = new ArrayList<PrefectureListEntity>();
        try {

            String query = " where ( ";
            for (int i = 0; i < parentIdList.size(); i++) {
                // Each ID goes into the SQL unquoted. For example, ["3","5"] builds " where (
                // C.mCategoryParentID =3 or C.mCategoryParentID =5 or ".
                query += "C.mCategoryParentID =" + parentIdList.get(i) + " or ";
            }

            // The query is skipped with no IDs, since " where ( " alone would not be valid SQL.
            if (parentIdList.size() > 0) {
                // Cuts the last three characters, "or ", and closes the parenthesis, keeping the
                // OR chain apart from the AND clauses that follow.
                query = query.substring(0, query.length() - 3) + " ) ";

                DbHelper helper = DbHelper.getHelper();
                Dao<PointListEntity, Integer> pointListDat = helper.getDao(PointListEntity.class);
                // %s receives the closed OR group, so ["3","5"] gives "... where (
                // C.mCategoryParentID =3 or C.mCategoryParentID =5  ) AND P.mIsDisplay = 1 ...".
                // The mapper reads the six selected columns by position, so their order here and
                // there must match.
                GenericRawResults<PrefectureListEntity> rawResults = pointListDat.queryRaw(String.format("select Pr.mPrefectureId, Pr.mPrefectureAreaId ,Pr.mDisplayOrder ,Pr.mName, Pr.mMapId, PrA.mName from PrefectureListEntity Pr inner join PointListEntity P on Pr.mPrefectureId = P.mPrefectureId inner join CategoryPointSearchEntity C on P.mPinpointId = C.mPointID inner join PrefectureAreaListEntity PrA on PrA.mPrefectureAreaId = Pr.mPrefectureAreaId %s AND P.mIsDisplay = 1 AND C.mIsDisplay = 1 group by P.mPrefectureName order by PrA.mDisplayOrder, Pr.mDisplayOrder", query),
                        new RawRowMapper<PrefectureListEntity>() {
                            public PrefectureListEntity mapRow(String[] columnNames, String[] resultColumns) {
                                PrefectureListEntity entity = new PrefectureListEntity();
                                // Raw rows arrive as strings; the first three columns are parsed
                                // to int, and column 5 is the area name taken from PrA.mName.
                                entity.mPrefectureId = Integer
                                        .parseInt(resultColumns[0]);
                                entity.mPrefectureAreaId = Integer
                                        .parseInt(resultColumns[1]);
                                entity.mDisplayOrder = Integer
                                        .parseInt(resultColumns[2]);
                                entity.mName = resultColumns[3];
                                entity.mMapId = resultColumns[4];
                                entity.mPrefectureAreaName = resultColumns[5];
                                return entity;
                            }
                        });

                // getResults reads every row into a list and closes the raw results.
                list = new ArrayList<PrefectureListEntity>(rawResults.getResults());
            }
        } catch (SQLException e) {
            DebugDevelopment.printStackTrace(e);
        }

        return list;
    }

    /**
     * Point search with no distance box; pass -1 as prefectureId to search every prefecture.
     */
    public List<PointListEntity> searchCategoryPoint(List<String> parentIdList,
                                                     int prefectureId) {
        return searchCategoryPoint(parentIdList, prefectureId, false, -1, -1);
    }

    /**
     * Lists displayed points in displayed category rows under any given parent ID, ordered by
     * P.mDisplayOrder ascending. prefectureId -1 drops the prefecture filter; when isDefined is
     * true the points are limited to a box around baseLat, baseLon, which are ignored otherwise.
     * An empty parentIdList gives an empty list without a query, and an SQLException is printed
     * and also gives an empty list.
     */
    public List<PointListEntity> searchCategoryPoint(List<String> parentIdList,
                                                     int prefectureId, boolean isDefined, double baseLat, double baseLon) {

        List<PointListEntity> list = new ArrayList<PointListEntity>();
        try {
            DbHelper helper = DbHelper.getHelper();
            Dao<PointListEntity, Integer> pointListDat = helper.getDao(PointListEntity.class);
            String query = " ( ";
            for (int i = 0; i < parentIdList.size(); i++) {
                query += "C.mCategoryParentID = " + parentIdList.get(i)
                        + " or ";
            }

            if (parentIdList.size() > 0) {
                // Drops the trailing "or " and closes the group; for ["3"] the clause becomes " (
                // C.mCategoryParentID = 3  ) ", so filters appended after it are ANDed with the
                // whole OR group.
                query = query.substring(0, query.length() - 3) + " ) ";

                if (isDefined) {
                    // 基準地点から上下左右に一定距離の範囲で絞り込む
                    PointF p = new PointF((float) baseLat, (float) baseLon);
                    // PointF serves as a pair with x as latitude and y as longitude, which is why
                    // the bounds read .x for latitude and .y for longitude; the four calls use
                    // bearings 0, 90, 180 and 270 at MAX_CATEGORY_KM.
                    PointF maxUp = Utility.calculateDerivedPosition(p,
                            PointListData.MAX_CATEGORY_KM * 1.0, 0);
                    PointF maxRight = Utility.calculateDerivedPosition(p,
                            PointListData.MAX_CATEGORY_KM * 1.0, 90);
                    PointF maxDown = Utility.calculateDerivedPosition(p,
                            PointListData.MAX_CATEGORY_KM * 1.0, 180);
                    PointF maxLeft = Utility.calculateDerivedPosition(p,
                            PointListData.MAX_CATEGORY_KM * 1.0, 270);

                    // Bounds are inclusive: latitude between the 180 and 0 degree points,
                    // longitude between the 270 and 90 degree points, with the float values
                    // written into the SQL as text.
                    query +=
                            (" and mLatitude >= " + maxDown.x + " and mLatitude <= " + maxUp.x +
                                            " and mLongitude <= " + maxRight.y + " and mLongitude >= " + maxLeft.y);

                }

                String prefQuery = "";
                // Otherwise the filter text ends in "and " to join the category clause, so
                // prefectureId 5 with ["3"] gives "P.mPrefectureId = 5 and  ( C.mCategoryParentID
                // = 3  ) ".
                if (prefectureId != -1) {
                    prefQuery = String.format("P.mPrefectureId = %s and ", prefectureId);
                }

                // The DataType array tells ORMLite how to convert each of the 22 selected columns,
                // and the mapper reads objResults in that same order, so adding or moving a column
                // means changing the select list, the array and the mapper together.
                GenericRawResults<PointListEntity> rawResults = pointListDat.queryRaw(String.format("select  P.mPointId, P.mAreaId ," +
                                "P.mPrefectureId ,P.mName, P.mLatitude, P.mLongitude, P.mDirectinId, P.mPinpointId,  P.mDisplayOrder, P.mMapId, " +
                                "P.mReportMovieId, P.mSuperLiveMovieId, P.mFixedCameraMovieId, P.mIsDisplay, P.mIsDisplayRtvb, P.mIsDisplayCamera, " +
                                " P.mUpdateInfo, P.mPointNameKatakana, P.mPointNameRomaji, P.mPrefectureMap, P.mPrefectureName, P.mTideDataId " +
                                "from PointListEntity P inner join CategoryPointSearchEntity C on P.mPinpointId = C.mPointID  " +
                                "where P.mIsDisplay = 1 AND C.mIsDisplay = 1 AND %s order by P.mDisplayOrder asc", prefQuery + query)
                        , new DataType[] { DataType.STRING, DataType.INTEGER, DataType.INTEGER, DataType.STRING, DataType.DOUBLE,
                                DataType.DOUBLE, DataType.INTEGER, DataType.INTEGER, DataType.INTEGER, DataType.STRING, DataType.STRING
                                , DataType.STRING, DataType.STRING, DataType.BOOLEAN, DataType.BOOLEAN, DataType.BOOLEAN, DataType.STRING,
                                DataType.STRING, DataType.STRING, DataType.STRING, DataType.STRING, DataType.STRING }
                        , new RawRowObjectMapper<PointListEntity>() {
                            public PointListEntity mapRow(String[] columnNames, DataType[] columnTypes, Object[] objResults) throws SQLException {
                                PointListEntity entity = new PointListEntity();
                                // i advances after each read and tracks the column index in the
                                // select list.
                                int i = 0;
                                entity.mPointId = (String) objResults[i++];
                                entity.mAreaId = (Integer) objResults[i++];
                                entity.mPrefectureId = (Integer) objResults[i++];
                                entity.mName = (String) objResults[i++];
                                entity.mLatitude = (Double) objResults[i++];
                                entity.mLongitude = (Double) objResults[i++];
                                entity.mDirectinId = (Integer) objResults[i++];
                                entity.mPinpointId = (Integer) objResults[i++];
                                entity.mDisplayOrder = (Integer) objResults[i++];
                                entity.mMapId = (String) objResults[i++];
                                entity.mReportMovieId = (String) objResults[i++];
                                entity.mSuperLiveMovieId = (String) objResults[i++];
                                entity.mFixedCameraMovieId = (String) objResults[i++];
                                entity.mIsDisplay = (Boolean) objResults[i++];
                                entity.mIsDisplayRtvb = (Boolean) objResults[i++];
                                entity.mIsDisplayCamera = (Boolean) objResults[i++];
                                entity.mUpdateInfo = (String) objResults[i++];
                                entity.mPointNameKatakana = (String) objResults[i++];
                                entity.mPointNameRomaji = (String) objResults[i++];
                                entity.mPrefectureMap = (String) objResults[i++];
                                entity.mPrefectureName = (String) objResults[i++];
                                entity.mTideDataId = (String) objResults[i++];
                                return entity;
                            }
                        });

                // Result list from getResults, which reads all rows and closes the raw results.
                list = rawResults.getResults();
            }

        } catch (SQLException e) {
            DebugDevelopment.printStackTrace(e);
        }
        return list;
    }

}
