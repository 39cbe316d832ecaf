package jp.teldenia.android.namidensetsu.config;

/**
 * Cache periods of the fetch processes. A process skips its request (unless forced) while the
 * cached data was confirmed no longer than the period ago, i.e. while
 * lastConfirmTime >= now - period. All values are in milliseconds.
 */
public class Config {
    private static final long MINUTE_MILLIS = 60L * 1000L;
    private static final long HOUR_MILLIS = 60L * MINUTE_MILLIS;

    // ---------------------------------------------------------------------------------------------
    // Warnings (chukeiho.php, tokubetsukeiho.php; the tsunami check shares the latter)

    /** 注意報・警報 */
    public static final long CHUKEIHO_TRANSACTION_CHECK_CYCLE_MILLIS = 5 * MINUTE_MILLIS;
    /** 特別警報 (also used by the tsunami check) */
    public static final long TOKUBETSU_KEIHO_TRANSACTION_CHECK_CYCLE_MILLIS = 5 * MINUTE_MILLIS;

    // ---------------------------------------------------------------------------------------------
    // Observations and live reports (updated every few minutes on the servers)

    /** Live condition report of points (getpointweatherinformation) */
    public static final long GET_POINT_WEATHER_INFORMATION_WEB_API_CHECK_CYCLE_MILLIS = 10 * MINUTE_MILLIS;
    /** Read/click count of the "useful" button of a report (countpushusefulbutton) */
    public static final long COUNT_PUSH_USEFUL_BUTTON_WEB_API_CHECK_CYCLE_MILLIS = 10 * MINUTE_MILLIS;
    /** Rain analysis (point.php jma-srf-anal) */
    public static final long POINT_ANAL_TRANSACTION_CHECK_CYCLE_MILLIS = 10 * MINUTE_MILLIS;
    /** Thunder nowcast (point.php jma-nowc) */
    public static final long POINT_NOWC_TRANSACTION_CHECK_CYCLE_MILLIS = 10 * MINUTE_MILLIS;
    /** Observed wind and temperature (point.php jma-qma) */
    public static final long POINT_QMA_TRANSACTION_CHECK_CYCLE_MILLIS = 10 * MINUTE_MILLIS;
    /** Observed waves (point.php rvb) */
    public static final long POINT_RVB_TRANSACTION_CHECK_CYCLE_MILLIS = 10 * MINUTE_MILLIS;
    /** Report and camera movies (movie.php) */
    public static final long MOVIE_TRANSACTION_CHECK_CYCLE_MILLIS = 10 * MINUTE_MILLIS;

    // ---------------------------------------------------------------------------------------------
    // Forecasts and summaries (model runs and written summaries change a few times a day)

    /** Wave summary of an area, today and future (getwavegeneralsituation) */
    public static final long GET_WAVE_GENERAL_SITUATION_WEB_API_CHECK_CYCLE_MILLIS = 30 * MINUTE_MILLIS;
    /** Weather forecast (point.php jma-msm-gsm) */
    public static final long POINT_MSM_TRANSACTION_CHECK_CYCLE_MILLIS = HOUR_MILLIS;
    /** Wind forecast (point.php wrfr01) */
    public static final long POINT_WRF_TRANSACTION_CHECK_CYCLE_MILLIS = HOUR_MILLIS;
    /** Coastal wave forecast (point.php jma-cwm) */
    public static final long POINT_CWM_TRANSACTION_CHECK_CYCLE_MILLIS = HOUR_MILLIS;
    /** Combined forecast (point_comb.php) */
    public static final long POINT_COMB_TRANSACTION_CHECK_CYCLE_MILLIS = HOUR_MILLIS;
    /** Buoy forecast (point.php gfs) */
    public static final long POINT_GFS_TRANSACTION_CHECK_CYCLE_MILLIS = HOUR_MILLIS;
    /** Wave forecast of buoys and far points (point.php mww3) */
    public static final long POINT_MWW3_TRANSACTION_CHECK_CYCLE_MILLIS = HOUR_MILLIS;
    /** Sea surface temperature (point.php msst, daily values) */
    public static final long POINT_MSST_TRANSACTION_CHECK_CYCLE_MILLIS = 3 * HOUR_MILLIS;

    // ---------------------------------------------------------------------------------------------
    // Rarely changing data

    /** News categories (webview address 5900) */
    public static final long NEW_CATEGORY_GET_CONNECTION_CHECK_CYCLE_MILLIS = 6 * HOUR_MILLIS;
    /** Present campaign of the month (getpresentinformation) */
    public static final long GET_PRESENT_INFORMATION_WEB_API_CHECK_CYCLE_MILLIS = 6 * HOUR_MILLIS;
    /** The user's present draw results (getpresentappliedresult) */
    public static final long GET_PRESENT_APPLIED_RESULT_WEB_API_CHECK_CYCLE_MILLIS = HOUR_MILLIS;
    /** Guide data of a point: address, facilities, dangers (getpointbasedata) */
    public static final long GET_POINT_BASE_DATA_WEB_API_CHECK_CYCLE_MILLIS = 24 * HOUR_MILLIS;
}
