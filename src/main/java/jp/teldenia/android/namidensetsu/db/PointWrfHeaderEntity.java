/*
 * Holds one point's weather summary as an ORMLite row keyed by point ID, with file update and
 * confirmation times; the PointWrfEntity list is not a column and lives only in memory.
 */
package jp.teldenia.android.namidensetsu.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 1ポイントあたりの天気概況情報を管理するクラス。<br>
 */
@DatabaseTable
public class PointWrfHeaderEntity {

    /** ポイントID */
    @DatabaseField(id = true)
    public String mPointId;

    /** ファイルの最終更新日時 */
    @DatabaseField
    public Date mUpdateDate;

    /** 最終確認日時 */
    @DatabaseField
    public Date mLastConfirmTime;

    /** マスターデータ */
    public List<PointWrfEntity> mList;

    /**
     * コンストラクタ。<br>
     */
    public PointWrfHeaderEntity() {
        // Starts the list empty rather than null, so entries can be added right after ORMLite or a
        // caller builds the object.
        mList = new ArrayList<>();
    }
}
