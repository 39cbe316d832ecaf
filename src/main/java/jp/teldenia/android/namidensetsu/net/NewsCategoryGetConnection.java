/*
 * Reads the news category list from an address stored in DataHolder and parses the array reply
 * into NewsCategoryData. Each array element becomes one NewsCategoryEntity, and its position in
 * the array becomes its sort order.
 */
package jp.teldenia.android.namidensetsu.net;

import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.data.GetWebViewAddressData;
import jp.teldenia.android.namidensetsu.data.NewsCategoryData;
import jp.teldenia.android.namidensetsu.db.NewsCategoryEntity;
import jp.teldenia.android.namidensetsu.db.NewsCategoryHeaderEntity;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * サーバーからニュースカテゴリのデータを取得する
 *
 */
public class NewsCategoryGetConnection {
  public static ConnectionGetHandler<NewsCategoryData> createConnectionHandler(
      NetCommonResponse<NewsCategoryData> response) {
    // The address is looked up at the moment the handler is built; if none is stored yet, an empty
    // string is used instead of null.
    String url = DataHolder.getInstance().mGetWebViewAddressData.getWebViewAddressRaw(GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE.NEWS_CATEGORY);
    if (url == null) {
      url = "";
    }
    // Unlike the Transaction classes, this uses ConnectionGetHandler and passes a fourth argument
    // in user:password form.
    return new ConnectionGetHandler<NewsCategoryData>(url,response, new ParseJson(), "BASIC_AUTH_USER:BASIC_AUTH_PASSWORD");
  }


  /**
   * Parses a top-level JSON array, so it implements the array callback rather than the object one.
   */
  private static class ParseJson implements NetCommonHandler.ParseJsonArrayCallback<NewsCategoryData> {
    @Override
    public NewsCategoryData parseJson(JSONArray jsonArray) {
      NewsCategoryData res = new NewsCategoryData();
      try {
        NewsCategoryHeaderEntity headerEntity = new NewsCategoryHeaderEntity();

        for (int i = 0; i < jsonArray.length(); i++) {
          JSONObject jsonObject = jsonArray.getJSONObject(i);
          NewsCategoryEntity entity = new NewsCategoryEntity();
          entity.mName = jsonObject.getString("name");
          entity.mUrl = jsonObject.getString("url");
          // The sort order is the array index, so the first category gets 0 and the server's order
          // is kept.
          entity.mSortOrder = i;
          headerEntity.mList.add(entity);
        }
        // The header is set even when the array is empty, which gives a result with an empty list
        // rather than null.
        res.setHeaderEntity(headerEntity);

      } catch (JSONException e) {
        DebugDevelopment.printStackTrace(e);
        // A missing "name" or "url" in any element fails the whole list.
        res = null;
      }
      return res;
    }
  }
}
