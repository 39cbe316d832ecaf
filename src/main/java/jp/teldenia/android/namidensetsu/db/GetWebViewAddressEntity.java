/*
 * ORMLite row mapping a web view id, its primary key, to a URL.
 */
package jp.teldenia.android.namidensetsu.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class GetWebViewAddressEntity {

	@DatabaseField(id = true)
	public int mWebViewId;
	
	@DatabaseField
	public String mWebViewUrl;
}
