package jp.teldenia.android.namidensetsu.data;

/**
 * アカウント作成のJSONデータクラスです。
 *
 */
public class CreateData {
	/** メンバーID */
	public String memberId;
	/** メンバートークン */
	public String mMemberToken;
    /** 加入状況 */
    public int mJoinStatus;


}
