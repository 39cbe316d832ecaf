package jp.teldenia.android.namidensetsu.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * データ更新日時を管理するクラス。<br>
 */
@DatabaseTable
public class TrackingUpdateListEntity {

    /** 固定値 */
    @DatabaseField(id = true)
    public int mId = 0;

    /** 最終確認日時 */
    @DatabaseField
    public long mLastCheckTimeSerial;

    /** 潮汐データの更新日時 */
    @DatabaseField
    public long mTideDateSerial;

    /** RVBデータの更新日時 */
    @DatabaseField
    public long mPointRvbDateSerial;

    /** ANALデータの更新日時 */
    @DatabaseField
    public long mPointAnalDateSerial;

    /** NOWCデータの更新日時 */
    @DatabaseField
    public long mPointNowcDateSerial;

    /** MSSTデータの更新日時 */
    @DatabaseField
    public long mPointMsstDateSerial;

    /** QMAデータの更新日時 */
    @DatabaseField
    public long mPointQmaDateSerial;
}
