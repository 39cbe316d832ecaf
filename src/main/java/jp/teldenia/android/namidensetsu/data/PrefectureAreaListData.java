/*
 * Loads the prefecture area list from the database, sorts it by display order and derives two
 * lists from it. One list leaves out the entry whose id is WHOLE_OF_COUNTRY_PREFECTURE_AREA_ID and
 * the other holds every entry. readFromDb and setHeaderEntity both refill the header's list and
 * rebuild the derived lists. getHeaderEntity and the list getters return null until one of them
 * has run. writeToDb rewrites the header and replaces every list row in one transaction.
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
import jp.teldenia.android.namidensetsu.db.PrefectureAreaListEntity;
import jp.teldenia.android.namidensetsu.db.PrefectureAreaListHeaderEntity;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;

/*
 * 都道府県エリア一覧を管理するクラス
 */

public class PrefectureAreaListData {
    // 無効なIDを表す番号
    public static final int INVALID_PREFECTURE_AREA_ID = -1;

    // 全国を表すID
    public static final int WHOLE_OF_COUNTRY_PREFECTURE_AREA_ID = 1;

    // メンバ
    private PrefectureAreaListHeaderEntity mHeaderEntity;
    /**
     * Both derived lists hold the same entity objects as mHeaderEntity.mList and are rebuilt by
     * createLists.
     */
    private List<PrefectureAreaListEntity> mNormalEntities;                 // ID=1以外の都道府県エリアのリスト
    private List<PrefectureAreaListEntity> mEntitiesWithWholeOfCountry;     // ID=1が含まれる都道府県エリアのリスト

    // PrefectureAreaListHeaderEntityを取得する
    public PrefectureAreaListHeaderEntity getHeaderEntity() {
        return mHeaderEntity;
    }

    // 全国も含めたPrefectureAreaListEntityのリストを取得する
    public List<PrefectureAreaListEntity> getEntityListWithWholeOfCountry() {
        // Returns the internal list itself, so changes by the caller show in later calls.
        return mEntitiesWithWholeOfCountry;
    }

    // 全国を含めないPrefectureAreaListEntityのリストを取得する
    public List<PrefectureAreaListEntity> getEntityList() {
        return mNormalEntities;
    }

    // PrefectureAreaListEntityを取得する
    public PrefectureAreaListEntity getEntity(int prefectureAreaId) {
        // Scans the full header list, so readFromDb or setHeaderEntity must have run first;
        // returns null when no entry has the id.
        for (PrefectureAreaListEntity entity : mHeaderEntity.mList) {
            if (entity.mPrefectureAreaId == prefectureAreaId) {
                return entity;
            }
        }
        return null;
    }

    // DBから読み込む
    public void readFromDb() {
        try {
            DbHelper helper = DbHelper.getHelper();
            Dao<PrefectureAreaListHeaderEntity, Integer> daoHeader = helper.getDao(PrefectureAreaListHeaderEntity.class);
            Dao<PrefectureAreaListEntity, ?> daoList = helper.getDao(PrefectureAreaListEntity.class);

            // ヘッダ部を取得する
            mHeaderEntity = daoHeader.queryForId(0);

            // ヘッダが存在しない場合はnullになる
            if (mHeaderEntity == null) {
                // A missing header row yields a fresh header, which writeToDb will then create.
                mHeaderEntity = new PrefectureAreaListHeaderEntity();   // ヘッダは新しく作る
            }

            // Every row is taken, whatever header it was saved with.
            List<PrefectureAreaListEntity> list = daoList.queryForAll();
            // Leaves the list unchanged; no whole-country entry is added here.
            createWholeOfCountry(list);
            sort(list);
            mHeaderEntity.mList = list;

            // Must come after mList is assigned, since createLists reads it.
            createLists();
        } catch (SQLException e) {
            // Only printed; if the failure comes after the header query, mHeaderEntity is set but
            // its list and the derived lists keep older values.
            DebugDevelopment.printStackTrace(e);
        }
    }

    // DBに保存する
    public void writeToDb() {
        try {
            final DbHelper helper = DbHelper.getHelper();
            TransactionManager.callInTransaction(helper.getConnectionSource(), new Callable<Void>() {
                public Void call() throws Exception {
                    Dao<PrefectureAreaListHeaderEntity, ?> daoHeader = helper.getDao(PrefectureAreaListHeaderEntity.class);
                    Dao<PrefectureAreaListEntity, ?> daoList = helper.getDao(PrefectureAreaListEntity.class);

                    // ヘッダ部を上書き保存する
                    daoHeader.createOrUpdate(mHeaderEntity);
                    // Clearing the whole table first means entries no longer in mList are not left
                    // behind.
                    daoList.deleteBuilder().delete();
                    // リストを上書き保存する
                    for (int i = 0; i < mHeaderEntity.mList.size(); ++i) {
                        daoList.createOrUpdate(mHeaderEntity.mList.get(i));
                    }
                    return null;   // 戻り値はnullにしないと怒られる
                }
            });
        } catch (SQLException e) {
            DebugDevelopment.printStackTrace(e);
        }
    }

    // ヘッダーを設定する
    public void setHeaderEntity(PrefectureAreaListHeaderEntity headerEntity) {
        // Sorts and assigns before createLists, which reads mHeaderEntity.mList; the caller's list
        // is sorted in place.
        createWholeOfCountry(headerEntity.mList);
        sort(headerEntity.mList);
        mHeaderEntity = headerEntity;
        createLists();
    }

    // 表示順をキーにソートする
    public static void sort(List<PrefectureAreaListEntity> list) {
        Collections.sort(list, new Comparator<PrefectureAreaListEntity>() {
            public int compare(PrefectureAreaListEntity lhs, PrefectureAreaListEntity rhs) {
                // Ascending display order by subtraction: 3 against 5 gives -2, so 3 comes first.
                return lhs.mDisplayOrder - rhs.mDisplayOrder;
            }
        });
    }

    // 全国エリアは追加しない
    private void createWholeOfCountry(List<PrefectureAreaListEntity> list) {
    }

    // 使いやすいように2つのリストを作る
    private void createLists() {
        // Fresh lists each time, so lists returned earlier keep their old content.
        mNormalEntities = new ArrayList<PrefectureAreaListEntity>();
        mEntitiesWithWholeOfCountry = new ArrayList<PrefectureAreaListEntity>();
        for (PrefectureAreaListEntity entity : mHeaderEntity.mList) {
            // E.g. ids 1, 13 and 27: the with-country list gets all three, the normal list only 13
            // and 27.
            if (entity.mPrefectureAreaId == WHOLE_OF_COUNTRY_PREFECTURE_AREA_ID) {
                mEntitiesWithWholeOfCountry.add(entity);
            } else {
                mNormalEntities.add(entity);
                mEntitiesWithWholeOfCountry.add(entity);
            }
        }
        // The source is already sorted, so these sorts keep that order.
        sort(mNormalEntities);
        sort(mEntitiesWithWholeOfCountry);
    }
}
