package jp.teldenia.android.namidensetsu.data;

/**
 * 広告枠情報のJSONデータクラスです。
 *
 */
public class GetAdvertisementData {
	/** 広告ID */
	public int mAdvertiseId;
	/** 広告名 */
	public String mAdvertiseName;
	/** 広告表示フラグ */
	public boolean mAdvertisingDispFlag;
	/** 広告セッションID */
	public String mAdvertisingSessionId;
	/** 広告枠管理ID */
	public String mAdvertisingFrameManagementId;
	/** リンク文言 */
	public String mLinkWords;
	/** リンク先URL */
	public String mLinkUrl;
	/** バナー画像URL */
	public String mBannerImageUrl;
}
