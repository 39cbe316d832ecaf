/*
 * ORMLite row keyed by point ID recording when that point's tide data was last confirmed; the
 * per-day TideEntity map is held in memory, not stored.
 */
package jp.teldenia.android.namidensetsu.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 潮汐ポイント毎のデータを管理するクラス。<br>
 */
@DatabaseTable
public class TideHeaderEntity {

    /** ポイントID */
    @DatabaseField(id = true)
    public String mPointId;

    /** 最終確認日時 */
    @DatabaseField
    public Date mLastConfirmTime;

    /** マップリスト */
    public Map<Long, TideEntity> mMap;

    /**
     * コンストラクタ。<br>
     * マップの初期化を行う。<br>
     */
    public TideHeaderEntity() {

        // Keys are Long, so a lookup with an Integer key finds nothing even for the same numeric
        // value.
        mMap = new HashMap<Long, TideEntity>();
    }
}
