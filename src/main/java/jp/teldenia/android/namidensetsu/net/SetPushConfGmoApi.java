/*
 * Builds a handler that posts the push on/off switch, the device token and the alarm's push type
 * to the set_push_conf endpoint. Parameters start from the shared defaults in a map and are then
 * added to or overwritten before the map is encoded into the request body. The parser returns a
 * fresh SetPushConfData without reading the reply.
 */
package jp.teldenia.android.namidensetsu.net;

import java.util.HashMap;
import java.util.Map;

import jp.teldenia.android.namidensetsu.data.SetPushConfData;
import jp.teldenia.android.namidensetsu.db.MailConfEntity;

import org.json.JSONObject;

public class SetPushConfGmoApi
{
	public static GmoApiHandler<SetPushConfData> createGmoApiHandler(boolean isOnOffPush, MailConfEntity.ALARM_TYPE type, String deviceToken, NetCommonResponse<SetPushConfData> netCommonHandler) {
		Map<String, String> requestParam = new HashMap<String, String>();
		GmoApiCommon.setDefaultRequestParameter(requestParam);
		// The boolean is sent as the string 1 for on and 0 for off. Because the push flag is put
		// after the defaults, it overwrites any default with the same key.
		requestParam.put("push_flag", isOnOffPush ? "1" : "0");
		requestParam.put("device_token", deviceToken);
		requestParam.put("device_type", "2");
		requestParam.put("push_type", type.getGmoApiParameter());
		String requestBody = GmoApiCommon.createPayload(requestParam);

		GmoApiHandler<SetPushConfData> gmoApiHandler = new GmoApiHandler<SetPushConfData>("https://api3.surf-api.example/gmo-api/v1/member/set_push_conf", requestBody, netCommonHandler, new ParseJson());
		return gmoApiHandler;
	}

	private static class ParseJson implements NetCommonHandler.ParseJsonCallback<SetPushConfData> {

		@Override
		public SetPushConfData parseJson(JSONObject memberJson) {
			SetPushConfData result = new SetPushConfData();
			return result;
		}
		
	}
}
