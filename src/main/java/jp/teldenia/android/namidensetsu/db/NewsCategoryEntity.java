/*
 * Stores one news category row, its name and URL, keyed by its sort order.
 */
package jp.teldenia.android.namidensetsu.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * ニュースカテゴリーのエンティティ
 */
@DatabaseTable
public class NewsCategoryEntity {

	/**
	 * The sort order is also the primary key, so two categories cannot share a position.
	 */
	@DatabaseField(id = true)
	public int mSortOrder;

	@DatabaseField
	public String mName;

	@DatabaseField
	public String mUrl;

}
