/*
 * Requests movie entries for a set of spot ids and groups the reply by spot. The caller's map
 * supplies the ids, whose keys are joined into the "spotid" parameter, and the movie type for each
 * spot, which ParseJson keeps and copies into every MovieEntity. ParseJson creates a
 * MovieHeaderEntity the first time a spot_id appears and appends each movie to that header's list.
 */
package jp.teldenia.android.namidensetsu.net;

import java.util.HashMap;
import java.util.Map;

import jp.teldenia.android.namidensetsu.data.MovieData;
import jp.teldenia.android.namidensetsu.db.MovieEntity;
import jp.teldenia.android.namidensetsu.db.MovieHeaderEntity;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;
import jp.teldenia.android.namidensetsu.util.CalendarUtil;
import jp.teldenia.android.namidensetsu.util.SharedStringBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MovieTransaction {
  /**
   * The map keys go into the query, while the Integer values never leave the device; the same map
   * is handed to ParseJson so types can be matched to the spots in the reply.
   */
  public static TransactionHandler<MovieData> createTransactionHandler(
      Map<String, Integer> spotId , NetCommonResponse<MovieData> response) {

    Map<String, String> requestParam = new HashMap<String, String>();
    TransactionCommon.setDefaultRequestParameter(requestParam);
    requestParam.put("token", "99999999");
    // The per-request limit is fixed at 11.
    requestParam.put("limit", Integer.toString(11));

    StringBuilder builder = SharedStringBuilder.get();
    for (Map.Entry<String, Integer> entry : spotId.entrySet()) {
      // A comma goes in only when the builder already has content, so keys "a" and "b" give "a,b",
      // in the map's own iteration order.
      if (builder.length() != 0) {
        builder.append(',');
      }
      builder.append(entry.getKey());
    }
    requestParam.put("spotid", builder.toString());

    String url = TransactionCommon
        .createUrl("https://api1.wavecast.example/api/", "movie.php", requestParam);
    return new TransactionHandler<MovieData>(url, response,
        new MovieTransaction.ParseJson(spotId));
  }

  private static class ParseJson implements NetCommonHandler.ParseJsonCallback<MovieData> {
    /**
     * Maps spot id to movie type. The parser shares this reference with the caller rather than
     * holding a copy.
     */
    private Map<String, Integer> mSpotIdDatas;

    private ParseJson(Map<String, Integer> spotIdDatas) {
      mSpotIdDatas = spotIdDatas;
    }

    @Override
    public MovieData parseJson(JSONObject jsonObject) {
      MovieData res = new MovieData();
      try {
        if (jsonObject.has("obs")) {
          JSONArray jsonArray = jsonObject.getJSONArray("obs");
          for (int i = 0; i < jsonArray.length(); i++) {
            jsonObject = jsonArray.getJSONObject(i);
            String spotId = jsonObject.getString("spot_id");

            // Groups by spot: the first element for a spot creates and registers its header, and
            // later elements with the same spot_id reuse it. Movies therefore keep their array
            // order within each spot.
            MovieHeaderEntity headerEntity = res.getHeaderEntity(spotId);
            if (headerEntity == null) {
              headerEntity = new MovieHeaderEntity();
              headerEntity.mSpotId = spotId;
              res.addHeaderEntity(headerEntity);
            }

            MovieEntity entity = new MovieEntity();
            entity.mSpotId = spotId;
            entity.mMovieUrl = jsonObject.getString("play_url");
            entity.mThumbnailUrl = jsonObject.getString("thumbnail");
            entity.mDate = CalendarUtil.getDateFromGmt9PackedString(jsonObject.getString("content_updated"));
            entity.mScore = jsonObject.getString("score_text");
            // The type comes from the caller's map under the spot_id the server returned, not from
            // the JSON.
            entity.mMovieType = mSpotIdDatas.get(entity.mSpotId);
            headerEntity.mList.add(entity);
          }
        }
      } catch (JSONException e) {
        DebugDevelopment.printStackTrace(e);
        // Any missing key or bad element turns the whole result into null, which the request
        // listener reports as JSON_PARSE_ERROR.
        res = null;
      }
      return res;
    }
  }
}
