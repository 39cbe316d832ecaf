/*
 * Single header row for news categories with its last confirm time. mList is an in-memory holder
 * that is not stored with the header.
 */
package jp.teldenia.android.namidensetsu.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * ニュースカテゴリーのHeader用エンティティ（内部にListを保持）
 */
@DatabaseTable
public class NewsCategoryHeaderEntity {

	/**
	 * Defaults to 0, so one fixed id identifies the header.
	 */
	@DatabaseField(id = true)
	public int mId = 0;

	@DatabaseField
	public Date mLastConfirmTime;

	public List<NewsCategoryEntity> mList = new ArrayList<NewsCategoryEntity>();

}
