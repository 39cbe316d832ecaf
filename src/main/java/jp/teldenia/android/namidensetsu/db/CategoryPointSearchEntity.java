/*
 * ORMLite table linking a category pinpoint id, the primary key, to a parent category and a point
 * id, with date strings and a display flag.
 */
package jp.teldenia.android.namidensetsu.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class CategoryPointSearchEntity {

	@DatabaseField(id = true)
	public int mCategoryPinpointID;

	@DatabaseField
	public int mCategoryParentID;

	@DatabaseField
	public String mCreateDate;

	@DatabaseField
	public String mModifyDate;

	@DatabaseField
	public boolean mIsDisplay;

	@DatabaseField
	public int mPointID;

	public static String CATEGORYPOINT = "mCategoryPinpointID";
	public static String CATEGORYPARENT = "mCategoryParentID";
	public static String POINTID = "mPointID";


	/**
	 * Qualifies a column name with the table name, e.g. "CategoryPointSearchEntity.mPointID".
	 */
	public static String getField(String name) {
		return "CategoryPointSearchEntity." + name;
	}
}
