/*
 * Keeps downloaded tsunami-check data as one header entity with id 0 that owns a list of
 * TsunamiCheckEntity rows stored in their own table. readFromDb loads the header, then attaches
 * all child rows sorted by display order. writeToDb empties the child table and rewrites the
 * header and its children in one transaction. mIsSynchronizedDb records that a read or write has
 * completed, so getHeaderEntityWithReadDb reaches the database only until then.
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
import jp.teldenia.android.namidensetsu.db.TsunamiCheckEntity;
import jp.teldenia.android.namidensetsu.db.TsunamiCheckHeaderEntity;

/**
 * 津波チェック情報ダウンロードデータの取り扱いクラス。
 */
public class TsunamiCheckData {

	private TsunamiCheckHeaderEntity mHeaderEntity;
	/**
	 * Set by a completed read or write and never cleared here; update and setHeaderEntity leave it
	 * unchanged.
	 */
	private boolean mIsSynchronizedDb;
	
	/**
	 * 津波チェック情報を取得
	 * @return 津波チェック情報
	 */
	public TsunamiCheckHeaderEntity getHeaderEntity() {
		return mHeaderEntity;
	}
	
	/**
	 * 津波チェック情報を取得
	 * 一度もDBから取得していない場合、DBから取得する
	 * @return 津波チェック情報
	 */
	public TsunamiCheckHeaderEntity getHeaderEntityWithReadDb() {
		// Before the first read or write, this replaces any header set through setHeaderEntity or
		// update with the database contents.
		if(!mIsSynchronizedDb) {
			readFromDb();
		}
		return getHeaderEntity();
	} 

	/**
	 * DBから読み込む
	 */
	public void readFromDb(){
		try {
			DbHelper helper = DbHelper.getHelper();
			Dao<TsunamiCheckHeaderEntity, Integer> dao = helper.getDao(TsunamiCheckHeaderEntity.class);
			// A missing row leaves mHeaderEntity null and skips the child query, but the flag
			// below is still set.
			mHeaderEntity = dao.queryForId(0);
			if(mHeaderEntity != null){
				List<TsunamiCheckEntity> list = helper.getDao(TsunamiCheckEntity.class).queryForAll();
				sort(list);
				mHeaderEntity.mList = list;
			}
			mIsSynchronizedDb = true;
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * DBに保存する
	 */
	public void writeToDb(){
		try {
			final DbHelper helper = DbHelper.getHelper();
			//トランザクションで追加
			TransactionManager.callInTransaction(
					helper.getConnectionSource(),
					new Callable<Void>(){
						@Override
						public Void call() throws Exception {
							// Clearing first means entries dropped from mList do not remain in the
							// table after the rewrite.
							TableUtils.clearTable(helper.getConnectionSource(), TsunamiCheckEntity.class);
							
							Dao<TsunamiCheckHeaderEntity, Integer> headerDao = helper.getDao(TsunamiCheckHeaderEntity.class);
							Dao<TsunamiCheckEntity, Integer> checkDao = helper.getDao(TsunamiCheckEntity.class);
							headerDao.createOrUpdate(mHeaderEntity); 
							for (TsunamiCheckEntity entity : mHeaderEntity.mList) {
								checkDao.createOrUpdate(entity);
							}
							mIsSynchronizedDb = true;
							return null;
						}
			});
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * データを更新する。
	 * @param source 他のデータ
	 */
	public void update(TsunamiCheckData source) {
		// Shares the other instance's header object rather than copying it.
		mHeaderEntity = source.mHeaderEntity;
	}

	/**
	 * 津波チェック情報をセットする
	 * @param entity 津波チェック情報
	 */
	public void setHeaderEntity(TsunamiCheckHeaderEntity entity) {
		mHeaderEntity = entity;
	}

	/**
	 * 津波チェック情報を表示順でソート。
	 * @param list リスト
	 */
	public static void sort(List<TsunamiCheckEntity> list){
		Collections.sort(list, new Comparator<TsunamiCheckEntity>() {
			@Override
			public int compare(TsunamiCheckEntity lhs, TsunamiCheckEntity rhs) {
				// Sorts ascending by mDisplayOrder, e.g. orders 3, 1, 2 become 1, 2, 3.
				// Collections.sort is stable, so equal orders keep the query's order.
				return lhs.mDisplayOrder - rhs.mDisplayOrder;
			}
		});
	}
}
