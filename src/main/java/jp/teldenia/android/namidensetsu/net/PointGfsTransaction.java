/*
 * Requests "gfs" point forecasts for one id and parses the first entry of points into a
 * PointGfsData holding a single header with one row per time step. Each row carries wind,
 * temperature, pressure, rain, humidity, cloud and weather values. Any JSONException ends the
 * parse with null.
 */
package jp.teldenia.android.namidensetsu.net;

import java.util.HashMap;
import java.util.Map;

import jp.teldenia.android.namidensetsu.data.PointGfsData;
import jp.teldenia.android.namidensetsu.db.PointGfsEntity;
import jp.teldenia.android.namidensetsu.db.PointGfsHeaderEntity;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;
import jp.teldenia.android.namidensetsu.table.Constants;
import jp.teldenia.android.namidensetsu.util.CalendarUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PointGfsTransaction {
    public static TransactionHandler<PointGfsData> createTransactionHandler(
            Constants.POINT_TYPE pointType, final String id, NetCommonResponse<PointGfsData> response) {
        Map<String, String> param = new HashMap<>();
        TransactionCommon.setDefaultRequestParameter2(param);

        param.put("token", "99999999");
        param.put("dataid", "gfs");
        param.put("id", id);

        String url = TransactionCommon.createUrl(
                "https://api1.forecast.example/api/",
                "point.php",
                param);
        return new TransactionHandler<>(url, response, new ParseJson(id));
    }

    private static class ParseJson implements NetCommonHandler.ParseJsonCallback<PointGfsData> {
        private String mPointId;

        private ParseJson(String pointId) {
            mPointId = pointId;
        }

        @Override
        public PointGfsData parseJson(JSONObject json) {
            PointGfsData data = new PointGfsData();

            try {
                PointGfsHeaderEntity entity = new PointGfsHeaderEntity();
                if (json.has("points")) {
                    JSONArray pointsArray = json.getJSONArray("points");
                        // Only index 0 is read; an empty points array throws and the result is
                        // null.
                        JSONObject pointObject = pointsArray.getJSONObject(0);

                        // The reply's id is stored as sent, with no mapping back to the requested
                        // id as in the CWM parser.
                        String pointId = pointObject.getString("id");
                        entity.mPointId = pointId;

                        String updateDate = pointObject.getString("procdate");
                        entity.mUpdateDate = CalendarUtil.getDateFromGmt9PackedString(updateDate);

                        if (pointObject.has("content")) {
                            JSONArray contentArray = pointObject.getJSONArray("content");
                            for (int j = 0; j < contentArray.length(); j++) {
                                JSONObject contentObject = contentArray.getJSONObject(j);

                                PointGfsEntity param = new PointGfsEntity();
                                param.mPointId = pointId;

                                String date = contentObject.getString("dt");
                                param.mDate = CalendarUtil.getDateFromGmt9PackedString(date);

                                // wdc and tmp go through getInt, so a value that is not numeric
                                // aborts the whole parse; the other fields are kept as strings.
                                param.mWindDirectionId = contentObject.getInt("wdc");

                                param.mWindSpeed = contentObject.getString("ws");

                                param.mTemperature = contentObject.getInt("tmp");

                                param.mAtmosphericPressure = contentObject.getString("sp");

                                param.mRainLevel = contentObject.getString("prec");

                                param.mRelativeHumidity = contentObject.getString("rh");

                                param.mCloud = contentObject.getString("cloud");

                                param.mWeatherValue = contentObject.getString("wx");

                                // Rows keep the order of the content array; nothing here sorts
                                // them by date.
                                entity.mList.add(param);
                            }
                        }
                }

                // Without a points key the result is still non-null, with an empty header.
                data.setHeaderEntity(entity);
            } catch (JSONException e) {
                DebugDevelopment.printStackTrace(e);
                data = null;
            }

            return data;
        }
    }
}
