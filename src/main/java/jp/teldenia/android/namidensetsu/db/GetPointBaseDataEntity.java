package jp.teldenia.android.namidensetsu.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * ポイント基本情報応答エンティティ
 */
@DatabaseTable
public class GetPointBaseDataEntity {

	/** ポイントID　*/
	@DatabaseField (id = true)
	public String mPointId;

	/** 最終確認日時　*/
	@DatabaseField
	public Date mLastConfirmTime;

	/** コンディション */
	@DatabaseField
	public String mCondition;

	/** 性質 */
	@DatabaseField
	public String mCharacter;

	/** ブレイク */
	@DatabaseField
	public String mType;

	/** レベル */
	@DatabaseField
	public String mLevel;

	/** 5. トイレ */
	@DatabaseField
	public String mToilet;

	/** 6. 駐車場 */
	@DatabaseField
	public String mParking;

	/** 7. シャワー */
	@DatabaseField
	public String mShower;

	/** 8. 更衣室 */
	@DatabaseField
	public String mShelter;

	/** 9. 単独離岸流 */
	@DatabaseField
	public String mDanger;

	/** 11. 立入禁止 */
	@DatabaseField
	public String mProhibited;

	/** レポート*/
	@DatabaseField
	public String mReport;

	/** 住所 */
	@DatabaseField
	public String mAddress;
}
