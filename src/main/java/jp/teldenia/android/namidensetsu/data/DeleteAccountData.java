package jp.teldenia.android.namidensetsu.data;

/**
 * アカウント削除のJSONデータクラスです。
 *
 */
public class DeleteAccountData {
	/** ステータス */
	public int status;
    /** レスポンスメッセージ */
    public String result;
}
