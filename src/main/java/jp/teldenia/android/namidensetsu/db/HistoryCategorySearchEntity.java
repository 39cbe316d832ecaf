/*
 * Keeps the category search history as one row: a comma-joined category string, the last visited
 * time, a prefecture and a group category. readFromDb and readFromDbBackup copy the row with id 0
 * from the main or the backup database into this object, or reset the fields when there is none.
 * writeToDb and writeToDbBackup clear the whole table and then save the given object inside one
 * transaction, so after a write the table holds just that row. Every SQLException is caught and
 * passed to DebugDevelopment.printStackTrace, never rethrown.
 */
package jp.teldenia.android.namidensetsu.db;

import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.table.DatabaseTable;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.Callable;

import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;

/**
 * カテゴリ検索履歴のデータ
 *
 */
@DatabaseTable
public class HistoryCategorySearchEntity {
	
	/** 主キー */
	@DatabaseField(id = true)
	public int mDummyId;

	/** リストカテゴリ検索履歴 ,で区切る */
	@DatabaseField
	public String mListStringCategory;
	/** 最後に確認した時間 */
	@DatabaseField
	public Date mLastVisitedTime;
	/** 都道府県データ */
	@DatabaseField
	public int mPrefecture;
	/** グループカテゴリ */
	@DatabaseField
	public int mGroupCategory;

	/**
	 * Splits on commas with TextUtils.split and returns a fresh ArrayList, so changing it leaves
	 * the field alone. A null string gives an empty list, as does the empty string that the reset
	 * writes; "12,5" gives ["12", "5"].
	 */
	public ArrayList<String> getListArrayCategory()
	{
		if(mListStringCategory != null)
		{
			ArrayList<String> list = new ArrayList<String>(Arrays.asList(TextUtils.split(mListStringCategory, ",")));
        	return list;
		}
		return new ArrayList<String>();
	}
	
	/**
	 * DBの値をこのオブジェクトに反映させる。
	 */
	public void readFromDb() {
		try {
			// DBからデータを取り出す
			final DbHelper helper = DbHelper.getHelper();
			// Looks up only primary key 0. When found, the four data fields are copied and
			// mDummyId is left as it was.
			final HistoryCategorySearchEntity dbdata = helper.<com.j256.ormlite.dao.Dao<HistoryCategorySearchEntity, Integer>, HistoryCategorySearchEntity>getDao(HistoryCategorySearchEntity.class).queryForId(0);
	        if(dbdata != null)
	        {
	        	mListStringCategory = dbdata.mListStringCategory;
	        	mLastVisitedTime = dbdata.mLastVisitedTime;
	        	mPrefecture = dbdata.mPrefecture;
	        	mGroupCategory = dbdata.mGroupCategory;
	        }
	        else
	        {
	        	// No stored row: every field is reset to a sentinel, -1 for ids and an empty
	        	// string for the list, so getListArrayCategory then returns an empty list.
	        	mDummyId = -1;
	        	mListStringCategory = "";
	        	mLastVisitedTime = null;
	        	mPrefecture = -1;
	        	mGroupCategory = -1;
	        }
		} catch (SQLException e1) {
			// Only logged; the query throws before any field is assigned, so the object keeps its
			// earlier values.
			DebugDevelopment.printStackTrace(e1);
		}
	}
	/**
	 * Dbに書き込む
	 * @param dbdata 書き込むデータ
	 */
	public void writeToDb(final HistoryCategorySearchEntity dbdata) {
		try {
			// Dbに書き込む
			final DbHelper helper = DbHelper.getHelper();
			// Clearing and saving share one transaction, so if the save throws, the clear is
			// rolled back and the old row stays.
			TransactionManager.callInTransaction(helper.getConnectionSource(),
					new Callable<Void>() {

				@Override
				public Void call() throws Exception {
					// そのテーブルをクリア！
					TableUtils.clearTable(helper.getConnectionSource(), HistoryCategorySearchEntity.class);
					// createOrUpdate keys on dbdata.mDummyId, so the saved row takes that id,
					// while the read methods look up id 0 only.
					helper.getDao(HistoryCategorySearchEntity.class).createOrUpdate(dbdata);
					return null;
				}
			});
		} catch (SQLException e) {
			DebugDevelopment.printStackTrace(e);
		}
	}

	/**
	 * Dbのバックアップから読み取る
	 */
	public void readFromDbBackup() {
		try {
			// DBからデータを取り出す
			final DbBackupHelper helper = DbBackupHelper.getHelper();
			// Same lookup and reset as readFromDb, but against the backup database helper.
			final HistoryCategorySearchEntity dbdata = helper.<com.j256.ormlite.dao.Dao<HistoryCategorySearchEntity, Integer>, HistoryCategorySearchEntity>getDao(HistoryCategorySearchEntity.class).queryForId(0);
			if(dbdata != null) {
				mListStringCategory = dbdata.mListStringCategory;
				mLastVisitedTime = dbdata.mLastVisitedTime;
				mPrefecture = dbdata.mPrefecture;
		        mGroupCategory = dbdata.mGroupCategory;
			} else {
				mDummyId = -1;
				mListStringCategory = "";
				mLastVisitedTime = null;
				mPrefecture = -1;
				mGroupCategory = -1;
			}
		} catch (SQLException e1) {
			DebugDevelopment.printStackTrace(e1);
		}
	}
	/**
	 * Dbのバックアップに書き込む
	 * @param dbdata 書き込むデータ
	 */
	public void writeToDbBackup(final HistoryCategorySearchEntity dbdata) {
		try {
			// Dbに書き込む
			final DbBackupHelper helper = DbBackupHelper.getHelper();
			// Mirrors writeToDb against the backup database.
			TransactionManager.callInTransaction(helper.getConnectionSource(),
					new Callable<Void>() {

				@Override
				public Void call() throws Exception {
					// そのテーブルをクリア！
					TableUtils.clearTable(helper.getConnectionSource(), HistoryCategorySearchEntity.class);
					helper.getDao(HistoryCategorySearchEntity.class).createOrUpdate(dbdata);
					return null;
				}
			});
		} catch (SQLException e) {
			DebugDevelopment.printStackTrace(e);
		}
	}
	
}
