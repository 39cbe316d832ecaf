/*
 * Caches ChukeihoHeaderEntity objects by first segment ID, each carrying its child ChukeihoEntity
 * rows sorted by display order, and saves the cached segments with ORMLite.
 * getHeaderEntityWithReadDb loads a segment from the database on a cache miss, while update and
 * setHeaderEntity add or replace entries from other sources. writeToDb then replaces every cached
 * segment's stored child rows in one transaction.
 */
package jp.teldenia.android.namidensetsu.data;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import jp.teldenia.android.namidensetsu.db.ChukeihoEntity;
import jp.teldenia.android.namidensetsu.db.ChukeihoHeaderEntity;
import jp.teldenia.android.namidensetsu.db.DbHelper;

public class ChukeihoData{
	/**
	 * Keyed by mFirstSegmentId; a later put for the same ID replaces the earlier header object.
	 */
	private Map<String, ChukeihoHeaderEntity> mMap = new HashMap<String, ChukeihoHeaderEntity>();
	
	public ChukeihoHeaderEntity getHeaderEntityWithReadDb(String firstSegmentId){
		ChukeihoHeaderEntity entity = mMap.get(firstSegmentId);
		if(entity == null){
			// A segment with no header row is never cached, so each call for it queries the
			// database again and returns null.
			readFromDb(firstSegmentId);
			entity = mMap.get(firstSegmentId);
		}
		return entity;
	}
	
	public void readFromDb(String firstSegmentId) {
		try {
			DbHelper helper = DbHelper.getHelper();
			Dao<ChukeihoHeaderEntity, String> headerDao = helper.getDao(ChukeihoHeaderEntity.class);
			Dao<ChukeihoEntity, String> chukeihoDao = helper.getDao(ChukeihoEntity.class);
			
			ChukeihoHeaderEntity entity = headerDao.queryForId(firstSegmentId);
			if(entity != null){
				QueryBuilder<ChukeihoEntity, String> builder = chukeihoDao.queryBuilder();
				Where<ChukeihoEntity, String> where = builder.where();
				where.eq("mFirstSegmentId", firstSegmentId);
				entity.mList = chukeihoDao.query(builder.prepare());
				sort(entity.mList);
				// Keyed by the header's own mFirstSegmentId, which the lookup in
				// getHeaderEntityWithReadDb expects to equal the ID passed in.
				mMap.put(entity.mFirstSegmentId, entity);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public void writeToDb() {
		try {

			final DbHelper helper = DbHelper.getHelper();

			TransactionManager.callInTransaction(helper.getConnectionSource(),
					new Callable<Void>() {
						public Void call() throws Exception {
							for(ChukeihoHeaderEntity headerEntity : mMap.values()){
								Dao<ChukeihoHeaderEntity, String> headerDao = helper.getDao(ChukeihoHeaderEntity.class);
								headerDao.createOrUpdate(headerEntity);
								
								Dao<ChukeihoEntity, Integer> chukeihoDao = helper.getDao(ChukeihoEntity.class);
								// All stored children of the segment are deleted before mList is
								// re-inserted, so children dropped from the list vanish too;
								// segments not in the map are left untouched.
								DeleteBuilder<ChukeihoEntity, Integer> deleteBuilder = chukeihoDao.deleteBuilder();
								deleteBuilder.where().eq("mFirstSegmentId", headerEntity.mFirstSegmentId);
								deleteBuilder.delete();
								
								for(ChukeihoEntity chukeihoEntity : headerEntity.mList){
									chukeihoDao.createOrUpdate(chukeihoEntity);
								}
							}
							return null;
						}
					});

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public void update(ChukeihoData data) {
		// Copies references, so both objects then share the same header entities; entries present
		// only in this map remain.
		for(ChukeihoHeaderEntity entity : data.mMap.values()){
			mMap.put(entity.mFirstSegmentId, entity);
		}
	}
	
	public void setHeaderEntity(ChukeihoHeaderEntity entity) {
		mMap.put(entity.mFirstSegmentId, entity);
	}

	/**
	 * Changes only cached headers, and only in memory until writeToDb runs.
	 */
	public void setAllLastConfirmTime(Date lastConfirmTime) {
		for(ChukeihoHeaderEntity headerEntity: mMap.values()){
			headerEntity.mLastConfirmTime = lastConfirmTime;
		}
	}
	
	public static void sort(List<ChukeihoEntity> list) {
		Collections.sort(list, new Comparator<ChukeihoEntity>() {
			@Override
			public int compare(ChukeihoEntity item1, ChukeihoEntity item2) {
				// Sorts ascending by mDisplayOrder, so 2 comes before 5; Collections.sort is
				// stable, so equal orders keep their query order.
				return item1.mDisplayOrder - item2.mDisplayOrder;
			}
		});
	}
	
}
