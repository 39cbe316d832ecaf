package jp.teldenia.android.namidensetsu.debug;

/**
 * デバッグ用ネットログ
 */
public class DebugNet {
    /**
     * ログツール
     */
    public static LogTool sLogTool;

    /**
     * 端末ネット接続ログ
     *
     * @param strMessage メッセージ
     */
    public static void putLog(String strMessage) {
    }

    /**
     * ネット接続に失敗したログ
     *
     * @param strMessage メッセージ
     */
    public static void putFailLog(String strMessage) {
    }
}
