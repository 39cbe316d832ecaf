package jp.teldenia.android.namidensetsu.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Present Information Read
 * 実況プレゼント情報を読み取った際の１行のデータ
 * 主キーはプレゼントID
 *
 */
@DatabaseTable
public class GetPresentInformationEntity {
	/** プレゼントID 主キー */
	@DatabaseField(id = true)
	public int mPresentItemId;
	
	/** 実況更新日 ミリ秒 */
    @DatabaseField
    public long mTargetDateSerial;
	
	/** 表示順 */
    @DatabaseField
    public int mDisplayOrder;
    /** ユーザーランク */
    @DatabaseField
    public int mUserRankId;
	
    /** サムネイルURL */
    @DatabaseField
    public String mThumbnailUrl;
    
}
