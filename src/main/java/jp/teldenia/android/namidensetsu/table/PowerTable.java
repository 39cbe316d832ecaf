/*
 * Turns wind and wave strength values into display text and image resource ids. Integer strength
 * ids are looked up in sparse tables, which fall back to key 0 when the id has no entry. Height
 * and speed strings are handled differently: they are parsed, scaled by ten, rounded and matched
 * against ascending thresholds held in private Limit arrays. All tables are built once in the
 * static initializer; the four sparse tables are public and the two threshold arrays private.
 */
package jp.teldenia.android.namidensetsu.table;

import android.util.SparseArray;
import android.util.SparseIntArray;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.db.GetPointWeatherInformationEntity;

public final class PowerTable {
    /**
     * 波高,風速、それを画像で表現するテーブルを保持する
     */
    public static final SparseArray<String> WIND_STRINGS;
    /**
     * Key 6 maps to empty here. The no-input id shares the cond_strength_4 image with key 4.
     */
    public static final SparseIntArray WIND_IMAGE_RES_IDS;
    /**
     * Keys run only from 0 to 6, with 0 and 6 both mapping to empty; this holds for the wave table
     * below as well.
     */
    public static final SparseIntArray WEATHER_WIND_IMAGE_RES_IDS;
    public static final SparseIntArray WEATHER_WAVE_IMAGE_RES_IDS;

    /**
     * Thresholds on wave height times ten, in ascending order. Each mLimit is an inclusive upper
     * bound, and the last is Integer.MAX_VALUE so that every non-negative rounded value matches
     * some entry.
     */
    private static final Limit[] TIDE_HEIGHT_MUL10_LIMITS;
    /**
     * Thresholds on wind speed times ten, kept ascending with the same inclusive-bound rule.
     */
    private static final Limit[] WIND_POWER_MUL10_LIMITS;

    static {
        // Double-brace initialization: each table is an anonymous subclass whose instance
        // initializer calls put, and it runs once when the class is loaded.
        WIND_STRINGS = new SparseArray<String>() {{
            put(0, "");
            put(1, "極強");
            put(2, "強");
            put(3, "ヤヤ強");
            put(4, "弱");
            put(5, "微弱");
            put(6, "ほぼ");
            put(GetPointWeatherInformationEntity.WIND_POWER_ID_NO_INPUT, "－");
        }};

        WIND_IMAGE_RES_IDS = new SparseIntArray() {{
            put(0, R.mipmap.empty);
            put(1, R.mipmap.cond_strength_1);
            put(2, R.mipmap.cond_strength_2);
            put(3, R.mipmap.cond_strength_3);
            put(4, R.mipmap.cond_strength_4);
            put(5, R.mipmap.cond_strength_5);
            put(6, R.mipmap.empty);
            put(GetPointWeatherInformationEntity.WIND_POWER_ID_NO_INPUT, R.mipmap.cond_strength_4);
        }};

        WEATHER_WIND_IMAGE_RES_IDS = new SparseIntArray() {{
            put(0, R.mipmap.empty);
            put(1, R.mipmap.weather_wind_strength_1);
            put(2, R.mipmap.weather_wind_strength_2);
            put(3, R.mipmap.weather_wind_strength_3);
            put(4, R.mipmap.weather_wind_strength_4);
            put(5, R.mipmap.weather_wind_strength_5);
            put(6, R.mipmap.empty);
        }};

        WEATHER_WAVE_IMAGE_RES_IDS = new SparseIntArray() {{
            put(0, R.mipmap.empty);
            put(1, R.mipmap.weather_wave_strength_1);
            put(2, R.mipmap.weather_wave_strength_2);
            put(3, R.mipmap.weather_wave_strength_3);
            put(4, R.mipmap.weather_wave_strength_4);
            put(5, R.mipmap.weather_wave_strength_5);
            put(6, R.mipmap.empty);
        }};

        // 波高(10倍)テーブルからの画像を引くときに使用する
        TIDE_HEIGHT_MUL10_LIMITS = new Limit[]{
                new Limit(3, R.mipmap.empty),
                new Limit(6, R.mipmap.weather_wave_strength_1),
                new Limit(13, R.mipmap.weather_wave_strength_2),
                new Limit(20, R.mipmap.weather_wave_strength_3),
                new Limit(40, R.mipmap.weather_wave_strength_4),
                new Limit(Integer.MAX_VALUE, R.mipmap.weather_wave_strength_5),
        };

        // 風速(10倍)テーブルからの画像を引くときに使用する
        WIND_POWER_MUL10_LIMITS = new Limit[]{
                new Limit(30, R.mipmap.empty),
                new Limit(40, R.mipmap.weather_wind_strength_1),
                new Limit(60, R.mipmap.weather_wind_strength_2),
                new Limit(90, R.mipmap.weather_wind_strength_3),
                new Limit(120, R.mipmap.weather_wind_strength_4),
                new Limit(Integer.MAX_VALUE, R.mipmap.weather_wind_strength_5),
        };
    }

