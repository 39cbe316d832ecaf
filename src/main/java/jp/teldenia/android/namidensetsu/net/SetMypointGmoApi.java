/*
 * Builds a request handler that sends one type's my-point entries to the set_mypoint endpoint,
 * either appending them or sending them as the full list. createGmoApiHandler turns each entity
 * into indexed form fields, encodes the payload, and passes it to the handler with the caller's
 * response callback and a parser. The parser yields a new MyPointData without reading the reply.
 */
package jp.teldenia.android.namidensetsu.net;

import java.util.List;

import jp.teldenia.android.namidensetsu.data.MyPointData;
import jp.teldenia.android.namidensetsu.db.MyPointEntity;
import jp.teldenia.android.namidensetsu.util.SharedStringBuilder;

import org.json.JSONObject;

public class SetMypointGmoApi
{
	public static enum MODE {
		ADD,
		DELETE,
		REFRESH,
	}

	public static GmoApiHandler<MyPointData> createGmoApiHandler(int type, MODE mode, List<MyPointEntity> list, NetCommonResponse<MyPointData> netCommonHandler) {
		GmoApiCommon.RequestParameter requestParam = new GmoApiCommon.RequestParameter();
		requestParam.addDefault();
		requestParam.addParameter("my_point_type", Integer.toString(type));
		// i is the zero-based position used in each field name. With two entities the fields are
		// mypoint_list[0][key_code], mypoint_list[0][key_value], mypoint_list[1][key_code] and
		// mypoint_list[1][key_value]. An empty list sends only the type and append fields.
		int i = 0;
		for( MyPointEntity entity : list ) {
			requestParam.addParameter(SharedStringBuilder.get().append("mypoint_list[").append(i).append("][key_code]").toString(), Integer.toString(entity.mId));
			requestParam.addParameter(SharedStringBuilder.get().append("mypoint_list[").append(i).append("][key_value]").toString(), entity.mParameter);
			i++;
		}
		// Only ADD sends append=1. DELETE and REFRESH both send append=0, so those two modes build
		// identical requests.
		if( mode == MODE.ADD ) {
			requestParam.addParameter("append", "1");
		}
		else {
			requestParam.addParameter("append", "0");
		}
		String requestBody = requestParam.createPayload();

		GmoApiHandler<MyPointData> gmoApiHandler = new GmoApiHandler<MyPointData>("https://api3.surf-api.example/gmo-api/v1/member/set_mypoint", requestBody, netCommonHandler, new ParseJson());
		return gmoApiHandler;
	}

	private static class ParseJson implements NetCommonHandler.ParseJsonCallback<MyPointData> {

		@Override
		public MyPointData parseJson(JSONObject memberJson) {
			MyPointData result = new MyPointData();
			return result;
		}
		
	}
}
