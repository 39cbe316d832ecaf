/*
 * Requests the jma-qma data set for a list of observation points and turns the JSON reply into a
 * PointQmaData. createTransactionHandler joins the ids into one id parameter, builds the URL and
 * pairs it with a ParseJson instance that the TransactionHandler calls on the reply. The parser
 * builds one header entity per element of points and one child entity per content row, and returns
 * null if a required key is missing or has the wrong type.
 */
package jp.teldenia.android.namidensetsu.net;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.teldenia.android.namidensetsu.data.PointQmaData;
import jp.teldenia.android.namidensetsu.db.PointQmaEntity;
import jp.teldenia.android.namidensetsu.db.PointQmaHeaderEntity;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;
import jp.teldenia.android.namidensetsu.util.CalendarUtil;
import jp.teldenia.android.namidensetsu.util.SharedStringBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PointQmaTransaction {
  private static class ParseJson implements NetCommonHandler.ParseJsonCallback<PointQmaData> {
    @Override
    public PointQmaData parseJson(JSONObject setup_data) {
      PointQmaHeaderEntity entity;
      PointQmaEntity history;
      PointQmaData data = new PointQmaData();
      try {
        JSONArray objs;
        // Without a points array the result is an empty but non-null PointQmaData, so callers see
        // no data rather than an error.
        if (setup_data.has("points")) {
          objs = setup_data.getJSONArray("points");
          for (int i = 0; i < objs.length(); i++) {
            JSONObject obj = objs.getJSONObject(i);
            entity = new PointQmaHeaderEntity();
            entity.mPointId = obj.getString("id");
            entity.mUpdateDate = CalendarUtil.getDateFromGmt9PackedString(obj.getString("procdate"));
            if (obj.has("content")) {
              JSONArray contents = obj.getJSONArray("content");
              for (int j = 0; j < contents.length(); j++) {
                JSONObject content = contents.getJSONObject(j);
                history = new PointQmaEntity();
                history.mPointId = entity.mPointId;
                history.mDate = CalendarUtil.getDateFromGmt9PackedString(content.getString("dt"));
                // Only temperature is optional per row and falls back to an empty string; a row
                // lacking wdc or ws throws, and the whole reply is discarded as null.
                if (content.has("tmp")) {
                  history.mTemperature = content.getString("tmp");
                } else {
                  history.mTemperature = "";
                }
                history.mWindDirectionId = content.getInt("wdc");
                history.mWindSpeed = content.getString("ws");
                entity.mList.add(history);
              }
            }
            // Each point's header is handed to setHeaderEntity in turn, in the order the server
            // lists the points.
            data.setHeaderEntity(entity);
          }
        }
      } catch (JSONException e) {
        DebugDevelopment.printStackTrace(e);
        data = null;
      }
      return data;
    }
  }

  public static TransactionHandler<PointQmaData> createTransactionHandler(List<String> pointIds, NetCommonResponse<PointQmaData> response) {
    Map<String, String> fromValues = new HashMap<String, String>();
    TransactionCommon.setDefaultRequestParameter2(fromValues);
    fromValues.put("token", "99999999");
    fromValues.put("dataid", "jma-qma");
    StringBuilder pointIdList = SharedStringBuilder.get();
    // A comma goes before every id but the first, so ["101", "205"] yields "101,205" and an empty
    // list yields an empty id value.
    for (int i = 0; i < pointIds.size(); i++) {
      if (i != 0) {
        pointIdList.append(',');
      }
      pointIdList.append(pointIds.get(i));
    }
    fromValues.put("id", pointIdList.toString());
    String url = TransactionCommon.createUrl("https://api1.wave-forecast.example/api/", "point.php", fromValues);
    return new TransactionHandler<>(url, response, new PointQmaTransaction.ParseJson());
  }
}
