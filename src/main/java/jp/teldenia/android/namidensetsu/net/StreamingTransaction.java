/*
 * Builds a handler for the streaming.php endpoint, whose parameters go to createUrl rather than
 * into a request body. The parser turns the reply's obs array into StreamingEntity objects keyed
 * by streaming_id. Each entry's video URL, thumbnail and date are copied, with a blank score and
 * the movie type fixed at 2. A missing obs key gives a result without a header, and any JSON error
 * gives null.
 */
package jp.teldenia.android.namidensetsu.net;

import java.util.HashMap;
import java.util.Map;

import jp.teldenia.android.namidensetsu.data.StreamingData;
import jp.teldenia.android.namidensetsu.db.StreamingEntity;
import jp.teldenia.android.namidensetsu.db.StreamingHeaderEntity;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;
import jp.teldenia.android.namidensetsu.util.CalendarUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StreamingTransaction
{
	public static TransactionHandler<StreamingData> createTransactionHandler(NetCommonResponse<StreamingData> netCommonHandler) {
		Map<String, String> apiParam = new HashMap<String, String>();
		TransactionCommon.setDefaultRequestParameter(apiParam);
		// The fixed token is put after the defaults, so it overwrites any token they set.
		apiParam.put("token", "99999999");

		String url = TransactionCommon.createUrl("https://api1.surf-api.example/api/", "streaming.php", apiParam);
		TransactionHandler<StreamingData> transactionHandler = new TransactionHandler<StreamingData>(url, netCommonHandler, new ParseJson());
		return transactionHandler;
	}

	private static class ParseJson implements NetCommonHandler.ParseJsonCallback<StreamingData> {
		@Override
		public StreamingData parseJson(JSONObject json) {
			StreamingData result = new StreamingData();
			try {
				if( json.has("obs") ) {
					StreamingHeaderEntity streamingHeaderEntity = new StreamingHeaderEntity();
					JSONArray streamingMovies = json.getJSONArray("obs");
					for( int movieIndex=0 ; movieIndex<streamingMovies.length() ; movieIndex++ ) {
						JSONObject streamingMovie = streamingMovies.getJSONObject(movieIndex);

						StreamingEntity streamingEntity = new StreamingEntity();
						streamingEntity.mSpotId = streamingMovie.getString("streaming_id");
						streamingEntity.mMovieUrl = streamingMovie.getString("mov");
						streamingEntity.mThumbnailUrl = streamingMovie.getString("img");
						streamingEntity.mDate = CalendarUtil.getDateFromGmt9String(streamingMovie.getString("modify_date"));
						streamingEntity.mScore = "";
						streamingEntity.mMovieType = 2;
						// Entries are keyed by streaming_id, so a later entry with the same id
						// replaces the earlier one.
						streamingHeaderEntity.mMap.put(streamingEntity.mSpotId, streamingEntity);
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
