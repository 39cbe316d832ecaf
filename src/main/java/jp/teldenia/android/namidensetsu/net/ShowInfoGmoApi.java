/*
 * Builds handlers for the member show_info endpoint with target_type INFO and parses the member's
 * profile from the reply. One overload always uses the default parameters. The other sends a
 * caller-given member token with a fixed app_type, and falls back to the defaults when that token
 * is null. The parser copies name, payment, id and two numeric fields out of the reply's result
 * object.
 */
package jp.teldenia.android.namidensetsu.net;

import java.util.HashMap;
import java.util.Map;

import jp.teldenia.android.namidensetsu.data.ShowInfoData;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;
import jp.teldenia.android.namidensetsu.util.OtherUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowInfoGmoApi
{
	public static GmoApiHandler<ShowInfoData> createGmoApiHandler(NetCommonResponse<ShowInfoData> netCommonHandler) {
		Map<String, String> requestParam = new HashMap<String, String>();
		GmoApiCommon.setDefaultRequestParameter(requestParam);
		requestParam.put("target_type", "INFO");
		String requestBody = GmoApiCommon.createPayload(requestParam);

		GmoApiHandler<ShowInfoData> gmoApiHandler = new GmoApiHandler<ShowInfoData>("https://api3.surf-api.example/gmo-api/v1/member/show_info", requestBody, netCommonHandler, new ParseJson());
		return gmoApiHandler;
	}
	public static GmoApiHandler<ShowInfoData> createGmoApiHandler(String memberToken, NetCommonResponse<ShowInfoData> netCommonHandler) {
		Map<String, String> requestParam = new HashMap<String, String>();
		// A null token falls back to the defaults, so the call then sends the same request as the
		// one-argument overload.
		if( memberToken == null ) {
			GmoApiCommon.setDefaultRequestParameter(requestParam);
		}
		else {
			requestParam.put("member_token", memberToken);
			requestParam.put("app_type", "2");
		}
		requestParam.put("target_type", "INFO");
		String requestBody = GmoApiCommon.createPayload(requestParam);

		GmoApiHandler<ShowInfoData> gmoApiHandler = new GmoApiHandler<ShowInfoData>("https://api3.surf-api.example/gmo-api/v1/member/show_info", requestBody, netCommonHandler, new ParseJson());
		return gmoApiHandler;
	}

	private static class ParseJson implements NetCommonHandler.ParseJsonCallback<ShowInfoData> {

		@Override
		public ShowInfoData parseJson(JSONObject memberJson) {
			ShowInfoData result = new ShowInfoData();
			try {
				JSONObject resultJson = memberJson.getJSONObject("result");
				result.mUserName = resultJson.getString("name");
				result.mPayment= resultJson.getString("payment");
				String tmpLegendPoint = resultJson.getString("legend_point");
				// An empty legend_point string is stored as -1 to mark it unset. Otherwise the
				// string is parsed, so "120" becomes 120.
				if( !OtherUtil.isEmptyString(tmpLegendPoint) ) {
					result.mLegendPoint = Integer.valueOf(tmpLegendPoint);
				}
				else {
					result.mLegendPoint = -1;
				}
				// surfing_start_date is parsed whole as an integer into the start-year field, and
				// an empty string gives -1.
				String tmpSurfingStartYear = resultJson.getString("surfing_start_date");
				if( !OtherUtil.isEmptyString(tmpSurfingStartYear) ) {
					result.mSurfingStartYear = Integer.valueOf(tmpSurfingStartYear);
				}
				else {
					result.mSurfingStartYear = -1;
				}
				result.mUserID = resultJson.getString("id");
			}
			catch( JSONException e ) {
				DebugDevelopment.printStackTrace(e);
			}
			return result;
		}
		
	}
}
