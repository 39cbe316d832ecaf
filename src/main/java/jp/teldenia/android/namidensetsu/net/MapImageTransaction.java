/*
 * Builds map-image URLs from a map ID, a data type and a time, and draws them through
 * ImageLoaderManager's default Picasso instance. Each TYPE constant supplies the "dataid" and
 * "field" values. The current load works out the data run's date and the forecast offset "fore"
 * from the access hour.
 */
package jp.teldenia.android.namidensetsu.net;

import android.content.Context;
import android.widget.ImageView;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import jp.teldenia.android.namidensetsu.debug.DebugNet;
import jp.teldenia.android.namidensetsu.util.CalendarUtil;

/**
 * MAPイメージトランザクション
 */
public class MapImageTransaction {
    /**
     * データ種別
     */
    public enum TYPE {
        /**
         * Several constants share values: TIDE_CYCLE and RAIN both use field "p" and differ only
         * in dataid, while the three foreign types all use "mww3".
         */
        WIND {
            public String getDataId() {
                return "wrfr01";
            }

            public String getType() {
                return "w";
            }
        }/** 風 */,
        TIDE_HEIGHT {
            public String getDataId() {
                return "swanr01";
            }

            public String getType() {
                return "h";
            }
        }/** 潮高 */,
        TIDE_CYCLE {
            public String getDataId() {
                return "swanr01";
            }

            public String getType() {
                return "p";
            }
        }/** 潮周期 */,
        RAIN {
            public String getDataId() {
                return "gfs";
            }

            public String getType() {
                return "p";
            }
        }/** 雨量 */,
        ATMOSPHERE {
            public String getDataId() {
                return "gfs";
            }

            public String getType() {
                return "w";
            }
        }/** 気圧 */,
        WIND_FOREIGN {
            public String getDataId() {
                return "mww3";
            }

            public String getType() {
                return "w";
            }
        }/** 海外風 */,
        TIDE_HEIGHT_FOREIGN {
            public String getDataId() {
                return "mww3";
            }

            public String getType() {
                return "h";
            }
        }/** 海外潮高 */,
        TIDE_CYCLE_FOREIGN {
            public String getDataId() {
                return "mww3";
            }

            public String getType() {
                return "p";
            }
        }; /** 海外潮周期 */

        /**
         * Each constant above overrides both abstract methods, so each type carries its own dataid
         * and field pair.
         */
        public abstract String getDataId();

        public abstract String getType();
    }

    /**
     * マップイメージロード
     *
     * @param mapId     マップ設定ID
     * @param type      データ種別
     * @param baseTime  アクセス時刻
     * @param imageView イメージビュー
     */
    public static void load(String mapId, TYPE type, Date baseTime, ImageView imageView) {
        String s = createUrl(mapId, type, baseTime);
        DebugNet.putLog("load→" + s);
        ImageLoaderManager.draw(s, imageView);
    }

    /**
     * アクセスURL生成
     *
     * @param mapId    マップ設定ID
     * @param type     データ種別
     * @param baseTime アクセス時刻
     * @return アクセスURL
     */
    private static String createUrl(String mapId, TYPE type, Date baseTime) {
        Map<String, String> param = new HashMap<>();
        TransactionCommon.setDefaultRequestParameter2(param);
        // The same fixed token is sent on every map request.
        param.put("token", "99999999");
        param.put("mapid", mapId);
        param.put("dataid", type.getDataId());
        param.put("out", "image");
        param.put("field", type.getType());
        setDateAndFore(param, baseTime);
        return TransactionCommon.createUrl(URL_BASE, FILE_NAME, param);
    }

    /**
     * アクセス時刻をもとにMAP取得時刻を算出
     *
     * @param param    格納先
     * @param baseTime アクセス時刻
     */
    private static void setDateAndFore(Map<String, String> param, Date baseTime) {
        int accessHour = CalendarUtil.getHourFromDate(baseTime);
        // Rounds the hour down to the latest of 3, 9, 15 or 21. For example, hour 14 gives 35/6=5,
        // then 30+27=57, then 57%24=9. Hours 0 to 2 give 23/6=3, then 45%24=21.
        int dataHour = (((accessHour + 21) / 6) * 6 + 27) % 24;
        Date date = CalendarUtil.getDateFromDate(baseTime, dataHour, 0, 0);
        // For hours 0 to 2, the 21 o'clock run belongs to the previous day.
        if (accessHour <= 2) {
            date = CalendarUtil.getPrevDay(date, 1);
        }
        // Hours elapsed since the run: hour 1 gives (1-21+24)%24=4, and hour 14 gives 5, so fore
        // is always 0 to 5.
        long fore = (accessHour - dataHour + 24) % 24;
        param.put("date", CalendarUtil.getGmt0yyyyMMddHHmmssStringFromDate(date));
        param.put("fore", Long.toString(fore));
    }

    /**
     * マップイメージ読み込み
     *
     * @param mapId     マップ設定ID
     * @param fore      fore項目
     * @param type      データ種別
     * @param imageView ImageView
     * @param context   コンテキスト
     */
    @Deprecated
    public static void load(String mapId, int fore, TYPE type, ImageView imageView, Context context) {
        // Sends no "date", so the server picks the run, and fore is taken from the caller as
        // given.
        Map<String, String> param = new HashMap<>();
        TransactionCommon.setDefaultRequestParameter2(param);
        param.put("token", "99999999");
        param.put("mapid", mapId);
        param.put("dataid", type.getDataId());
        param.put("out", "image");
        param.put("field", type.getType());
        param.put("fore", Integer.toString(fore));
        String s = TransactionCommon.createUrl(URL_BASE, FILE_NAME, param);
        DebugNet.putLog("load→" + s);
        ImageLoaderManager.draw(s, imageView);
    }

    /**
     * 既存のイメージ取得通信をキャンセルします。
     *
     * @param imageView ImageView
     * @param context   コンテキスト
     */
    public static void cancel(ImageView imageView, Context context) {
        // Goes to the default Picasso instance, which is the one that both load methods use.
        ImageLoaderManager.cancel(imageView);
    }

    private static final String URL_BASE = "https://api1.service.example/api/";
    private static final String FILE_NAME = "map.php";
}
