/*
 * Requests "jma-lfm" point forecasts for one id and parses every entry of points into a header
 * with its own rows. The id, position, name, datadate and procdate are required at point level,
 * and dt is required for each row. The other row fields go through getStringValue, so a missing
 * key gives an empty string instead of ending the parse.
 */
package jp.teldenia.android.namidensetsu.net;

import java.util.HashMap;
import java.util.Map;

import jp.teldenia.android.namidensetsu.data.PointLfmData;
import jp.teldenia.android.namidensetsu.db.PointLfmEntity;
import jp.teldenia.android.namidensetsu.db.PointLfmHeaderEntity;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;
import jp.teldenia.android.namidensetsu.util.CalendarUtil;
import jp.teldenia.android.namidensetsu.util.OtherUtil;
import jp.teldenia.android.namidensetsu.util.SharedStringBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PointLfmTransaction {
    public static TransactionHandler<PointLfmData> createTransactionHandler(
            final String id, NetCommonResponse<PointLfmData> response) {
        Map<String, String> param = new HashMap<>();
        TransactionCommon.setDefaultRequestParameter2(param);

        param.put("apiver", "1.0");
        param.put("dataid", "jma-lfm");
        SharedStringBuilder.get();
        param.put("id", id);

        String url = TransactionCommon.createUrl(
                "https://api1.forecast.example/api/",
                "point.php",
                param);
        return new TransactionHandler<>(url, response, new ParseJson());
    }

    private static class ParseJson implements NetCommonHandler.ParseJsonCallback<PointLfmData> {
        @Override
        public PointLfmData parseJson(JSONObject json) {
            PointLfmData data = new PointLfmData();

            try {
                if (json.has("points")) {
                    JSONArray pointsArray = json.getJSONArray("points");
                    // Each point builds a fresh header, which is passed to data through
                    // setHeaderEntity at the end of its iteration, so with several points the last
                    // one is set last.
                    for (int i = 0; i < pointsArray.length(); i++) {
                        JSONObject pointObject = pointsArray.getJSONObject(i);

                        PointLfmHeaderEntity entity = new PointLfmHeaderEntity();

                        String pointId = pointObject.getString("id");
                        entity.mPointId = pointId;

                        entity.mLatitude = pointObject.getDouble("lat");
                        entity.mLongitude = pointObject.getDouble("lon");
                        entity.mName = pointObject.getString("name");

                        String startDate = pointObject.getString("datadate");
                        entity.mStartDate = CalendarUtil.getDateFromGmt9PackedString(startDate);

                        String updateDate = pointObject.getString("procdate");
                        entity.mUpdateDate = CalendarUtil.getDateFromGmt9PackedString(updateDate);

                        // currdate is read from the top level, not from the point, so every point
                        // gets the same current date; without the key mCurrentDate is left as
                        // constructed.
                        if (json.has("currdate")) {
                            String currentDate = json.getString("currdate");
                            entity.mCurrentDate = CalendarUtil.getDateFromGmt9PackedString(currentDate);
                        }

                        if (pointObject.has("content")) {
                            JSONArray contentArray = pointObject.getJSONArray("content");
                            for (int j = 0; j < contentArray.length(); j++) {
                                JSONObject contentObject = contentArray.getJSONObject(j);

                                PointLfmEntity param = new PointLfmEntity();
                                param.mPointId = pointId;

                                String date = contentObject.getString("dt");
                                param.mDate = CalendarUtil.getDateFromGmt9PackedString(date);

                                param.mRain = getStringValue(contentObject, "apcp");
                                param.mPressure = getStringValue(contentObject, "prmsl");
                                param.mCloudCover = getStringValue(contentObject, "tcdc");
                                param.mTemperature = getStringValue(contentObject, "tmp");
                                // wd is converted with Integer.valueOf only when it is present and
                                // non-empty; otherwise mWindDirectionId keeps its default.
                                if (contentObject.has("wd")) {
                                    String windDirection = contentObject.getString("wd");
                                    if (!OtherUtil.isEmptyString(windDirection)) {
                                        param.mWindDirectionId = Integer.valueOf(windDirection);
                                    }
                                }
                                param.mWindSpeed = getStringValue(contentObject, "ws");
                                param.mRelativeHumidity = getStringValue(contentObject, "rh");
                                param.mWeatherValue = getStringValue(contentObject, "wx");

                                entity.mList.add(param);
                            }
                        }

                        data.setHeaderEntity(entity);
                    }
                }
            } catch (JSONException e) {
                DebugDevelopment.printStackTrace(e);
                data = null;
            }

            return data;
        }

        /**
         * Returns the value for key, or "" when getString throws; for example a row without prmsl
         * gets mPressure "" and parsing continues.
         */
        private String getStringValue(JSONObject json, String key) {
            String value = "";
            try {
                value = json.getString(key);
            } catch (JSONException e) {
                // nop
            }
            return value;
        }
    }
}
