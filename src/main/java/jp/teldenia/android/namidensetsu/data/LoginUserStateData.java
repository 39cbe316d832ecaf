/*
 * Plain holder for login state values, each paired with a boolean marking it valid, plus an
 * overall mValid flag.
 */
package jp.teldenia.android.namidensetsu.data;

public class LoginUserStateData {
	public boolean mValid;
	public int mIsSuperLive;
	public boolean mIsValidIsSuperLive;
	public int mJoinStatus;
	public boolean mIsValidJoinStatus;
	public String mRegistrationDateText;
	public boolean mIsValidRegistrationDate;

	public LoginUserStateData() {}
}
