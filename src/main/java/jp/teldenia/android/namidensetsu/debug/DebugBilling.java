package jp.teldenia.android.namidensetsu.debug;

/**
 * デバッグ用課金ログ
 */
public class DebugBilling {
    /**
     * ログツール
     */
    public static LogTool sLogTool;

    /**
     * 課金ログ
     *
     * @param strMessage メッセージ
     */
    public static void putLog(String strMessage) {
    }
}
