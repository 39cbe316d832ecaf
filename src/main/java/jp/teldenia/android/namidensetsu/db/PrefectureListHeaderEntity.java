/*
 * Single-row ORMLite table fixed at ID 0 that records when the prefecture list was last confirmed;
 * the PrefectureListEntity list is held in memory, not stored.
 */
package jp.teldenia.android.namidensetsu.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 都道府県定義情報を管理するクラス。<br>
 */
@DatabaseTable
public class PrefectureListHeaderEntity {
    /** 最終確認日時 */
    @DatabaseField
    public Date mLastConfirmTime;

    /** シングルトンにするためにIDを固定で指定している。 */
    @DatabaseField(id = true)
    public int mId = 0;

    /** マスターデータ */
    public List<PrefectureListEntity> mList;

    /**
     * コンストラクタ。<br>
     */
    public PrefectureListHeaderEntity() {
        // Empty list, never null, so callers can add entries straight away.
        mList = new ArrayList<>();
    }

}
