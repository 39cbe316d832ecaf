/*
 * Plain holder of two int fields and a registration date text.
 */
package jp.teldenia.android.namidensetsu.data;

public class ShowStatusData {
    public int mIsSuperLive;
    public String mRegistrationDateText; // 会員になった年月日のテキストデータ
    public int mJoinStatus;
}
