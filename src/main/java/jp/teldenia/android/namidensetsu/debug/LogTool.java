/*
 * Writes Android log lines under one fixed tag, prefixing each message with the file, line, class
 * or method of the code that asked for the log. Each put method hands its message to
 * getLogMessage, which takes a fresh stack trace, picks the frame at the configured depth and
 * builds the prefix according to the two display settings. The result then goes to the matching
 * android.util.Log level. Instances hold no changing state after construction.
 */
package jp.teldenia.android.namidensetsu.debug;

import android.util.Log;

import jp.teldenia.android.namidensetsu.util.SharedStringBuilder;

/**
 * ログツール
 */
public class LogTool {
    /**
     * ファイル表示タイプ
     */
    public enum DISPLAY_FILE_TYPE {
        /**
         * 表示しない
         */
        NOTHING,
        /**
         * ファイル名のみ表示
         */
        NAME_ONLY,
        /**
         * ファイル、行表示
         */
        NAME_AND_LINE,
    }

    /**
     * クラス表示タイプ
     */
    public enum DISPLAY_CLASS_TYPE {
        /**
         * 表示しない
         */
        NOTHING,
        /**
         * クラスのみ表示
         */
        CLASS_ONLY,
        /**
         * クラス、メソッド名表示
         */
        CLASS_AND_METHOD,
    }

    /**
     * Passed unchanged to every Log call.
     */
    private String mTag;
    private DISPLAY_FILE_TYPE mDisplayFileType;
    private DISPLAY_CLASS_TYPE mDisplayClassType;
    /**
     * Index into the stack trace of the frame whose location is shown; fixed at construction.
     */
    private int mBaseDepth;

    /**
     * Index 0 of the trace is getLogMessage and index 1 is the put method, so index 2 is the code
     * that called put.
     */
    private final static int SELF_DEPTH = 2;

    /**
     * コンストラクタ
     *
     * @param strTag               タグ
     * @param fileDisplayType      ファイル表示タイプ
     * @param classDisplayType     クラス表示タイプ
     * @param intOptionEntryMethod スタックトレースの追加深度
     */
    public LogTool(String strTag, DISPLAY_FILE_TYPE fileDisplayType, DISPLAY_CLASS_TYPE classDisplayType, int intOptionEntryMethod) {
        mTag = strTag;
        mDisplayFileType = fileDisplayType;
        mDisplayClassType = classDisplayType;
        // intOptionEntryMethod skips wrapper frames. For example, a value of 1 gives depth 3, so a
        // helper that calls putDebug reports the helper's caller instead of the helper itself.
        mBaseDepth = SELF_DEPTH + intOptionEntryMethod;
    }

    /**
     * エラー出力
     *
     * @param strMsg メッセージ
     */
    public void putError(String strMsg) {
        // The extra depth is 0 because each put method adds exactly one frame, which SELF_DEPTH
        // already counts; the same holds for every put method.
        Log.e(mTag, getLogMessage(strMsg, 0));
    }

    /**
     * ワーニング出力
     *
     * @param msg メッセージ
     */
    public void putWarning(String msg) {
        Log.w(mTag, getLogMessage(msg, 0));
    }

    /**
     * インフォメーション出力
     *
     * @param msg メッセージ
     */
    public void putInformation(String msg) {
        Log.i(mTag, getLogMessage(msg, 0));
    }

    /**
     * デバッグ出力
     *
     * @param strMsg メッセージ
     */
    public void putDebug(String strMsg) {
        Log.d(mTag, getLogMessage(strMsg, 0));
    }

    /**
     * バーボス出力
     *
     * @param strMsg メッセージ
     */
    public void putVerbose(String strMsg) {
        Log.v(mTag, getLogMessage(strMsg, 0));
    }

    /**
     * ログ文字取得
     *
     * @param strMsg       メッセージ
     * @param intOptionDpt 追加深度
     * @return ログメッセージ
     */
    private String getLogMessage(String strMsg, int intOptionDpt) {
        StringBuilder stringBuilder = SharedStringBuilder.get();
        int intDpt = mBaseDepth + intOptionDpt;

        // A new Throwable captures the current call stack, starting at this method.
        StackTraceElement stackTraceElements[] = (new Throwable()).getStackTrace();
        StackTraceElement stackTraceElement = null;
        // If the stack is shorter than the depth, the element stays null and both prefixes are
        // skipped, leaving only the message.
        if (stackTraceElements.length > intDpt) {
            stackTraceElement = stackTraceElements[intDpt];
        }

        if ((mDisplayFileType != DISPLAY_FILE_TYPE.NOTHING) && (stackTraceElement != null)) {
            stringBuilder.append('[').append(stackTraceElement.getFileName());
            if (mDisplayFileType == DISPLAY_FILE_TYPE.NAME_AND_LINE) {
                stringBuilder.append('(').append(stackTraceElement.getLineNumber()).append(')');
            }
            stringBuilder.append(']');
        }

        if ((mDisplayClassType != DISPLAY_CLASS_TYPE.NOTHING) && (stackTraceElement != null)) {
            stringBuilder.append('[').append(stackTraceElement.getClassName());
            if (mDisplayClassType == DISPLAY_CLASS_TYPE.CLASS_AND_METHOD) {
                stringBuilder.append('#').append(stackTraceElement.getMethodName()).append("()");
            }
            stringBuilder.append(']');
        }
        stringBuilder.append(strMsg);
        return stringBuilder.toString();
    }
}
