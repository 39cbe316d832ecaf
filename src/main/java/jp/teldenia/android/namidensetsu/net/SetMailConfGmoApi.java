/*
 * Builds set_mail_conf requests that create, update or delete a mail alarm, or change which
 * deliveries are on. One overload handles weather alarms from a MailConfEntity, the other handles
 * wave alarms from separate arguments. Both gather form values, turn them into a payload with
 * GmoApiCommon and pair it with a parser that ignores the reply.
 */
package jp.teldenia.android.namidensetsu.net;

import java.util.HashMap;
import java.util.Map;

import jp.teldenia.android.namidensetsu.data.MailConfData;
import jp.teldenia.android.namidensetsu.db.MailConfEntity;
import jp.teldenia.android.namidensetsu.db.MailConfHeaderEntity;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;

import org.json.JSONObject;

public class SetMailConfGmoApi {
  /**
   * Each constant carries the code sent as condition_status: NEW "1", UPDATE "2", DELETE "9".
   */
  public enum EDIT_TYPE {
    NEW("1"),
    UPDATE("2"),
    DELETE("9"),
    CHANGE_DELIVERY("-1");

    private String mGmoApiParameter;

    EDIT_TYPE(final String gmoApiParameter) {
      mGmoApiParameter = gmoApiParameter;
    }

    public String getGmoApiParameter() {
      return mGmoApiParameter;
    }
  }

  /**
   * The reply body is not read; every reply handed to this parser yields a fresh, non-null
   * MailConfData.
   */
  private static class ParseJson implements NetCommonHandler.ParseJsonCallback<MailConfData> {
    @Override
    public MailConfData parseJson(JSONObject setup_data) {
      MailConfData data = new MailConfData();
      return data;
    }
  }

  public static GmoApiHandler<MailConfData> createGmoApiHandler(final EDIT_TYPE type, final MailConfEntity.ALARM_TYPE alarmType, final boolean isDelivery1, final boolean isDelivery2, final MailConfEntity entity, NetCommonResponse<MailConfData> response) {
    Map<String, String> fromValues = new HashMap<String, String>();
    GmoApiCommon.setDefaultRequestParameter(fromValues);
    fromValues.put("alarm_type", alarmType.getGmoApiParameter());
    // CHANGE_DELIVERY is checked first, so whatever the alarm type it sends only the target built
    // from the two delivery flags, and the entity is not read.
    if (type == EDIT_TYPE.CHANGE_DELIVERY) {
      fromValues.put("target", MailConfHeaderEntity.getGmoApiTargetParameterFromIsDeliveries(isDelivery1, isDelivery2));
    } else if (alarmType == MailConfEntity.ALARM_TYPE.WEATHER_ALARM) {
      fromValues.put("condition_status", type.getGmoApiParameter());
      // NEW and UPDATE send every condition field; DELETE sends none of them, so for DELETE only
      // the entity's mAlarmId is read.
      if ((type == EDIT_TYPE.NEW) || (type == EDIT_TYPE.UPDATE)) {
        fromValues.put("conditions", Integer.toString(entity.mCondition));
        fromValues.put("pin_point", entity.mPinPointMaster);
        fromValues.put("precipitation_use", Integer.toString(entity.mPrecipitationUse));
        fromValues.put("precipitation_value", entity.mPrecipitationValue);
        fromValues.put("precipitation_more_less", Integer.toString(entity.mPrecipitationMoreLess));
        fromValues.put("temperature_use", Integer.toString(entity.mTemperatureUse));
        fromValues.put("temperature_value", entity.mTemperatureValue);
        fromValues.put("temperature_more_less", Integer.toString(entity.mTemperatureMoreLess));
        fromValues.put("wind_use", Integer.toString(entity.mWindUse));
        fromValues.put("wind_value", entity.mWindValue);
        fromValues.put("wind_direction", Integer.toString(entity.mWindDirection));
        fromValues.put("wind_more_less", Integer.toString(entity.mWindMoreLess));
        fromValues.put("wave_use", Integer.toString(entity.mWaveUse));
        fromValues.put("wave_high_value", entity.mWaveHighValue);
        fromValues.put("wave_high_more_less", Integer.toString(entity.mWaveHighMoreLess));
        fromValues.put("undulation_direction", Integer.toString(entity.mUndulationDirection));
        fromValues.put("undulation_value", entity.mUndulationValue);
        fromValues.put("undulation_more_less", Integer.toString(entity.mUndulationMoreLess));
        fromValues.put("am_0_send", Integer.toString(entity.mAm0Send));
        fromValues.put("am_7_send", Integer.toString(entity.mAm7Send));
        fromValues.put("pm_1_send", Integer.toString(entity.mPm1Send));
        fromValues.put("pm_7_send", Integer.toString(entity.mPm7Send));
      }
      // UPDATE and DELETE name the existing alarm; NEW has no id yet, so it omits alarm_id.
      if ((type == EDIT_TYPE.UPDATE) || (type == EDIT_TYPE.DELETE)) {
        fromValues.put("alarm_id", Long.toString(entity.mAlarmId));
      }
    } else {
      DebugDevelopment.throwException();
    }
    String payload = GmoApiCommon.createPayload(fromValues);
    return new GmoApiHandler<>("https://api3.wave-forecast.example/gmo-api/v1/member/set_mail_conf", payload, response, new ParseJson());
  }

  /**
   * Wave alarm counterpart with the same branch order; size and condition are read only for NEW
   * and UPDATE, and alarmId only for UPDATE and DELETE.
   */
  public static GmoApiHandler<MailConfData> createGmoApiHandler(final EDIT_TYPE type, final MailConfEntity.ALARM_TYPE alarmType, final int surfAreaId, final boolean isDelivery1, final boolean isDelivery2, final long alarmId, final MailConfEntity.WAVE_ALARM_SIZE size, final MailConfEntity.WAVE_ALARM_CONDITION condition, NetCommonResponse<MailConfData> response) {
    Map<String, String> fromValues = new HashMap<String, String>();
    GmoApiCommon.setDefaultRequestParameter(fromValues);
    fromValues.put("alarm_type", alarmType.getGmoApiParameter());
    if (type == EDIT_TYPE.CHANGE_DELIVERY) {
      fromValues.put("target", MailConfHeaderEntity.getGmoApiTargetParameterFromIsDeliveries(isDelivery1, isDelivery2));
    } else if (alarmType == MailConfEntity.ALARM_TYPE.WAVE_ALARM) {
      fromValues.put("condition_status", type.getGmoApiParameter());
      // Example: an UPDATE of a wave alarm with surfAreaId 12 and alarmId 345 sends
      // condition_status "2", surf_area_id "12", the size and condition codes, and alarm_id "345".
      if ((type == EDIT_TYPE.NEW) || (type == EDIT_TYPE.UPDATE)) {
        fromValues.put("surf_area_id", Integer.toString(surfAreaId));
        fromValues.put("wave_alarm_size", size.getGmoApiParameter());
        fromValues.put("wave_alarm_condition", condition.getGmoApiParameter());
      }
      if ((type == EDIT_TYPE.UPDATE) || (type == EDIT_TYPE.DELETE)) {
        fromValues.put("alarm_id", Long.toString(alarmId));
      }
    } else {
      DebugDevelopment.throwException();
    }
    String payload = GmoApiCommon.createPayload(fromValues);
    return new GmoApiHandler<>("https://api3.wave-forecast.example/gmo-api/v1/member/set_mail_conf", payload, response, new ParseJson());
  }
}
