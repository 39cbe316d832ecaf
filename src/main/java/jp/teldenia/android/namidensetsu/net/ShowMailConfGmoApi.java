/*
 * Fetches the mail and push alarm settings for one alarm type from the show_mail_conf endpoint and
 * parses them into a MailConfHeaderEntity. The alarm type is sent as a request parameter and is
 * also kept by the parser, which stamps it on the header and on every alarm entity it builds.
 * MailConfHeaderEntity turns the reply's target number into the push and mail delivery flags. Each
 * object in alarm_list becomes one MailConfEntity, numbered in reply order.
 */
package jp.teldenia.android.namidensetsu.net;

import java.util.HashMap;
import java.util.Map;

import jp.teldenia.android.namidensetsu.data.MailConfData;
import jp.teldenia.android.namidensetsu.db.MailConfEntity;
import jp.teldenia.android.namidensetsu.db.MailConfHeaderEntity;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowMailConfGmoApi
{
	public static GmoApiHandler<MailConfData> createGmoApiHandler(MailConfEntity.ALARM_TYPE type, NetCommonResponse<MailConfData> netCommonHandler) {
		Map<String, String> requestParam = new HashMap<String, String>();
		GmoApiCommon.setDefaultRequestParameter(requestParam);
		requestParam.put("alarm_type", type.getGmoApiParameter());
		String requestBody = GmoApiCommon.createPayload(requestParam);

		GmoApiHandler<MailConfData> gmoApiHandler = new GmoApiHandler<MailConfData>("https://api3.surf-api.example/gmo-api/v1/member/show_mail_conf", requestBody, netCommonHandler, new ParseJson(type));
		return gmoApiHandler;
	}

	private static class ParseJson implements NetCommonHandler.ParseJsonCallback<MailConfData> {
		/**
		 * Alarm type from the request, copied onto the parsed header and entities because the
		 * reply is not read for it.
		 */
		private MailConfEntity.ALARM_TYPE mAlarmType;

		private ParseJson(MailConfEntity.ALARM_TYPE alarmType) {
			mAlarmType = alarmType;
		}
		@Override
		public MailConfData parseJson(JSONObject memberJson) {
			MailConfData result = new MailConfData();
			try {
				// The header is created before any checks. A reply without result therefore still
				// yields a header, with no entries and the delivery flags left unset.
				MailConfHeaderEntity headerEntity = new MailConfHeaderEntity();

				if( memberJson.has("result") ) {
					JSONObject resultJsonObject = memberJson.getJSONObject("result");

					int target;
					// A null or missing target is replaced by 9 before the delivery flags are
					// derived from it.
					if( !resultJsonObject.isNull("target") ) {
						target = resultJsonObject.getInt("target");
					}
					else {
						target = 9;
					}
					headerEntity.mIsDeliveryPush = MailConfHeaderEntity.getIsDeliveryPushFromGmoApiTargetParameter(target);
					headerEntity.mIsDeliveryMail = MailConfHeaderEntity.getIsDeliveryMailFromGmoApiTargetParameter(target);
					headerEntity.mAlarmType = mAlarmType;

					if( resultJsonObject.has("alarm_list") ) {
						JSONArray alarmListJson = resultJsonObject.getJSONArray("alarm_list");
						// An empty alarm_list leaves the header with no entries.
						if( alarmListJson.length() != 0 ) {
							String defaultParameter = alarmListJson.getString(0);
							// If the first element is the value 0 or 1, the list is skipped as
							// holding no alarms. Otherwise every element is read as an object with
							// all the keys below.
							if( alarmListJson.length() > 0 && !defaultParameter.equals("0") && !defaultParameter.equals("1") ) {
								// sortOrder starts at 1 and rises by one for each entity, so the
								// third alarm gets 3.
								int sortOrder = 1;
								for( int n = 0 ; n < alarmListJson.length() ; n++ ) {
									JSONObject alarmListJo = alarmListJson.getJSONObject(n);

									MailConfEntity entity = new MailConfEntity();
									entity.mAlarmType = mAlarmType;
									// Every key read with get is required. A single missing key
									// throws, and the whole parse returns null.
									entity.mAlarmId = alarmListJo.getLong("alarm_id");
									entity.mSortOrder = sortOrder;
									entity.mPinPointMaster = alarmListJo.getString("pin_point_master");
									entity.mCondition = alarmListJo.getInt("conditions");
									entity.mPrecipitationUse = alarmListJo.getInt("precipitation_use");
									entity.mPrecipitationValue = alarmListJo.getString("precipitation_value");
									entity.mPrecipitationMoreLess = alarmListJo.getInt("precipitation_more_less");
									entity.mTemperatureUse = alarmListJo.getInt("temperature_use");
									entity.mTemperatureValue = alarmListJo.getString("temperature_value");
									entity.mTemperatureMoreLess = alarmListJo.getInt("temperature_more_less");
									entity.mWindUse = alarmListJo.getInt("wind_use");
									entity.mWindDirection = alarmListJo.getInt("wind_direction");
									entity.mWindValue = alarmListJo.getString("wind_value");
									entity.mWindMoreLess = alarmListJo.getInt("wind_more_less");
									entity.mWaveUse = alarmListJo.getInt("wave_use");
									entity.mWaveHighValue = alarmListJo.getString("wave_high_value");
									entity.mWaveHighMoreLess = alarmListJo.getInt("wave_high_more_less");
									entity.mUndulationDirection = alarmListJo.getInt("undulation_direction");
									entity.mUndulationValue = alarmListJo.getString("undulation_value");
									entity.mUndulationMoreLess = alarmListJo.getInt("undulation_more_less");
									entity.mAm0Send = alarmListJo.getInt("am_0_send");
									entity.mAm7Send = alarmListJo.getInt("am_7_send");
									entity.mPm1Send = alarmListJo.getInt("pm_1_send");
									entity.mPm7Send = alarmListJo.getInt("pm_7_send");
									// The area alarm's own fields (alarm_type 2), sent back as set_mail_conf took them.
									entity.mSurfAreaId = alarmListJo.optInt("surf_area_id");
									// A missing surf_area_id becomes 0 through optInt. A missing
									// size or condition reaches getEnum as null.
									entity.mWaveAlarmSize = MailConfEntity.WAVE_ALARM_SIZE.getEnum(alarmListJo.optString("wave_alarm_size", null));
									entity.mWaveAlarmCondition = MailConfEntity.WAVE_ALARM_CONDITION.getEnum(alarmListJo.optString("wave_alarm_condition", null));

									headerEntity.mList.add(entity);
									sortOrder++;
								}
							}
						}
					}
				}
				result.setHeaderEntity(headerEntity);
			}
			catch( JSONException e ) {
				DebugDevelopment.printStackTrace(e);
				result = null;
			}
			return result;
		}
		
	}
}
