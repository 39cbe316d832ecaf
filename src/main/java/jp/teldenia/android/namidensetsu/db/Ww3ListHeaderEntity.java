/*
 * ORMLite header row for the wave point list, recording its last confirmation time; the ID has no
 * initializer, so it defaults to 0 like the other fixed-ID headers, and the Ww3ListEntity list is
 * in memory only.
 */
package jp.teldenia.android.namidensetsu.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 海況ポイントの一覧
 */
@DatabaseTable
public class Ww3ListHeaderEntity {

    /** 固定値 */
    @DatabaseField(id = true)
    public int mId;

    /** 最終確認日時 */
    @DatabaseField
    public Date mLastConfirmTime;

    /** マスター情報 */
    public List<Ww3ListEntity> mList;

    /**
     * コンストラクタ。<br>
     * リストの初期化を行う。<br>
     */
    public Ww3ListHeaderEntity() {
        // Starts the list empty so points can be added without a null check.
        mList = new ArrayList<Ww3ListEntity>();
    }

}
