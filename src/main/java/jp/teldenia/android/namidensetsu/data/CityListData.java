/*
 * Holds the city list as a header row with id 0 plus every CityListEntity row, loads it with
 * readFromDb, looks cities up by ID, and lets writeToDb replace the stored table with the
 * in-memory list. getEntity reads mHeaderEntity.mList, so readFromDb or setHeaderEntity must run
 * first.
 */
package jp.teldenia.android.namidensetsu.data;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

import jp.teldenia.android.namidensetsu.db.CityListEntity;
import jp.teldenia.android.namidensetsu.db.CityListHeaderEntity;
import jp.teldenia.android.namidensetsu.db.DbHelper;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;

public class CityListData {

    private CityListHeaderEntity mHeaderEntity;

    public CityListHeaderEntity getHeaderEntity(){
        return mHeaderEntity;
    }

    public void setHeaderEntity(CityListHeaderEntity headerEntity){
        this.mHeaderEntity = headerEntity;
    }

    public CityListEntity getEntity(int cityId){
        // Linear search returning the first city with a matching mCityId, or null when none
        // matches.
        for(CityListEntity entity  : mHeaderEntity.mList){
            if(entity.mCityId == cityId){
                return entity;
            }
        }
        return null;
    }

    public void readFromDb() {
        try {
            DbHelper helper = DbHelper.getHelper();
            Dao<CityListHeaderEntity, Integer> headerDao = helper.getDao(CityListHeaderEntity.class);
            Dao<CityListEntity, Integer> cityListDat = helper.getDao(CityListEntity.class);

            // Falls back to a new header when row 0 is absent, so mHeaderEntity is non-null after
            // a successful read; an SQLException is only printed.
            mHeaderEntity = headerDao.queryForId(0);
            if(mHeaderEntity == null){
                mHeaderEntity = new CityListHeaderEntity();
            }
            List<CityListEntity> areaList = cityListDat
                    .queryForAll();
            mHeaderEntity.mList = areaList;
        } catch (SQLException e) {
            DebugDevelopment.printStackTrace(e);
        }
    }

    /**
     * The table is cleared first, as CoastListData does, so rows missing from mList are deleted.
     */
    public void writeToDb() {
        try {

            final DbHelper helper = DbHelper.getHelper();

            TransactionManager.callInTransaction(helper.getConnectionSource(),
                    new Callable<Void>() {
                        public Void call() throws Exception {
                            Dao<CityListHeaderEntity, Integer> headerDao = helper.getDao(CityListHeaderEntity.class);
                            Dao<CityListEntity, Integer> cityListDat = helper.getDao(CityListEntity.class);
                            headerDao.createOrUpdate(mHeaderEntity);
                            // A DeleteBuilder with no where clause deletes every row; as this runs
                            // in the same transaction, the old rows come back if any insert below
                            // fails.
                            cityListDat.deleteBuilder().delete();
                            for(int i=0 ; i<mHeaderEntity.mList.size() ; i++){
                                cityListDat.createOrUpdate(mHeaderEntity.mList.get(i));
                            }
                            return null;
                        }
                    });

        } catch (SQLException e) {
            DebugDevelopment.printStackTrace(e);
        }
    }

}
