package jp.teldenia.android.namidensetsu.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;

/**
 * Context を使う共通処理
 */
public class ContextUtil {

    /**
     * このアプリのパッケージ情報を返す
     * @param context コンテキスト
     * @param flags PackageManager.getPackageInfo のフラグ
     * @return パッケージ情報。取得できなければ null
     */
    public static PackageInfo getPackageInfo(Context context, int flags) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), flags);
        } catch (PackageManager.NameNotFoundException e) {
            DebugDevelopment.printStackTrace(e);
            return null;
        }
    }

    /**
     * @param intent 起動したいインテント
     * @param activity アクティビティ
     * @return インテントを受けられるアクティビティがあれば true
     */
    public static boolean isExistActivity(Intent intent, Activity activity) {
        if (intent == null || activity == null) {
            return false;
        }
        return intent.resolveActivity(activity.getPackageManager()) != null;
    }
}
