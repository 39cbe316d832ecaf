/*
 * Creates the web API call that sends a useful-button count_type ("1" or "2") for a pinpoint and
 * turns the reply's point_count into a CountPushUsefulButtonEntity. The factory sends the member
 * token, count type, pinpoint id and formatted time. The string point id and the Date are not
 * sent, but are carried into ParseJson so that the parsed entity is keyed to them.
 */
package jp.teldenia.android.namidensetsu.net;

import java.util.Date;

import jp.teldenia.android.namidensetsu.data.CountPushUsefulButtonData;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.db.CountPushUsefulButtonEntity;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;
import jp.teldenia.android.namidensetsu.util.CalendarUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CountPushUsefulButtonWebApi {

    /**
     * ポイントに参考になるボタンをタップした回数を取得、カウントアップの作成.
     *
     * @param isClick true で count_type "2"、false で "1" を送る
     */
    public static WebApiHandler<CountPushUsefulButtonData> createWebApiHandler(
            int pinpointId, boolean isClick, Date nowDate, String pointId, NetCommonResponse<CountPushUsefulButtonData> response) {
        JSONObject jsonBody = new JSONObject();
        WebApiCommon.setDefaultRequestParameter(jsonBody);
        try {
            // Reads the member token from the shared DataHolder when the handler is created, so
            // the user data must already be set at that point.
            jsonBody.put("access_token", DataHolder.getInstance().mUserData.getMemberToken());
            jsonBody.put("count_type", isClick ? "2" : "1");
            jsonBody.put("pinpoint_id", pinpointId);
            // The same Date is formatted here and later stored as epoch milliseconds in the
            // entity, so the time that was sent and the stored time refer to the same instant.
            jsonBody.put("measurement_time", CalendarUtil.getStringFromCalendar(nowDate));
        } catch (JSONException e) {
            DebugDevelopment.printStackTrace(e);
        }

        String url = "https://api3.api-host.example/api/countpushusefulbutton";
        return new WebApiHandler<>(url, jsonBody, response, new ParseJson(pointId, nowDate));
    }

    private static class ParseJson implements NetCommonHandler.ParseJsonCallback<CountPushUsefulButtonData> {
        /**
         * These are kept from creation time because the parser reads only point_count from the
         * reply.
         */
        private String mPointId;
        private Date mMeasurementDate;

        private ParseJson(String pointId, Date nowDate) {
            mPointId = pointId;
            mMeasurementDate = nowDate;
        }

        @Override
        public CountPushUsefulButtonData parseJson(JSONObject body) {
            CountPushUsefulButtonData data = new CountPushUsefulButtonData();
            try {

                CountPushUsefulButtonEntity entity = new CountPushUsefulButtonEntity();
                entity.mPointId = mPointId;
                // getTime() gives milliseconds since the epoch for the Date that was passed to the
                // factory.
                entity.mMeasurementDateSerial = mMeasurementDate.getTime();
                // A missing or non-integer point_count throws JSONException, which turns the whole
                // result into null.
                entity.mCount = body.getInt("point_count");
                data.setCount(entity);
            } catch (JSONException e) {
                DebugDevelopment.printStackTrace(e);
                data = null;
            }

            return data;
        }
    }
}
