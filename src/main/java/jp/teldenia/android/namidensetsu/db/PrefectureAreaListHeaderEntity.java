/*
 * Single-row ORMLite table, pinned to ID 0, recording when the area list was last confirmed; the
 * PrefectureAreaListEntity list itself is in memory only.
 */
package jp.teldenia.android.namidensetsu.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 天気ツール用エリア情報を管理するクラス。<br>
 */
@DatabaseTable
public class PrefectureAreaListHeaderEntity {

    /** 最終確認日時 */
    @DatabaseField
    public Date mLastConfirmTime;

    /** シングルトンにするためにIDを固定で指定している。 */
    @DatabaseField(id = true)
    public int mId = 0;

    /** マスターデータ */
    public List<PrefectureAreaListEntity> mList;

    /**
     * コンストラクタ。<br>
     */
    public PrefectureAreaListHeaderEntity() {
        // Non-null empty list, so entries can be appended without a null check.
        mList = new ArrayList<>();
    }
}
