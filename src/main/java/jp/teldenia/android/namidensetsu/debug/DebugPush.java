package jp.teldenia.android.namidensetsu.debug;

/**
 * デバッグ用プッシュログ
 */
public class DebugPush {
    /**
     * ログツール
     */
    public static LogTool sLogTool;

    /**
     * プッシュログ
     *
     * @param strMessage メッセージ
     */
    public static void putLog(String strMessage) {
    }
}
