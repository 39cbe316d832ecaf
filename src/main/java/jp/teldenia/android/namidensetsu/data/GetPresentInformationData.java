/*
 * Holds the present-information header, stored as the row with ID 0, with its item list in display
 * order. readFromDb loads the header and then every item row, and items are read only when the
 * header exists. writeToDb upserts the header, empties the item table and writes back all held
 * items in one transaction. The table therefore ends up matching mList.
 */
package jp.teldenia.android.namidensetsu.data;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;

import jp.teldenia.android.namidensetsu.db.DbHelper;
import jp.teldenia.android.namidensetsu.db.GetPresentInformationEntity;
import jp.teldenia.android.namidensetsu.db.GetPresentInformationHeaderEntity;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;

/**
 * プレゼント情報(含むヘッダ)の保持クラス
 */
public class GetPresentInformationData {

    /** ヘッダークラス */
    private GetPresentInformationHeaderEntity mHeaderEntity;


    /**
     * Memory only, so this is null until it is loaded or set.
     */
    public GetPresentInformationHeaderEntity getHeaderEntity() {
        return mHeaderEntity;
    }

    /**
     * A missing row leaves the field null, so each later call queries the database again.
     */
    public GetPresentInformationHeaderEntity getHeaderEntityWithReadDb() {
        if(mHeaderEntity == null) {
            readFromDb();
        }
        return getHeaderEntity();
    }

    public void readFromDb() {

        try {
            // ヘルパークラスを取得
            DbHelper helper = DbHelper.getHelper();

            // データベースからデータを読み込む
            Dao<GetPresentInformationHeaderEntity, Integer> daoHeader =
                    helper.getDao(GetPresentInformationHeaderEntity.class);
            Dao<GetPresentInformationEntity, Integer> daoItem =
                    helper.getDao(GetPresentInformationEntity.class);

            // The header always uses the fixed ID 0. When there is no row, the item table is not
            // read at all.
            mHeaderEntity = daoHeader.queryForId(0);
            if(mHeaderEntity != null) {
                // All item rows are taken with no filter, because the table holds only this one
                // header's items.
                List<GetPresentInformationEntity> list = daoItem.queryForAll();
                mHeaderEntity.mList = list;
                // 表示順に並べる
                sort(mHeaderEntity.mList);
            }

        } catch (SQLException e) {
            DebugDevelopment.printStackTrace(e);
        }

    }

    /**
     * The header must be set and have a non-null mList before this runs, because the loop reads
     * its size. SQL errors are only logged.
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
                            Dao<GetPresentInformationHeaderEntity, Integer> dao =
                                    helper.getDao(GetPresentInformationHeaderEntity.class);
                            dao.createOrUpdate(mHeaderEntity);

                            // 一時データ部分をクリアする
                            TableUtils.clearTable(helper.getConnectionSource(),
                                    GetPresentInformationEntity.class);

                            // The item table was emptied just before this, so each upsert inserts
                            // a row, and items dropped from mList do not survive in the table.
                            Dao<GetPresentInformationEntity, Integer> daoItem
                                    = helper.getDao(GetPresentInformationEntity.class);

                            for (int i = 0; i < mHeaderEntity.mList.size(); i++) {
                                daoItem.createOrUpdate(mHeaderEntity.mList.get(i));
                            }

                            return null;
                        }
                    });
        } catch (SQLException e) {
            DebugDevelopment.printStackTrace(e);
        }

    }

    public void update(GetPresentInformationData data) {

        // Replaces the held header with the other's reference without comparing anything, and null
        // is accepted.
        mHeaderEntity = data.mHeaderEntity;
    }

    public void setHeaderEntity(GetPresentInformationHeaderEntity headerEntity) {
        mHeaderEntity = headerEntity;
    }

    public static void sort(List<GetPresentInformationEntity> list) {
        // 表示順の昇順でソート
        Collections.sort(list, new Comparator<GetPresentInformationEntity>() {

            @Override
            public int compare(GetPresentInformationEntity o1, GetPresentInformationEntity o2) {

                // Ascending by mDisplayOrder. For example, 3 and 7 give −4, so the item with 3
                // comes first.
                return o1.mDisplayOrder - o2.mDisplayOrder;
            }
        });
    }

}
