package jp.teldenia.android.namidensetsu.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 【概  要】潮見表お気に入り退避エンティティ
 */
@DatabaseTable
public class PointFavoriteTideInformationTempEntity {

	/** 表示順 */
	@DatabaseField
	public int mDisplayOrder = 0;

	/** ポイントID */
	@DatabaseField(id = true)
	public String mPointId;

}
