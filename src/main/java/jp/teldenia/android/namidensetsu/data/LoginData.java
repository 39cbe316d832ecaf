/*
 * Plain holder for a member token, two integer status values and a registration date string.
 */
package jp.teldenia.android.namidensetsu.data;

public class LoginData {
	public String mMemberToken;
	public int mIsSuperLive;
	public int mJoinStatus;
	public String mRegistrationDate;

	public LoginData() {}
}
