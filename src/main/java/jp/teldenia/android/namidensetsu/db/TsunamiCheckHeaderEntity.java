/*
 * Single-row ORMLite table fixed at ID 0 storing the last confirmation time plus a code and a
 * message; the TsunamiCheckEntity list is held in memory and not stored.
 */
package jp.teldenia.android.namidensetsu.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 津波チェック用データを管理するクラス。<br>
 */
@DatabaseTable
public class TsunamiCheckHeaderEntity {

    /** シングルトンにするためにIDを固定で指定している。 */
    @DatabaseField(id = true)
    public int mId = 0;

    /** 最終確認日時 */
    @DatabaseField
    public Date mLastConfirmTime;

    /** リスト */
    public List<TsunamiCheckEntity> mList;

    /**
     * コンストラクタ。<br>
     * リストの初期化を行う。<br>
     */
    public TsunamiCheckHeaderEntity() {

        // Non-null empty list so entries can be added right away.
        mList = new ArrayList<TsunamiCheckEntity>();
    }

    /** コード */
    @DatabaseField
    public int mCode;

    /**
     * Stored on the single header row, separate from the messages held by each list entry.
     */
    @DatabaseField
    public String mMessage;
}
