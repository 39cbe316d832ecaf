/*
 * Maps a direction index to Android resource ids, using one string table and seven image tables
 * with 17 entries each. Index 0 holds a placeholder, and indices 1 to 16 hold the sixteen compass
 * points. In the string table these run clockwise from direction_nne at 1 round to direction_n at
 * 16. Every getter clamps an index below 0 or above 16 to 0 before reading its array, so bad input
 * yields the placeholder instead of throwing ArrayIndexOutOfBoundsException. getText adds one more
 * step and resolves the clamped string id through a Context.
 */
package jp.teldenia.android.namidensetsu.table;

import android.content.Context;

import jp.teldenia.android.namidensetsu.R;

/**
 * 風向・波向のリソーステーブル.
 */
public final class DirectionTable {
	/**
	 * 風向のテキストリソースId
	 */
    private static final int[] TEXT_RESIDS = new int[]{R.string.empty, R.string.direction_nne, R.string.direction_ne,
    		R.string.direction_ene, R.string.direction_e, R.string.direction_ese, R.string.direction_se,
            R.string.direction_sse, R.string.direction_s, R.string.direction_ssw, R.string.direction_sw,
            R.string.direction_wsw, R.string.direction_w, R.string.direction_wnw, R.string.direction_nw,
            R.string.direction_nnw, R.string.direction_n};

    /**
     * 風向の画像リソースId
     */
    private static final int[] IMAGE_RESIDS = new int[]{R.mipmap.empty, R.mipmap.arrow01, R.mipmap.arrow02, R.mipmap.arrow03,
            R.mipmap.arrow04, R.mipmap.arrow05, R.mipmap.arrow06, R.mipmap.arrow07, R.mipmap.arrow08, R.mipmap.arrow09,
            R.mipmap.arrow10, R.mipmap.arrow11, R.mipmap.arrow12, R.mipmap.arrow13, R.mipmap.arrow14, R.mipmap.arrow15,
            R.mipmap.arrow16};

    /**
     * コンディション画面の風向のうごく画像リソースId
     */
    private static final int[] COND_IMAGE_RESIDS = new int[]{R.mipmap.empty, R.mipmap.cond_wind_01, R.mipmap.cond_wind_02,
            R.mipmap.cond_wind_03, R.mipmap.cond_wind_04, R.mipmap.cond_wind_05, R.mipmap.cond_wind_06, R.mipmap.cond_wind_07,
            R.mipmap.cond_wind_08, R.mipmap.cond_wind_09, R.mipmap.cond_wind_10, R.mipmap.cond_wind_11, R.mipmap.cond_wind_12,
            R.mipmap.cond_wind_13, R.mipmap.cond_wind_14, R.mipmap.cond_wind_15, R.mipmap.cond_wind_16};

    /**
     * コンディション画面の風向のベース画像リソースId
     */
    private static final int[] COND_BASE_IMAGE_RESIDS = new int[]{R.mipmap.empty, R.mipmap.cond_base_01, R.mipmap.cond_base_02,
            R.mipmap.cond_base_03, R.mipmap.cond_base_04, R.mipmap.cond_base_05, R.mipmap.cond_base_06, R.mipmap.cond_base_07,
            R.mipmap.cond_base_08, R.mipmap.cond_base_09, R.mipmap.cond_base_10, R.mipmap.cond_base_11, R.mipmap.cond_base_12,
            R.mipmap.cond_base_13, R.mipmap.cond_base_14, R.mipmap.cond_base_15, R.mipmap.cond_base_16};

    /**
     *コンディション一覧の風向きの画像リソースId
     */
    private static final int[] WEATHER_WIND_IMAGE_RESIDS = new int[]{R.mipmap.empty, R.mipmap.weather_wind_wind_01,
            R.mipmap.weather_wind_wind_02, R.mipmap.weather_wind_wind_03, R.mipmap.weather_wind_wind_04, R.mipmap.weather_wind_wind_05,
            R.mipmap.weather_wind_wind_06, R.mipmap.weather_wind_wind_07, R.mipmap.weather_wind_wind_08, R.mipmap.weather_wind_wind_09,
            R.mipmap.weather_wind_wind_10, R.mipmap.weather_wind_wind_11, R.mipmap.weather_wind_wind_12, R.mipmap.weather_wind_wind_13,
            R.mipmap.weather_wind_wind_14, R.mipmap.weather_wind_wind_15, R.mipmap.weather_wind_wind_16};

