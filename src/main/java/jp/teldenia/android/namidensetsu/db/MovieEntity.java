package jp.teldenia.android.namidensetsu.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * 動画一覧
 * サーフィンレポートの動画です。
 *
 */
@DatabaseTable
public class MovieEntity {
	
	/** 自動ID */
	@DatabaseField(generatedId = true)
	public int mDummyId;
	
	/** サーフスポットID */
	@DatabaseField(uniqueCombo = true)
	public String mSpotId;
	/** サーフィン日時 */
	@DatabaseField(uniqueCombo = true)
	public Date mDate;
	/** サムネイルURL */
	@DatabaseField
	public String mThumbnailUrl;
	/** 動画URL */
	@DatabaseField
	public String mMovieUrl;
	/** 動画スコア */
	@DatabaseField
	public String mScore;
	/** 動画の種類 */
	@DatabaseField
	public int mMovieType;

	
	/** レポート */
	public static final int MOVIE_TYPE_REPORT = 1; 
	/** スーパーライブ */
	public static final int MOVIE_TYPE_SUPER_LIVE = 2;
	/** 固定動画 */
	public static final int MOVIE_TYPE_FIXED = 3;
	
}
