/*
 * Single-row ORMLite table fixed at ID 0 recording when the special warning list was last
 * confirmed; the TokubetsuKeihoEntity list is kept in memory and not stored.
 */
package jp.teldenia.android.namidensetsu.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 特別警報の一覧と最終確認日時を管理するクラス。<br>
 */
@DatabaseTable
public class TokubetsuKeihoHeaderEntity {

    /** シングルトンにするためにIDを固定で指定している。 */
    @DatabaseField(id = true)
    public int mId = 0;

    /** 最終確認日時 */
    @DatabaseField
    public Date mLastConfirmTime;

    /** リスト */
    public List<TokubetsuKeihoEntity> mList;

    /**
     * コンストラクタ。<br>
     * リストの初期化を行う。<br>
     */
    public TokubetsuKeihoHeaderEntity() {

        // Starts empty so warnings can be added without a null check.
        mList = new ArrayList<TokubetsuKeihoEntity>();
    }
}
