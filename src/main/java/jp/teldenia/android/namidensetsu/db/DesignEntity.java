/*
 * Stores one row per design, keyed by mDesignId, with a downloaded flag; both DbHelper and
 * DbBackupHelper create this table.
 */
package jp.teldenia.android.namidensetsu.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class DesignEntity {
    /** デザインID */
    @DatabaseField (id = true)
    public String mDesignId;

    /** デザインダウンロード済 */
    @DatabaseField
    public boolean mIsInstalled;
}
