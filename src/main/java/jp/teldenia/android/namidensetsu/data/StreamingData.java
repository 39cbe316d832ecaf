/*
 * Keeps one streaming header whose mMap links spot ids to their StreamingEntity rows. readFromDb
 * loads the header with id 0 and puts every stored row into its map. writeToDb upserts the header,
 * clears the row table and reinserts the map values in one transaction. setHeaderEntity and update
 * swap the header reference.
 */
package jp.teldenia.android.namidensetsu.data;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

import jp.teldenia.android.namidensetsu.db.DbHelper;
import jp.teldenia.android.namidensetsu.db.StreamingEntity;
import jp.teldenia.android.namidensetsu.db.StreamingHeaderEntity;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;

/*
 * ストリーミング情報を管理するクラス
 */

public class StreamingData {
    private StreamingHeaderEntity mHeaderEntity;

    // StreamingHeaderEntityを取得する
    public StreamingHeaderEntity getHeaderEntity() {
        return mHeaderEntity;
    }

    // StreamingEntityを取得する
    public StreamingEntity getEntity(String spotId) {
        // Reads the field once, so the null check and the lookup use the same header.
        StreamingHeaderEntity headerEntity = mHeaderEntity;
        if (headerEntity != null) {
            // Null when spotId is not in the map.
            return headerEntity.mMap.get(spotId);
        }
        // Reached only while no header has been loaded or set.
        return null;
    }

    // DBから読み込む
    public void readFromDb() {
        try {
            DbHelper helper = DbHelper.getHelper();
            Dao<StreamingHeaderEntity, Integer> daoHeader = helper.getDao(StreamingHeaderEntity.class);
            Dao<StreamingEntity, ?> daoList = helper.getDao(StreamingEntity.class);

            // ヘッダ部を取得する
            mHeaderEntity = daoHeader.queryForId(0);

            List<StreamingEntity> list = daoList.queryForAll();
            for (StreamingEntity entity : list) {
                // A later row with the same mSpotId replaces an earlier one in the map.
                mHeaderEntity.mMap.put(entity.mSpotId, entity);
            }
        } catch (SQLException e) {
            // Only printed; the header may already be replaced when the failure happens.
            DebugDevelopment.printStackTrace(e);
        }
    }

    // DBに保存する
    public void writeToDb() {
        try {
            final DbHelper helper = DbHelper.getHelper();
            TransactionManager.callInTransaction(helper.getConnectionSource(), new Callable<Void>() {
                public Void call() throws Exception {
                    Dao<StreamingHeaderEntity, ?> daoHeader = helper.getDao(StreamingHeaderEntity.class);
                    Dao<StreamingEntity, ?> daoList = helper.getDao(StreamingEntity.class);

                    // ヘッダ部を上書き保存する
                    daoHeader.createOrUpdate(mHeaderEntity);
                    // リストを上書き保存する
                    TableUtils.clearTable(helper.getConnectionSource(), StreamingEntity.class);
                    // The table was cleared just before, so only the map's current entries remain
                    // after commit.
                    for (StreamingEntity entity : mHeaderEntity.mMap.values()) {
                        daoList.createOrUpdate(entity);
                    }
                    return null;   // 戻り値はnullにしないと怒られる
                }
            });
        } catch (SQLException e) {
            DebugDevelopment.printStackTrace(e);
        }
    }

    // ヘッダーを設定する
    public void setHeaderEntity(StreamingHeaderEntity headerEntity) {
        // Stores the reference as given.
        mHeaderEntity = headerEntity;
    }

    // データを更新する
    public void update(StreamingData dataUpdate) {
        // Shares dataUpdate's header object, so later edits through either instance show in both.
        mHeaderEntity = dataUpdate.mHeaderEntity;
    }
}
