package jp.teldenia.android.namidensetsu.util;

import com.onesignal.OneSignal;

/**
 * OneSignal の共通処理
 */
public class OnesignalUtil {

    /**
     * Logs this device into OneSignal as the given user (the external id), so pushes addressed
     * to the user reach it. An empty id is ignored.
     *
     * @param userId ユーザーID
     */
    public static void login(String userId) {
        if (OtherUtil.isEmptyString(userId)) {
            return;
        }
        OneSignal.login(userId);
    }
}
