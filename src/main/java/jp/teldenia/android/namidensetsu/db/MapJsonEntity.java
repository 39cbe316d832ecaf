package jp.teldenia.android.namidensetsu.db;

import java.util.Date;

/**
 * ヘッダーに紐づく子エンティティーです。
 * データベースに保存しません。
 *
 */
/**
 * map.jsonに1行に対応する1つのデータのエンティティーです。
 *
 */
public class MapJsonEntity {

	/** url */
	public String mUrl;
	/** date */
	public Date mDate;
}
