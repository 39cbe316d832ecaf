/*
 * Builds the request for the master list and turns its JSON reply into a MasterListData holding
 * one MasterListEntity of timestamps. createTransactionHandler fills the default request
 * parameters plus a fixed token, builds the URL and pairs it with the ParseJson callback in a
 * TransactionHandler. When the reply arrives, ParseJson reads thirteen packed date strings from
 * the "obs" object and stores each as epoch milliseconds in its own field of the entity.
 */
package jp.teldenia.android.namidensetsu.net;

import java.util.HashMap;
import java.util.Map;

import jp.teldenia.android.namidensetsu.data.MasterListData;
import jp.teldenia.android.namidensetsu.db.MasterListEntity;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;
import jp.teldenia.android.namidensetsu.util.CalendarUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * マスタリスト処理を取得する
 *
 *
 */
public class MasterListTransaction {
  /**
   * The handler is only built here; the caller starts it. The token is added after the defaults,
   * so it overwrites any "token" value that setDefaultRequestParameter may have put in the map.
   */
  public static TransactionHandler<MasterListData> createTransactionHandler(
      NetCommonResponse<MasterListData> response) {
    Map<String, String> requestParam = new HashMap<String, String>();
    TransactionCommon.setDefaultRequestParameter(requestParam);
    requestParam.put("token", "99999999");

    String url = TransactionCommon
        .createUrl("https://api1.wavecast.example/api/", "masterlist.php", requestParam);
    return new TransactionHandler<MasterListData>(url, response,
        new MasterListTransaction.ParseJson());
  }


  /**
   * Stateless parser. It returns an empty MasterListData when "obs" is absent, the filled data on
   * success, and null on any JSONException so the request path can report JSON_PARSE_ERROR.
   */
  private static class ParseJson implements NetCommonHandler.ParseJsonCallback<MasterListData> {
    @Override
    public MasterListData parseJson(JSONObject jsonObject) {
      MasterListData res = new MasterListData();
      try {
        // Without "obs" no entity is set and no exception is raised, so the caller gets a non-null
        // result with no entity rather than a parse error.
        if (jsonObject.has("obs")) {
          // The parameter is reassigned to the nested object, so every later getString reads keys
          // from inside "obs".
          jsonObject = jsonObject.getJSONObject("obs");

          MasterListEntity entity = new MasterListEntity();
          // Each field follows the same pattern: CalendarUtil parses the packed date string and
          // getTime turns the Date into milliseconds since the epoch. getString throws
          // JSONException if a key is missing, and that fails the whole parse.
          entity.mPointListDateSerial =
              CalendarUtil.getDateFromGmt9PackedString(
                  jsonObject.getString("pointlist_umi")).getTime();

          entity.mAreaListDateSerial =
              CalendarUtil.getDateFromGmt9PackedString(
                  jsonObject.getString("arealist")).getTime();

          entity.mPrefectureListDateSerial =
              CalendarUtil.getDateFromGmt9PackedString(
                  jsonObject.getString("prefecturelist")).getTime();

          entity.mGaikyoAreaListDateSerial =
              CalendarUtil.getDateFromGmt9PackedString(
                  jsonObject.getString("gaikyoarealist")).getTime();

          entity.mWw3ListDateSerial =
              CalendarUtil.getDateFromGmt9PackedString(
                  jsonObject.getString("ww3list")).getTime();

          entity.mFirstSegmentListDateSerial =
              CalendarUtil.getDateFromGmt9PackedString(
                  jsonObject.getString("fstseglist")).getTime();

          entity.mAmedasListDateSerial =
              CalendarUtil.getDateFromGmt9PackedString(
                  jsonObject.getString("amedaslist")).getTime();

          entity.mTideListDateSerial =
              CalendarUtil.getDateFromGmt9PackedString(
                  jsonObject.getString("tidelist")).getTime();

          entity.mCatePointListDateSerial =
              CalendarUtil.getDateFromGmt9PackedString(
                  jsonObject.getString("cate_pointlist")).getTime();

          entity.mCateListDateSerial =
              CalendarUtil.getDateFromGmt9PackedString(
                  jsonObject.getString("catelist")).getTime();

          entity.mCoastListDateSerial =
              CalendarUtil.getDateFromGmt9PackedString(
                  jsonObject.getString("coastlist")).getTime();

          // The key is spelled "bouylist" here; it must match the server's key exactly, or
          // getString throws.
          entity.mBuoyListDateSerial =
              CalendarUtil.getDateFromGmt9PackedString(
                  jsonObject.getString("bouylist")).getTime();

          entity.mCityListDateSerial =
              CalendarUtil.getDateFromGmt9PackedString(
                  jsonObject.getString("citylist")).getTime();

          // The entity is attached only after all thirteen keys have been read, so a partly filled
          // entity is never stored.
          res.setEntity(entity);
        }
      } catch (JSONException e) {
        DebugDevelopment.printStackTrace(e);
        // Null, not an empty object, tells the request listener to report JSON_PARSE_ERROR.
        res = null;
      }
      return res;
    }
  }
}
