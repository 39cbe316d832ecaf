/*
 * ORMLite header row with a last-confirm time and an unstored list of category point rows.
 */
package jp.teldenia.android.namidensetsu.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@DatabaseTable
public class CategoryPointSearchHeaderEntity {

	@DatabaseField(id = true)
	public int mId = 0;

	@DatabaseField
	public Date mLastConfirmTime;

	public List<CategoryPointSearchEntity> mList = new ArrayList<CategoryPointSearchEntity>();

	/**
	 * Matches on mCategoryParentID, not on the pinpoint id; returns the first match in list order,
	 * or null.
	 */
	public CategoryPointSearchEntity getCategoryPointSearchEntity(int categoryID){
		for ( CategoryPointSearchEntity entity : mList ) {
			if ( entity.mCategoryParentID == categoryID) {
				return entity;
			}
		}
		return null;
	}

}
