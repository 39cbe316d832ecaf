package jp.teldenia.android.namidensetsu.debug;

/**
 * デバッグ用トラッキングログ
 */
public class DebugTracking {
    /**
     * ログツール
     */
    private static LogTool sLogTool;
}
