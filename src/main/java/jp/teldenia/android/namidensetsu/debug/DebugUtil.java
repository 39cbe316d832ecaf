/*
 * Provides fixed build-flavour checks, a per-device debug switch and a one-line screen summary for
 * debug display. The build checks compare string literals, so each answer is settled at compile
 * time and never depends on the device. isSpecialDevice checks external storage on every call.
 */
package jp.teldenia.android.namidensetsu.debug;

import android.content.Context;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.File;

import jp.teldenia.android.namidensetsu.util.SharedStringBuilder;

/**
 * デバッグ用ユーティリティクラス
 */
public final class DebugUtil {
    /**
     * 本番ビルド判定
     *
     * @return boolean 判定結果
     */
    public static boolean isProduction() {
        // Both literals are equal, so this always returns true.
        return "production".equals("production");
    }

    /**
     * 開発ビルド判定
     *
     * @return boolean 判定結果
     */
    public static boolean isDevelopment() {
        // The literals differ, so this always returns false; isStaging and isDebug below also
        // always return false for the same reason.
        return "production".equals("development");
    }

    /**
     * ステージングビルド判定
     *
     * @return boolean 判定結果
     */
    public static boolean isStaging() {
        return "production".equals("staging");
    }

    /**
     * デバッグビルド判定
     *
     * @return boolean 判定結果
     */
    public static boolean isDebug() {
        return "release".equals("debug");
    }

    /**
     * 以降のデバッグ画面を隠すか
     *
     * @return boolean 判定結果
     */
    public static boolean isHideDebugScreen() {
        return true;
    }

    /**
     * 特定の端末か(ステージングビルドやリリースビルドでデバッグしたい時用)
     *
     * @return boolean 判定結果
     */
    public static boolean isSpecialDevice() {
        // Looks in the public Downloads directory. A file named debug.txt there makes this return
        // true on that device, and removing the file makes it return false again.
        File externalDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File debugFile = new File(externalDirectory, "debug.txt");
        if (debugFile.exists()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 画面情報テキストの取得
     *
     * @param context コンテキスト
     * @return String テキスト
     */
    public static String getDisplayInformationText(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Copies the default display's metrics into the new DisplayMetrics; the context must be
        // able to supply the window service.
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        StringBuilder stringBuilder = SharedStringBuilder.get();
        stringBuilder.append("幅高さ【").append(displayMetrics.widthPixels).append(',').append(displayMetrics.heightPixels);
        stringBuilder.append("密度【");
        // Only the six exact bucket values get a name; an in-between density such as 420 dpi falls
        // through to unknown.
        switch (displayMetrics.densityDpi) {
            case DisplayMetrics.DENSITY_DEFAULT:
                stringBuilder.append("mdpi");
                break;
            case DisplayMetrics.DENSITY_HIGH:
                stringBuilder.append("hdpi");
                break;
            case DisplayMetrics.DENSITY_LOW:
                stringBuilder.append("ldpi");
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                stringBuilder.append("xhdpi");
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                stringBuilder.append("xxhdpi");
                break;
            case DisplayMetrics.DENSITY_XXXHIGH:
                stringBuilder.append("xxxhdpi");
                break;
            default:
                stringBuilder.append("unknown");
                break;
        }
        // Example: a 1080x1920 screen at 480 dpi with scale 3.0 ends with xxhdpi(3.0)】, after the
        // width and height.
        stringBuilder.append('(').append(displayMetrics.density).append(")】");
        // toString gives the caller its own String rather than the builder returned by
        // SharedStringBuilder.get.
        return stringBuilder.toString();
    }
}
