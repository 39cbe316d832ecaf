/*
 * ORMLite row for one group category, keyed by its id, with its name. The list of
 * CategoryListEntity items is not a column and starts empty in memory.
 */
package jp.teldenia.android.namidensetsu.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

/**
 * POINT CATEGORY LIST DATA
 * カテゴリ別ポイントデータの1行のデータ
 * 主キーはグループカテゴリID
 *
 */
@DatabaseTable
public class GroupCategoryListEntity {

	@DatabaseField(id = true)
	public int mPCategoryID;
	
	@DatabaseField
	public String mPCategoryName;
	
    /** リモートから取得したリテラルデータ */
    public List<CategoryListEntity> mList = new ArrayList<CategoryListEntity>();
}
