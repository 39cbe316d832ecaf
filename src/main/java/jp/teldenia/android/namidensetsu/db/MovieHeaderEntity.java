/*
 * ORMLite header row per surf spot, keyed by the spot id string, with a last confirm date.
 */
package jp.teldenia.android.namidensetsu.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 動画一覧
 * サーフィンレポートの動画です。
 *
 */
@DatabaseTable
public class MovieHeaderEntity {
	
	/** サーフスポットID */
	@DatabaseField(id = true)
	public String mSpotId;
	/** 最終確認日 */
	@DatabaseField
	public Date mLastConfirmTime;

	/**
	 * Not a column; it starts empty and holds the spot's MovieEntity rows in memory.
	 */
	public List<MovieEntity> mList = new ArrayList<MovieEntity>();
	
}
