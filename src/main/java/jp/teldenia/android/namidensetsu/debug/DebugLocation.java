package jp.teldenia.android.namidensetsu.debug;

import android.location.Location;

/**
 * デバッグ用位置情報ログ
 */
public class DebugLocation {
    /**
     * ログツール
     */
    public static LogTool sLogTool;

    /**
     * 現在座標セットログ
     *
     * @param strMessage メッセージ
     * @param location   座標
     */
    public static void putLog(String strMessage, Location location) {
    }

    /**
     * ログ
     *
     * @param strMessage メッセージ
     */
    public static void putLog(String strMessage) {
    }
}
