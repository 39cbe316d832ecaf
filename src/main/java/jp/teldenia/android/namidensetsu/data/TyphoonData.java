/*
 * Holds downloaded typhoon data as a header entity with id 0 plus a list of TyphoonEntity rows
 * kept in a child table. readFromDb loads the header and attaches every child row. writeToDb
 * empties the child table and saves the header and its children in one transaction.
 * mIsSynchronizedDb marks a completed read or write, and the WithReadDb getters consult the
 * database only before that.
 */
package jp.teldenia.android.namidensetsu.data;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import jp.teldenia.android.namidensetsu.db.DbHelper;
import jp.teldenia.android.namidensetsu.db.TyphoonEntity;
import jp.teldenia.android.namidensetsu.db.TyphoonHeaderEntity;

/**
 * 台風情報ダウンロードデータの取り扱いクラス。
 */
public class TyphoonData {
	
	private TyphoonHeaderEntity mHeaderEntity;
	private boolean mIsSynchronizedDb;

	/**
	 * @return 台風情報
	 */
	public TyphoonHeaderEntity getHeaderEntity() {
		return mHeaderEntity;
	}
	
	/**
	 * 台風情報を取得
	 * 一度もDBから取得していない場合、DBから取得する
	 * @return 台風情報
	 */
	public TyphoonHeaderEntity getHeaderEntityWithReadDb() {
		// Until a read or write has completed, any header set through setHeaderEntity or update is
		// replaced by the database contents, which may be null.
		if(!mIsSynchronizedDb) {
			readFromDb();
		}
		return getHeaderEntity();
	} 
	
	/**
	 * @return 台風情報リスト。
	 * 台風情報が無い場合はnull。
	 */
	public List<TyphoonEntity> getEntities(){
		if(mHeaderEntity == null){
			return null;
		}
		// Returns a new list holding the same entity objects, so adding or removing through the
		// result leaves the header's mList unchanged.
		List<TyphoonEntity> list = new ArrayList<TyphoonEntity>();
		for(TyphoonEntity entity : mHeaderEntity.mList){
			list.add(entity);
		}
		return list;
	}
	
	/**
	 * 台風情報リストを取得。
	 * 一度もDBから取得していない場合、DBから取得する
	 * @return 台風情報リスト。
	 */
	public List<TyphoonEntity> getEntitiesWithReadDb(){
		// Reads the database the first time, so the result reflects the stored rows; it is null if
		// no header row exists.
		if(!mIsSynchronizedDb) {
			readFromDb();
		}
		return getEntities();
	}
	
	/**
	 * DB読み込み。
	 */
	public void readFromDb(){
		try {
			DbHelper helper = DbHelper.getHelper();
			//台風情報ヘッダ取得。（データ本体は子テーブルであり、ここでは除外）
			Dao<TyphoonHeaderEntity, Integer> dao = helper.getDao(TyphoonHeaderEntity.class);
			mHeaderEntity = dao.queryForId(0);
			if(mHeaderEntity != null){
				//台風情報本体データを取得し、ヘッダ情報と結合。
				List<TyphoonEntity> list = helper.getDao(TyphoonEntity.class).queryForAll();
				// Rows are attached in whatever order queryForAll returns them; no sorting is
				// applied.
				mHeaderEntity.mList = list;
			}
			mIsSynchronizedDb = true;
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * DB書き込み。
	 */
	public void writeToDb(){
		try {
			final DbHelper helper = DbHelper.getHelper();
			TransactionManager.callInTransaction(
				helper.getConnectionSource(),
				new Callable<Void>(){
					@Override
					public Void call() throws Exception {
						// This call and the delete below both empty the child table before the
						// list is written, so rows missing from mList are dropped.
						TableUtils.clearTable(helper.getConnectionSource(), TyphoonEntity.class);
						Dao<TyphoonHeaderEntity, Integer> headerDao = helper.getDao(TyphoonHeaderEntity.class);
						Dao<TyphoonEntity, Integer> selectDao = helper.getDao(TyphoonEntity.class);
						selectDao.deleteBuilder().delete();
						headerDao.createOrUpdate(mHeaderEntity);
						for (TyphoonEntity entity_sub : mHeaderEntity.mList) {
							selectDao.createOrUpdate(entity_sub);
						}
						// Reached only when every save in the body has returned without an
						// exception.
						mIsSynchronizedDb = true;
						return null;
					}
			});
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 台風データを更新する。
	 * @param source 他のデータ
	 */
	public void update(TyphoonData source){
		mHeaderEntity = source.mHeaderEntity;
	}
	
	/**
	 * 台風情報セット
	 * @param setting 台風情報
	 */
	public void setHeaderEntity(TyphoonHeaderEntity setting) {
		mHeaderEntity = setting;
	}
}
