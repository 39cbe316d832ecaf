/*
 * Builds a handler that reports a store purchase to the billing set_status endpoint. The user type
 * picks kind_index, and the member token comes from either the DB copy of the user or the
 * in-memory one. The purchase token, product id and the app's own package name are then added
 * before the map is encoded. The parser returns a fresh SetStatusData without reading the reply.
 */
package jp.teldenia.android.namidensetsu.net;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.data.SetStatusData;
import jp.teldenia.android.namidensetsu.data.UserData;
import jp.teldenia.android.namidensetsu.util.ContextUtil;

import org.json.JSONObject;

public class SetStatusGmoApi
{
	public static GmoApiHandler<SetStatusData> createGmoApiHandler(UserData.USER_TYPE userType, String packageName, String productId, String purchaseToken, boolean isManualBilling, Context context, NetCommonResponse<SetStatusData> netCommonHandler) {
		DataHolder.getInstance().mUserData.getAndroidId();
		// The package name sent is read from the running app's package info through the context,
		// not taken from the packageName argument.
		String packageName2 = ContextUtil.getPackageInfo(context, 0).packageName;
		String kindIndex;
		// Only NORMAL and SUPER_LIVE map to a kind_index, as 1 and 2. Any other user type throws
		// before a request is built.
		switch (userType) {
		case NORMAL:
			kindIndex = "1";
			break;
		case SUPER_LIVE:
			kindIndex = "2";
			break;
		default:
			throw new RuntimeException(userType.toString());
		}
		Map<String, String> requestParam = new HashMap<String, String>();
		GmoApiCommon.setDefaultRequestParameter(requestParam);
        UserData newestUserData = new UserData();
        // This is a separate UserData filled through readFromDb(1). It is used only to decide
        // which member token to send.
        newestUserData.readFromDb(1);
		{
			// A temporarily registered user is sent with the member token stored in the DB
			if( newestUserData.getUserType() == UserData.USER_TYPE.TEMPORARY_REGISTRATION ) {
				requestParam.put("member_token", newestUserData.getMemberToken());
			}
			else {
				requestParam.put("member_token", DataHolder.getInstance().mUserData.getMemberToken());
			}
		}
		requestParam.put("app_type", "2");
		requestParam.put("kind_index", kindIndex);
		// isManualBilling becomes billing_release_status 1; otherwise it is 0.
		requestParam.put("billing_release_status", isManualBilling ? "1" : "0");
		requestParam.put("carrier_type", "8");
		// The purchase token is sent twice, as receipt_id and as token.
		requestParam.put("receipt_id", purchaseToken);
		requestParam.put("package_name", packageName2);
		requestParam.put("subscription_id", productId);
		requestParam.put("token", purchaseToken);
		String requestBody = GmoApiCommon.createPayload(requestParam);

		GmoApiHandler<SetStatusData> gmoApiHandler = new GmoApiHandler<SetStatusData>("https://api3.surf-api.example/gmo-api/v1/billing/set_status", requestBody, netCommonHandler, new ParseJson());
		return gmoApiHandler;
	}

	private static class ParseJson implements NetCommonHandler.ParseJsonCallback<SetStatusData> {

		@Override
		public SetStatusData parseJson(JSONObject memberJson) {
			SetStatusData result = new SetStatusData();
			return result;
		}
		
	}
}
