/*
 * Single-row ORMLite table fixed at ID 0 holding the confirmation time of the surf area list; the
 * SurfAreaListEntity list is in memory only.
 */
package jp.teldenia.android.namidensetsu.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 海況図が選択可能なエリア情報を管理するクラス。<br>
 */
@DatabaseTable
public class SurfAreaListHeaderEntity {

    /** マスター情報 */
    public List<SurfAreaListEntity> mList;

    /** シングルトンにするためにIDを固定で指定している。 */
    @DatabaseField(id = true)
    public int mId = 0;

    /** 最終確認日時 */
    @DatabaseField
    public Date mLastConfirmTime;

    /**
     * コンストラクタ。<br>
     */
    public SurfAreaListHeaderEntity() {
        // Non-null empty list so entries can be added without a check.
        mList = new ArrayList<>();
    }

}
