/*
 * Plain holder of profile fields: user name, id, start year, points, join date and payment.
 */
package jp.teldenia.android.namidensetsu.data;

import java.util.Date;

public class ShowInfoData {

    public String mUserName; // ユーザー名
    public String mUserID;      // ユーザーID
    public int mSurfingStartYear; // サーフィン開始年
    public int mLegendPoint; // レジェンドポイント
    public Date mClubNamidensetsuJoinDate; // 入会年月日
    public String mPayment; // お支払い
}
