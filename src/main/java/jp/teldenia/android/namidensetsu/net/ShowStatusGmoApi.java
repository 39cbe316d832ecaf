/*
 * Asks the billing show_status endpoint for a member's join status, super-live flag and
 * registration date. It sends the caller's member token in place of the default one. The parser
 * fills ShowStatusData from the result object, or returns null when any of those fields is
 * missing.
 */
package jp.teldenia.android.namidensetsu.net;

import jp.teldenia.android.namidensetsu.data.ShowStatusData;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowStatusGmoApi
{
	public static GmoApiHandler<ShowStatusData> createGmoApiHandler(String memberToken, NetCommonResponse<ShowStatusData> netCommonHandler) {
		GmoApiCommon.RequestParameter requestParam = new GmoApiCommon.RequestParameter();
		// Defaults are added without a member token, so the one given by the caller is the only
		// token sent.
		requestParam.addDefaultWithoutMemberToken();
		requestParam.addParameterMemberToken(memberToken);
		String requestBody = requestParam.createPayload();

		GmoApiHandler<ShowStatusData> gmoApiHandler = new GmoApiHandler<ShowStatusData>("https://api3.surf-api.example/gmo-api/v1/billing/show_status", requestBody, netCommonHandler, new ParseJson());
		return gmoApiHandler;
	}

	private static class ParseJson implements NetCommonHandler.ParseJsonCallback<ShowStatusData> {

		@Override
		public ShowStatusData parseJson(JSONObject memberJson) {
			ShowStatusData result = new ShowStatusData();
			try {
				JSONObject resultJson = memberJson.getJSONObject("result");

				result.mJoinStatus = resultJson.getInt("join_status");
				// The JSON boolean is stored as an int: 1 for true and 0 for false.
				result.mIsSuperLive = resultJson.getBoolean("is_super_live") ? 1 : 0;
				result.mRegistrationDateText = resultJson.getString("registration_date");
			}
			catch( JSONException e ) {
				// The whole reply is logged along with the stack trace. Null is returned rather
				// than a partly filled object.
				DebugDevelopment.putLog(memberJson.toString());
				DebugDevelopment.printStackTrace(e);
				result = null;
			}
			return result;
		}
		
	}
}
