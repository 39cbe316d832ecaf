package jp.teldenia.android.namidensetsu.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

/**
 * 動画配信データを管理するクラス。<br>
 */
@DatabaseTable
public class StreamingVideoEntity implements Serializable {

    /** 管理用のダミーID */
    @DatabaseField(generatedId = true)
    public int mDummyId;

    /** 動画　スポットID */
    @DatabaseField
    public String mSpotId;

    /** サムネイルURL */
    @DatabaseField
    public String mThumbnailUrl;

    /** 動画URL */
    @DatabaseField
    public String mMovieUrl;

    /** スコア */
    @DatabaseField
    public String mScore;

    /** タイプ */
    @DatabaseField
    public int mMovieType;

    /** 日付 */
    @DatabaseField
    public Date mDate;

}
