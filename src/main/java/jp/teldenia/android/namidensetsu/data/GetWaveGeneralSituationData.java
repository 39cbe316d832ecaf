/*
 * Keeps wave summary headers in two SparseArrays keyed by area ID: data type 1 goes into mNowMap
 * and type 2 into mAfterMap. readFromDb rebuilds both arrays from all stored headers and attaches
 * each item to the header with the same type and area. writeToDb replaces the stored header for
 * each type and area pair and, when the header has items, its items as well, all in one
 * transaction. update and addHeaderEntity change the arrays in memory only.
 */
package jp.teldenia.android.namidensetsu.data;

import android.util.SparseArray;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;

import jp.teldenia.android.namidensetsu.db.DbHelper;
import jp.teldenia.android.namidensetsu.db.GetWaveGeneralSituationEntity;
import jp.teldenia.android.namidensetsu.db.GetWaveGeneralSituationHeaderEntity;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;

/**
 * 波浪概況(含むヘッダ)の保持クラス
 */
public class GetWaveGeneralSituationData {

    /** 現在のデータ */
    private SparseArray<GetWaveGeneralSituationHeaderEntity> mNowMap = new SparseArray<>();

    /** 予報のデータ */
    private SparseArray<GetWaveGeneralSituationHeaderEntity> mAfterMap = new SparseArray<>();

    /**
     * エンティティを1つ取得する(現在データ)
     */
    public GetWaveGeneralSituationHeaderEntity getNowEntity(int areaId) {
        // Returns null for an area with no current-data header.
        return mNowMap.get(areaId);
    }

    /**
     * エンティティを1つ取得する(予報)
     */
    public GetWaveGeneralSituationHeaderEntity getAfterEntity(int areaId) {
        // Returns null for an area with no forecast header.
        return mAfterMap.get(areaId);
    }

    public void readFromDb() {

        try {
            // ヘルパークラスを取得
            DbHelper helper = DbHelper.getHelper();

            // データベースからデータを読み込む
            Dao<GetWaveGeneralSituationHeaderEntity, String> daoHeader =
                    helper.getDao(GetWaveGeneralSituationHeaderEntity.class);
            Dao<GetWaveGeneralSituationEntity, Integer> daoItem =
                    helper.getDao(GetWaveGeneralSituationEntity.class);

            // ヘッダーを読み込む
            List<GetWaveGeneralSituationHeaderEntity> headerList = daoHeader.queryForAll();

            // The new arrays are created only after the header query succeeds, so a failed query
            // leaves the old data in place. Areas that are no longer stored disappear.
            mNowMap = new SparseArray<>();
            mAfterMap = new SparseArray<>();

            for (GetWaveGeneralSituationHeaderEntity entity : headerList) {
                switch (entity.mDataType) {
                    case 1:
                        mNowMap.put(entity.mAreaId, entity);
                        break;
                    case 2:
                        mAfterMap.put(entity.mAreaId, entity);
                        break;
                    default:
                        // A header with any other type goes to neither array.
                        DebugDevelopment.throwException();
                }
            }

            // 明細を追加する
            List<GetWaveGeneralSituationEntity> itemList = daoItem.queryForAll();
            for (GetWaveGeneralSituationEntity entity : itemList) {
                GetWaveGeneralSituationHeaderEntity tmpHeader = null;
                switch (entity.mDataType) {
                    case 1:
                        tmpHeader = mNowMap.get(entity.mAreaId);
                        break;
                    case 2:
                        tmpHeader = mAfterMap.get(entity.mAreaId);
                        break;
                    default:
                        DebugDevelopment.throwException();
                }

                // Items whose type or area has no loaded header are dropped. This includes items
                // of an unknown type, where tmpHeader stays null.
                if (tmpHeader != null) {
                    tmpHeader.mList.add(entity);
                }

            }

            // ヘッダーごとに明細を整列する
            for (int i = 0; i < mNowMap.size(); i++) {
                sort(mNowMap.valueAt(i).mList);
            }
            for (int i = 0; i < mAfterMap.size(); i++) {
                sort(mAfterMap.valueAt(i).mList);
            }
        } catch (SQLException e) {
            DebugDevelopment.printStackTrace(e);
        }
    }

