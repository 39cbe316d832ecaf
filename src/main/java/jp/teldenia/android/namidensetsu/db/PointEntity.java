/*
 * Plain holder, with no ORMLite mapping, for a point ID and its name.
 */
package jp.teldenia.android.namidensetsu.db;

/**
 * 【概  要】ポイントエンティティ
 */
public class PointEntity {

	public String mPointId;

	public String mName;

}
