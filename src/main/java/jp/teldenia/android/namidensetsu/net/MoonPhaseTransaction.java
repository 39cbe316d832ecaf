/*
 * Requests moon phase entries starting from a given month and converts the "obs" array of the
 * reply into MoonPhaseData. createTransactionHandler sends the start date as a year-month string
 * and the entry count as "len". ParseJson walks the array, skips dates that are too short,
 * truncates long ones, normalizes each date and fills one MoonPhaseEntity per usable element.
 */
package jp.teldenia.android.namidensetsu.net;

import android.util.Log;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import jp.teldenia.android.namidensetsu.data.MoonPhaseData;
import jp.teldenia.android.namidensetsu.db.MoonPhaseEntity;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;
import jp.teldenia.android.namidensetsu.util.CalendarUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * データを取得する
 * <p/>
 * 
 *
 */
public class MoonPhaseTransaction {
  /**
   * Only the year and month of startDate reach the server, through getyyyyMMStringFromDate; limit
   * is sent as text in "len", so 30 becomes "30".
   */
  public static TransactionHandler<MoonPhaseData> createTransactionHandler(Date startDate, int limit,
      NetCommonResponse<MoonPhaseData> response) {
    Map<String, String> requestParam = new HashMap<String, String>();
    TransactionCommon.setDefaultRequestParameter(requestParam);
    requestParam.put("token", "99999999");
    requestParam.put("date", CalendarUtil.getyyyyMMStringFromDate(startDate));
    requestParam.put("len", Integer.toString(limit));
    String url = TransactionCommon.createUrl("https://api1.wavecast.example/api/",
        "moonphase.php", requestParam);
    return new TransactionHandler<MoonPhaseData>(url, response,
        new MoonPhaseTransaction.ParseJson());
  }

  private static class ParseJson implements NetCommonHandler.ParseJsonCallback<MoonPhaseData> {
    @Override
    public MoonPhaseData parseJson(JSONObject jsonObject) {
      // Start time for the elapsed-time log written just before returning.
      long currentTimeMillis = System.currentTimeMillis();
      MoonPhaseData res = new MoonPhaseData();
      try {
        if (jsonObject.has("obs")) {
          JSONArray jsonArray = jsonObject.getJSONArray("obs");
          for (int i = 0; i < jsonArray.length(); i++) {
            // The parameter is reused as the current array element; the outer object is not needed
            // after "obs" is read.
            jsonObject = jsonArray.getJSONObject(i);
            MoonPhaseEntity entity = new MoonPhaseEntity();
            String dateString = jsonObject.getString("dt");
            // Entries whose "dt" is under 14 characters are dropped without error, so the result
            // can hold fewer entities than the array has elements.
            if (dateString.length() < 14) {
              continue;
            }
            // Only strings longer than 15 are cut to their first 14 characters. A 16-character
            // value becomes 14 characters, while a 15-character value passes through unchanged.
            if (dateString.length() > 15) {
              dateString = dateString.substring(0, 14);
            }
            Date date = CalendarUtil.getDateFromGmt9PackedString(dateString);
            // The parsed date is normalized by getDateFromDate with three zero arguments, and both
            // mDateSerial and mYearMonth are derived from that normalized value.
            date = CalendarUtil.getDateFromDate(date, 0, 0, 0);
            entity.mDateSerial = date.getTime();
            entity.mYearMonth = CalendarUtil.getYearMonth(date);
            entity.mImageId = jsonObject.getInt("imgcode");
            entity.mLumin = jsonObject.getInt("lumin");
            entity.mAge = jsonObject.getInt("age");
            res.addEntity(entity);
          }
        }
      } catch (JSONException e) {
        DebugDevelopment.printStackTrace(e);
        // One bad element discards every entity already added, because the whole result is
        // replaced by null.
        res = null;
      }
      // The elapsed time is logged on both the success path and the failure path.
      Log.d("TimingLog", "Total time: " + (System.currentTimeMillis() - currentTimeMillis));
      return res;
    }
  }
}