    /**
     * コンディション一覧の風向きのベース画像リソースId
     */
    private static final int[] WEATHER_WIND_BASE_IMAGE_RESIDS = new int[]{R.mipmap.weather_wind_base_xx, R.mipmap.weather_wind_base_01,
            R.mipmap.weather_wind_base_02, R.mipmap.weather_wind_base_03, R.mipmap.weather_wind_base_04, R.mipmap.weather_wind_base_05,
            R.mipmap.weather_wind_base_06, R.mipmap.weather_wind_base_07, R.mipmap.weather_wind_base_08, R.mipmap.weather_wind_base_09,
            R.mipmap.weather_wind_base_10, R.mipmap.weather_wind_base_11, R.mipmap.weather_wind_base_12, R.mipmap.weather_wind_base_13,
            R.mipmap.weather_wind_base_14, R.mipmap.weather_wind_base_15, R.mipmap.weather_wind_base_16};

    /**
     * コンディション一覧の波向きの画像リソースId
     */
    private static final int[] WEATHER_WAVE_IMAGE_RESIDS = new int[]{R.mipmap.empty, R.mipmap.weather_wave_wind_01,
            R.mipmap.weather_wave_wind_02, R.mipmap.weather_wave_wind_03, R.mipmap.weather_wave_wind_04, R.mipmap.weather_wave_wind_05,
            R.mipmap.weather_wave_wind_06, R.mipmap.weather_wave_wind_07, R.mipmap.weather_wave_wind_08, R.mipmap.weather_wave_wind_09,
            R.mipmap.weather_wave_wind_10, R.mipmap.weather_wave_wind_11, R.mipmap.weather_wave_wind_12, R.mipmap.weather_wave_wind_13,
            R.mipmap.weather_wave_wind_14, R.mipmap.weather_wave_wind_15, R.mipmap.weather_wave_wind_16};

    /**
     * コンディション一覧の波向きのベース画像リソースId
     */
    private static final int[] WEATHER_WAVE_BASE_IMAGE_RESIDS = new int[]{R.mipmap.weather_wave_xx, R.mipmap.weather_wave_01,
            R.mipmap.weather_wave_02, R.mipmap.weather_wave_03, R.mipmap.weather_wave_04, R.mipmap.weather_wave_05,
            R.mipmap.weather_wave_06, R.mipmap.weather_wave_07, R.mipmap.weather_wave_08, R.mipmap.weather_wave_09,
            R.mipmap.weather_wave_10, R.mipmap.weather_wave_11, R.mipmap.weather_wave_12, R.mipmap.weather_wave_13,
            R.mipmap.weather_wave_14, R.mipmap.weather_wave_15, R.mipmap.weather_wave_16};

    /**
     * 風向のテキストリソースIdを返す.
     * @param direction 風向を表すインデックス値
     * @return 風向きのリソースId
     */
    public static int getTextResId(final int direction) {
        // 範囲を超えていたら先頭の 空  を返す
        int tmpDirection = direction;
        // The bound is length - 1 rather than a fixed 16, so it follows the array's size. For
        // example, 4 returns R.string.direction_e, while 17 and -1 both become 0 and return
        // R.string.empty.
        if (tmpDirection < 0 || TEXT_RESIDS.length - 1 < tmpDirection) {
            tmpDirection = 0;
        }
        return TEXT_RESIDS[tmpDirection];
    }
    /**
     * Resolves the clamped id through context.getString, so context must be non-null. The
     * empty-string branch is taken only when the looked-up id equals -1. An out-of-range direction
     * such as 20 yields the text of R.string.empty.
     */
    public static String getText(final int direction, Context context) {
        int resId = getTextResId(direction);
        if (resId != -1) {
            return context.getString(resId);
        } else {
            return "";
        }
    }
    /**
     * 風向のリソースIdを返す.
     * @param direction 風向を表すインデックス値
     * @return 風向きのリソースId
     */
    public static int getImageResId(final int direction) {
        // Clamps the same way as getTextResId: 16 returns R.mipmap.arrow16, and anything outside 0
        // to 16 falls back to R.mipmap.empty.
        int tmpDirection = direction;
        if (tmpDirection < 0 || IMAGE_RESIDS.length - 1 < tmpDirection) {
            tmpDirection = 0;
        }
        return IMAGE_RESIDS[tmpDirection];
    }

