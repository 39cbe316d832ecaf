/*
 * Fetches wrfr01 wind forecast rows for one point or coast and parses the first entry of the reply
 * into a PointWrfData. A point request sends its own id; a coast request looks the coast up in
 * DataHolder's coast list and sends its WRF mesh id instead. The parser keeps both ids and
 * relabels the reply when it comes back under the mesh id. Each row needs dt, wdc and ws.
 */
package jp.teldenia.android.namidensetsu.net;

import java.util.HashMap;
import java.util.Map;

import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.data.PointWrfData;
import jp.teldenia.android.namidensetsu.db.CoastListEntity;
import jp.teldenia.android.namidensetsu.db.PointWrfEntity;
import jp.teldenia.android.namidensetsu.db.PointWrfHeaderEntity;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;
import jp.teldenia.android.namidensetsu.table.Constants;
import jp.teldenia.android.namidensetsu.util.CalendarUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PointWrfTransaction {
  private static class ParseJson implements NetCommonHandler.ParseJsonCallback<PointWrfData> {
    /**
     * Id the caller asked for; becomes the stored point id when the reply uses the mesh id.
     */
    private String mPointId;
    /**
     * Mesh id sent for a coast request, empty for a point request.
     */
    private String mMeshId;

    private ParseJson(String pointId, String meshId) {
      mPointId = pointId;
      mMeshId = meshId;
    }

    @Override
    public PointWrfData parseJson(JSONObject setup_data) {
      PointWrfData data = new PointWrfData();
      try {
        PointWrfHeaderEntity entity = new PointWrfHeaderEntity();
        JSONArray objs;
        if (setup_data.has("points")) {
          objs = setup_data.getJSONArray("points");
        } else {
          objs = null;
        }
        if (objs != null) {
          // Any further entries in points are ignored; an empty array throws here and the result
          // becomes null.
          JSONObject obj = objs.getJSONObject(0);
          String pointId = obj.getString("id");
          // a coast request answers with the mesh id; map it back to the requested id
          if (pointId.equals(mMeshId)) {
            pointId = mPointId;
          }
          // For coast "C1" mapped to mesh "M4", a reply id of "M4" is stored as "C1" on the header
          // and on each row; a point request keeps the reply id as given.
          entity.mPointId = pointId;
          entity.mUpdateDate = CalendarUtil.getDateFromGmt9PackedString(obj.getString("procdate"));
          if (obj.has("content")) {
            JSONArray contents = obj.getJSONArray("content");
            for (int j = 0; j < contents.length(); j++) {
              JSONObject content = contents.getJSONObject(j);
              PointWrfEntity history = new PointWrfEntity();
              history.mPointId = entity.mPointId;
              history.mDate = CalendarUtil.getDateFromGmt9PackedString(content.getString("dt"));
              // A row missing ws, or missing wdc or holding a non-numeric wdc, throws and discards
              // the whole reply.
              history.mWindDirectionId = content.getInt("wdc");
              history.mWindSpeed = content.getString("ws");
              entity.mList.add(history);
            }
          }
        }
        // Also reached with an empty header when points is absent, so the caller gets a non-null
        // result without rows.
        data.setHeaderEntity(entity);
      } catch (JSONException e) {
        DebugDevelopment.printStackTrace(e);
        data = null;
      }
      return data;
    }
  }

  public static TransactionHandler<PointWrfData> createTransactionHandler(Constants.POINT_TYPE pointType, final String pointId, NetCommonResponse<PointWrfData> response) {
    String meshId;
    Map<String, String> fromValues = new HashMap<String, String>();
    TransactionCommon.setDefaultRequestParameter2(fromValues);
    fromValues.put("token", "99999999");
    fromValues.put("dataid", "wrfr01");
    switch (pointType) {
      case POINT:
        fromValues.put("id", pointId);
        meshId = "";
        break;
      case COAST:
        // If the coast id is unknown, no id or meshid is added and the case is reported via
        // DebugDevelopment.throwException.
        CoastListEntity entity = DataHolder.getInstance().mCoastListData.getEntity(pointId);
        if (entity != null) {
          meshId = entity.mWrfMeshId;
          fromValues.put("meshid", meshId);
        } else {
          meshId = "";
          DebugDevelopment.throwException();
        }
        break;
      default:
        meshId = "";
        DebugDevelopment.throwException();
        break;
    }
    String url = TransactionCommon.createUrl("https://api1.wave-forecast.example/api/", "point.php", fromValues);
    return new TransactionHandler<>(url, response, new PointWrfTransaction.ParseJson(pointId, meshId));
  }
}
