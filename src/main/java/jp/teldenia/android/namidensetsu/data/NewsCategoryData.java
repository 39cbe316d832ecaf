/*
 * Holds the news-category header and its category list, loaded from and saved to the local
 * database through ORMLite DAOs from DbHelper. readFromDb fetches the header with id 0, or a fresh
 * one when none exists, and attaches every category row sorted by mSortOrder. writeToDb stores the
 * header and replaces the whole category table with that list in one transaction. readFromDb or
 * setHeaderEntity must run before writeToDb, which reads mHeaderEntity.mList.
 */
package jp.teldenia.android.namidensetsu.data;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;

import jp.teldenia.android.namidensetsu.db.DbHelper;
import jp.teldenia.android.namidensetsu.db.NewsCategoryEntity;
import jp.teldenia.android.namidensetsu.db.NewsCategoryHeaderEntity;

/**
 * Newsのカテゴリ
 *
 */
public class NewsCategoryData {
	private NewsCategoryHeaderEntity mHeaderEntity;

	public NewsCategoryHeaderEntity getHeaderEntity() {
		return mHeaderEntity;
	}

	// ====================================================================
	// Read / Write to DB
	// ====================================================================
	public void readFromDb() {
		try {
			final DbHelper helper = DbHelper.getHelper();
			Dao<NewsCategoryHeaderEntity, Integer> headerDao = helper
					.getDao(NewsCategoryHeaderEntity.class);
			Dao<NewsCategoryEntity, Integer> entityDao = helper
					.getDao(NewsCategoryEntity.class);

			// The header is always looked up under key 0; a missing row yields a new empty header
			// rather than null, so after a successful read the getter returns a non-null header.
			mHeaderEntity = headerDao.queryForId(0);
			if (mHeaderEntity == null) {
				mHeaderEntity = new NewsCategoryHeaderEntity();
			}
			List<NewsCategoryEntity> list = entityDao.queryForAll();
			sort(list);

			// If queryForAll throws, mHeaderEntity has already been replaced but this line is
			// skipped, so the loaded list is not attached.
			mHeaderEntity.mList = list;
		} catch (SQLException e) {
			jp.teldenia.android.namidensetsu.debug.DebugDevelopment
					.printStackTrace(e);
		}
	}

	public void writeToDb() {
		try {
			final DbHelper helper = DbHelper.getHelper();
			TransactionManager.callInTransaction(helper.getConnectionSource(),
					new Callable<Void>() {
						public Void call() throws Exception {

							Dao<NewsCategoryHeaderEntity, Integer> headerDao = helper
									.getDao(NewsCategoryHeaderEntity.class);
							Dao<NewsCategoryEntity, Integer> entityDao = helper
									.getDao(NewsCategoryEntity.class);

							headerDao.createOrUpdate(mHeaderEntity);

							// Clearing the table before re-inserting drops categories no longer in
							// mList; because it runs inside the transaction, a failed insert rolls
							// the clear back too.
							TableUtils.clearTable(helper.getConnectionSource(),
									NewsCategoryEntity.class);
							for (int i = 0; i < mHeaderEntity.mList.size(); i++) {
								entityDao.createOrUpdate(mHeaderEntity.mList
										.get(i));
							}
							return null;
						}
					});
		} catch (SQLException e) {
			jp.teldenia.android.namidensetsu.debug.DebugDevelopment
					.printStackTrace(e);
		}
	}

	// ====================================================================
	// Initialize
	// ====================================================================
	public NewsCategoryData() {

	}

	// ====================================================================
	// Getter / Setter
	// ====================================================================
	public void setHeaderEntity(NewsCategoryHeaderEntity headerEntity) {
		mHeaderEntity = headerEntity;
	}

	// ====================================================================
	// Utility
	// ====================================================================
	/**
	 * UpdateのデータをこのClassにも移す。
	 * 
	 * @param data
	 *            　UpdateData
	 */
	public void update(NewsCategoryData data) {
		// Takes the other instance's header object by reference, so both instances then share and
		// mutate the same header and list.
		this.mHeaderEntity = data.mHeaderEntity;
	}

	public static void sort(List<NewsCategoryEntity> list) {
		Collections.sort(list, new Comparator<NewsCategoryEntity>() {
			public int compare(NewsCategoryEntity item1, NewsCategoryEntity item2) {
				// Ascending by mSortOrder: an item with 1 sorts before one with 3 because 1 - 3 is
				// negative.
				return item1.mSortOrder - item2.mSortOrder;
			}
		});
	}
}
