/*
 * Holds one header entity whose mList carries every first-segment entity, storing the header in
 * one table under ID 0 and the list rows in another. readFromDb loads the header, creating an
 * empty one if none is stored, and then attaches every list row. writeToDb saves the header and
 * then each list entry in one transaction. getEntity scans the list linearly, so the header and
 * its list must be loaded first.
 */
package jp.teldenia.android.namidensetsu.data;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

import jp.teldenia.android.namidensetsu.db.DbHelper;
import jp.teldenia.android.namidensetsu.db.FirstSegmentListEntity;
import jp.teldenia.android.namidensetsu.db.FirstSegmentListHeaderEntity;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;

/**
 * 第一セグメントリストの情報を保持するデータクラスです。
 */
public class FirstSegmentListData {
	private FirstSegmentListHeaderEntity mHeaderEntity;

	/**
	 * ヘッダ部分を取得します。
	 * @return ヘッダの情報を返します。
	 */
	public FirstSegmentListHeaderEntity getHeaderEntity() {
		return mHeaderEntity;
	}

	/**
	 * 情報を取得します。
	 * @param firstSegmentId 第一セグメントID
	 * @return エンティティをリターンします
	 */
	public FirstSegmentListEntity getEntity(int firstSegmentId) {
		// With duplicate IDs the first match in list order wins; null is returned when nothing
		// matches.
		for(FirstSegmentListEntity entity:mHeaderEntity.mList) {
			if(entity.mFirstSegmentId == firstSegmentId) {
				return entity;
			}
		}
		return null;
	}

	/**
	 * ストレージからデータを読み込みます。
	 */
	public void readFromDb() {
		try {
			DbHelper helper = DbHelper.getHelper();
			Dao<FirstSegmentListHeaderEntity, Integer> dao = helper.getDao(FirstSegmentListHeaderEntity.class);
			Dao<FirstSegmentListEntity, Integer> groupDao = helper.getDao(FirstSegmentListEntity.class);
			// The header is always stored under ID 0; if it is missing, a new header is made so
			// the list still has somewhere to live.
			mHeaderEntity = dao.queryForId(0);
			if(mHeaderEntity == null) {
				mHeaderEntity = new FirstSegmentListHeaderEntity();
			}
			//リスト読み込み
			List<FirstSegmentListEntity> list = groupDao.queryForAll();
			// The list is always the full contents of the list table, replacing whatever list the
			// header had.
			mHeaderEntity.mList = list;
		}catch(SQLException e) {
			DebugDevelopment.printStackTrace(e);
		}
	}
	/**
	 * ストレージにデータを保存します。
	 */
	public void writeToDb() {
		try {
			final DbHelper helper = DbHelper.getHelper();
			//トランザクション発行
			TransactionManager.callInTransaction(helper.getConnectionSource(),
					new Callable<Void>() {
				public Void call() throws Exception {
					//保存
					Dao<FirstSegmentListHeaderEntity, Integer> dao = helper.getDao(FirstSegmentListHeaderEntity.class);
					//リストは別テーブルに保存
					Dao<FirstSegmentListEntity, Integer> groupDao = helper.getDao(FirstSegmentListEntity.class);
					// Rows are inserted or updated one by one; rows in the table that are not in
					// mList stay stored.
					dao.createOrUpdate(mHeaderEntity);
					for(int i = 0;i < mHeaderEntity.mList.size();i++) {
						groupDao.createOrUpdate(mHeaderEntity.mList.get(i));
					}
					return null;
				}
			});
		}catch(SQLException e) {
			DebugDevelopment.printStackTrace(e);
		}
	}

	/**
	 * ヘッダ構造体を設定します。
	 * @param entity ヘッダの構造体
	 */
	public void setHeaderEntity(FirstSegmentListHeaderEntity entity) {
		// This replaces the header and its list together; nothing is saved until writeToDb.
		mHeaderEntity = entity;
	}
}
