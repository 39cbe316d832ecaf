/*
 * Caches MailConfHeaderEntity objects by ALARM_TYPE; each header's mList holds the MailConfEntity
 * rows of the same alarm type, sorted by mSortOrder. readFromDb loads and groups every header and
 * entity row into the cache. The getters serve from the cache, one of them loading on a miss.
 * setHeaderEntity and update replace cached headers, and writeToDb then replaces the stored rows
 * of one alarm type with the cached header and its list.
 */
package jp.teldenia.android.namidensetsu.data;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import jp.teldenia.android.namidensetsu.db.DbHelper;
import jp.teldenia.android.namidensetsu.db.MailConfEntity;
import jp.teldenia.android.namidensetsu.db.MailConfEntity.ALARM_TYPE;
import jp.teldenia.android.namidensetsu.db.MailConfHeaderEntity;

public class MailConfData {
    private Map<ALARM_TYPE, MailConfHeaderEntity> mMap;

    public MailConfData() {
        mMap = new HashMap<MailConfEntity.ALARM_TYPE, MailConfHeaderEntity>();
    }

    public MailConfHeaderEntity getHeaderEntity(ALARM_TYPE type) {
        return mMap.get(type);
    }

    /**
     * A cache miss reloads every alarm type from the database; if the type has no header row the
     * result stays null and each later call reads the database again.
     */
    public MailConfHeaderEntity getHeaderEntityWithReadDb(ALARM_TYPE type) {
        // キャッシュが読み込まれていない場合にはdbから読み込む
        if (mMap.get(type) == null) { readFromDb(); }

        return mMap.get(type);
    }

    public void readFromDb() {
        try {
            final DbHelper helper = DbHelper.getHelper();

            List<MailConfHeaderEntity> headerList = helper.getDao(MailConfHeaderEntity.class).queryForAll();
            List<MailConfEntity> entityList = helper.getDao(MailConfEntity.class).queryForAll();

            // Each entity is matched against every header, so cost grows with headers times
            // entities; entities whose type has no header are not cached.
            for (MailConfHeaderEntity header: headerList) {
                // ヘッダーに対応する情報をエンティティから取得
                for (MailConfEntity entity: entityList) {
                    if (entity.mAlarmType == header.mAlarmType) {
                        // Appends to the header's existing mList rather than replacing it.
                        header.mList.add(entity);
                    }
                }
                // ソート
                sort(header.mList);
                // 書き込み
                mMap.put(header.mAlarmType, header);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void writeToDb(final ALARM_TYPE alarmType) {
        try {
        	final DbHelper helper = DbHelper.getHelper();
            TransactionManager.callInTransaction(helper.getConnectionSource(), new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    final MailConfHeaderEntity headerEntity = mMap.get(alarmType);

                    // ヘッダーのデータを削除
                    Dao<MailConfHeaderEntity, Integer> dao2 = helper.getDao(MailConfHeaderEntity.class);
                    DeleteBuilder<MailConfHeaderEntity, Integer> dBuilder2 = dao2.deleteBuilder();
                    // Removes every header row of this alarm type, so after the re-add only the
                    // cached header remains for it.
                    dBuilder2.where().eq("mAlarmType", alarmType);
                    dBuilder2.delete();

                    // ヘッダーのデータを追加
                    dao2.createOrUpdate(headerEntity);

                    // 情報を削除
                    Dao<MailConfEntity, Integer> dao = helper.getDao(MailConfEntity.class);
                    DeleteBuilder<MailConfEntity, Integer> dBuilder = dao.deleteBuilder();
        			dBuilder.where().eq("mAlarmType", alarmType);
                    // Entity rows of this type are removed before re-adding, so entries dropped
                    // from mList are deleted; all steps roll back together on an exception.
                    dBuilder.delete();

                    // 情報を追加
                    for (int i = 0; i < headerEntity.mList.size(); i++) {
                        MailConfEntity e = headerEntity.mList.get(i);
                        dao.createOrUpdate(e);
                    }

                    return null;
                }
            });
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void update(MailConfData data) {
        // Copies header references from the other instance, replacing headers of the same type;
        // both instances then share those objects.
        for (MailConfHeaderEntity e: data.mMap.values()) {
            mMap.put(e.mAlarmType, e);
        }
    }

    public void setHeaderEntity(MailConfHeaderEntity entity) {
        mMap.put(entity.mAlarmType, entity);
    }

    public static void sort(List<MailConfEntity> list) {
        Collections.sort(list, new Comparator<MailConfEntity>() {
            @Override
            public int compare(MailConfEntity o1, MailConfEntity o2) {
                // Ascending by mSortOrder; e.g. 3 against 1 gives 2, putting 1 first.
                return o1.mSortOrder - o2.mSortOrder;
            }
        });
    }

    public MailConfEntity getMailConfEntity(ALARM_TYPE alarmType, String pinPointMaster) {
        // データの読み込み
        MailConfHeaderEntity headerEntity = getHeaderEntityWithReadDb(alarmType);
        if (headerEntity == null) {
            // データが存在しない場合
            return null;
        }

        for (int i = 0; i < headerEntity.mList.size(); i++) {
            // 地点のデータを発見できた場合
            if (headerEntity.mList.get(i).mPinPointMaster.equals(pinPointMaster)) {
                return headerEntity.mList.get(i);
            }
        }

        return null;
    }
}
