/*
 * Holds the single surf-area list header, stored under id 0, with all surf-area entries, and syncs
 * them with the database through ORMLite. readFromDb or setHeaderEntity must run before getEntity,
 * which scans the header's mList. Both keep that list sorted by mDisplayOrder ascending. writeToDb
 * replaces the entry table inside one transaction.
 */
package jp.teldenia.android.namidensetsu.data;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;

import java.sql.SQLException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;

import jp.teldenia.android.namidensetsu.db.DbHelper;
import jp.teldenia.android.namidensetsu.db.SurfAreaListEntity;
import jp.teldenia.android.namidensetsu.db.SurfAreaListHeaderEntity;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;

public class SurfAreaListData {

	public final static int INVALID_SURF_AREA_ID = -1;

	/* 全データ */
	private SurfAreaListHeaderEntity mHeaderEntity;

	public SurfAreaListHeaderEntity getHeaderEntity() {
		return mHeaderEntity;
	}

	/**
	 * 指定したSurfAreaIdのエンティティを取得
	 *
	 * @param surfAreaId
	 * @return
	 */
	public SurfAreaListEntity getEntity(int surfAreaId) {
		// Linear scan; the first entity with a matching mSurfAreaId is returned, and null when
		// none matches.
		for (final SurfAreaListEntity entity : mHeaderEntity.mList) {
			if (entity.mSurfAreaId == surfAreaId) {
				return entity;
			}
		}
		return null;
	}

	public void readFromDb() {
		try {
			final DbHelper helper                   = DbHelper.getHelper();
			final Dao<SurfAreaListHeaderEntity, Integer> dao       = helper.getDao(SurfAreaListHeaderEntity.class);
			final Dao<SurfAreaListEntity, Integer> dao2      = helper.getDao(SurfAreaListEntity.class);

			// When the id-0 row is missing an empty header is created, so a read that raises no
			// SQLException leaves a non-null header.
			mHeaderEntity = dao.queryForId(0);
			if (mHeaderEntity == null) {
				mHeaderEntity = new SurfAreaListHeaderEntity();
			}
			// Every entry row is loaded and sorted by display order, e.g. orders 3, 1, 2 become 1,
			// 2, 3.
			List<SurfAreaListEntity> list = dao2.queryForAll();
			sort(list);
			mHeaderEntity.mList = list;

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
							final Dao<SurfAreaListHeaderEntity, Integer>               dao  = helper.getDao(SurfAreaListHeaderEntity.class);
							final Dao<SurfAreaListEntity, Integer> dao2 = helper.getDao(SurfAreaListEntity.class);

							// Area rows are cleared before the upsert, so entities dropped from
							// mList are removed from the DB.
							dao.createOrUpdate(mHeaderEntity);
							dao2.deleteBuilder().delete();

							for (int i=0; i < mHeaderEntity.mList.size(); i++) {
								dao2.createOrUpdate(mHeaderEntity.mList.get(i));
							}
							return null;
						}
					}
			);
		} catch (SQLException e) {
			DebugDevelopment.printStackTrace(e);
		}
	}

	public void setHeaderEntity(SurfAreaListHeaderEntity headerEntity) {
		// The caller's list is sorted in place before being adopted, so the cached list is in
		// ascending display order however it was set.
		sort(headerEntity.mList);
		mHeaderEntity = headerEntity;
	}

	/**
	 * spotListのソート
	 * mDisplayOrderの昇順にソート
	 *
	 * @param spotList
	 */
	public static void sort(List<SurfAreaListEntity> spotList) {
		Collections.sort(spotList, new Comparator<SurfAreaListEntity>() {
			@Override
			public int compare(SurfAreaListEntity p1, SurfAreaListEntity p2) {
				return p1.mDisplayOrder - p2.mDisplayOrder;
			}
		});
	}

}