    /**
     * Each header is saved by deleting the stored headers with the same type and area and then
     * upserting, which leaves a single header row for that pair. Its stored items are replaced
     * only when the header holds items. SQL errors are only logged.
     */
    public void writeToDb() {

        try {
            final DbHelper helper = DbHelper.getHelper();

            TransactionManager.callInTransaction(helper.getConnectionSource(),
                    new Callable<Void>()
                    {
                        @Override
                        public Void call() throws Exception
                        {
                            Dao<GetWaveGeneralSituationHeaderEntity, String> daoHeder
                                    = helper.getDao(GetWaveGeneralSituationHeaderEntity.class);

                            Dao<GetWaveGeneralSituationEntity, Integer> daoItem
                                    = helper.getDao(GetWaveGeneralSituationEntity.class);
                            // 現在データ
                            for (int i = 0; i < mNowMap.size(); i++) {
                                GetWaveGeneralSituationHeaderEntity entity = mNowMap.valueAt(i);

                                // ヘッダーを削除→追記
                                DeleteBuilder<GetWaveGeneralSituationHeaderEntity, String> delHeder
                                        = daoHeder.deleteBuilder();
                                delHeder.where()
                                        .eq("mDataType", entity.mDataType)
                                        .and()
                                        .eq("mAreaId", entity.mAreaId);
                                delHeder.delete();

                                daoHeder.createOrUpdate(entity);

                                // An empty list keeps the previously stored items for this type
                                // and area as they are.
                                if (entity.mList.size() == 0) {
                                    continue;
                                }

                                // 同じ種別・エリアの明細を削除する
                                DeleteBuilder<GetWaveGeneralSituationEntity, Integer> delItem
                                        = daoItem.deleteBuilder();

                                delItem.where()
                                        .eq("mDataType", entity.mDataType)
                                        .and()
                                        .eq("mAreaId", entity.mAreaId);
                                delItem.delete();

                                for (GetWaveGeneralSituationEntity itemEntity : entity.mList) {
                                    daoItem.createOrUpdate(itemEntity);
                                }
                            }

                            // 予報データ
                            for (int i = 0; i < mAfterMap.size(); i++) {
                                GetWaveGeneralSituationHeaderEntity entity = mAfterMap.valueAt(i);

                                // ヘッダーを削除→追記
                                DeleteBuilder<GetWaveGeneralSituationHeaderEntity, String> delHeder
                                        = daoHeder.deleteBuilder();
                                delHeder.where()
                                        .eq("mDataType", entity.mDataType)
                                        .and()
                                        .eq("mAreaId", entity.mAreaId);
                                delHeder.delete();
                                daoHeder.createOrUpdate(entity);

                                if (entity.mList.size() == 0) {
                                    continue;
                                }

                                // 同じ種別・エリアの明細を削除する
                                DeleteBuilder<GetWaveGeneralSituationEntity, Integer> delItem
                                        = daoItem.deleteBuilder();

                                delItem.where()
                                        .eq("mDataType", entity.mDataType)
                                        .and()
                                        .eq("mAreaId", entity.mAreaId);
                                delItem.delete();

                                for (GetWaveGeneralSituationEntity itemEntity : entity.mList) {
                                    daoItem.createOrUpdate(itemEntity);
                                }
                            }

                            return null;
                        }
                    });
        } catch (SQLException e) {
            DebugDevelopment.printStackTrace(e);
        }

    }

    /**
     * Each incoming header replaces the held one for its area with no update-index check. Areas
     * absent from the other instance are kept. Entries stay in the array of the same kind they
     * came from.
     */
    public void update(GetWaveGeneralSituationData data) {
        GetWaveGeneralSituationHeaderEntity tmpHeadr;
        for (int i = 0; i < data.mNowMap.size(); i++) {
            tmpHeadr = data.mNowMap.valueAt(i);

            mNowMap.put(tmpHeadr.mAreaId, tmpHeadr);
        }

        for (int i = 0; i < data.mAfterMap.size(); i++) {
            tmpHeadr = data.mAfterMap.valueAt(i);
            mAfterMap.put(tmpHeadr.mAreaId, tmpHeadr);
        }
    }

    /**
     * Routes by mDataType in the same way as readFromDb. Any other value reaches
     * DebugDevelopment.throwException and stores nothing.
     */
    public void addHeaderEntity(GetWaveGeneralSituationHeaderEntity headerEntity) {
        switch (headerEntity.mDataType) {
            case 1:
                mNowMap.put(headerEntity.mAreaId, headerEntity);
                break;
            case 2:
                mAfterMap.put(headerEntity.mAreaId, headerEntity);
                break;
            default:
                DebugDevelopment.throwException();
        }
    }

    public static void sort(List<GetWaveGeneralSituationEntity> list) {
        // 並び順の昇順でソート
        Collections.sort(list, new Comparator<GetWaveGeneralSituationEntity>() {

            @Override
            public int compare(GetWaveGeneralSituationEntity o1, GetWaveGeneralSituationEntity o2) {
                // Ascending by mSortOrder. For example, 2 and 5 give −3, so the item with 2 comes
                // first.
                return o1.mSortOrder - o2.mSortOrder;
            }
        });
    }

}
