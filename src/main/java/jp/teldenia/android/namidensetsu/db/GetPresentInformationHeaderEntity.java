package jp.teldenia.android.namidensetsu.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Present Information Read
 * 実況プレゼント情報のヘッダー
 *
 */
@DatabaseTable
public class GetPresentInformationHeaderEntity {
	/** id */
	@DatabaseField(id = true)
    public int mId = 0;
	
    /** 最終確認日時 */
    @DatabaseField
    public Date mLastConfirmTime;
    
	/** 実況更新日 ミリ秒 */
    @DatabaseField
    public long mTargetDateSerial;
	
    /** データ */
    public List<GetPresentInformationEntity> mList = new ArrayList<GetPresentInformationEntity>();

}
