/*
 * Requests the rvb data set for a list of points and parses each point's rows of wind and tide
 * values into a PointRvbData. The factory joins the ids into one comma-separated id parameter and
 * builds the URL, and TransactionHandler calls ParseJson on the reply. Unlike the qma parser,
 * every row field except dt is optional here, so sparse rows are kept; a missing id, procdate or
 * dt, or a wrongly typed value, makes the parser return null.
 */
package jp.teldenia.android.namidensetsu.net;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.teldenia.android.namidensetsu.data.PointRvbData;
import jp.teldenia.android.namidensetsu.db.PointRvbEntity;
import jp.teldenia.android.namidensetsu.db.PointRvbHeaderEntity;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;
import jp.teldenia.android.namidensetsu.util.CalendarUtil;
import jp.teldenia.android.namidensetsu.util.OtherUtil;
import jp.teldenia.android.namidensetsu.util.SharedStringBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PointRvbTransaction {
  private static class ParseJson implements NetCommonHandler.ParseJsonCallback<PointRvbData> {
    @Override
    public PointRvbData parseJson(JSONObject setup_data) {
      PointRvbHeaderEntity entity;
      PointRvbEntity history;
      PointRvbData data = new PointRvbData();
      try {
        JSONArray objs;
        if (setup_data.has("points")) {
          objs = setup_data.getJSONArray("points");
        } else {
          objs = null;
        }
        // objs stays null when points is absent, which yields an empty but non-null PointRvbData.
        if (objs != null) {
          for (int i = 0; i < objs.length(); i++) {
            JSONObject obj = objs.getJSONObject(i);
            entity = new PointRvbHeaderEntity();
            entity.mPointId = obj.getString("id");
            entity.mUpdateDate = CalendarUtil.getDateFromGmt9PackedString(obj.getString("procdate"));
            if (obj.has("content")) {
              JSONArray contents = obj.getJSONArray("content");
              for (int j = 0; j < contents.length(); j++) {
                JSONObject content = contents.getJSONObject(j);
                history = new PointRvbEntity();
                history.mPointId = entity.mPointId;
                history.mDate = CalendarUtil.getDateFromGmt9PackedString(content.getString("dt"));
                // wdc arrives as a string here, not a number; an empty string leaves the wind
                // direction id as the entity initializes it, and a non-empty one goes through
                // Integer.valueOf, so "3" becomes 3.
                if (content.has("wdc")) {
                  String charDist = content.getString("wdc");
                  if (!OtherUtil.isEmptyString(charDist)) {
                    history.mWindDirectionId = Integer.valueOf(charDist);
                  }
                }
                // Absent string fields become "" rather than null, so later code can read them
                // without a null check.
                if (content.has("ws")) {
                  history.mWindSpeed = content.getString("ws");
                } else {
                  history.mWindSpeed = "";
                }
                // dir follows the same rule as wdc: converted only when present and non-empty,
                // otherwise left untouched.
                if (content.has("dir")) {
                  String charDist = content.getString("dir");
                  if (!OtherUtil.isEmptyString(charDist)) {
                    history.mTideDirectionId = Integer.valueOf(charDist);
                  }
                }
                if (content.has("ht")) {
                  history.mTideHeight = content.getString("ht");
                } else {
                  history.mTideHeight = "";
                }
                if (content.has("pd")) {
                  history.mTideCycle = content.getString("pd");
                } else {
                  history.mTideCycle = "";
                }
                entity.mList.add(history);
              }
            }
            // Headers are handed over one per point, in response order.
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

  public static TransactionHandler<PointRvbData> createTransactionHandler(List<String> pointIds, NetCommonResponse<PointRvbData> response) {
    Map<String, String> fromValues = new HashMap<String, String>();
    TransactionCommon.setDefaultRequestParameter2(fromValues);
    fromValues.put("token", "99999999");
    fromValues.put("dataid", "rvb");
    StringBuilder pointIdList = SharedStringBuilder.get();
    // Same joining as the other point requests: ids ["A", "B", "C"] become "A,B,C".
    for (int i = 0; i < pointIds.size(); i++) {
      if (i != 0) {
        pointIdList.append(',');
      }
      pointIdList.append(pointIds.get(i));
    }
    fromValues.put("id", pointIdList.toString());
    String url = TransactionCommon.createUrl("https://api1.wave-forecast.example/api/", "point.php", fromValues);
    return new TransactionHandler<>(url, response, new PointRvbTransaction.ParseJson());
  }
}
