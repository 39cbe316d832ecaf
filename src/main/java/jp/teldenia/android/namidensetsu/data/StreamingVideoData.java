/*
 * Caches streaming-video header entities in memory, keyed by spot id, and moves them to and from
 * the database through ORMLite DAOs. readFromDb loads one header plus the video rows whose mSpotId
 * matches, sorted newest first. writeToDb rewrites every cached header and its rows in one
 * transaction. The static helpers read a header's mList and rely on the newest-first order that
 * sort produces.
 */
package jp.teldenia.android.namidensetsu.data;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import jp.teldenia.android.namidensetsu.db.DbHelper;
import jp.teldenia.android.namidensetsu.db.StreamingVideoEntity;
import jp.teldenia.android.namidensetsu.db.StreamingVideoHeaderEntity;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;

public class StreamingVideoData {
	/* 全データ */
	private Map<String, StreamingVideoHeaderEntity> mMap = new HashMap<String, StreamingVideoHeaderEntity>();

	/**
	 * ヘッダEntityを取得
	 *
	 * @param spotId
	 * @return
	 */
	public StreamingVideoHeaderEntity getHeaderEntity(String spotId) {
		return mMap.get(spotId);
	}

	/**
	 * ヘッダEntityを取得
	 * 読み込んでいなければDBとの同期を行う
	 *
	 * @param spotId
	 * @return
	 */
	public StreamingVideoHeaderEntity getHeaderEntityWithReadDb(String spotId) {
		/* 取得できなければDBから同期 */
		if (mMap.get(spotId) == null) {
			// Only a cache miss reaches the database; if the spot has no header row either, the
			// key stays absent and null is returned.
			readFromDb(spotId);
		}

		return mMap.get(spotId);
	}

	public void readFromDb(String spotId) {
		try {
			final DbHelper helper      = DbHelper.getHelper();
			Dao<StreamingVideoHeaderEntity, String> dao = helper.getDao(StreamingVideoHeaderEntity.class);
			// queryForId gives null when no header row exists for spotId, and the cache is then
			// left untouched.
			StreamingVideoHeaderEntity entity = dao.queryForId(spotId);

			if (entity != null) {
				mMap.put(entity.mSpotId, entity);

				Dao<StreamingVideoEntity, String> dao2 = helper.getDao(StreamingVideoEntity.class);
				{
					final QueryBuilder<StreamingVideoEntity, String> builder = dao2.queryBuilder();
					// Video rows are fetched by the mSpotId column, so whatever list the header
					// entity carried is replaced by the stored rows.
					final List<StreamingVideoEntity> list = dao2.query(builder.where().eq("mSpotId", spotId).prepare());

					entity.mList = list;
					// Sorting here gives mList the order where index 0 is the newest video, which
					// getNewestEntityFromHeaderEntity depends on.
					sort(entity.mList);
				}
				mMap.put(spotId, entity);
			}
		} catch (SQLException e) {
			DebugDevelopment.printStackTrace(e);
		}
	}

	public void writeToDb() {
		try {
			final DbHelper helper = DbHelper.getHelper();

			// All headers are written in one transaction, so an SQLException from any row rolls
			// back the whole write and is only logged.
			TransactionManager.callInTransaction(helper.getConnectionSource(),
					new Callable<Void>() {
						public Void call() throws Exception {
							for (final StreamingVideoHeaderEntity headerEntity : mMap.values()) {
								{
									final Dao<StreamingVideoHeaderEntity, String> dao = helper.getDao(StreamingVideoHeaderEntity.class);
									dao.createOrUpdate(headerEntity);
								}
								{
									final Dao<StreamingVideoEntity, String> dao = helper.getDao(StreamingVideoEntity.class);

									final DeleteBuilder<StreamingVideoEntity, String> builder = dao.deleteBuilder();
									builder.where().eq("mSpotId", headerEntity.mSpotId);
									// The spot's existing rows are deleted before mList is
									// re-inserted, so videos dropped from the in-memory list also
									// leave the table.
									builder.delete();

									for (int i=0; i < headerEntity.mList.size(); i++) {
										dao.createOrUpdate(headerEntity.mList.get(i));
									}
								}
							}
							return null;
						}
					}
			);
		} catch (SQLException e) {
			DebugDevelopment.printStackTrace(e);
		}
	}

	public void setHeaderEntity(StreamingVideoHeaderEntity headerEntity) {
		mMap.put(headerEntity.mSpotId, headerEntity);
	}

	/**
	 * 自身のデータをnewDataで更新する
	 */
	public void update(StreamingVideoData newData) {
		for (final StreamingVideoHeaderEntity newHeaderEntity : newData.mMap.values()) {
			// Headers from newData overwrite ours per spot id, video lists included; spots held
			// only by this instance are kept.
			mMap.put(newHeaderEntity.mSpotId, newHeaderEntity);
		}
	}

	/**
	 * ソート
	 *
	 * @param list
	 */
	public static void sort(List<StreamingVideoEntity> list) {
        // 日付のソート
        Collections.sort(list, new Comparator<StreamingVideoEntity>() {
            @Override
            public int compare(StreamingVideoEntity p1, StreamingVideoEntity p2) {
                // Sorts by date, descending, in whole seconds. Example: p1 at 10:00:00 and p2 at
                // 10:00:05 puts p2 first. Entries within the same second compare
                // equal and keep their order, since Collections.sort is stable.
                return Long.compare(p2.mDate.getTime() / 1000L, p1.mDate.getTime() / 1000L);
            }
        });
	}

	/**
	 * 一番新しいデータを取得
	 */
	public static StreamingVideoEntity getNewestEntityFromHeaderEntity(StreamingVideoHeaderEntity headerEntity) {
		final int         index  = headerEntity.mList.size() - 1;
    	if (index >= 0) {
    		// index only tests that the list is non-empty; element 0 is returned because sort
    		// orders mList newest first. An empty list gives null.
    		return headerEntity.mList.get(0);
    	}
		return null;
	}

	/**
	 * 指定したindexのデータを取得
	 */
	public static StreamingVideoEntity getEntityFromHeaderEntity(StreamingVideoHeaderEntity headerEntity, int index) {
		if (index == 0) {
			return getNewestEntityFromHeaderEntity(headerEntity);
		} else {
			final int listSize = headerEntity.mList.size() - 1;
			// listSize is the last valid index, so with three videos index 2 returns an element
			// while 3 returns null.
			if (listSize >= 0 && listSize >= index) {
		    	return headerEntity.mList.get(index);
			}
		}
		return null;
	}

	/**
	 * 全ての最終更新時間を設定
	 */
	public void setAllLastConfirmTime(Date confirmTime) {
		for (final StreamingVideoHeaderEntity headerEntity : mMap.values()) {
			// Every cached header gets the same Date instance; nothing reaches the database until
			// writeToDb runs.
			headerEntity.mLastConfirmTime = confirmTime;
		}
	}
}
