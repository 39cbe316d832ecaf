/*
 * Manages the temporary favorite points in memory and mirrors each change into their table through
 * ORMLite transactions. mList stays null until readFromDb succeeds, and every other method depends
 * on it. Entries are numbered from the end: the last gets mDisplayOrder 0 and the first gets
 * size-1. Sorting by that number from high to low therefore restores the list order. Single and
 * batch updates renumber and rewrite the whole list, while swapFavorite changes only memory. The
 * methods at the end have empty bodies or a constant result.
 */
package jp.teldenia.android.namidensetsu.data;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import jp.teldenia.android.namidensetsu.db.DbHelper;
import jp.teldenia.android.namidensetsu.db.PointFavoriteTideInformationTempEntity;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;

public class PointFavoriteTideInformationTempData {
	/**
	 * First element is shown first and carries the highest mDisplayOrder.
	 */
	private List<PointFavoriteTideInformationTempEntity> mList;

	// #####
	//
	// for 利用者側

	public List<String> getFavoriteList() {
		// A fresh list of ids in display sequence, so changes to it leave mList alone.
		List<String> favorites = new ArrayList<String>();
		for (PointFavoriteTideInformationTempEntity entity : mList) {
			favorites.add(entity.mPointId);
		}
		return favorites;
	}

	public boolean isFavorite(String pointId) {
		for (PointFavoriteTideInformationTempEntity entity : mList) {
			if (entity.mPointId.equals(pointId)) {
				return true;
			}
		}
		return false;
	}

