package jp.teldenia.android.namidensetsu.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * 【概  要】ポイント履歴エンティティ
 */
@DatabaseTable
public class PointHistoryEntity {
	/** ポイントID */
	@DatabaseField(id = true)
	public String mPointId;

	/** 最終確認日時 */
	@DatabaseField
	public Date mLastVisitedTime;

}
