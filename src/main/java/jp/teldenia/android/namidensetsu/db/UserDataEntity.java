/*
 * Single user record kept by ORMLite in a row fixed at ID 0. The member token and user type are
 * stored as encrypted strings under the column names mUserId and mGroupId, so renaming those Java
 * fields leaves the table unchanged. initialize resets every persisted field other than the ID to
 * an empty or -1 value.
 */
package jp.teldenia.android.namidensetsu.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * ユーザ情報。<br>
 */
@DatabaseTable
public class UserDataEntity
{
    /** メインアカウント */
    public static final int MAIN_ACCOUNT = 0;

    /** 仮アカウント */
    public static final int TEMP_ACCOUNT = 1;

    /** 暗号化された会員トークン */
    @DatabaseField(columnName="mUserId")
    public String mEncryptedMemberToken;

    /** 暗号化されたユーザ種別 */
    @DatabaseField(columnName="mGroupId")
    public String mEncryptedUserType;

    /** ユーザ名 */
    @DatabaseField
    public String mUserName;

    /** 会員ID */
    @DatabaseField
    public String mMemberID;

    /** サーフィン開始年 */
    @DatabaseField
    public int mSurfingStartYear;

    /** クラブ波伝説への加入日 */
    @DatabaseField
    public long mClubNamidensetsuJoinDateSerial;

    /** レジェンドポイント */
    @DatabaseField
    public int mLegendPoint;

    /** 決済事業者 */
    @DatabaseField
    public String mPayment;

    /** シングルトンにするためにIDを固定で指定している。 */
    @DatabaseField(id = true)
    public int mId = 0;

    /**
     * 初期化。<br>
     */
    public void initialize() {
        // Empty strings rather than null, so string methods can be called on these fields after a
        // reset.
        mEncryptedMemberToken = "";
        mEncryptedUserType = "";
        mUserName = "";
        mMemberID = "";
        // -1 marks the numeric fields as unset, distinct from a genuine zero; the join date uses
        // -1L for its long serial.
        mSurfingStartYear = -1;
        mClubNamidensetsuJoinDateSerial = -1L;
        mLegendPoint = -1;
        mPayment = "";
    }

}
