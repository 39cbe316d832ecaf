package jp.teldenia.android.namidensetsu.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 【概  要】お気に入り退避エンティティ
 */
@DatabaseTable
public class PointFavoriteTempEntity {
	/** 表示順 */
	@DatabaseField
	public int mDisplayOrder = 0;

	/** ポイントID */
	@DatabaseField(id = true)
	public String mPointId;
}
