/*
 * Requests analysis data for a list of point ids and parses the "points" array into PointAnalData.
 * It is the only one of these request builders that uses setDefaultRequestParameter2, together
 * with a fixed "dataid". Each point becomes a PointAnalHeaderEntity with its update date and, when
 * "content" is present, one PointAnalEntity per content element.
 */
package jp.teldenia.android.namidensetsu.net;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.teldenia.android.namidensetsu.data.PointAnalData;
import jp.teldenia.android.namidensetsu.db.PointAnalEntity;
import jp.teldenia.android.namidensetsu.db.PointAnalHeaderEntity;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;
import jp.teldenia.android.namidensetsu.util.CalendarUtil;
import jp.teldenia.android.namidensetsu.util.SharedStringBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * データを取得する
 *
 *
 */
public class PointAnalTransaction {
  public static TransactionHandler<PointAnalData> createTransactionHandler(List<String> areaList,
      NetCommonResponse<PointAnalData> response) {
    Map<String, String> requestParam = new HashMap<String, String>();
    TransactionCommon.setDefaultRequestParameter2(requestParam);
    requestParam.put("token", "99999999");
    requestParam.put("dataid", "jma-srf-anal");
    StringBuilder builder = SharedStringBuilder.get();
    // Ids are joined by index position, so ["a","b"] gives "a,b" and an empty list gives an empty
    // string.
    for (int i = 0; i< areaList.size(); i++) {
      if (i != 0) {
        builder.append(',');
      }
      builder.append(areaList.get(i));
    }
    requestParam.put("id", builder.toString());

    String url = TransactionCommon.createUrl("https://api1.wavecast.example/api/","point.php", requestParam);
    return new TransactionHandler<PointAnalData>(url, response,
        new ParseJson());
  }


  private static class ParseJson implements NetCommonHandler.ParseJsonCallback<PointAnalData> {
    @Override
    public PointAnalData parseJson(JSONObject jsonObject) {
      PointAnalData res = new PointAnalData();
      try {
        // Without "points" the result is a non-null PointAnalData with no headers.
        if (jsonObject.has("points")) {
          JSONArray jsonArray = jsonObject.getJSONArray("points");
          for (int i = 0; i < jsonArray.length(); i++) {
            PointAnalHeaderEntity entity = new PointAnalHeaderEntity();
            jsonObject = jsonArray.getJSONObject(i);
            entity.mPointId = jsonObject.getString("id");
            // The "procdate" key is required; when it is missing, getString throws and the whole
            // parse fails.
            entity.mUpdateDate = CalendarUtil.getDateFromGmt9PackedString(jsonObject.getString("procdate"));
            // "content" is optional, so a point without it still produces a header, with an empty
            // list.
            if (jsonObject.has("content")) {
              JSONArray dataJsonArray = jsonObject.getJSONArray("content");
              for (int j = 0; j < dataJsonArray.length(); j++) {
                JSONObject dataJson = dataJsonArray.getJSONObject(j);
                PointAnalEntity anal = new PointAnalEntity();
                // Each child copies its parent's point id, so the id is kept on every row.
                anal.mPointId = entity.mPointId;
                anal.mDate = CalendarUtil.getDateFromGmt9PackedString(dataJson.getString("dt"));
                anal.mRainLevel = dataJson.getString("prec");
                entity.mList.add(anal);
              }
            }
            // setHeaderEntity is called once per point, in array order.
            res.setHeaderEntity(entity);
          }
        }
      } catch (JSONException e) {
        DebugDevelopment.printStackTrace(e);
        // Any error in any point or content element turns the whole result into null.
        res = null;
      }
      return res;
    }
  }
}
