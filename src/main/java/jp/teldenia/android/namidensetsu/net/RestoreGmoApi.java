/*
 * Sends a receipt id to the restore endpoint and reads a member token back into a RestoreData. The
 * payload uses the default parameters without a member token, and the reply's result.member_token
 * fills the token field.
 */
package jp.teldenia.android.namidensetsu.net;

import jp.teldenia.android.namidensetsu.data.RestoreData;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;

import org.json.JSONException;
import org.json.JSONObject;

public class RestoreGmoApi {
  private static class ParseJson implements NetCommonHandler.ParseJsonCallback<RestoreData> {
    @Override
    public RestoreData parseJson(JSONObject setup_data) {
      RestoreData data = new RestoreData();
      try {
        // A reply without result returns a RestoreData whose token is left unset; a result lacking
        // member_token throws and yields null.
        if (setup_data.has("result")) {
          JSONObject result = setup_data.getJSONObject("result");
          data.mMemberToken = result.getString("member_token");
        }
      } catch (JSONException e) {
        DebugDevelopment.printStackTrace(e);
        data = null;
      }
      return data;
    }
  }

  public static GmoApiHandler<RestoreData> createGmoApiHandler(final String receiptId, NetCommonResponse<RestoreData> response) {
    final GmoApiCommon.RequestParameter requestParameter = new GmoApiCommon.RequestParameter();
    requestParameter.addDefaultWithoutMemberToken();
    requestParameter.addParameter("receipt_id", receiptId);
    String payload = requestParameter.createPayload();
    return new GmoApiHandler<>("https://api3.wave-forecast.example/gmo-api/v1/auth/restore", payload, response, new RestoreGmoApi.ParseJson());
  }
}
