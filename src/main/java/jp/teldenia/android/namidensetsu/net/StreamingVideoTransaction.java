/*
 * Requests recorded videos for a set of spots from movie.php and parses them into a
 * StreamingVideoHeaderEntity list. The caller's map from spot id to movie type is used twice. Its
 * keys form the comma-separated spotid parameter, and the parser looks up each returned spot id in
 * it to set the entity's movie type. The limit and date parameters are added only when given.
 */
package jp.teldenia.android.namidensetsu.net;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import jp.teldenia.android.namidensetsu.data.StreamingVideoData;
import jp.teldenia.android.namidensetsu.db.StreamingVideoEntity;
import jp.teldenia.android.namidensetsu.db.StreamingVideoHeaderEntity;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;
import jp.teldenia.android.namidensetsu.util.CalendarUtil;
import jp.teldenia.android.namidensetsu.util.OtherUtil;
import jp.teldenia.android.namidensetsu.util.SharedStringBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StreamingVideoTransaction
{
	public static TransactionHandler<StreamingVideoData> createTransactionHandler(Map<String, Integer> spotIdDatas, Date limitDate, String defaultRecordCount, NetCommonResponse<StreamingVideoData> netCommonHandler) {
		Map<String, String> apiParam = new HashMap<String, String>();
		TransactionCommon.setDefaultRequestParameter(apiParam);
		apiParam.put("token", "99999999");
		// When isEmptyString reports the record count empty, no limit parameter is sent.
		if( !OtherUtil.isEmptyString(defaultRecordCount) ) {
			apiParam.put("limit", defaultRecordCount);
		}
		// A null date sends no date parameter. Otherwise the date is formatted by CalendarUtil.
		if( limitDate != null ) {
			apiParam.put("date", CalendarUtil.getyyyyMMddStringFromDate(limitDate));
		}

		// Ids are joined with commas in the map's iteration order, so keys A and B give A,B. The
		// comma is written only before the second and later ids, which relies on get returning an
		// empty builder. An empty map sends an empty spotid.
		StringBuilder ids = SharedStringBuilder.get();
		for( Map.Entry<String, Integer> idDatas : spotIdDatas.entrySet() ) {
			if( ids.length() != 0 ) ids.append(',');
			ids.append(idDatas.getKey());
		}
		apiParam.put("spotid", ids.toString());

		String url = TransactionCommon.createUrl("https://api1.surf-api.example/api/", "movie.php", apiParam);
		TransactionHandler<StreamingVideoData> transactionHandler = new TransactionHandler<StreamingVideoData>(url, netCommonHandler, new ParseJson(spotIdDatas));
		return transactionHandler;
	}

	private static class ParseJson implements NetCommonHandler.ParseJsonCallback<StreamingVideoData> {
		/**
		 * Spot id to movie type; this is the same map whose keys were sent in the request.
		 */
		private Map<String, Integer> mSpotIdDatas;
		private ParseJson(Map<String, Integer> spotIdDatas) {
			mSpotIdDatas = spotIdDatas;
		}
		@Override
		public StreamingVideoData parseJson(JSONObject json) {
			StreamingVideoData result = new StreamingVideoData();
			try {
				if( json.has("obs") ) {
					StreamingVideoHeaderEntity streamingHeaderEntity = new StreamingVideoHeaderEntity();
					JSONArray streamingMovies = json.getJSONArray("obs");
					for( int movieIndex=0 ; movieIndex<streamingMovies.length() ; movieIndex++ ) {
						JSONObject streamingMovie = streamingMovies.getJSONObject(movieIndex);

						StreamingVideoEntity streamingEntity = new StreamingVideoEntity();
						streamingEntity.mSpotId = streamingMovie.getString("spot_id");
						streamingEntity.mMovieUrl = streamingMovie.getString("play_url");
						streamingEntity.mThumbnailUrl = streamingMovie.getString("thumbnail");
						streamingEntity.mDate = CalendarUtil.getDateFromGmt9PackedString(streamingMovie.getString("content_updated"));
						streamingEntity.mScore = streamingMovie.getString("score_text");
						// The movie type is not read from the reply. It comes from the caller's
						// map entry for this spot id.
						streamingEntity.mMovieType = mSpotIdDatas.get(streamingEntity.mSpotId).intValue();
						streamingHeaderEntity.mList.add(streamingEntity);
						// mSpotId is overwritten on each pass, so after the loop it holds the last
						// entry's spot id. With no entries it is left unset.
						streamingHeaderEntity.mSpotId = streamingEntity.mSpotId;
					}
					result.setHeaderEntity(streamingHeaderEntity);
				}
			}
			catch (JSONException e) {
				DebugDevelopment.printStackTrace(e);
				result = null;
			}
			return result;
		}
	}
}
