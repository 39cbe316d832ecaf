/*
 * Holds one map header whose mEntities are keyed by date and spaced mCycleMinutes apart up to
 * mEndDate. getEntitiesFromHeaderEntity returns those entries as a list ordered by date.
 * filterNowTimeMax drops the entries after the current time and moves mEndDate back to the last
 * step at or before now.
 */
package jp.teldenia.android.namidensetsu.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import jp.teldenia.android.namidensetsu.db.MapJsonEntity;
import jp.teldenia.android.namidensetsu.db.MapJsonHeaderEntity;

/**
 * マップのデータ（JSONから取得）
 */
public class MapJsonData {
	/** ヘッダデータ */
	private MapJsonHeaderEntity mHeaderEntity;

	/**
	 * ヘッダーデータのセット
	 * @param headerEntity ヘッダーデータ
	 */
	public void setHeaderEntity(MapJsonHeaderEntity headerEntity) {
		mHeaderEntity = headerEntity;
	}

	/**
	 * ヘッダーデータの取得
	 * @return ヘッダーデータ
	 */
	public MapJsonHeaderEntity getHeaderEntity() {
		return mHeaderEntity;
	}

	/**
	 * ヘッダーデータから情報の取得
	 * @param headerEntity ヘッダーデータ
	 * @return 各日付の情報
	 */
	public static List<MapJsonEntity> getEntitiesFromHeaderEntity(MapJsonHeaderEntity headerEntity) {
		final List<MapJsonEntity> list = new ArrayList<MapJsonEntity>();

		for (MapJsonEntity e: headerEntity.mEntities.values()) {
			list.add(e);
		}

		Collections.sort(list, new Comparator<MapJsonEntity>() {
            @Override
            public int compare(MapJsonEntity o1, MapJsonEntity o2) {
            	// Maps the long difference to -1, 0 or 1 rather than casting it to int, which
            	// could overflow for dates far apart.
            	long rslt = o1.mDate.getTime() - o2.mDate.getTime();
            	if (rslt < 0) {
            		return -1;
            	} else if (rslt > 0) {
            		return 1;
            	} else {
            		return 0;
            	}
            }
        });

		return list;
	}

	/**
	 * 現在時刻より後の情報を削除
	 */
	public void filterNowTimeMax() {
		// 現在時間を取得する
		final long nowTime = new Date().getTime();
		// チェック対象
		Date chk = mHeaderEntity.mEndDate;
		// An end date equal to now carries on but removes nothing, since the loops below find no
		// step after it.
		if (chk.getTime() < nowTime) {
			// チェック対象が現在時刻前に設定されている場合、なにもしない
			return;
		}

		// Steps back from the end date by whole cycles until at or before now; e.g. end 12:00,
		// cycle 60 minutes, now 10:30 stops at 10:00.
		long removeTimeFrom = mHeaderEntity.mEndDate.getTime();
		// 間隔
		final long cycle = (long)mHeaderEntity.mCycleMinutes * 60 * 1000;
		// 初期日時から、間隔で処理を繰り返す
		while (removeTimeFrom > nowTime) {
			// 時間を減らしていく
			removeTimeFrom -= cycle;
		}

		// 右端の時刻の取得
		long removeTimeTo = removeTimeFrom + cycle;

		final long edTime = mHeaderEntity.mEndDate.getTime();
		// Continuing that example, 11:00 and 12:00 are removed and mEndDate becomes 10:00; the
		// loop walks the same cycle grid from the end date, so the Date keys match exactly.
		while (removeTimeTo <= edTime) {
			// 間隔毎に削除
			mHeaderEntity.mEntities.remove(new Date(removeTimeTo));
			removeTimeTo += cycle;
		}

		// 終端の時刻を書き換え
		mHeaderEntity.mEndDate = new Date(removeTimeFrom);
	}
}
