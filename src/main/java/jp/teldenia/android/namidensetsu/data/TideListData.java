/*
 * Holds the tide-point list header, stored under id 0, with all its entries, loaded from and saved
 * to the database via ORMLite. Lookups scan the header's mList linearly, so readFromDb or
 * setHeaderEntity must set a header first. readFromDb leaves rows in query order; only getEntities
 * sorts, and only the filtered list it returns. writeToDb rewrites the entry table in one
 * transaction.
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

import jp.teldenia.android.namidensetsu.db.DbHelper;
import jp.teldenia.android.namidensetsu.db.TideListEntity;
import jp.teldenia.android.namidensetsu.db.TideListHeaderEntity;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;

public class TideListData {

	public final static int INVALID_TIDE_ID = -1;

	/* 全データ */
	private TideListHeaderEntity mHeaderEntity;

	public TideListHeaderEntity getHeaderEntity() {
		return mHeaderEntity;
	}

	/**
	 * 指定したprefectureIdのエンティティを取得
	 *
	 * @param prefectureId
	 * @return
	 */
	public List<TideListEntity> getEntities(int prefectureId) {
		// A fresh list is built on each call, so sorting it leaves mHeaderEntity.mList in its
		// stored order.
		final List<TideListEntity> list = new ArrayList<TideListEntity>();

		for (final TideListEntity entity : mHeaderEntity.mList) {
			if (entity.mPrefectureId == prefectureId) {
				list.add(entity);
			}
		}

		// Matches are ordered by mDispOrder ascending, e.g. orders 5, 2, 9 come back as 2, 5, 9.
		sort(list);
		return list;
	}

	/**
	 * 指定したtideDataIdのエンティティを取得
	 *
	 * @param tideDataId
	 * @return
	 */
	public TideListEntity getEntityFromTideDataId(String tideDataId) {
		for (final TideListEntity entity : mHeaderEntity.mList) {
			// The first entity whose mTideDataId equals tideDataId is returned; no match gives
			// null.
			if (entity.mTideDataId.equals(tideDataId)) {
				return entity;
			}
		}
		return null;
	}

	/**
	 * 指定したtideIdのエンティティを取得
	 *
	 * @param tideId
	 * @return
	 */
	public TideListEntity getEntity(int tideId) {
		for (final TideListEntity entity : mHeaderEntity.mList) {
			// Same linear scan on the integer mTideId; the first match is returned, otherwise
			// null.
			if (entity.mTideId == tideId) {
				return entity;
			}
		}
		return null;
	}

	public void readFromDb() {
		try {
			final DbHelper                               helper = DbHelper.getHelper();
			final Dao<TideListHeaderEntity, Integer> dao    = helper.getDao(TideListHeaderEntity.class);
			final Dao<TideListEntity, Integer>       dao2   = helper.getDao(TideListEntity.class);

			// A missing id-0 row is replaced by an empty header so later lookups have a header to
			// scan.
			mHeaderEntity = dao.queryForId(0);
			if (mHeaderEntity == null) {
				mHeaderEntity = new TideListHeaderEntity();
			}
			List<TideListEntity> list = dao2.queryForAll();
			// All entry rows are attached in query order, unsorted.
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
							final Dao<TideListHeaderEntity, Integer> dao  = helper.getDao(TideListHeaderEntity.class);
							final Dao<TideListEntity, Integer>       dao2 = helper.getDao(TideListEntity.class);

							// Existing entry rows are cleared first, so entities dropped from mList
							// do not remain in the DB.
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

	public void setHeaderEntity(TideListHeaderEntity headerEntity) {
		// The header is adopted as is, without sorting; getEntities sorts its own results.
		mHeaderEntity = headerEntity;
	}

	/**
	 * spotListのソート
	 * mDispOrderの昇順にソート
	 *
	 * @param spotList
	 */
	public static void sort(List<TideListEntity> spotList) {
		Collections.sort(spotList, new Comparator<TideListEntity>() {
			@Override
			public int compare(TideListEntity p1, TideListEntity p2) {
				return p1.mDispOrder - p2.mDispOrder;
			}
		});
	}

}
