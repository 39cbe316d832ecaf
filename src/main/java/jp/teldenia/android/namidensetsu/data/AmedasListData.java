/*
 * Holds the Amedas station list in memory and copies it to and from the database through ORMLite.
 * readFromDb loads the header row with id 0, or a fresh header if none exists, and attaches every
 * entity row as its list. writeToDb replaces the stored rows with that list in one transaction,
 * and getEntity searches the loaded list by station id.
 */
package jp.teldenia.android.namidensetsu.data;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

import jp.teldenia.android.namidensetsu.db.AmedasListEntity;
import jp.teldenia.android.namidensetsu.db.AmedasListHeaderEntity;
import jp.teldenia.android.namidensetsu.db.DbHelper;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;

public class AmedasListData {

	private AmedasListHeaderEntity mHeaderEntity;

	public AmedasListHeaderEntity getHeaderEntity() {
		return mHeaderEntity;
	}

	/**
	 * Linear scan that returns the first entity with a matching id, or null. The header must
	 * already be set by readFromDb or setHeaderEntity.
	 */
	public AmedasListEntity getEntity(int amedasId) {
		for (AmedasListEntity entity : mHeaderEntity.mList) {
			if (entity.mAmedasId == amedasId) {
				return entity;
			}
		}
		return null;
	}

	public void readFromDb() {
		try {
			final DbHelper helper = DbHelper.getHelper();
			Dao<AmedasListHeaderEntity, Integer> headerDao = helper.getDao(AmedasListHeaderEntity.class);
			Dao<AmedasListEntity, Integer> entityDao = helper.getDao(AmedasListEntity.class);
			// The header is stored under the fixed id 0, so only one header row is ever read.
			mHeaderEntity = headerDao.queryForId(0);
			if (mHeaderEntity == null) {
				mHeaderEntity = new AmedasListHeaderEntity();
			}
			List<AmedasListEntity> list = entityDao.queryForAll();
			mHeaderEntity.mList = list;
		} catch (SQLException e) {
			// Failures are only logged, and mHeaderEntity keeps whatever was assigned before the
			// exception.
			DebugDevelopment.printStackTrace(e);
		}
	}

	public void writeToDb() {
		try {
			final DbHelper helper = DbHelper.getHelper();
			TransactionManager.callInTransaction(helper.getConnectionSource(), new Callable<Void>() {
				@Override
				public Void call() throws Exception {
					Dao<AmedasListHeaderEntity, Integer> headerDao = helper.getDao(AmedasListHeaderEntity.class);
					Dao<AmedasListEntity, Integer> entityDao = helper.getDao(AmedasListEntity.class);

					headerDao.createOrUpdate(mHeaderEntity);
					// Every entity row is deleted before the list is written back, so the table
					// ends up holding exactly the in-memory list. Because this runs inside the
					// transaction, an exception part way through rolls back to the old rows.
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

	public void setHeaderEntity(AmedasListHeaderEntity headerEntity) {
		mHeaderEntity = headerEntity;
	}
}
