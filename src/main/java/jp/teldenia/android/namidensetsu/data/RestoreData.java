/*
 * Carries a single member token string between callers.
 */
package jp.teldenia.android.namidensetsu.data;

public class RestoreData {
    public String mMemberToken;         // メンバートークン
}