    /**
     * 風力に応じた文字を取得する
     *
     * @param power 風力
     * @return 風力文字列
     */
    public static String getWindText(final int power) {
        // SparseArray.get returns null for a missing key, so that case is replaced with the key-0
        // entry, the empty string. For example, 3 gives ヤヤ強.
        String text = WIND_STRINGS.get(power);
        if (text == null) {
            text = WIND_STRINGS.get(0);
        }
        return text;
    }

    /**
     * 風力に応じたリソースIdを取得する
     *
     * @param power 風力
     * @return 画像リソース
     */
    public static int getWindImageResId(final int power) {
        // The default argument WIND_IMAGE_RES_IDS.get(0) is R.mipmap.empty. It is returned for any
        // id without an entry.
        return WIND_IMAGE_RES_IDS.get(power, WIND_IMAGE_RES_IDS.get(0));
    }

    /**
     * コンディション一覧の風の画像を返す
     *
     * @param strengthId 強さを表すID
     * @return 画像リソース
     */
    public static int getWeatherWindImageResId(final int strengthId) {
        // Ids 1 to 5 map to strength images. 0, 6 and any unmapped id give key 0's empty image.
        return WEATHER_WIND_IMAGE_RES_IDS.get(strengthId, WEATHER_WIND_IMAGE_RES_IDS.get(0));
    }

    /**
     * コンディション一覧の波の画像を返す
     *
     * @param strengthId 強さを表すID
     * @return 画像リソース
     */
    public static int getWeatherWaveImageResId(final int strengthId) {
        // Same lookup shape as getWeatherWindImageResId, but against the wave table.
        return WEATHER_WAVE_IMAGE_RES_IDS.get(strengthId, WEATHER_WAVE_IMAGE_RES_IDS.get(0));
    }

    /**
     * 波高(10倍)のリミットから取得した画像リソースを返す
     *
     * @param tideHeight 波高を表す文字列
     * @return 画像のリソースID
     */
    public static int getImageResIdFromTideHeight(final String tideHeight) {
        // Null input skips straight to the final return of R.mipmap.empty. Float.valueOf throws
        // NumberFormatException for empty or non-numeric text, which ends there too.
        if (tideHeight != null) {
            try {
                float height = Float.valueOf(tideHeight);
                // Scaling by ten lets integer limits stand for tenths. For example, "1.2" becomes
                // 12, which passes 3 and 6 and stops at 13, giving weather_wave_strength_2; "0.3"
                // becomes 3 and gives empty.
                int t = Math.round(height * 10);
                // Negative values take the first, empty entry. The loop would reach the same
                // entry, since any negative value is within the first limit.
                if (t < 0) {
                    return TIDE_HEIGHT_MUL10_LIMITS[0].mImageResId;
                }
                // The first matching limit wins, so the array must stay ascending. Math.round
                // saturates large or infinite input at Integer.MAX_VALUE, so the last entry always
                // matches.
                for (int i = 0; i < TIDE_HEIGHT_MUL10_LIMITS.length; i++) {
                    if (t <= TIDE_HEIGHT_MUL10_LIMITS[i].mLimit) {
                        return TIDE_HEIGHT_MUL10_LIMITS[i].mImageResId;
                    }
                }
            } catch (NumberFormatException e) {
                // 数値でない場合はNumberFormatExceptionになるので、無視で良い
            }
        }
        return R.mipmap.empty;
    }

    /**
     * 風速(10倍)のリミットから取得した画像リソースを返す
     *
     * @param windSpeed 風速を表す文字列
     * @return 画像のリソースID
     */
    public static int getImageResIdFromWindSpeed(final String windSpeed) {
        if (windSpeed != null) {
            try {
                float speed = Float.valueOf(windSpeed);
                // "5.0" becomes 50, which is beyond 30 and 40 but within 60, giving
                // weather_wind_strength_2. "3.0" becomes 30 and still gives empty, because the
                // limits are inclusive.
                int s = Math.round(speed * 10);
                if (s < 0) {
                    return WIND_POWER_MUL10_LIMITS[0].mImageResId;
                }
                // "NaN" parses, and Math.round turns it into 0, so it lands on the first, empty
                // entry.
                for (int i = 0; i < WIND_POWER_MUL10_LIMITS.length; i++) {
                    if (s <= WIND_POWER_MUL10_LIMITS[i].mLimit) {
                        return WIND_POWER_MUL10_LIMITS[i].mImageResId;
                    }
                }
            } catch (NumberFormatException e) {
                // 数値でない場合はNumberFormatExceptionになるので、無視で良い
            }
        }
        // Reached only for null or unparsable input, since every parsed value returns earlier.
        return R.mipmap.empty;
    }

    /**
     * リミットとそれに該当する画像のリソースIdを保持するクラス
     *
     */
    private static class Limit {
        /**
         * Inclusive upper bound, in tenths of the measured value, for which mImageResId applies.
         */
        int mLimit;
        int mImageResId;

        /**
         * コンストラクタ
         *
         * @param limit リミット値
         * @param imageResId リミットに該当する画像のリソースID
         */
        private Limit(final int limit, final int imageResId) {
            mLimit = limit;
            mImageResId = imageResId;
        }
    }
}
