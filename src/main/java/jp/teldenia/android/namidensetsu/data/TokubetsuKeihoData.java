/*
 * Holds the header entity stored under id 0 and its entity list, plus a flag telling whether
 * memory has been synchronized with the database. The WithReadDb getters load from the database
 * only until a successful readFromDb or writeToDb sets that flag, then serve the cached state,
 * even a null header. writeToDb clears the entity table and rewrites header and entities in one
 * transaction.
 */
package jp.teldenia.android.namidensetsu.data;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;

import jp.teldenia.android.namidensetsu.db.DbHelper;
import jp.teldenia.android.namidensetsu.db.TokubetsuKeihoEntity;
import jp.teldenia.android.namidensetsu.db.TokubetsuKeihoHeaderEntity;

public class TokubetsuKeihoData {

	/* 全データ */
	private TokubetsuKeihoHeaderEntity mHeaderEntity;
	/**
	 * Set only after a read or write succeeds and never reset here, so later database changes are
	 * not re-read by the WithReadDb getters.
	 */
	private boolean mIsSynchronizedDb;

	public TokubetsuKeihoHeaderEntity getHeaderEntity() {
		return mHeaderEntity;
	}

	/**
	 * ヘッダEntityを取得
	 * 読み込んでいなければDBとの同期を行う
	 *
	 * @return
	 */
	public TokubetsuKeihoHeaderEntity getHeaderEntityWithReadDb() {
		/* 取得できなければDBから同期 */
		if (!mIsSynchronizedDb) {
			readFromDb();
		}
		return getHeaderEntity();
	}

	/**
	 * 指定したfirstSegmentIdのエンティティを取得
	 * nullの場合は全件
	 *
	 * @return
	 */
	public List<TokubetsuKeihoEntity> getEntities(String firstSegmentId) {
		// Null when no header is held, as after a read that found no header row.
		if (mHeaderEntity == null) return null;

		final List<TokubetsuKeihoEntity> list = new ArrayList<TokubetsuKeihoEntity>();

		for (final TokubetsuKeihoEntity entity : mHeaderEntity.mList) {
			// A null firstSegmentId disables the filter and returns every entity; otherwise only
			// exact mFirstSegmentId matches are copied.
			if (firstSegmentId != null) {
				if (!entity.mFirstSegmentId.equals(firstSegmentId)) {
					continue;
				}
			}
			list.add(entity);
		}

		return list;
	}

	public List<TokubetsuKeihoEntity> getEntitiesWithReadDb(String firstSegmentId) {
		/* 取得できなければDBから同期 */
		if (!mIsSynchronizedDb) {
			readFromDb();
		}
		return getEntities(firstSegmentId);
	}

	public List<TokubetsuKeihoEntity> getEntitiesWithReadDb() {
		return getEntitiesWithReadDb(null);
	}

	public void readFromDb() {
		try {
			final DbHelper helper = DbHelper.getHelper();

			// When the header row is missing, mHeaderEntity becomes null and the entity table is
			// not read, yet the flag is still set below.
			mHeaderEntity = helper.<Dao<TokubetsuKeihoHeaderEntity, Integer>, TokubetsuKeihoHeaderEntity>getDao(TokubetsuKeihoHeaderEntity.class).queryForId(0);
			if (mHeaderEntity != null) {
				List<TokubetsuKeihoEntity> list = helper.getDao(TokubetsuKeihoEntity.class).queryForAll();
				// Entities are sorted ascending by mDisplayOrder before being attached.
				sort(list);
				mHeaderEntity.mList = list;
			}

			mIsSynchronizedDb = true;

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

						// The table is emptied inside the transaction, so a later failure rolls
						// back the clear too.
						TableUtils.clearTable(helper.getConnectionSource(), TokubetsuKeihoEntity.class);

						final Dao<TokubetsuKeihoHeaderEntity, Integer> dao  = helper.getDao(TokubetsuKeihoHeaderEntity.class);
						final Dao<TokubetsuKeihoEntity, Integer>       dao2 = helper.getDao(TokubetsuKeihoEntity.class);

						dao.createOrUpdate(mHeaderEntity);

						for (final TokubetsuKeihoEntity entity : mHeaderEntity.mList) {
							dao2.createOrUpdate(entity);
						}

						// The flag is set inside the callable, before the transaction commits.
						mIsSynchronizedDb = true;

						return null;
					}
				}
			);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 自身のデータをnewDataで更新する
	 */
	public void update(TokubetsuKeihoData newData) {
		// Takes newData's header object itself, replacing ours entirely.
		mHeaderEntity = newData.mHeaderEntity;
	}

	public void setHeaderEntity(TokubetsuKeihoHeaderEntity headerEntity) {
		mHeaderEntity = headerEntity;
	}

	/**
	 * spotListのソート
	 * mDisplayOrderの昇順にソート
	 *
	 * @param spotList
	 */
	public static void sort(List<TokubetsuKeihoEntity> spotList) {
		Collections.sort(spotList, new Comparator<TokubetsuKeihoEntity>() {
			@Override
			public int compare(TokubetsuKeihoEntity p1, TokubetsuKeihoEntity p2) {
				return p1.mDisplayOrder - p2.mDisplayOrder;
			}
		});
	}

}
