/*
 * Holds the single applied-result header, stored as the row with ID 0. getHeaderEntityWithReadDb
 * loads it lazily, writeToDb upserts it in a transaction, and update and setHeaderEntity replace
 * the held reference.
 */
package jp.teldenia.android.namidensetsu.data;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;

import java.sql.SQLException;
import java.util.concurrent.Callable;

import jp.teldenia.android.namidensetsu.db.DbHelper;
import jp.teldenia.android.namidensetsu.db.GetPresentAppliedResultHeaderEntity;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;

/**
 * 適用結果データ保持クラス
 */
public class GetPresentAppliedResultData {

    /** ヘッダークラス */
    private GetPresentAppliedResultHeaderEntity mHeaderEntity;

    /**
     * No database access here, so this is null until something is read or set.
     */
    public GetPresentAppliedResultHeaderEntity getHeaderEntity() {
        return mHeaderEntity;
    }

    /**
     * If no row with ID 0 exists, the field stays null and every call queries the database again.
     */
    public GetPresentAppliedResultHeaderEntity getHeaderEntityWithReadDb() {
        if(mHeaderEntity == null) {
            readFromDb();
        }

        return getHeaderEntity();
    }

    public void readFromDb() {

        try {
            // ヘルパークラスを取得
            DbHelper helper = DbHelper.getHelper();

            // ヘッダーデータを読み込む
            Dao<GetPresentAppliedResultHeaderEntity, Integer> daoHeader =
                    helper.getDao(GetPresentAppliedResultHeaderEntity.class);

            // Always reads the fixed ID 0. This sets the field to null when the row is absent.
            mHeaderEntity = daoHeader.queryForId(0);

        } catch (SQLException e) {
            DebugDevelopment.printStackTrace(e);
        }
    }

    /**
     * Saves whatever object is held at the time of the call. SQL errors are only logged.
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
                            Dao<GetPresentAppliedResultHeaderEntity, Integer> dao =
                                    helper.getDao(GetPresentAppliedResultHeaderEntity.class);
                            dao.createOrUpdate(mHeaderEntity);
                            return null;

                        }
                    });
        } catch (SQLException e) {
            DebugDevelopment.printStackTrace(e);
        }

    }

    public void update(GetPresentAppliedResultData data) {

        // Takes the other instance's reference as it is, even when it is null.
        mHeaderEntity = data.mHeaderEntity;
    }

    public void setHeaderEntity(GetPresentAppliedResultHeaderEntity headerEntity) {
        mHeaderEntity = headerEntity;
    }

}
