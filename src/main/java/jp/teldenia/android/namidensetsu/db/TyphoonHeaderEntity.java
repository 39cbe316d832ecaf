/*
 * Single-row ORMLite table pinned to ID 0 recording when the typhoon list was last confirmed; the
 * TyphoonEntity list is in memory only.
 */
package jp.teldenia.android.namidensetsu.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 台風情報用データを管理するクラス。<br>
 */
@DatabaseTable
public class TyphoonHeaderEntity {

    /** シングルトンにするためにIDを固定で指定している。 */
    @DatabaseField(id = true)
    public int mId = 0;

    /** 最終確認日時 */
    @DatabaseField
    public Date mLastConfirmTime;

    /** リスト */
    public List<TyphoonEntity> mList;

    /**
     * コンストラクタ。<br>
     * リストの初期化を行う。<br>
     */
    public TyphoonHeaderEntity() {

        // Empty list, never null, so typhoons can be appended straight away.
        mList = new ArrayList<TyphoonEntity>();
    }
}
