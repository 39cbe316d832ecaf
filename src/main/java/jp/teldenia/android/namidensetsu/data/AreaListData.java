/*
 * Keeps the area list, from the database or from a caller, sorted by display order, and derives
 * two filtered lists from it. readFromDb and setHeaderEntity run the same steps in the same order.
 * They give the whole-of-country entry its fixed map id, sort by mDisplayOrder, store the header,
 * and then rebuild the filtered lists, so the getters reflect the latest header. writeToDb saves
 * the header and replaces all entity rows in one transaction.
 */
package jp.teldenia.android.namidensetsu.data;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;

import jp.teldenia.android.namidensetsu.db.AreaListEntity;
import jp.teldenia.android.namidensetsu.db.AreaListHeaderEntity;
import jp.teldenia.android.namidensetsu.db.DbHelper;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;

public class AreaListData {

	private AreaListHeaderEntity mHeaderEntity;
	/**
	 * Both lists are rebuilt by createLists and stay null until readFromDb or setHeaderEntity has
	 * run.
	 */
	private List<AreaListEntity> mEntitiesWithWholeOfCountry;
	private List<AreaListEntity> mNormalEntities;
	
	public static final int INVALID_AREA_ID = -1;
	public static final int WHOLE_OF_COUNTRY_AREA_ID = 1;
	/**
	 * Area id that createLists leaves out of both filtered lists.
	 */
	public static final int WEEKLY_FORECAST = 21;

	public AreaListHeaderEntity getHeaderEntity() {
		return mHeaderEntity;
	}

	public List<AreaListEntity> getEntityListWithWholeOfCountry() {
		return mEntitiesWithWholeOfCountry;
	}
	public List<AreaListEntity> getEntityList() {
		return mNormalEntities;
	}


	public AreaListEntity getEntity(int areaId) {
		for (AreaListEntity entity : mHeaderEntity.mList) {
			if (entity.mAreaId == areaId) {
				return entity;
			}
		}
		return null;
	}

	public void readFromDb() {
		try {
			final DbHelper helper = DbHelper.getHelper();
			Dao<AreaListHeaderEntity, Integer> headerDao = helper.getDao(AreaListHeaderEntity.class);
			Dao<AreaListEntity, Integer> entityDao = helper.getDao(AreaListEntity.class);
			// The header lives under the fixed id 0. A missing row gives an empty header, so the
			// list assignment below cannot hit null.
			mHeaderEntity = headerDao.queryForId(0);
			if (mHeaderEntity == null) {
				mHeaderEntity = new AreaListHeaderEntity();
			}
			List<AreaListEntity> list = entityDao.queryForAll();
			createWholeOfCountry(list);
			sort(list);
			mHeaderEntity.mList = list;
			createLists();
		} catch (SQLException e) {
			DebugDevelopment.printStackTrace(e);
		}
	}

	public void writeToDb() {
		try {
			final DbHelper helper = DbHelper.getHelper();
			TransactionManager.callInTransaction(helper.getConnectionSource(), new Callable<Void>() {
				@Override
				public Void call() throws Exception {
					Dao<AreaListHeaderEntity, Integer> headerDao = helper.getDao(AreaListHeaderEntity.class);
					Dao<AreaListEntity, Integer> entityDao = helper.getDao(AreaListEntity.class);

					headerDao.createOrUpdate(mHeaderEntity);
					// Rows are cleared before the loop, so after the commit the table matches
					// mList exactly.
					entityDao.deleteBuilder().delete();
				
					for (int i = 0; i < mHeaderEntity.mList.size(); ++i) {
						entityDao.createOrUpdate(mHeaderEntity.mList.get(i));
					}

               	 	return null;
				}
			});
		} catch (SQLException e) {
			DebugDevelopment.printStackTrace(e);
		}
	}

	/**
	 * Works on the caller's list in place, setting map ids and sorting it before it is stored.
	 */
	public void setHeaderEntity(AreaListHeaderEntity headerEntity) {
		createWholeOfCountry(headerEntity.mList);
		sort(headerEntity.mList);
		mHeaderEntity = headerEntity;
		createLists();
	}

	public static void sort(List<AreaListEntity> list) {
		Collections.sort(list, new Comparator<AreaListEntity>() {
			@Override
			public int compare(AreaListEntity lhs, AreaListEntity rhs) {
				// Ascending by display order, so orders 3, 1, 2 become 1, 2, 3. Collections.sort
				// is stable, so entries with equal orders keep their relative positions.
				return lhs.mDisplayOrder - rhs.mDisplayOrder;
			}
		});
	}

	/**
	 * Area 1 goes only into the whole-of-country list, area 21 into neither, and every other area
	 * into both. For example, ids 1, 5 and 21 give a whole-of-country list of 1 and 5 and a normal
	 * list of 5 alone.
	 */
	private void createLists() {
		mNormalEntities = new ArrayList<AreaListEntity>();
		mEntitiesWithWholeOfCountry = new ArrayList<AreaListEntity>();
		for (AreaListEntity entity : mHeaderEntity.mList) {
			if(entity.mAreaId == WHOLE_OF_COUNTRY_AREA_ID) {
				mEntitiesWithWholeOfCountry.add(entity);
			} else if( entity.mAreaId == WEEKLY_FORECAST ) {
				// do nothing
			} else {
				mNormalEntities.add(entity);
				mEntitiesWithWholeOfCountry.add(entity);
			}
		}
		// The source list is already sorted by the caller, so these sorts leave the fill order
		// unchanged.
		sort(mNormalEntities);
		sort(mEntitiesWithWholeOfCountry);
	}

	private void createWholeOfCountry(List<AreaListEntity> list) {
		// The whole-of-country entry gets a fixed map id
		for (AreaListEntity entity : list) {
			if (entity.mAreaId == WHOLE_OF_COUNTRY_AREA_ID) {
				entity.mMapId = "00000000";
			}
		}
	}

}
