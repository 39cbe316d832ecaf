/*
 * Builds the request for a point's combined forecast and turns the JSON reply into a PointCombData
 * that bundles WRF, SWAN and MSM series for that point. createTransactionHandler builds the URL
 * from the default parameters plus the point id. It hands that URL and a ParseJson callback to
 * TransactionHandler. parseJson works in two passes: it takes each source's update date from
 * "rundates", then sorts every record in "datadates" into the WRF, SWAN or MSM header by its data
 * id. A source is attached to the result only when it received at least one record, and any
 * JSONException turns the whole result into null.
 */
package jp.teldenia.android.namidensetsu.net;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import jp.teldenia.android.namidensetsu.data.PointCombData;
import jp.teldenia.android.namidensetsu.data.PointMsmData;
import jp.teldenia.android.namidensetsu.data.PointSwanData;
import jp.teldenia.android.namidensetsu.data.PointWrfData;
import jp.teldenia.android.namidensetsu.db.PointCombHeaderEntity;
import jp.teldenia.android.namidensetsu.db.PointMsmEntity;
import jp.teldenia.android.namidensetsu.db.PointMsmHeaderEntity;
import jp.teldenia.android.namidensetsu.db.PointSwanEntity;
import jp.teldenia.android.namidensetsu.db.PointSwanHeaderEntity;
import jp.teldenia.android.namidensetsu.db.PointWrfEntity;
import jp.teldenia.android.namidensetsu.db.PointWrfHeaderEntity;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;
import jp.teldenia.android.namidensetsu.util.CalendarUtil;
import jp.teldenia.android.namidensetsu.util.OtherUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PointCombTransaction {
    /**
     * Returns a handler for the caller to run; response receives the parsed PointCombData or null.
     * The default parameters are filled before id is put, so a default key named id would be
     * replaced by pointId.
     */
    public static TransactionHandler<PointCombData> createTransactionHandler(
            final String pointId, NetCommonResponse<PointCombData> response) {
        Map<String, String> param = new HashMap<>();
        TransactionCommon.setDefaultRequestParameter2(param);

        param.put("id", pointId);

        String url = TransactionCommon.createUrl(
                "https://api1.forecast.example/api/",
                "point_comb.php",
                param);
        return new TransactionHandler<>(url, response, new ParseJson());
    }

    private static class ParseJson implements NetCommonHandler.ParseJsonCallback<PointCombData> {
        @Override
        public PointCombData parseJson(JSONObject json) {
            PointCombData data = new PointCombData();

            // The three headers fill up across both passes and are only linked into data at the
            // end, so a source listed in rundates but with no rows is dropped.
            PointWrfHeaderEntity wrfHeaderEntity = new PointWrfHeaderEntity();
            PointSwanHeaderEntity swanHeaderEntity = new PointSwanHeaderEntity();
            PointMsmHeaderEntity msmHeaderEntity = new PointMsmHeaderEntity();

            try {
                // A missing id throws JSONException and the whole parse returns null; this id is
                // copied into every header and row below.
                String pointId = json.getString("id");

                PointCombHeaderEntity pointCombHeaderEntity = new PointCombHeaderEntity();
                pointCombHeaderEntity.mPointId = pointId;
                data.setHeaderEntiry(pointCombHeaderEntity);

                // rundates is optional; without it each header keeps the update date its
                // constructor gives it.
                if (json.has("rundates")) {
                    JSONArray runDateArray = json.getJSONArray("rundates");
                    for (int i = 0; i < runDateArray.length(); i++) {
                        JSONObject runDateObject = runDateArray.getJSONObject(i);
                        String dataId = runDateObject.getString("dataid");

                        int kind;
                        // Maps the data id string to a numeric kind; eight ids are recognised and
                        // anything else becomes -1. For example "SWANR01" gives 1, while
                        // "JMA-NOWC" gives 6, which the next switch then ignores.
                        switch (dataId) {
                            case "WRFR01":
                                kind = 0;
                                break;
                            case "SWANR01":
                                kind = 1;
                                break;
                            case "JMA-MSM-GSM":
                                kind = 2;
                                break;
                            case "RVB":
                                kind = 3;
                                break;
                            case "JMA-SRF-ANAL":
                                kind = 4;
                                break;
                            case "JMA-SRF-FORE":
                                kind = 5;
                                break;
                            case "JMA-NOWC":
                                kind = 6;
                                break;
                            case "JMA-QMA":
                                kind = 7;
                                break;
                            default :
                                kind = -1;
                                break;
                        }

                        // procdate is read for every entry, including kinds that are discarded, so
                        // an entry of any kind without procdate aborts the whole parse.
                        String updateDateString = runDateObject.getString("procdate");
                        Date updateDate = CalendarUtil.getDateFromGmt9PackedString(updateDateString);

                        // Only WRF, SWAN and MSM data are kept
                        switch (kind) {
                            // If the same data id appears twice in rundates, the later entry's
                            // date overwrites the earlier one.
                            case 0:
                                wrfHeaderEntity.mPointId = pointId;
                                wrfHeaderEntity.mUpdateDate = updateDate;
                                break;
                            case 1:
                                swanHeaderEntity.mPointId = pointId;
                                swanHeaderEntity.mUpdateDate = updateDate;
                                break;
                            case 2:
                                msmHeaderEntity.mPointId = pointId;
                                msmHeaderEntity.mUpdateDate = updateDate;
                                break;
                        }

                    }
                }

                // Each datadates entry is one time step, and its foredata array holds one record
                // per source for that step.
                if (json.has("datadates")) {
                    JSONArray datasArray = json.getJSONArray("datadates");
                    for (int i = 0; i < datasArray.length(); i++) {
                        JSONObject dataObject = datasArray.getJSONObject(i);

                        String date = dataObject.getString("dt");
                        // An empty dt skips the step quietly, but a missing dt key still throws
                        // and ends the parse.
                        if (OtherUtil.isEmptyString(date)) {
                            continue;
                        }

                        Date convertedDate = CalendarUtil.getDateFromGmt9PackedString(date);
                        // A step without foredata adds nothing but does not stop the loop.
                        if (!dataObject.has("foredata")) {
                            continue;
                        }

                        JSONArray foreDataArray = dataObject.getJSONArray("foredata");
                        for (int j = 0; j < foreDataArray.length(); j++) {
                            JSONObject foreDataObject = foreDataArray.getJSONObject(j);

                            // contents is read before the data id is checked, so even a record of
                            // an ignored kind must carry a contents object or the parse fails.
                            JSONObject contentObject = foreDataObject.getJSONObject("contents");

                            String dataId = foreDataObject.getString("dataid");

                            int kind;
                            // Same mapping as in the rundates pass; the two switches must stay in
                            // step, or update dates and rows would land in different headers.
                            switch (dataId) {
                                case "WRFR01":
                                    kind = 0;
                                    break;
                                case "SWANR01":
                                    kind = 1;
                                    break;
                                case "JMA-MSM-GSM":
                                    kind = 2;
                                    break;
                                case "RVB":
                                    kind = 3;
                                    break;
                                case "JMA-SRF-ANAL":
                                    kind = 4;
                                    break;
                                case "JMA-SRF-FORE":
                                    kind = 5;
                                    break;
                                case "JMA-NOWC":
                                    kind = 6;
                                    break;
                                case "JMA-QMA":
                                    kind = 7;
                                    break;
                                default :
                                    kind = -1;
                                    break;
                            }

                            switch (kind) {
                                case 0: {
                                    PointWrfEntity entity = new PointWrfEntity();
                                    entity.mPointId = pointId;
                                    entity.mDate = convertedDate;
                                    // WRF rows read wind direction from wdc as an int and keep the
                                    // wind speed as the raw string.
                                    entity.mWindDirectionId = contentObject.getInt("wdc");
                                    entity.mWindSpeed = contentObject.getString("ws");

                                    wrfHeaderEntity.mList.add(entity);
                                }
                                break;
                                case 1: {
                                    PointSwanEntity entity = new PointSwanEntity();
                                    entity.mPointId = pointId;
                                    entity.mDate = convertedDate;
                                    // SWAN reads wind direction from wd, unlike WRF's wdc; dir, ht
                                    // and pd fill the tide fields.
                                    entity.mWindDirectionId = contentObject.getInt("wd");
                                    entity.mWindSpeed = contentObject.getString("ws");
                                    entity.mTideDirectionId = contentObject.getInt("dir");
                                    entity.mTideHeight = contentObject.getString("ht");
                                    entity.mTideCycle = contentObject.getString("pd");

                                    swanHeaderEntity.mList.add(entity);
                                }
                                break;
                                case 2: {
                                    PointMsmEntity entity = new PointMsmEntity();
                                    entity.mPointId = pointId;
                                    entity.mDate = convertedDate;
                                    // MSM rows hold the weather code and wind direction as ints,
                                    // and temperature, rain and speed as strings; any missing key
                                    // aborts the parse.
                                    entity.mWeatherId = contentObject.getInt("wx");
                                    entity.mTemperature = contentObject.getString("tmp");
                                    entity.mRain = contentObject.getString("apcp");
                                    entity.mWindDirectionId = contentObject.getInt("wd");
                                    entity.mWindSpeed = contentObject.getString("ws");

                                    msmHeaderEntity.mList.add(entity);
                                }
                                break;
                            }
                        }

                    }
                }

                // Sources with no rows leave their field in data unset, so a reply with only SWAN
                // rows yields data carrying just mSwanData.
                if (wrfHeaderEntity.mList.size() > 0) {
                    PointWrfData pointWrfData = new PointWrfData();
                    pointWrfData.setHeaderEntity(wrfHeaderEntity);
                    data.mWrfData = pointWrfData;
                }
                if (swanHeaderEntity.mList.size() > 0) {
                    PointSwanData pointSwanData = new PointSwanData();
                    pointSwanData.setHeaderEntity(swanHeaderEntity);
                    data.mSwanData = pointSwanData;
                }
                if (msmHeaderEntity.mList.size() > 0) {
                    PointMsmData pointMsmData = new PointMsmData();
                    pointMsmData.setHeaderEntity(msmHeaderEntity);
                    data.mMsmData = pointMsmData;
                }

            } catch (JSONException e) {
                // Partial results are discarded: the caller gets null rather than data with some
                // sources filled.
                DebugDevelopment.printStackTrace(e);
                data = null;
            }

            return data;
        }
    }
}