    /**
     * コンディション画面の風向のうごく画像のリソースIdを返す.
     * @param direction 風向を表すインデックス値
     * @return 風向きのリソースId
     */
    public static int getCondImageResId(final int direction) {
        // Index 1 gives cond_wind_01, and so on up to 16. Any index outside 0 to 16 gives
        // R.mipmap.empty.
        int tmpDirection = direction;
        if (tmpDirection < 0 || COND_IMAGE_RESIDS.length - 1 < tmpDirection) {
            tmpDirection = 0;
        }
        return COND_IMAGE_RESIDS[tmpDirection];
    }

    /**
     * コンディション画面の風向のベース画像のリソースIdを返す.
     * @param direction 風向を表すインデックス値
     * @return 風向きのリソースId
     */
    public static int getCondBaseImageResId(final int direction) {
        // Pairs with getCondImageResId, since the same index picks the matching cond_base image.
        // Out-of-range input falls back to R.mipmap.empty.
        int tmpDirection = direction;
        if (tmpDirection < 0 || COND_BASE_IMAGE_RESIDS.length - 1 < tmpDirection) {
            tmpDirection = 0;
        }
        return COND_BASE_IMAGE_RESIDS[tmpDirection];
    }

    /**
     * コンディション一覧の風向画像のリソースIdを返す.
     * @param direction 風向を表すインデックス値
     * @return 風向きのリソースId
     */
    public static int getWeatherWindImageResId(final int direction) {
        // For example, 16 gives weather_wind_wind_16, while 99 is clamped to 0 and gives
        // R.mipmap.empty.
        int tmpDirection = direction;
        if (tmpDirection < 0 || WEATHER_WIND_IMAGE_RESIDS.length - 1 < tmpDirection) {
            tmpDirection = 0;
        }
        return WEATHER_WIND_IMAGE_RESIDS[tmpDirection];
    }

    /**
     * コンディション一覧の風向のベース画像のリソースIdを返す.
     * @param direction 風向を表すインデックス値
     * @return 風向きのリソースId
     */
    public static int getWeatherWindBaseImageResId(final int direction) {
        // Index 0 here is weather_wind_base_xx rather than R.mipmap.empty, so a zero or
        // out-of-range direction still shows that base image.
        int tmpDirection = direction;
        if (tmpDirection < 0 || WEATHER_WIND_BASE_IMAGE_RESIDS.length - 1 < tmpDirection) {
            tmpDirection = 0;
        }
        return WEATHER_WIND_BASE_IMAGE_RESIDS[tmpDirection];
    }

    /**
     * コンディション一覧の波向画像のリソースIdを返す.
     * @param direction 波向を表すインデックス値
     * @return 波向きのリソースId
     */
    public static int getWeatherWaveImageResId(final int direction) {
        // For example, 8 gives weather_wave_wind_08, while -3 is clamped to 0 and gives
        // R.mipmap.empty.
        int tmpDirection = direction;
        if (tmpDirection < 0 || WEATHER_WAVE_IMAGE_RESIDS.length - 1 < tmpDirection) {
            tmpDirection = 0;
        }
        return WEATHER_WAVE_IMAGE_RESIDS[tmpDirection];
    }

    /**
     * コンディション一覧の波向のベース画像のリソースIdを返す.
     * @param direction 波向を表すインデックス値
     * @return 波向きのリソースId
     */
    public static int getWeatherWaveBaseImageResId(final int direction) {
        // Index 0 here is weather_wave_xx rather than empty, so an out-of-range wave direction
        // falls back to that image.
        int tmpDirection = direction;
        if (tmpDirection < 0 || WEATHER_WAVE_BASE_IMAGE_RESIDS.length - 1 < tmpDirection) {
            tmpDirection = 0;
        }
        return WEATHER_WAVE_BASE_IMAGE_RESIDS[tmpDirection];
    }
}
