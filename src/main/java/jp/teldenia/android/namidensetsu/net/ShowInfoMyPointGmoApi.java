/*
 * Fetches one of three member lists from the show_info endpoint and turns it into a
 * MyPointHeaderEntity. The caller's type number selects the target_type that is sent. Through the
 * parser's stored copy, the same number also selects the JSON array key read from the reply, so
 * the numbers 1 to 3 must match in both switches. Entries keep their reply order and are numbered,
 * and a repeated key_code and key_value pair keeps only its last occurrence.
 */
package jp.teldenia.android.namidensetsu.net;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.teldenia.android.namidensetsu.data.MyPointData;
import jp.teldenia.android.namidensetsu.db.MyPointEntity;
import jp.teldenia.android.namidensetsu.db.MyPointHeaderEntity;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowInfoMyPointGmoApi
{
	public static GmoApiHandler<MyPointData> createGmoApiHandler(int type, NetCommonResponse<MyPointData> netCommonHandler) {
		Map<String, String> requestParam = new HashMap<String, String>();
		GmoApiCommon.setDefaultRequestParameter(requestParam);
		requestParam.put("app_type", "2");
		String targetType = null;
		// Types 1, 2 and 3 map to MY_POINT, RESENT_ENTRY and MY_TOOL. Any other value throws, so
		// no handler is made for it.
		switch (type) {
		case 1:
			targetType = "MY_POINT";
			break;
		case 2:
			targetType = "RESENT_ENTRY";
			break;
		case 3:
			targetType = "MY_TOOL";
			break;
		default:
			throw new RuntimeException();
		}
		requestParam.put("target_type", targetType);
		String requestBody = GmoApiCommon.createPayload(requestParam);

		GmoApiHandler<MyPointData> gmoApiHandler = new GmoApiHandler<MyPointData>("https://api3.surf-api.example/gmo-api/v1/member/show_info", requestBody, netCommonHandler, new ParseJson(type));
		return gmoApiHandler;
	}

	private static class ParseJson implements NetCommonHandler.ParseJsonCallback<MyPointData> {
		/**
		 * The type passed to the builder, kept so the reply is read under the matching list key.
		 */
		private int mType;

		private ParseJson(int type) {
			mType = type;
		}
		@Override
		public MyPointData parseJson(JSONObject memberJson) {
			MyPointData result = new MyPointData();
			try {
				JSONObject resultJson = memberJson.getJSONObject("result");
				String key;
				switch( mType ) {
				case 1:
					key = "my_point_list";
					break;
				case 2:
					key = "my_resent_list";
					break;
				case 3:
					key = "my_tool_list";
					break;
				default:
					DebugDevelopment.throwException();
					key = "abcde";
				}
				// If the list key is absent, no header entity is set, so the result carries none.
				if( resultJson.has(key) ) {
					JSONArray pinPointMasterJson = resultJson.getJSONArray(key);
					MyPointHeaderEntity headerEntity = new MyPointHeaderEntity();
					headerEntity.mType = mType;

					// Holds one dupKey for each entity in headerEntity.mList, at the same index.
					// An index found here therefore also removes the matching entity.
					List<String> checkDupList = new ArrayList<String>();
					for( int n = 0 ; n < pinPointMasterJson.length() ; n++ ) {
						JSONObject pinPointMasterJo = pinPointMasterJson.getJSONObject(n);
						
						String parameter = pinPointMasterJo.getString("key_value");
						// An earlier entry with the same key_code and key_value is dropped so the later one is kept
						String dupKey = pinPointMasterJo.getInt("key_code") + ":" + parameter;
						int index = checkDupList.indexOf(dupKey);
						if( index > -1 ) {
							checkDupList.remove(index);
							headerEntity.mList.remove(index);
						}

						MyPointEntity entity = new MyPointEntity();
						entity.mType = mType;
						// mSortOrder is the 1-based position in the reply, not in the deduplicated
						// list. For reply entries A, B, A, the list ends as B with order 2, then A
						// with order 3.
						entity.mSortOrder = n + 1;
						entity.mId = pinPointMasterJo.getInt("key_code");
						entity.mParameter = parameter;

						headerEntity.mList.add(entity);
						checkDupList.add(dupKey);
					}
					result.setHeaderEntity(headerEntity);
				}
			}
			catch( JSONException e ) {
				DebugDevelopment.printStackTrace(e);
			}
			return result;
		}
		
	}
}
