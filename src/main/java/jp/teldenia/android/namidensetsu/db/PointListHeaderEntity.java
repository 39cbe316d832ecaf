package jp.teldenia.android.namidensetsu.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.HashMap;
import java.util.Map;

/**
 * 【概  要】ポイント一覧ヘッダエンティティ
 */
@DatabaseTable
public class PointListHeaderEntity {

	/** ID */
	@DatabaseField(id = true)
	public int mId = 0;

	/** 最終確認日時 */
	@DatabaseField
	public long mLastConfirmTime;

	/** ポイントデータ(KEY:PointId,VALUE:PointList) */
	public Map<String, PointListEntity> mMap = new HashMap<String, PointListEntity>();
}
