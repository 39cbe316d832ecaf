/*
 * ORMLite table for category rows, which are identified by the pair of category id and parent id.
 * equals compares only that pair, and updateSelected writes the mIsSelected flag for that pair
 * back to the database inside a transaction.
 */
package jp.teldenia.android.namidensetsu.db;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.concurrent.Callable;

import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;

@DatabaseTable
public class CategoryListEntity implements Serializable{
	/**
	 * The generated id is the table key, so the same category id can appear under several parents.
	 */
	@DatabaseField(generatedId = true)
	public int mDummyId;

	@DatabaseField
	public int mCategoryID;

	@DatabaseField
	public String mCategoryName;

	@DatabaseField
	public int mCategoryParentID;

	@DatabaseField
	public boolean mIsSelected = false;

	@DatabaseField
	public int mDisplayOrder;

	@DatabaseField
	public int mDisplayCode;

	/**
	 * These strings equal the Java field names, which ORMLite uses as column names by default, so
	 * they can be passed directly to query builders.
	 */
	public static final String CATEGORY_ID = "mCategoryID";
	public static final String CATEGORY_NAME = "mCategoryName";
	public static final String CATEGORY_PARENT_ID = "mCategoryParentID";
	public static final String CATEGORY_SELECTED = "mIsSelected";
	public static final String CATEGORY_DISPLAY_ORDER = "mDisplayOrder";

	/**
	 * Prefixes a column name with the table name, e.g. getField(CATEGORY_ID) gives
	 * "CategoryListEntity.mCategoryID".
	 */
	public static String getField(String name) {
		return "CategoryListEntity." + name;
	}

	/**
	 * Uses the given point rather than this object: every row with the same category id and parent
	 * id has its selected column set to point.mIsSelected. Errors are only logged.
	 */
	public void updateSelected(final CategoryListEntity point){
		try {
			final DbHelper helper = DbHelper.getHelper();

			TransactionManager.callInTransaction(helper.getConnectionSource(),
					new Callable<Void>() {
						public Void call() throws Exception {
							Dao<CategoryListEntity, Integer> dao = helper.getDao(CategoryListEntity.class);
							UpdateBuilder<CategoryListEntity, Integer> updateBuilder = dao.updateBuilder();
							updateBuilder.where().eq(CATEGORY_ID, point.mCategoryID)
							.and().eq(CATEGORY_PARENT_ID, point.mCategoryParentID);
							updateBuilder.updateColumnValue(CATEGORY_SELECTED, point.mIsSelected);
							updateBuilder.update();

							return null;
						}
					});
		} catch (SQLException e) {
			DebugDevelopment.printStackTrace(e);
		}

	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof CategoryListEntity)) return false;

		CategoryListEntity entity = (CategoryListEntity)obj;
		// Two entities are equal when both category id and parent id match; the generated id, name
		// and flags are ignored.
		return (mCategoryID == entity.mCategoryID && mCategoryParentID == entity.mCategoryParentID) ? true : false;
	}
}
