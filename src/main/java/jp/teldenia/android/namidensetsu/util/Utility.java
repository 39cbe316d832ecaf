/*
 * Static helpers that work independently of each other: hiding the soft keyboard, projecting a GPS
 * point by distance and bearing on a spherical earth, checking whether the GPS location provider
 * is on, and reading a raw resource into one string.
 */
package jp.teldenia.android.namidensetsu.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PointF;
import android.location.LocationManager;
import android.view.inputmethod.InputMethodManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 汎用的なメソッドを扱うクラス
 */
public class Utility {

    public static void hideInputKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Nothing is done when no view holds focus; otherwise the decor view's window token names
        // the window whose keyboard is hidden.
        if (activity.getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 地球の半径をもとに、gps座標と距離・方位から移動先の座標を計算する
     *
     * @param start        gps座標1点
     * @param distanceMeter 距離(m)
     * @param bearing      ベアリング
     * @return 移動先のgps座標
     */
    public static PointF calculateDerivedPosition(PointF start, double distanceMeter, double bearing) {
        double EarthRadiusMeter = 6371000; // metres
        // start.x is read as latitude and start.y as longitude, the same order used for the
        // returned point.
        double lat1 = Math.toRadians(start.x);
        double lon1 = Math.toRadians(start.y);
        double brng = Math.toRadians(bearing);

        // Distance divided by the radius is the angular distance; for example 1000 m gives about
        // 0.000157 rad, so a bearing of 0 (due north) raises latitude by about 0.009 degrees.
        double lat2 = Math.asin(Math.sin(lat1) * Math.cos(distanceMeter / EarthRadiusMeter) +
                Math.cos(lat1) * Math.sin(distanceMeter / EarthRadiusMeter) * Math.cos(brng));

        double lon2 = lon1 + Math.atan2(Math.sin(brng) * Math.sin(distanceMeter / EarthRadiusMeter) * Math.cos(lat1),
                Math.cos(distanceMeter / EarthRadiusMeter) - Math.sin(lat1) * Math.sin(lat2));

        // Adding 3π, wrapping by 2π and subtracting π maps any longitude into -π..π; for example
        // 190° becomes (190 + 540) mod 360 - 180 = -170°.
        lon2 = (lon2 + 3 * Math.PI) % (2 * Math.PI) - Math.PI; // normalise to -180..+180°

        lat2 = Math.toDegrees(lat2);
        lon2 = Math.toDegrees(lon2);

        return new PointF((float)lat2, (float)lon2);
    }

    public static boolean isEnableGPRS(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is checked, so the result is false when just network-based
        // location is enabled.
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return false;
        }
        return true;
    }

    /**
     * Jsonテキストを取得する
     *
     * @param resources
     * @param resId
     * @return
     */
    public static String getJsonFile(Resources resources, int resId) {
        try {
            InputStream is = resources.openRawResource(resId);

            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);

            StringBuilder sb = new StringBuilder();

            String buff;
            // readLine strips line terminators, so the lines are concatenated with no newlines
            // between them.
            while((buff = br.readLine()) != null){
                sb.append(buff);
            }
            String strJson = sb.toString();
            is.close();
            return strJson;
        } catch (IOException e){
            e.printStackTrace();
        }
        // Reached only after an IOException, so callers get an empty string rather than an
        // exception.
        return "";
    }
}
