/*
 * Network helpers: a connectivity check based on ConnectivityManager's active network, and
 * form-style URL encoding of query values, which the place search uses to build its request URL.
 */
package jp.teldenia.android.namidensetsu.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;

/**
 * 通信関連の共通処理
 */
public class NetworkUtil {

    /**
     * @param context コンテキスト
     * @return 接続中（または接続処理中）のネットワークがあれば true
     */
    public static boolean isOnline(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService can return null, and that case is treated the same as having no
        // network.
        if (manager == null) {
            return false;
        }
        // The active network info is null when there is no default network.
        // isConnectedOrConnecting also counts a network that is still being set up.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnectedOrConnecting();
    }

    /**
     * Encodes a query value as UTF-8 application/x-www-form-urlencoded text, for example
     * "a b&c" gives "a+b%26c". Null gives "".
     */
    public static String getUrlEncodedText(String text) {
        if (text == null) {
            return "";
        }
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is defensive. Returning ""
            // keeps the caller's URL concatenation free of "null".
            DebugDevelopment.printStackTrace(e);
            return "";
        }
    }
}
