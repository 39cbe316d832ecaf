/*
 * Caches MoonPhaseEntity rows in lists keyed by month, where the key is the date returned by
 * CalendarUtil.getYearMonth and each list is ordered by mDateSerial. getEntity and getList read
 * only the cache. getListWithReadDb loads a run of months from the database when any of them is
 * missing, and readFromDb merges the months it finds into the cache. writeToDb saves every cached
 * entity back without deleting any rows.
 */
package jp.teldenia.android.namidensetsu.data;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.Callable;

import jp.teldenia.android.namidensetsu.db.DbHelper;
import jp.teldenia.android.namidensetsu.db.MoonPhaseEntity;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;
import jp.teldenia.android.namidensetsu.util.CalendarUtil;

public class MoonPhaseData {
    /**
     * Months with no database rows are never stored, so an absent key means either not loaded or
     * empty.
     */
    private Map<Date, List<MoonPhaseEntity>> mMap;

    public MoonPhaseData() {
        mMap = new HashMap<Date, List<MoonPhaseEntity>>();
    }

    public MoonPhaseEntity getEntity(Date pDate) {
        final Date yearMonth = CalendarUtil.getYearMonth(pDate);
        List<MoonPhaseEntity> list = mMap.get(yearMonth);
        if (list != null) {
            // Matches by exact millisecond equality of mDateSerial with the given date; returns
            // null when the month is not cached or no entry matches.
            long dateSerial = pDate.getTime();
            for (MoonPhaseEntity e: list) {
                if (e.mDateSerial == dateSerial) {
                    return e;
                }
            }
        }

        return null;
    }

    public List<MoonPhaseEntity> getList(Date date) {
        final Date yearMonth = CalendarUtil.getYearMonth(date);
        List<MoonPhaseEntity> list = mMap.get(yearMonth);

        // Returns a copy so callers can add or remove items without changing the cache; a missing
        // month gives an empty list.
        return list == null ? new ArrayList<MoonPhaseEntity>() : new ArrayList<MoonPhaseEntity>(list);
    }

    public List<MoonPhaseEntity> getListWithReadDb(Date date, int monthCount) {
        List<MoonPhaseEntity> list = new ArrayList<MoonPhaseEntity>();

        // リストの存在を確認
        Date next = CalendarUtil.getYearMonth(date);
        // One missing month triggers a single database read of the whole range, then the loop
        // stops; e.g. a March date with monthCount 3 checks March, April and May.
        for (int i = 0; i < monthCount; i++) {
            List<MoonPhaseEntity> m = mMap.get(next);
            if (m == null) {
                readFromDb(date, monthCount);
                break;
            }
            next = CalendarUtil.getNextMonth(next);
        }

        next = CalendarUtil.getYearMonth(date);
        for (int i = 0; i < monthCount; i++) {
            List<MoonPhaseEntity> m = mMap.get(next);
            if (m == null) {
                // If a month is still missing after the read (no rows for it in the database), the
                // whole result is null rather than partial; monthCount 0 gives an empty list.
                return null;
            }
            next = CalendarUtil.getNextMonth(next);
            list.addAll(m);
        }

        return list;
    }

    public void readFromDb(Date date, int monthCount) {
		try {
            final DbHelper helper = DbHelper.getHelper();

    		Dao<MoonPhaseEntity, Integer> dao = helper.getDao(MoonPhaseEntity.class);
            Date yearMonth = CalendarUtil.getYearMonth(date);
    		// Collected in a local map and merged only after every month is read, so a
    		// SQLException partway leaves the cache unchanged; update then replaces only the
    		// months found here.
    		Map<Date, List<MoonPhaseEntity>> map = new HashMap<Date, List<MoonPhaseEntity>>();

    		for (int i = 0; i < monthCount; i++) {
        		QueryBuilder<MoonPhaseEntity, Integer> builder = dao.queryBuilder();
                // Each month is queried separately by its mYearMonth key and ordered by
                // mDateSerial in the database.
                builder.where().eq("mYearMonth", yearMonth);
                builder.orderBy("mDateSerial", true);

                List<MoonPhaseEntity> list = builder.query();
                // Empty months are skipped, so they stay absent from the cache.
                if (list != null && list.size() != 0) {
                    map.put(yearMonth, list);
                }
    			yearMonth = CalendarUtil.getNextMonth(yearMonth);
    		}

    		// データの書き込み
    		update(map);
        } catch (SQLException e) {
            DebugDevelopment.printStackTrace(e);
        }
    }

    public void writeToDb() {
        try {
            final DbHelper helper = DbHelper.getHelper();
            TransactionManager.callInTransaction(helper.getConnectionSource(), new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    Dao<MoonPhaseEntity, Integer> dao = helper.getDao(MoonPhaseEntity.class);
                    Iterator<List<MoonPhaseEntity>> ite = mMap.values().iterator();
    				while (ite.hasNext()) {
                        List<MoonPhaseEntity> list = ite.next();
                        // 月毎にアップデート
                        for (MoonPhaseEntity e: list) {
                            // Uses only createOrUpdate and no deletes, so rows removed from the
                            // cache stay in the database; all months are saved in one transaction.
                            dao.createOrUpdate(e);
                        }
    				}

					return null;
                }
            });
        } catch (SQLException e) {
            DebugDevelopment.printStackTrace(e);
        }
    }

    public void update(MoonPhaseData pData) {
        // Adopts the other instance's lists as they are, so both instances share and sort the same
        // list objects.
        update(pData.mMap);
    }

    private void update(Map<Date, List<MoonPhaseEntity>> map) {
        Set<Entry<Date, List<MoonPhaseEntity>>> entrySet = map.entrySet();
        Iterator<Entry<Date, List<MoonPhaseEntity>>> ite = entrySet.iterator();
        while (ite.hasNext()) {
            Entry<Date, List<MoonPhaseEntity>> entry = ite.next();
            List<MoonPhaseEntity> list = entry.getValue();
            // Sorts each incoming list in place before storing it.
            sort(list);
            mMap.put(entry.getKey(), list);
        }
    }

    public void addEntity(MoonPhaseEntity pEntity) {
        final Date yearMonth = pEntity.mYearMonth;
        List<MoonPhaseEntity> list = mMap.get(yearMonth);
        if (list == null) {
            list = new ArrayList<MoonPhaseEntity>();
            mMap.put(yearMonth, list);
        }
        // Appended at the end without re-sorting, so the list keeps insertion order until it is
        // sorted again through update.
        list.add(pEntity);

    }

    private void sort(List<MoonPhaseEntity> list) {
        Collections.sort(list, new Comparator<MoonPhaseEntity>() {
            @Override
            public int compare(MoonPhaseEntity o1, MoonPhaseEntity o2) {
                // Compares whole seconds of difference, so serials under 1000 ms apart count as
                // equal and keep their order, since Collections.sort is stable.
                return (int)((o1.mDateSerial - o2.mDateSerial) / 1000);
            }
        });
    }
}
