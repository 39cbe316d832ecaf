/*
 * Empty marker type carrying no data.
 */
package jp.teldenia.android.namidensetsu.data;

public class LogoutData {
	public LogoutData() {}
}
