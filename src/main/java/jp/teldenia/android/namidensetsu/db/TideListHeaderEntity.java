/*
 * Single-row ORMLite table pinned to ID 0 recording the last confirmation time of the tide list;
 * the TideListEntity list is in memory only.
 */
package jp.teldenia.android.namidensetsu.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 潮汐ツール用リスト定義
 */
@DatabaseTable
public class TideListHeaderEntity {

    /** シングルトンにするためにIDを固定で指定している。 */
    @DatabaseField(id = true)
    public int mId = 0;

    /** 最終確認日時 */
    @DatabaseField
    public Date mLastConfirmTime;

    /** リスト */
    public List<TideListEntity> mList;

    /**
     * コンストラクタ。<br>
     * リストの初期化を行う。<br>
     */
    public TideListHeaderEntity() {

        // Empty list, never null, so entries can be appended immediately.
        mList = new ArrayList<TideListEntity>();
    }
}
