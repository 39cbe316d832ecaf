/*
 * ORMLite row keyed by spot ID that records when that spot's videos were last confirmed; the
 * StreamingVideoEntity list is kept in memory and not stored as a column.
 */
package jp.teldenia.android.namidensetsu.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * スポットごとの動画データと最終確認日時を管理するクラス。<br>
 */
@DatabaseTable
public class StreamingVideoHeaderEntity {

    /** 動画データ */
    public List<StreamingVideoEntity> mList;

    /** スポットID */
    @DatabaseField(id = true)
    public String mSpotId;

    /** 最終確認日時 */
    @DatabaseField
    public Date mLastConfirmTime;

    /**
     * コンストラクタ。<br>
     * リストの初期化を行う。<br>
     */
    public StreamingVideoHeaderEntity() {
        // Ensures the list exists before any video is added for the spot.
        mList = new ArrayList<StreamingVideoEntity>();
    }
}
