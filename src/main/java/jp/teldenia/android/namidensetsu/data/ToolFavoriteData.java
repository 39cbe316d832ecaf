/*
 * Keeps the favorite tools, each identified by a tool id and a first argument held as a decimal
 * string, in memory and persists them through ORMLite. mList puts the latest favorite first, an
 * order readFromDb restores by sorting on mDisplayOrder descending; readFromDb must run before the
 * other methods. setIsFavorite edits mList and writes the change at once.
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
import jp.teldenia.android.namidensetsu.db.ToolFavoriteEntity;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;

public class ToolFavoriteData {
	/* 全データ */
	private List<ToolFavoriteEntity> mList;

	public List<ToolFavoriteEntity> getFavoriteList() {
		// Callers get a copy, so changing it does not alter mList.
		return new ArrayList<ToolFavoriteEntity>(mList);
	}

	public boolean isFavorite(int toolId, int argument1) {
		// argument1 is compared as its decimal string, so 7 matches a stored "7".
		final String arg1 = Integer.toString(argument1);
		for (int i=0; i < mList.size(); i++) {
			if (mList.get(i).mToolId == toolId && mList.get(i).mArgument1.equals(arg1)) {
				return true;
			}
		}
		return false;
	}

	public void setIsFavorite(int toolId, int inputArgument1, boolean isFavorite) {
		final String arg1 = Integer.toString(inputArgument1);
		ToolFavoriteEntity dbData = null;
		for (int i=0; i < mList.size(); i++) {
			if (mList.get(i).mToolId == toolId && mList.get(i).mArgument1.equals(arg1)) {
				dbData = mList.get(i);
				// A matching entry is taken out first, so re-adding it moves it to the front
				// instead of duplicating it.
				mList.remove(i);
				break;
			}
		}

		if (!isFavorite) {
			// お気に入りから除外
			if (dbData != null) {
				try {
					final ToolFavoriteEntity targetEntity = dbData;
					final DbHelper helper = DbHelper.getHelper();

					TransactionManager.callInTransaction(helper.getConnectionSource(),
							new Callable<Void>() {
								public Void call() throws Exception {
									final Dao<ToolFavoriteEntity, Integer> dao  = helper.getDao(ToolFavoriteEntity.class);
									dao.delete(targetEntity);
									return null;
								}
							}
					);
				} catch (SQLException e) {
					DebugDevelopment.printStackTrace(e);
				}
			}

			// Removal deletes only the matching row and returns early; remaining entries keep
			// their display orders and are not rewritten.
			return;
		} else {
			// mListに追加
			if (dbData == null) {
				dbData = new ToolFavoriteEntity();
				dbData.mToolId = toolId;
				dbData.mArgument1 = arg1;
			}
			mList.add(0, dbData);
			// Orders are numbered from the tail, so the head gets the highest: adding C to [A, B]
			// gives [C, A, B] with B=0, A=1, C=2.
			for (int i=mList.size()-1, dispOrder = 0; i >= 0; i--, dispOrder++) {
				mList.get(i).mDisplayOrder = dispOrder;
			}
		}

		try {
			final DbHelper helper = DbHelper.getHelper();

			TransactionManager.callInTransaction(helper.getConnectionSource(),
					new Callable<Void>() {
						public Void call() throws Exception {
							final Dao<ToolFavoriteEntity, Integer> dao  = helper.getDao(ToolFavoriteEntity.class);

							for (int i=0; i < mList.size(); i++) {
								// Every entry is upserted so all renumbered display orders reach
								// the database.
								dao.createOrUpdate(mList.get(i));
							}
							return null;
						}
					}
			);
		} catch (SQLException e) {
			DebugDevelopment.printStackTrace(e);
		}
	}

	public void readFromDb() {
		try {
			final DbHelper                         helper = DbHelper.getHelper();
			final Dao<ToolFavoriteEntity, Integer> dao    = helper.getDao(ToolFavoriteEntity.class);

			final List<ToolFavoriteEntity> list = dao.queryForAll();
			mList = new ArrayList<ToolFavoriteEntity>(list);
			Collections.sort(mList, new Comparator<ToolFavoriteEntity>() {
				@Override
				public int compare(ToolFavoriteEntity p1, ToolFavoriteEntity p2) {
					// Descending mDisplayOrder puts the highest order, the latest favorite, at
					// index 0.
					return p2.mDisplayOrder - p1.mDisplayOrder;
				}
			});
		} catch (SQLException e) {
			DebugDevelopment.printStackTrace(e);
		}
	}
}
