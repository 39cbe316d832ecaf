package jp.teldenia.android.namidensetsu.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 動画配信データを管理するクラス。<br>
 */
@DatabaseTable
public class StreamingHeaderEntity {
    /** 最終確認日時 */
    @DatabaseField
    public Date mLastConfirmTime;

    /** 固定値 */
    @DatabaseField(id = true)
    public int mId = 0;

    /** マスタ情報 */
    public Map<String, StreamingEntity> mMap = new HashMap<>();
}