	public void setIsFavorite(String pointId, boolean isFavorite) {
		// Any entry for pointId is removed from memory first, so a repeat add moves it rather than
		// duplicating it.
		PointFavoriteTideInformationTempEntity target = null;

		for (int i = 0; i < mList.size(); i++) {
			if (mList.get(i).mPointId.equals(pointId)) {
				target = mList.get(i);
				mList.remove(i);
				break;
			}
		}

		// Removing an id that is not in the list does nothing further.
		if (!isFavorite) { // 削除のとき
			try {
				if (target != null) {
					final DbHelper helper = DbHelper.getHelper();
					// Final copy needed for capture by the anonymous Callable.
					final PointFavoriteTideInformationTempEntity target2 = target;
					TransactionManager.callInTransaction(helper.getConnectionSource(), new Callable<Void>() {
						public Void call() throws Exception {
							Dao<PointFavoriteTideInformationTempEntity, ?> dao1;
							dao1 = helper.getDao(PointFavoriteTideInformationTempEntity.class);
							dao1.delete(target2);
							return null;
						}
					});
				}
			} catch (SQLException e) {
				DebugDevelopment.printStackTrace(e);
			}
			// Skips renumbering; the remaining orders keep their relative sequence, with a gap
			// where the removed one was.
			return;
		}

		// 追加のとき

		if (target == null) {
			// A new entity is created only when the id was not already listed.
			target = new PointFavoriteTideInformationTempEntity();
			target.mPointId = pointId;
		}

		// Inserted at the front, the top of the display.
		mList.add(0, target);

		int order = 0;
		// Example: [C, A, B] numbers B as 0, A as 1 and C as 2.
		for (int i = mList.size() - 1; i >= 0; i--) {
			mList.get(i).mDisplayOrder = order++;
		}

		try {
			final DbHelper helper = DbHelper.getHelper();
			TransactionManager.callInTransaction(helper.getConnectionSource(), new Callable<Void>() {
				public Void call() throws Exception {
					Dao<PointFavoriteTideInformationTempEntity, ?> dao = helper.getDao(PointFavoriteTideInformationTempEntity.class);
					// All entries are written, since every order may have moved.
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
	 * The lookup map reflects the list before any change. An id in both lists that was not already
	 * a favorite ends up added and kept, and one that was a favorite ends up removed.
	 */
	public void setIsFavorites(List<String> addFavoriteList, List<String> removeFavoriteList) {
		// なければ追加する
		int order = 0;
		Map<String, PointFavoriteTideInformationTempEntity> find = new HashMap<String, PointFavoriteTideInformationTempEntity>();
		for (PointFavoriteTideInformationTempEntity entity : mList) {
			find.put(entity.mPointId, entity);
		}
		// Iterating backwards with inserts at index 0 preserves the given order: [X, Y] becomes X,
		// Y, then the old entries. Repeated new ids are each inserted, because find is not
		// updated.
		for (int i = addFavoriteList.size() - 1; i >= 0; i--) {
			String pointId = addFavoriteList.get(i);
			if (!find.containsKey(pointId)) {
				PointFavoriteTideInformationTempEntity target = new PointFavoriteTideInformationTempEntity();
				target.mPointId = pointId;
				mList.add(0, target);
			}
		}

		// あれば削除する
		final List<PointFavoriteTideInformationTempEntity> deleteList = new ArrayList<PointFavoriteTideInformationTempEntity>();
		// Only ids present in the original list are looked up, and only the first matching entry
		// is removed and queued.
		for (int i = removeFavoriteList.size() - 1; i >= 0; i--) {
			String pointId = removeFavoriteList.get(i);
			if (find.containsKey(pointId)) {
				for (int j = 0; j < mList.size(); j++) {
					PointFavoriteTideInformationTempEntity entity = mList.get(j);
					if (entity.mPointId.equals(pointId)) {
						deleteList.add(entity);
						mList.remove(j);
						break;
					}
				}
			}
		}

		order = 0;
		// Renumbers from the end, as setIsFavorite does.
		for (int i = mList.size() - 1; i >= 0; i--) {
			mList.get(i).mDisplayOrder = order++;
		}

		try {
			final DbHelper helper = DbHelper.getHelper();
			TransactionManager.callInTransaction(helper.getConnectionSource(), new Callable<Void>() {
				public Void call() throws Exception {
					Dao<PointFavoriteTideInformationTempEntity, ?> dao = helper.getDao(PointFavoriteTideInformationTempEntity.class);
					// Deletions and writes share one transaction, so an exception rolls back both.
					for (PointFavoriteTideInformationTempEntity entity : deleteList) {
						dao.delete(entity);
					}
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
	 * Loads every row into a new list sorted by mDisplayOrder from high to low. On an SQLException
	 * the previous mList stays in place.
	 */
	public void readFromDb() {
		try {
			final DbHelper helper = DbHelper.getHelper();
			Dao<PointFavoriteTideInformationTempEntity, ?> dao = helper.getDao(PointFavoriteTideInformationTempEntity.class);
			List<PointFavoriteTideInformationTempEntity> list = dao.queryForAll();
			mList = new ArrayList<PointFavoriteTideInformationTempEntity>(list);

			Collections.sort(mList, new Comparator<PointFavoriteTideInformationTempEntity>() {
				public int compare(PointFavoriteTideInformationTempEntity lhs, PointFavoriteTideInformationTempEntity rhs) {
					// Orders assigned by this class run from 0 to size-1, so the subtraction
					// cannot overflow.
					return rhs.mDisplayOrder - lhs.mDisplayOrder; // DESC
				}
			});
		} catch (SQLException e) {
			DebugDevelopment.printStackTrace(e);
		}
	}

	/**
	 * Exchanges both the positions and the display orders so they stay consistent. Nothing reaches
	 * the database until a later write.
	 */
	public void swapFavorite(int first, int second) {
		PointFavoriteTideInformationTempEntity entity1 = mList.get(first);
		PointFavoriteTideInformationTempEntity entity2 = mList.get(second);

		// orderを入れ替える
		int order1 = entity1.mDisplayOrder;
		int order2 = entity2.mDisplayOrder;

		entity1.mDisplayOrder = order2;
		entity2.mDisplayOrder = order1;

		Collections.swap(mList, first, second);
	}

	// ##############################
	// ##############################
	// ##############################
	//
	// temp用

	public void copyFromOriginal() {
	}

	public void copyToOriginal() {
	}

	public boolean isDifferentOriginal() {
		return false;
	}
}
