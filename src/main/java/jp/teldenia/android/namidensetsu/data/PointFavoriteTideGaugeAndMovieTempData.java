/*
 * Keeps the favorite points in memory, newest first, and writes each change back to the database
 * inside ORMLite transactions. readFromDb must run first, because every other method reads mList,
 * which stays null until a load succeeds. Each entry's mDisplayOrder is numbered from the end of
 * the list: the last element gets 0 and the first gets size-1. readFromDb sorts by that number,
 * highest first, to rebuild the same sequence. swapFavorite changes only memory, and the three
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
import jp.teldenia.android.namidensetsu.db.PointFavoriteTideGaugeAndMovieTempEntity;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;

public class PointFavoriteTideGaugeAndMovieTempData {

	/**
	 * Index 0 holds the entry with the highest mDisplayOrder, which is the one shown first.
	 */
	private List<PointFavoriteTideGaugeAndMovieTempEntity> mList;

	// #####
	//
	// for 利用者側

	public List<String> getFavoriteList() {
		// Builds a new list of point ids in display sequence, so a caller can change the result
		// without touching mList.
		List<String> favorites = new ArrayList<String>();
		for (PointFavoriteTideGaugeAndMovieTempEntity entity : mList) {
			favorites.add(entity.mPointId);
		}
		return favorites;
	}

	public boolean isFavorite(String pointId) {
		for (PointFavoriteTideGaugeAndMovieTempEntity entity : mList) {
			if (entity.mPointId.equals(pointId)) {
				return true;
			}
		}
		return false;
	}

	public void setIsFavorite(String pointId, boolean isFavorite) {
		// Any entry for pointId is first taken out of memory. Re-adding an existing favorite
		// therefore moves it to the front without a duplicate, and a removal has the exact entity
		// to delete.
		PointFavoriteTideGaugeAndMovieTempEntity target = null;

		for (int i = 0; i < mList.size(); i++) {
			if (mList.get(i).mPointId.equals(pointId)) {
				target = mList.get(i);
				mList.remove(i);
				break;
			}
		}

		// Removal deletes a row only if the id was in the list; an unknown pointId leaves both
		// memory and database as they were.
		if (!isFavorite) { // 削除のとき
			try {
				if (target != null) {
					final DbHelper helper = DbHelper.getHelper();
					// Copied to a final local so the anonymous Callable can capture it.
					final PointFavoriteTideGaugeAndMovieTempEntity target2 = target;
					TransactionManager.callInTransaction(helper.getConnectionSource(), new Callable<Void>() {
						public Void call() throws Exception {
							Dao<PointFavoriteTideGaugeAndMovieTempEntity, ?> dao1;
							dao1 = helper.getDao(PointFavoriteTideGaugeAndMovieTempEntity.class);
							dao1.delete(target2);
							return null;
						}
					});
				}
			} catch (SQLException e) {
				DebugDevelopment.printStackTrace(e);
			}
			// Returns before the renumbering below, so the remaining entries keep gaps in their
			// orders but still sort in the same relative sequence.
			return;
		}

		// 追加のとき

		if (target == null) {
			// Only an id not already present gets a new entity; an existing one is reused as taken
			// out above.
			target = new PointFavoriteTideGaugeAndMovieTempEntity();
			target.mPointId = pointId;
		}

		// New or re-added favorites go to index 0, the top of the display.
		mList.add(0, target);

		int order = 0;
		// Example: after adding C to [A, B] the list is [C, A, B]. B gets 0, A gets 1 and C gets
		// 2, so the descending sort in readFromDb gives back C, A, B.
		for (int i = mList.size() - 1; i >= 0; i--) {
			mList.get(i).mDisplayOrder = order++;
		}

		try {
			final DbHelper helper = DbHelper.getHelper();
			TransactionManager.callInTransaction(helper.getConnectionSource(), new Callable<Void>() {
				public Void call() throws Exception {
					Dao<PointFavoriteTideGaugeAndMovieTempEntity, ?> dao = helper.getDao(PointFavoriteTideGaugeAndMovieTempEntity.class);
					// Every entry is written, because renumbering may have changed all orders.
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
	 * Applies adds and removes in one transaction. The lookup map is built before any change, so
	 * an id in both lists that was not yet a favorite is added and kept. An id in both lists that
	 * was already a favorite is removed.
	 */
	public void setIsFavorites(List<String> addFavoriteList, List<String> removeFavoriteList) {
		// なければ追加する
		int order = 0;
		Map<String, PointFavoriteTideGaugeAndMovieTempEntity> find = new HashMap<String, PointFavoriteTideGaugeAndMovieTempEntity>();
		for (PointFavoriteTideGaugeAndMovieTempEntity entity : mList) {
			find.put(entity.mPointId, entity);
		}
		// Walking backwards while inserting at index 0 keeps the given order: adding [X, Y] yields
		// X, Y, then the old entries. An id repeated in addFavoriteList is inserted once per
		// occurrence, since find is not updated here.
		for (int i = addFavoriteList.size() - 1; i >= 0; i--) {
			String pointId = addFavoriteList.get(i);
			if (!find.containsKey(pointId)) {
				PointFavoriteTideGaugeAndMovieTempEntity target = new PointFavoriteTideGaugeAndMovieTempEntity();
				target.mPointId = pointId;
				mList.add(0, target);
			}
		}

		// あれば削除する
		final List<PointFavoriteTideGaugeAndMovieTempEntity> deleteList = new ArrayList<PointFavoriteTideGaugeAndMovieTempEntity>();
		// For each id that was in the original list, only the first matching entry is removed and
		// queued for deletion.
		for (int i = removeFavoriteList.size() - 1; i >= 0; i--) {
			String pointId = removeFavoriteList.get(i);
			if (find.containsKey(pointId)) {
				for (int j = 0; j < mList.size(); j++) {
					PointFavoriteTideGaugeAndMovieTempEntity entity = mList.get(j);
					if (entity.mPointId.equals(pointId)) {
						deleteList.add(entity);
						mList.remove(j);
						break;
					}
				}
			}
		}

		order = 0;
		// Same renumbering as setIsFavorite: the last element gets 0.
		for (int i = mList.size() - 1; i >= 0; i--) {
			mList.get(i).mDisplayOrder = order++;
		}

		try {
			final DbHelper helper = DbHelper.getHelper();
			TransactionManager.callInTransaction(helper.getConnectionSource(), new Callable<Void>() {
				public Void call() throws Exception {
					Dao<PointFavoriteTideGaugeAndMovieTempEntity, ?> dao = helper.getDao(PointFavoriteTideGaugeAndMovieTempEntity.class);
					// Deletes run before the writes in the same transaction, so an exception rolls
					// back both.
					for (PointFavoriteTideGaugeAndMovieTempEntity entity : deleteList) {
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
	 * Replaces mList with a copy of every row, sorted by mDisplayOrder from high to low. On an
	 * SQLException mList keeps its previous value, which is null on a first call.
	 */
	public void readFromDb() {
		try {
			final DbHelper helper = DbHelper.getHelper();
			Dao<PointFavoriteTideGaugeAndMovieTempEntity, ?> dao = helper.getDao(PointFavoriteTideGaugeAndMovieTempEntity.class);
			List<PointFavoriteTideGaugeAndMovieTempEntity> list = dao.queryForAll();
			mList = new ArrayList<PointFavoriteTideGaugeAndMovieTempEntity>(list);

			Collections.sort(mList, new Comparator<PointFavoriteTideGaugeAndMovieTempEntity>() {
				public int compare(PointFavoriteTideGaugeAndMovieTempEntity lhs, PointFavoriteTideGaugeAndMovieTempEntity rhs) {
					// Orders assigned here run from 0 to size-1, so the subtraction stays within
					// int range.
					return rhs.mDisplayOrder - lhs.mDisplayOrder; // DESC
				}
			});
		} catch (SQLException e) {
			DebugDevelopment.printStackTrace(e);
		}
	}

	/**
	 * Swaps two positions and their display orders together, so the orders still match the list
	 * sequence. Out-of-range indices throw IndexOutOfBoundsException, and nothing is saved here.
	 */
	public void swapFavorite(int first, int second) {
		PointFavoriteTideGaugeAndMovieTempEntity entity1 = mList.get(first);
		PointFavoriteTideGaugeAndMovieTempEntity entity2 = mList.get(second);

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
