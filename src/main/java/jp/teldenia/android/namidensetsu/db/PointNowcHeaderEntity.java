/*
 * Header row for one point's nowc data, keyed by point ID, storing when it was updated and last
 * checked.
 */
package jp.teldenia.android.namidensetsu.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 【概  要】nowcテーブル
 */
@DatabaseTable
public class PointNowcHeaderEntity {

	/** ID */
	@DatabaseField(id = true)
	public String mPointId;

	/** 更新日時 */
	@DatabaseField
	public Date mUpdateDate;

	/** 最終確認日時 */
	@DatabaseField
	public Date mLastConfirmTime;

	public List<PointNowcEntity> mList = new ArrayList<PointNowcEntity>();
}
