/*
 * Fetches swanr01 forecast rows for a single point or coast and parses the first entry of the
 * reply into a PointSwanData. A point request carries its own id; a coast request carries the
 * coast's SWAN mesh id from DataHolder's coast list. The parser is given both ids so it can
 * relabel a reply that comes back under the mesh id. Every row needs dt, wd, ws, dir, ht and pd.
 */
package jp.teldenia.android.namidensetsu.net;

import java.util.HashMap;
import java.util.Map;

import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.data.PointSwanData;
import jp.teldenia.android.namidensetsu.db.CoastListEntity;
import jp.teldenia.android.namidensetsu.db.PointSwanEntity;
import jp.teldenia.android.namidensetsu.db.PointSwanHeaderEntity;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;
import jp.teldenia.android.namidensetsu.table.Constants;
import jp.teldenia.android.namidensetsu.util.CalendarUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PointSwanTransaction {
  private static class ParseJson implements NetCommonHandler.ParseJsonCallback<PointSwanData> {
    /**
     * Id the caller passed, used as the label when the reply names the mesh instead.
     */
    private String mPointId;
    /**
     * Mesh id sent in the request; empty for a point request.
     */
    private String mMeshId;

    private ParseJson(String pointId, String meshId) {
      mPointId = pointId;
      mMeshId = meshId;
    }

    @Override
    public PointSwanData parseJson(JSONObject setup_data) {
      PointSwanData data = new PointSwanData();
      try {
        PointSwanHeaderEntity entity = new PointSwanHeaderEntity();
        JSONArray objs;
        if (setup_data.has("points")) {
          objs = setup_data.getJSONArray("points");
        } else {
          objs = null;
        }
        if (objs != null) {
          // Only the first point is read; an empty points array makes getJSONObject(0) throw, and
          // the parser returns null.
          JSONObject obj = objs.getJSONObject(0);
          String pointId = obj.getString("id");
          // a coast request answers with the mesh id; map it back to the requested id
          if (pointId.equals(mMeshId)) {
            pointId = mPointId;
          }
          // For coast "C1" with mesh "M9", a reply id of "M9" matches mMeshId, so the header and
          // every row are stored under "C1"; for a point request the reply id is kept as sent.
          entity.mPointId = pointId;
          entity.mUpdateDate = CalendarUtil.getDateFromGmt9PackedString(obj.getString("procdate"));
          if (obj.has("content")) {
            JSONArray contents = obj.getJSONArray("content");
            for (int j = 0; j < contents.length(); j++) {
              JSONObject content = contents.getJSONObject(j);
              PointSwanEntity history = new PointSwanEntity();
              history.mPointId = entity.mPointId;
              history.mDate = CalendarUtil.getDateFromGmt9PackedString(content.getString("dt"));
              history.mWindDirectionId = content.getInt("wd");
              history.mWindSpeed = content.getString("ws");
              history.mTideDirectionId = content.getInt("dir");
              history.mTideHeight = content.getString("ht");
              history.mTideCycle = content.getString("pd");
              entity.mList.add(history);
            }
          }
        }
        // The header is set even when points is absent, so the result then holds a header with no
        // rows.
        data.setHeaderEntity(entity);
      } catch (JSONException e) {
        DebugDevelopment.printStackTrace(e);
        data = null;
      }
      return data;
    }
  }

  public static TransactionHandler<PointSwanData> createTransactionHandler(Constants.POINT_TYPE pointType, final String pointId, NetCommonResponse<PointSwanData> response) {
    String meshId;
    Map<String, String> fromValues = new HashMap<String, String>();
    TransactionCommon.setDefaultRequestParameter2(fromValues);
    fromValues.put("token", "99999999");
    fromValues.put("dataid", "swanr01");
    // Every branch assigns meshId, since the parser needs a value to compare the reply id against.
    switch (pointType) {
      case POINT:
        fromValues.put("id", pointId);
        meshId = "";
        break;
      case COAST:
        // A coast id missing from the coast list adds neither id nor meshid and is reported
        // through DebugDevelopment.throwException.
        CoastListEntity entity = DataHolder.getInstance().mCoastListData.getEntity(pointId);
        if (entity != null) {
          meshId = entity.mSwanMeshId;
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
    return new TransactionHandler<>(url, response, new PointSwanTransaction.ParseJson(pointId, meshId));
  }
}
