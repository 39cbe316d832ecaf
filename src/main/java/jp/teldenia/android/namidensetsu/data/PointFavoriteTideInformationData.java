/*
 * Holds the tide-information favorites in memory and saves them through ORMLite. Index 0 has the
 * highest mDisplayOrder, and readFromDb sorts in descending order to rebuild that sequence.
 * Besides single adds and removes, a caller can take the live list, edit it elsewhere and hand it
 * back. writeToDb then stores it by clearing the table and writing every entry in one transaction.
 * readFromDb must run before any method that touches mList.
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
import jp.teldenia.android.namidensetsu.db.PointFavoriteTideInformationEntity;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;

public class PointFavoriteTideInformationData {
	private List<PointFavoriteTideInformationEntity> mList;

	// #####
	//
	// for 利用者側

	public List<String> getFavoriteList() {
		List<String> favorites = new ArrayList<String>();
		for (PointFavoriteTideInformationEntity entity : mList) {
			favorites.add(entity.mPointId);
		}
		return favorites;
	}

	public List<PointFavoriteTideInformationEntity> getListForTemp() {
		// Returns the same list object, so the caller's edits change this object's state directly.
		return mList;
	}

	public void putListFromTemp(List<PointFavoriteTideInformationEntity> list) {
		// The given list is kept and stored as it is, without renumbering, so entries are saved
		// with whatever display orders they already carry.
		mList = list;
		writeToDb();
	}

	public boolean isFavorite(String pointId) {
		for (PointFavoriteTideInformationEntity entity : mList) {
			if (entity.mPointId.equals(pointId)) {
				return true;
			}
		}
		return false;
	}

	public void setIsFavorite(String pointId, boolean isFavorite) {
		// Taking any existing entry out first lets a re-add move it to the front, and gives a
		// removal the entity to delete.
		PointFavoriteTideInformationEntity target = null;

		for (int i = 0; i < mList.size(); i++) {
			if (mList.get(i).mPointId.equals(pointId)) {
				target = mList.get(i);
				mList.remove(i);
				break;
			}
		}

		if (!isFavorite) { // 削除のとき
			try {
				// An id that is not present causes no database call.
				if (target != null) {
					final DbHelper helper = DbHelper.getHelper();
					final PointFavoriteTideInformationEntity target2 = target;
					TransactionManager.callInTransaction(helper.getConnectionSource(), new Callable<Void>() {
						public Void call() throws Exception {
							Dao<PointFavoriteTideInformationEntity, ?> dao1;
							dao1 = helper.getDao(PointFavoriteTideInformationEntity.class);
							dao1.delete(target2);
							return null;
						}
					});
				}
			} catch (SQLException e) {
				DebugDevelopment.printStackTrace(e);
			}
			// Returns before renumbering; the orders left have gaps but keep their relative
			// sequence.
			return;
		}

		// 追加のとき

		if (target == null) {
			target = new PointFavoriteTideInformationEntity();
			target.mPointId = pointId;
		}

		// Added favorites go to index 0.
		mList.add(0, target);

		int order = 0;
		// Counts up from the end: in [C, A, B], B gets 0, A gets 1 and C gets 2.
		for (int i = mList.size() - 1; i >= 0; i--) {
			mList.get(i).mDisplayOrder = order++;
		}

		try {
			final DbHelper helper = DbHelper.getHelper();
			TransactionManager.callInTransaction(helper.getConnectionSource(), new Callable<Void>() {
				public Void call() throws Exception {
					Dao<PointFavoriteTideInformationEntity, ?> dao = helper.getDao(PointFavoriteTideInformationEntity.class);
					for (int i = 0; i < mList.size(); i++) {
						dao.createOrUpdate(mList.get(i));
					}
					return null;
				}
			});
		} catch (SQLException e) {
			DebugDevelopment.printStackTrace(e);
		}
	}

	/**
	 * On an SQLException mList is left unchanged, so it stays null if no earlier load succeeded.
	 */
	public void readFromDb() {
		try {
			final DbHelper helper = DbHelper.getHelper();
			Dao<PointFavoriteTideInformationEntity, ?> dao = helper.getDao(PointFavoriteTideInformationEntity.class);
			List<PointFavoriteTideInformationEntity> list = dao.queryForAll();
			mList = new ArrayList<PointFavoriteTideInformationEntity>(list);

			Collections.sort(mList, new Comparator<PointFavoriteTideInformationEntity>() {
				public int compare(PointFavoriteTideInformationEntity lhs, PointFavoriteTideInformationEntity rhs) {
					return rhs.mDisplayOrder - lhs.mDisplayOrder; // DESC
				}
			});
		} catch (SQLException e) {
			DebugDevelopment.printStackTrace(e);
		}
	}

	public void writeToDb() {
		try {
			final DbHelper helper = DbHelper.getHelper();
			TransactionManager.callInTransaction(helper.getConnectionSource(), new Callable<Void>() {
				public Void call() throws Exception {
					// Clearing first means rows dropped from mList also leave the table; if any
					// write throws, the clear is rolled back with it.
					TableUtils.clearTable(helper.getConnectionSource(), PointFavoriteTideInformationEntity.class);
					Dao<PointFavoriteTideInformationEntity, ?> dao = helper.getDao(PointFavoriteTideInformationEntity.class);
					for (int i = 0; i < mList.size(); i++) {
						dao.createOrUpdate(mList.get(i));
					}
					return null;
				}
			});
		} catch (SQLException e) {
			DebugDevelopment.printStackTrace(e);
		}
	}
}
