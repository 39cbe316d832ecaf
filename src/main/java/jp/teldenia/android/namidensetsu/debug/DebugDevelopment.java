package jp.teldenia.android.namidensetsu.debug;

/**
 * デバッグ用開発ログ
 */
public class DebugDevelopment {
    /**
     * ログツール
     */
    public static LogTool sLogTool;

    /**
     * 開発ログ
     *
     * @param strMessage メッセージ
     */
    public static void putLog(String strMessage) {
    }

    /**
     * 例外
     */
    public static void throwException() {
    }

    /**
     * 例外スタックトレース出力
     *
     * @param exception 例外
     */
    public static void printStackTrace(Exception exception) {
    }
}
