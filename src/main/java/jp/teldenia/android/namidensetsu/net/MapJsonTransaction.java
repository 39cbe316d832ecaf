/*
 * Builds a map JSON request that targets either the history endpoint or the current one, depending
 * on type.isOld(). The parser turns the response into a header entity holding a timeline of
 * image-URL entities, spaced by the data interval. It uses the type and fore given at creation,
 * because the URL list's key and the start shift depend on them.
 */
package jp.teldenia.android.namidensetsu.net;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import jp.teldenia.android.namidensetsu.data.MapJsonData;
import jp.teldenia.android.namidensetsu.db.MapJsonEntity;
import jp.teldenia.android.namidensetsu.db.MapJsonHeaderEntity;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;
import jp.teldenia.android.namidensetsu.util.CalendarUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * MAPJSONトランザクション
 */
public class MapJsonTransaction {

    /**
     * ハンドラ生成
     *
     * @param mapId    マップ設定ID
     * @param type     データ種別
     * @param baseTime アクセス時刻
     * @param fore     fore項目
     * @param response レスポンス
     * @return ハンドラ
     */
    public static TransactionHandler<MapJsonData> createTransactionHandler(String mapId, MapJsonHeaderEntity.TYPE type, Date baseTime, int fore, NetCommonResponse<MapJsonData> response) {
        // isOld decides three things: the endpoint, how "date" is derived, and whether baseTime
        // and the parsed start are shifted.
        boolean oldData = type.isOld();
        Map<String, String> param = new HashMap<>();
        //固定値項目設定
        TransactionCommon.setDefaultRequestParameter2(param);
        param.put("mapid", mapId);
        param.put("dataid", type.getDataId());
        param.put("field", type.getType());
        param.put("out", "json");
        param.put("detail", "1");
        //過去か当日か
        if (oldData) {
            //過去
            baseTime = new Date(baseTime.getTime() + (fore - 2) * 3600 * 1000L);
        }
        String date = oldData ? getOldAccessDate(baseTime) : getAccessDate(baseTime);
        // A null date from getAccessDate means the "date" parameter is left out.
        if (date != null) {
            param.put("date", date);
        }
        //fore項目セット
        param.put("fore", Integer.toString(fore));
        //URL生成
        String url = TransactionCommon.createUrl(URL_BASE, oldData ? "map_history.php" : "map.php", param);
        //トランザクション生成して返す
        return new TransactionHandler<>(url, response, new ParseJson(type, fore));
    }

    /**
     * date項目hex文字列生成
     *
     * @param baseTime アクセス時刻
     * @return date項目hex文字列
     */
    private static String getAccessDate(Date baseTime) {
        long nowTime = new Date().getTime();
        long baseTimeMilli = baseTime.getTime();
        // 23時間以内ならdate項目を指定しない
        if ((nowTime - baseTimeMilli) / 82800000L == 0) {
            return null;
        }
        int accessHour = CalendarUtil.getHourFromDate(baseTime);
        // Same rounding as in MapImageTransaction: the latest of 3, 9, 15 or 21, with hours 0 to 2
        // falling back to the previous day's 21.
        int dataHour = (((accessHour + 21) / 6) * 6 + 27) % 24;
        Date date = CalendarUtil.getDateFromDate(baseTime, dataHour, 0, 0);
        if (accessHour <= 2) {
            date = CalendarUtil.getPrevDay(date, 1);
        }
        return CalendarUtil.getGmt0yyyyMMddHHmmssStringFromDate(date);
    }

    /**
     * 過去データ用date項目文字列生成
     *
     * @param baseTime アクセス時刻
     * @return date項目文字列
     */
    private static String getOldAccessDate(Date baseTime) {
        // History requests send the already shifted time as it is, with no rounding to a run hour.
        return CalendarUtil.getGmt0yyyyMMddHHmmssStringFromDate(baseTime);
    }

    private static final String URL_BASE = "https://api1.service.example/api/";

    private static class ParseJson implements NetCommonHandler.ParseJsonCallback<MapJsonData> {

        public ParseJson(MapJsonHeaderEntity.TYPE type, int fore) {
            mType = type;
            mFore = fore;
        }

        @Override
        public MapJsonData parseJson(JSONObject responseJsonObject) {
            MapJsonData model = new MapJsonData();
            try {
                boolean oldData = mType.isOld();
                //JSON分解
                MapJsonHeaderEntity headerEntity = new MapJsonHeaderEntity();
                // Every header key is required; any one missing turns the whole result into null.
                headerEntity.mMapId = responseJsonObject.getString("mapid");
                headerEntity.mType = mType;
                headerEntity.mStartDate = CalendarUtil.getDateFromGmt0PackedString(responseJsonObject.getString("datadate"));
                headerEntity.mCycleMinutes = responseJsonObject.getInt("dataint");
                headerEntity.mUser = responseJsonObject.getString("user");
                headerEntity.mPassword = responseJsonObject.getString("pass");
                //URLリスト取得
                JSONObject jMapXXXX = responseJsonObject.getJSONObject("map" + mType.getType());
                JSONArray jsonArray = jMapXXXX.getJSONArray("urls");
                if (oldData) {
                    // Mirrors the shift made on the request. With a 60-minute interval and fore 5,
                    // the start moves 180 minutes earlier.
                    headerEntity.mStartDate = new Date(headerEntity.mStartDate.getTime() - headerEntity.mCycleMinutes * 60 * 1000L * (mFore - 2));
                }
                //MAPJsonEntityリスト取得
                for (int i = 0; i < jsonArray.length(); i++) {
                    MapJsonEntity entity = new MapJsonEntity();
                    // The entry for index i is dated start + i × interval; with 60 minutes, that
                    // is start, +1 hour, +2 hours, and so on.
                    entity.mDate = new Date(headerEntity.mStartDate.getTime() + headerEntity.mCycleMinutes * 60 * 1000L * i);
                    entity.mUrl = jsonArray.getString(i);
                    headerEntity.mEntities.put(entity.mDate, entity);
                }
                // The end is the date of the last entry; an empty "urls" array puts it one
                // interval before the start.
                headerEntity.mEndDate = new Date(headerEntity.mStartDate.getTime() + headerEntity.mCycleMinutes * 60 * 1000L * (headerEntity.mEntities.size() - 1));
                model.setHeaderEntity(headerEntity);
            } catch (JSONException e) {
                DebugDevelopment.printStackTrace(e);
                model = null;
            }
            return model;
        }

        /**
         * Set once in the constructor and read on every parse.
         */
        private MapJsonHeaderEntity.TYPE mType;
        private int mFore;
    }
}
