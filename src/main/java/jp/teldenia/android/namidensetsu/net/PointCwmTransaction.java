/*
 * Requests "jma-cwm" forecast rows for a point or a coast and parses the first entry of the
 * reply's points into a PointCwmData. For POINT the id is sent as the id parameter. For COAST the
 * coast entry is looked up in DataHolder and its mesh id is sent as meshid instead. Both ids go to
 * ParseJson, so a reply that names the mesh id is stored under the caller's id.
 */
package jp.teldenia.android.namidensetsu.net;

import java.util.HashMap;
import java.util.Map;

import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.data.PointCwmData;
import jp.teldenia.android.namidensetsu.db.CoastListEntity;
import jp.teldenia.android.namidensetsu.db.PointCwmEntity;
import jp.teldenia.android.namidensetsu.db.PointCwmHeaderEntity;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;
import jp.teldenia.android.namidensetsu.table.Constants;
import jp.teldenia.android.namidensetsu.util.CalendarUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PointCwmTransaction {
    public static TransactionHandler<PointCwmData> createTransactionHandler(
            Constants.POINT_TYPE pointType, final String id, NetCommonResponse<PointCwmData> response) {
        Map<String, String> param = new HashMap<>();
        TransactionCommon.setDefaultRequestParameter2(param);

        param.put("token", "99999999");
        param.put("dataid", "jma-cwm");

        // Stays empty unless the COAST branch finds an entity; the parser compares the reply's id
        // against this value.
        String meshId = "";
        switch (pointType) {
            case POINT:
                param.put("id", id);
                break;
            case COAST:
                CoastListEntity entity = DataHolder.getInstance().mCoastListData.getEntity(id);
                // When no coast entity matches, neither id nor meshid is put into the parameters.
                if (entity != null) {
                    meshId = entity.mCwmMeshId;
                    param.put("meshid", meshId);
                } else {
                    DebugDevelopment.throwException();
                }
                break;
            default:
                DebugDevelopment.throwException();
                break;
        }

        String url = TransactionCommon.createUrl(
                "https://api1.forecast.example/api/",
                "point.php",
                param);
        return new TransactionHandler<>(url, response, new ParseJson(id, meshId));
    }

    /**
     * Holds the requested id and mesh id captured in createTransactionHandler; parseJson needs
     * both to name the stored rows.
     */
    private static class ParseJson implements NetCommonHandler.ParseJsonCallback<PointCwmData> {
        private String mPointId;
        private String mMeshId;

        private ParseJson(String pointId, String meshId) {
            mPointId = pointId;
            mMeshId = meshId;
        }

        @Override
        public PointCwmData parseJson(JSONObject json) {
            PointCwmData data = new PointCwmData();

            try {
                PointCwmHeaderEntity entity = new PointCwmHeaderEntity();
                if (json.has("points")) {
                    JSONArray pointsArray = json.getJSONArray("points");
                    // Only the first point is read; an empty points array throws JSONException and
                    // the result becomes null.
                    JSONObject pointObject = pointsArray.getJSONObject(0);

                    // A response keyed by the mesh id is stored under the requested id
                    String pointId = pointObject.getString("id");
                    if (pointId.equals(mMeshId)) {
                        pointId = mPointId;
                    }
                    entity.mPointId = pointId;

                    String updateDate = pointObject.getString("procdate");
                    entity.mUpdateDate = CalendarUtil.getDateFromGmt9PackedString(updateDate);

                    if (pointObject.has("content")) {
                        JSONArray contentArray = pointObject.getJSONArray("content");
                        for (int j = 0; j < contentArray.length(); j++) {
                            JSONObject contentObject = contentArray.getJSONObject(j);

                            PointCwmEntity param = new PointCwmEntity();
                            param.mPointId = pointId;

                            String date = contentObject.getString("dt");
                            param.mDate = CalendarUtil.getDateFromGmt9PackedString(date);

                            // Tide direction comes from sdc as an int, while the height and period
                            // stay strings.
                            param.mTideDirectionId = contentObject.getInt("sdc");

                            param.mTideHeight = contentObject.getString("ht");

                            param.mTideCycle = contentObject.getString("pd");

                            entity.mList.add(param);
                        }
                    }
                }

                // The header is set even when points is missing, giving an empty header with no id
                // rather than null.
                data.setHeaderEntity(entity);
            } catch (JSONException e) {
                DebugDevelopment.printStackTrace(e);
                data = null;
            }

            return data;
        }
    }
}
