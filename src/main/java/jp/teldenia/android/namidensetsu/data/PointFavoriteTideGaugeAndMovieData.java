/*
 * Keeps the ordered list of favorite tide-gauge and movie points in memory and mirrors it into its
 * database table through ORMLite. readFromDb loads all rows sorted by descending mDisplayOrder, so
 * index 0 is the top favorite. It, or putListFromTemp, must run before any method that walks
 * mList. setIsFavorite moves a point to the front or removes it, renumbering and saving rows as it
 * goes, while writeToDb and putListFromTemp rewrite the whole table from mList.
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
import jp.teldenia.android.namidensetsu.db.PointFavoriteTideGaugeAndMovieEntity;

/**
 * お気に入りの潮位観測・ムービー地点
 *
 */
public class PointFavoriteTideGaugeAndMovieData {
	/**
	 * Stays null until readFromDb succeeds or putListFromTemp supplies a list.
	 */
	private List<PointFavoriteTideGaugeAndMovieEntity> mList;

	public PointFavoriteTideGaugeAndMovieData() {
	}

	public List<String> getFavoriteList() {
		List<String> list = new ArrayList<>();
		for (PointFavoriteTideGaugeAndMovieEntity entity : mList) {
			list.add(entity.mPointId);
		}
		return list;
	}

	public List<PointFavoriteTideGaugeAndMovieEntity> getListForTemp() {
		// Returns the live list, not a copy, so edits by the caller change this object's state
		// directly.
		return mList;
	}

	public void putListFromTemp(List<PointFavoriteTideGaugeAndMovieEntity> list) {
		mList = list;
		writeToDb();
	}

	public boolean isFavorite(String pointId) {
		for (PointFavoriteTideGaugeAndMovieEntity entity : mList) {
			if (entity.mPointId.equals(pointId)) {
				return true;
			}
		}
		return false;
	}

	public void setIsFavorite(String pointId, final boolean isFavorite) {
		PointFavoriteTideGaugeAndMovieEntity target = null;
		// Removing an existing entry first means re-adding below moves the point to the front
		// instead of adding a second entry.
		for (int i = 0; i < mList.size(); i++) {
			if (mList.get(i).mPointId.equals(pointId)) {
				target = mList.get(i);
				mList.remove(i);
				break;
			}
		}

		// Unfavoriting deletes only that row; the rest keep their mDisplayOrder values, and the
		// gap is harmless for the descending sort in readFromDb.
		if (!isFavorite) {
			if (target != null) {
				try {
					final DbHelper helper = DbHelper.getHelper();
					final PointFavoriteTideGaugeAndMovieEntity targetEntity = target;
					TransactionManager.callInTransaction(
							helper.getConnectionSource(), new Callable<Void>() {
								public Void call() throws Exception {

									Dao<PointFavoriteTideGaugeAndMovieEntity, String> headerDao = helper
											.getDao(PointFavoriteTideGaugeAndMovieEntity.class);
									headerDao.delete(targetEntity);
									return null;
								}
							});
				} catch (SQLException e) {
					jp.teldenia.android.namidensetsu.debug.DebugDevelopment
							.printStackTrace(e);
				}
			}
			return;
		}

		if (target == null) {
			target = new PointFavoriteTideGaugeAndMovieEntity();
			target.mPointId = pointId;
		}

		mList.add(0, target);

		// 先頭ほど大きい表示順になるよう振り直す
		int order = 0;
		// Numbers from the end so the front gets the largest value: with three items, index 2 gets
		// 0, index 1 gets 1 and index 0 gets 2.
		for (int i = mList.size() - 1; i >= 0; i--) {
			mList.get(i).mDisplayOrder = order;
			order++;
		}

		try {
			final DbHelper helper = DbHelper.getHelper();
			TransactionManager.callInTransaction(helper.getConnectionSource(),
					new Callable<Void>() {
						public Void call() throws Exception {

							Dao<PointFavoriteTideGaugeAndMovieEntity, String> headerDao = helper
									.getDao(PointFavoriteTideGaugeAndMovieEntity.class);
							for (int i = 0; i < mList.size(); i++) {
								// Every row is upserted because renumbering may have changed the
								// order value of each one.
								headerDao.createOrUpdate(mList.get(i));
							}
							return null;
						}
					});
		} catch (SQLException e) {
			jp.teldenia.android.namidensetsu.debug.DebugDevelopment
					.printStackTrace(e);
		}
	}

	public void readFromDb() {
		try {
			final DbHelper helper = DbHelper.getHelper();
			Dao<PointFavoriteTideGaugeAndMovieEntity, String> headerDao = helper
					.getDao(PointFavoriteTideGaugeAndMovieEntity.class);
			List<PointFavoriteTideGaugeAndMovieEntity> list = headerDao
					.queryForAll();
			// Copied into an ArrayList so that the add and remove calls in setIsFavorite work on a
			// list this object owns.
			mList = new ArrayList<>(list);
			Collections
					.sort(mList,
							new Comparator<PointFavoriteTideGaugeAndMovieEntity>() {
								@Override
								public int compare(
										PointFavoriteTideGaugeAndMovieEntity o1,
										PointFavoriteTideGaugeAndMovieEntity o2) {
									return o2.mDisplayOrder - o1.mDisplayOrder;
								}
							});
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

							// Clearing first removes rows for points no longer in mList; the
							// transaction rolls the clear back if an insert fails.
							TableUtils.clearTable(helper.getConnectionSource(),
									PointFavoriteTideGaugeAndMovieEntity.class);
							Dao<PointFavoriteTideGaugeAndMovieEntity, String> headerDao = helper
									.getDao(PointFavoriteTideGaugeAndMovieEntity.class);
							for (int i = 0; i < mList.size(); i++) {
								headerDao.createOrUpdate(mList.get(i));
							}
							return null;
						}
					});
		} catch (SQLException e) {
			jp.teldenia.android.namidensetsu.debug.DebugDevelopment
					.printStackTrace(e);
		}
	}
}
