package jp.teldenia.android.namidensetsu.debug;

/**
 * デバッグ用デザインログ
 */
public class DebugDesign {
    /**
     * ログツール
     */
    public static LogTool sLogTool;

    /**
     * Design追加ログ
     *
     * @param strDesignId Design ID
     * @param strMessage  メッセージ
     */
    public static void putLog(String strDesignId, String strMessage) {
    }
}
