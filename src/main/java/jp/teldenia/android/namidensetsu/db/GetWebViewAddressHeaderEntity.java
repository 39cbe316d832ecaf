/*
 * ORMLite header row with an id of 0 by default, an update flag and a last confirm date. The
 * int-keyed SparseArray of address entries is not a column and lives only in memory.
 */
package jp.teldenia.android.namidensetsu.db;

import android.util.SparseArray;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable
public class GetWebViewAddressHeaderEntity {

	/** id */
	@DatabaseField(id = true)
    public int mId = 0;
	
	/** 更新フラグ */
	@DatabaseField
	public int mUpdateIdx;

	/** 最終確認日 */
	@DatabaseField
	public Date mLastConfirmTime;
	
    /** データ */
    public SparseArray<GetWebViewAddressEntity> mList = new SparseArray<GetWebViewAddressEntity>();
}
