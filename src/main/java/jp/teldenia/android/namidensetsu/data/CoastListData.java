/*
 * Holds the coast list as a header row with id 0 plus every CoastListEntity row, finds a coast by
 * ID, by coast tool ID or as the one nearest a position, and saves the list by clearing and
 * refilling its table. All lookups read mHeaderEntity.mList, so readFromDb or setHeaderEntity must
 * run first.
 */
package jp.teldenia.android.namidensetsu.data;

import android.location.Location;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

import jp.teldenia.android.namidensetsu.db.CoastListEntity;
import jp.teldenia.android.namidensetsu.db.CoastListHeaderEntity;
import jp.teldenia.android.namidensetsu.db.DbHelper;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;

public class CoastListData {
    public static final String INVALID_COAST_ID = "-1";

	private CoastListHeaderEntity mHeaderEntity;

    public CoastListHeaderEntity getHeaderEntity(){
        return mHeaderEntity;
    }

    public void setHeaderEntity(CoastListHeaderEntity headerEntity){
        this.mHeaderEntity = headerEntity;
    }

    public CoastListEntity getEntity(String coastId){
        // Compares with mCoastId.equals and returns the first match, or null when none matches.
        for(CoastListEntity entity  : mHeaderEntity.mList){
            if(entity.mCoastId.equals(coastId)){
                return entity;
            }
        }
        return null;
    }
    
    public CoastListEntity getEntityFromCoastToolId(int coastToolId){
        for(CoastListEntity entity  : mHeaderEntity.mList){
            if(entity.mCoastToolId == coastToolId){
                return entity;
            }
        }
        return null;
    }

    /**
     * Returns the coast at the smallest distance in meters from (lat, lon); the strict < keeps the
     * earlier entry on ties, and an empty list gives null. With coasts at 1200 m and 800 m, the
     * 800 m one is returned.
     */
    public CoastListEntity getEntity(double lat, double lon){
        float minDiff = Float.MAX_VALUE;
        CoastListEntity ret = null;
        for(CoastListEntity entity  : mHeaderEntity.mList){
        	// Location.distanceBetween writes the distance into element 0 and bearings into
        	// elements 1 and 2 when the array has room.
        	float[] arrResult = new float[3];
			Location.distanceBetween(lat, lon, entity.mLatitude, entity.mLongitude, arrResult);
			if(arrResult[0] < minDiff){
				minDiff = arrResult[0];
				ret = entity;
			}
        }
        return ret;
    }

	public void readFromDb() {
		try {
			DbHelper helper = DbHelper.getHelper();
			Dao<CoastListHeaderEntity, Integer> headerDao = helper.getDao(CoastListHeaderEntity.class);
			Dao<CoastListEntity, Integer> coastListDat = helper.getDao(CoastListEntity.class);

			// A missing row 0 yields a new header, so mHeaderEntity is non-null after a successful
			// read; an SQLException is only printed.
			mHeaderEntity = headerDao.queryForId(0);
			if(mHeaderEntity == null){
				mHeaderEntity = new CoastListHeaderEntity();
			}
			List<CoastListEntity> areaList = coastListDat
					.queryForAll();
			mHeaderEntity.mList = areaList;
		} catch (SQLException e) {
			DebugDevelopment.printStackTrace(e);
		}
	}

	public void writeToDb() {
		try {
			final DbHelper helper = DbHelper.getHelper();

			TransactionManager.callInTransaction(helper.getConnectionSource(),
					new Callable<Void>() {
						public Void call() throws Exception {
							Dao<CoastListHeaderEntity, Integer> headerDao = helper.getDao(CoastListHeaderEntity.class);
							Dao<CoastListEntity, Integer> coastListDat = helper.getDao(CoastListEntity.class);
							headerDao.createOrUpdate(mHeaderEntity);
							// clearTable empties the CoastListEntity table inside the same
							// transaction, so rows not in mList are removed, and the old rows
							// return if a later insert fails.
							TableUtils.clearTable(helper.getConnectionSource(), CoastListEntity.class);
							for(int i=0 ; i<mHeaderEntity.mList.size() ; i++){
								coastListDat.createOrUpdate(mHeaderEntity.mList.get(i));
							}
							return null;
						}
					});

		} catch (SQLException e) {
			DebugDevelopment.printStackTrace(e);
		}
	}
}
