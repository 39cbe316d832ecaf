/*
 * Holds the prefecture list read from the database and adds a synthetic entry with id
 * WHOLE_OF_COUNTRY_PREFECTURE_ID and display order -1, which sorts it to the front. getEntityList
 * filters that list by area. The whole-country area id selects every entry, optionally without the
 * synthetic one, and any other id selects that area's entries. writeToDb upserts the header and
 * every entry except the synthetic one in a transaction.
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
import jp.teldenia.android.namidensetsu.db.PrefectureListEntity;
import jp.teldenia.android.namidensetsu.db.PrefectureListHeaderEntity;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;

/*
 * 都道府県一覧とそれに付随するデータを管理するクラス
 */

public class PrefectureListData {
    // 無効なIDを表す番号
    public static final int INVALID_PREFECTURE_ID = -1;

    // 全国を表すID
    public static final int WHOLE_OF_COUNTRY_PREFECTURE_ID = 0;

    // メンバ
    private PrefectureListHeaderEntity mHeaderEntity;

    // PrefectureListHeaderEntityを取得する
    public PrefectureListHeaderEntity getHeaderEntity() {
        // Null until readFromDb or setHeaderEntity has run.
        return mHeaderEntity;
    }

    // PrefectureListEntityを取得する
    public PrefectureListEntity getEntity(int prefectureId) {
        // Linear scan; id WHOLE_OF_COUNTRY_PREFECTURE_ID finds the synthetic entry, and an unknown
        // id returns null.
        for (PrefectureListEntity entity : mHeaderEntity.mList) {
            if (entity.mPrefectureId == prefectureId) {
                return entity;
            }
        }
        return null;
    }

    // PrefectureListEntityのリストを取得する
    public List<PrefectureListEntity> getEntityList(int prefectureAreaId, boolean withWholeOfCountry) {
        List<PrefectureListEntity> list = new ArrayList<PrefectureListEntity>();
        // For area WHOLE_OF_COUNTRY_PREFECTURE_AREA_ID every prefecture is returned whatever its
        // own area; for area 3, say, only entries whose mPrefectureAreaId is 3.
        if (prefectureAreaId == PrefectureAreaListData.WHOLE_OF_COUNTRY_PREFECTURE_AREA_ID) {
            for (PrefectureListEntity entity : mHeaderEntity.mList) {
                // With the flag false only the synthetic entry is dropped.
                if (withWholeOfCountry || entity.mPrefectureId != WHOLE_OF_COUNTRY_PREFECTURE_ID) {
                    list.add(entity);
                }
            }
        } else {
            for (PrefectureListEntity entity : mHeaderEntity.mList) {
                // The synthetic entry carries the whole-country area id, so it never matches in
                // this branch.
                if (entity.mPrefectureAreaId != prefectureAreaId) {
                    continue;
                }
                list.add(entity);
            }
        }

        // A new list sorted by display order, so the synthetic entry comes first when included.
        sort(list);
        return list;
    }


    // DBから読み込む
    public void readFromDb() {
        try {
            DbHelper helper = DbHelper.getHelper();
            Dao<PrefectureListHeaderEntity, Integer> daoHeader = helper.getDao(PrefectureListHeaderEntity.class);
            Dao<PrefectureListEntity, ?> daoList = helper.getDao(PrefectureListEntity.class);

            // ヘッダ部を取得する
            mHeaderEntity = daoHeader.queryForId(0);

            // ヘッダが存在しない場合はnullになる
            if (mHeaderEntity == null) {
                // Fresh header when no row exists; writeToDb creates it later.
                mHeaderEntity = new PrefectureListHeaderEntity();   // ヘッダは新しく作る
            }

            List<PrefectureListEntity> list = daoList.queryForAll();
            // Appended before sorting so its -1 display order puts it ahead of entries with larger
            // orders.
            createWholeOfCountry(list);
            sort(list);
            mHeaderEntity.mList = list;

        } catch (SQLException e) {
            // Only printed; the header may be set while its list keeps an older value.
            DebugDevelopment.printStackTrace(e);
        }
    }

    // DBに保存する
    public void writeToDb() {
        try {
            final DbHelper helper = DbHelper.getHelper();
            TransactionManager.callInTransaction(helper.getConnectionSource(), new Callable<Void>() {
                public Void call() throws Exception {
                    Dao<PrefectureListHeaderEntity, ?> daoHeader = helper.getDao(PrefectureListHeaderEntity.class);
                    Dao<PrefectureListEntity, ?> daoList = helper.getDao(PrefectureListEntity.class);

                    // ヘッダ部を上書き保存する
                    daoHeader.createOrUpdate(mHeaderEntity);
                    // リストを上書き保存する、全国のデータは除く
                    for (int i = 0; i < mHeaderEntity.mList.size(); ++i) {
                        PrefectureListEntity entity = mHeaderEntity.mList.get(i);
                        // Skipping the synthetic entry keeps it out of the table, since every read
                        // adds it again.
                        if (entity.mPrefectureId != WHOLE_OF_COUNTRY_PREFECTURE_ID) {
                            // Rows are upserted without a prior delete, so table rows whose
                            // entries left mList stay stored.
                            daoList.createOrUpdate(entity);
                        }
                    }
                    return null;   // 戻り値はnullにしないと怒られる
                }
            });
        } catch (SQLException e) {
            DebugDevelopment.printStackTrace(e);
        }
    }

    // ヘッダーを設定する
    public void setHeaderEntity(PrefectureListHeaderEntity headerEntity) {
        // Appends to the caller's list; a list that already holds the synthetic entry ends up with
        // two.
        createWholeOfCountry(headerEntity.mList);
        sort(headerEntity.mList);
        mHeaderEntity = headerEntity;
    }

    // 表示順をキーにソートする
    public static void sort(List<PrefectureListEntity> list) {
        Collections.sort(list, new Comparator<PrefectureListEntity>() {
            public int compare(PrefectureListEntity lhs, PrefectureListEntity rhs) {
                return lhs.mDisplayOrder - rhs.mDisplayOrder;
            }
        });
    }

    // idが0の全国データを追加する
    private void createWholeOfCountry(List<PrefectureListEntity> list) {
        PrefectureListEntity whole = new PrefectureListEntity();
        whole.mPrefectureId = WHOLE_OF_COUNTRY_PREFECTURE_ID;
        whole.mName = "全国";
        whole.mDisplayOrder = -1;
        // This area id means getEntityList includes the entry only for the whole-country area with
        // the flag set.
        whole.mPrefectureAreaId = PrefectureAreaListData.WHOLE_OF_COUNTRY_PREFECTURE_AREA_ID;
        whole.mMapId = "00000000";

        list.add(whole);
    }
}
