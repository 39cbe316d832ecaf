package jp.teldenia.android.namidensetsu.debug;

import jp.teldenia.android.namidensetsu.process.BaseProcess;

/**
 * デバッグ用処理ログ
 */
public class DebugProcess {

    /**
     * ログツール
     */
    public static LogTool sLogTool;

    /**
     * 開始に伴う処理ログ
     *
     * @param process プロセス
     */
    public static void putStartLog(BaseProcess process) {
    }

    /**
     * 終了に伴う処理ログ
     *
     * @param process プロセス
     */
    public static void putEndLog(BaseProcess process) {
    }

    /**
     * キャンセルに伴う処理ログ
     *
     * @param process プロセス
     */
    public static void putCancelLog(BaseProcess process) {
    }

    /**
     * 時刻指定に伴う処理ログ
     *
     * @param process プロセス
     * @param msec    待ち時間
     */
    public static void putSetAtTimeLog(BaseProcess process, long msec) {
    }

    /**
     * 時刻指定キャンセルに伴う処理ログ
     *
     * @param process プロセス
     */
    public static void putCancelSetAtTimeLog(BaseProcess process) {
    }

    /**
     * 短絡に伴う処理ログ
     *
     * @param process プロセス
     */
    public static void putEndShortCircuitLog(BaseProcess process) {
    }

    /**
     * 処理ログ
     *
     * @param strMessage メッセージ
     */
    public static void putLog(String strMessage) {
    }
}
