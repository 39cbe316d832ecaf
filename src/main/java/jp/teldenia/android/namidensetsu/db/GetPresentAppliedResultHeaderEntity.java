package jp.teldenia.android.namidensetsu.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * プレゼント当選情報応答ヘッダエンティティ
 */
@DatabaseTable
public class GetPresentAppliedResultHeaderEntity {

	/** ID 唯一　*/
	@DatabaseField (id = true)
	public int mId = 0;

	/** 最終確認日時　*/
	@DatabaseField
	public Date mLastConfirmTime;

	/** 参照日時シリアル値 */
	@DatabaseField
	public long mTargetDateSerial;

	/** プレゼント有無 */
	@DatabaseField
	public boolean mIsExistPresent;
}
