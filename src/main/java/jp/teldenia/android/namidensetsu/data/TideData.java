/*
 * Caches daily tide entries per point id and loads or saves date ranges of them through ORMLite
 * DAOs. Each TideHeaderEntity maps a day's millisecond timestamp to its TideEntity, so range
 * lookups step one day at a time and need exact timestamp matches. Database reads and update merge
 * new days into the cache without replacing days already held. writeToDb inserts only the days the
 * table lacks for the range.
 */
package jp.teldenia.android.namidensetsu.data;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import jp.teldenia.android.namidensetsu.db.DbHelper;
import jp.teldenia.android.namidensetsu.db.TideEntity;
import jp.teldenia.android.namidensetsu.db.TideHeaderEntity;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;
import jp.teldenia.android.namidensetsu.util.CalendarUtil;
import jp.teldenia.android.namidensetsu.util.OtherUtil;

public class TideData {
	/* 全データ */
	private Map<String, TideHeaderEntity> mMap = new HashMap<String, TideHeaderEntity>();;

	/**
	 * 日付からEntityを取得
	 * 該当データが無ければnull
	 *
	 * @param pointId
	 * @return
	 */
	public List<TideEntity> getEntities(String pointId, Date date, int length) {
		final List<TideEntity> list = new ArrayList<TideEntity>();

		// An empty pointId returns null before the map is consulted.
		if (OtherUtil.isEmptyString(pointId))
			return null;

		final TideHeaderEntity headerEntity = mMap.get(pointId);

		if (headerEntity != null) {
			long start = date.getTime();
			// 1日 = 86400000ミリ秒
			long end   = start + CalendarUtil.SERIAL_1DAY * length;

			// With length 3 and start T the keys tried are T, T+86400000 and T+172800000; a length
			// of 0 or less gives an empty list when the header exists.
			for ( ; start < end; start += CalendarUtil.SERIAL_1DAY) {
				TideEntity entity = headerEntity.mMap.get(start);

				// 一度でも取得出来なければnullを返す
				if (entity == null) {
					return null;
				}

				list.add(entity);
			}
		} else {
			return null;
		}
		return list;
	}

	/**
	 * 日付からEntityを取得
	 * 読み込んでいなければDBとの同期を行う
	 *
	 * @param pointId
	 * @return
	 */
	public List<TideEntity> getEntitiesWithReadDb(String pointId, Date date, int length) {
		if (OtherUtil.isEmptyString(pointId))
			return null;

		List<TideEntity> list = getEntities(pointId, date, length);

		/* 取得できなければDBから同期 */
		if (list == null) {
			// On any gap the range is read from the database and merged, then the lookup is
			// retried; it still returns null if the table lacks a day.
			readFromDb(pointId, date, length);
			list = getEntities(pointId, date, length);
		}

		return list;
	}

	public TideHeaderEntity getHeaderEntity(String pointId) {
		return mMap.get(pointId);
	}

	public void readFromDb(String pointId, Date date, int length) {
		// end is passed to between, which in SQL includes both bounds, so the query covers date
		// through end.
		final Date end = CalendarUtil.getNextDay(date, length - 1);

		try {
			final DbHelper            helper = DbHelper.getHelper();
			final Dao<TideHeaderEntity, String> dao    = helper.getDao(TideHeaderEntity.class);
			TideHeaderEntity entity = dao.queryForId(pointId);

			if (entity != null) {
				{
					final Dao<TideEntity, String> dao2       = helper.getDao(TideEntity.class);
					final QueryBuilder<TideEntity, String> builder  = dao2.queryBuilder();
					final List<TideEntity> list     = dao2.query(builder.where().eq("mPointId", pointId).and().between("mDate", date, end).prepare());

					for (final TideEntity tideEntity : list) {
						// Rows are keyed by mDate in milliseconds, the same key getEntities builds
						// from its start date.
						entity.mMap.put(tideEntity.mDate.getTime(), tideEntity);
					}
				}
				// Merging through update keeps days already cached for this point, so the loaded
				// rows only fill gaps.
				update(entity);
			}
		} catch (SQLException e) {
			DebugDevelopment.printStackTrace(e);
		}
	}

	public void writeToDb(String pointId, Date startDate, int length) {
		// Exactly one cached point is required; any other count throws RuntimeException before the
		// database is touched.
		if (mMap.size() != 1) {
			throw new RuntimeException();
		}

		try {
			final DbHelper helper = DbHelper.getHelper();

			TransactionManager.callInTransaction(helper.getConnectionSource(),
					new Callable<Void>() {
						public Void call() throws Exception {
							final Date endDate = CalendarUtil.getNextDay(startDate, length - 1);

							for (final TideHeaderEntity headerEntity : mMap.values()) {
								{
									final Dao<TideHeaderEntity, String> dao = helper.getDao(TideHeaderEntity.class);
									dao.createOrUpdate(headerEntity);
								}
								{
									final Dao<TideEntity, String>            dao  = helper.getDao(TideEntity.class);
									final QueryBuilder<TideEntity, String>      builder = dao.queryBuilder();
									// Rows already stored for pointId within the range are
									// collected by timestamp to decide which cached days are new.
									final List<TideEntity>        list = dao.query(builder.where().eq("mPointId", pointId).and().between("mDate", startDate, endDate).prepare());
									final Map<Long, TideEntity> map  = new HashMap<Long, TideEntity>();

									// mapに移し替え
									for (final TideEntity entity : list) {
										map.put(entity.mDate.getTime(), entity);
									}

									for (final TideEntity entity : headerEntity.mMap.values()) {
										// DBに無ければ新規作成
										if (map.get(entity.mDate.getTime()) == null) {
											// Cached entries whose day already has a row are not
											// written back.
											dao.create(entity);
										}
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

	/**
	 * 自身のデータをnewDataで更新する
	 */
	public void update(TideData newData) {
		for (final TideHeaderEntity headerEntity : newData.mMap.values()) {
			update(headerEntity);
		}
	}

	/**
	 * 追加できる場合は追加、既存のデータがある場合はスキップ
	 *
	 * @param headerEntity
	 */
	private void update(TideHeaderEntity headerEntity) {
		final TideHeaderEntity nowHeaderEntity = mMap.get(headerEntity.mPointId);
		if (nowHeaderEntity == null) {
			// A point not yet cached adopts the given header object itself, day map included.
			mMap.put(headerEntity.mPointId, headerEntity);
		} else {
			for (final TideEntity entity : headerEntity.mMap.values()) {
				// 既存になければ追加
				if (nowHeaderEntity.mMap.get(entity.mDate.getTime()) == null) {
					// Existing days win: a cached day is kept even if headerEntity carries a
					// different entry for it.
					nowHeaderEntity.mMap.put(entity.mDate.getTime(), entity);
				}
			}
		}
	}

	public void setHeaderEntity(TideHeaderEntity headerEntity) {
		// Unlike update, this replaces any cached header for the point wholesale.
		mMap.put(headerEntity.mPointId, headerEntity);
	}
}
