/*
 * Header row, with an id of 0 by default, that stores the last confirm time as a long and keeps
 * the group categories in memory. getGroupCategoryListEntity finds one of them by id.
 */
package jp.teldenia.android.namidensetsu.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

/**
 * グループカテゴリリストのヘッダー
 *
 */
@DatabaseTable
public class GroupCategoryListHeaderEntity {
	
	/** id */
	@DatabaseField(id = true)
    public int mId = 0;
	
	/** 最終確認日 */
	@DatabaseField
	public long mLastConfirmTime;
	
    /** リモートから取得したリテラルデータ */
    public List<GroupCategoryListEntity> mList = new ArrayList<GroupCategoryListEntity>();
    
    /**
     * pCategoryIdを指定してデータを取り出す
     * 該当なしの場合はnull
     * @param pCategoryId グループカテゴリID
     * @return 該当するデータ
     */
    public GroupCategoryListEntity getGroupCategoryListEntity(int pCategoryId)
    {
    	// Scans in list order, so if ids repeat the first match wins; an empty list returns null
    	// at once.
    	for(int i = 0; i < mList.size(); i++)
    	{
    		if(mList.get(i).mPCategoryID == pCategoryId)
    		{
    			return mList.get(i);
    		}
    	}
    	return null;
    }
}
