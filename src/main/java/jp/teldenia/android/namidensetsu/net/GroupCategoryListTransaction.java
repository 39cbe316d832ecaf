/*
 * Builds the request URL for the category list from the default parameters, then returns a
 * TransactionHandler that pairs it with a parser. The parser turns the response into a two-level
 * tree: parent categories, each holding its child categories, all gathered in one header entity
 * that is set on the returned data model. Any JSON error makes the parser return null instead of a
 * partial model.
 */
package jp.teldenia.android.namidensetsu.net;

import java.util.HashMap;

import jp.teldenia.android.namidensetsu.data.GroupCategoryListData;
import jp.teldenia.android.namidensetsu.db.CategoryListEntity;
import jp.teldenia.android.namidensetsu.db.GroupCategoryListEntity;
import jp.teldenia.android.namidensetsu.db.GroupCategoryListHeaderEntity;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * グループカテゴリリストトランザクション
 */
public class GroupCategoryListTransaction {

    /**
     * ハンドラ生成
     *
     * @param response レスポンス
     * @return ハンドラ
     */
    public static TransactionHandler<GroupCategoryListData> createTransactionHandler(NetCommonResponse<GroupCategoryListData> response) {
        HashMap<String, String> param = new HashMap<>();
        TransactionCommon.setDefaultRequestParameter(param);
        // Only the default parameters are sent, so every call builds the same URL apart from
        // whatever setDefaultRequestParameter adds.
        String s = TransactionCommon.createUrl(URL_BASE, FILE_NAME, param);
        return new TransactionHandler<>(s, response, new ParseJson());
    }

    private static final String URL_BASE = "https://api1.service.example/api/";
    private static final String FILE_NAME = "catelist.php";
    private static class ParseJson implements NetCommonHandler.ParseJsonCallback<GroupCategoryListData> {

        @Override
        public GroupCategoryListData parseJson(JSONObject responseJsonObject) {
            GroupCategoryListData model = new GroupCategoryListData();
            try {
                GroupCategoryListHeaderEntity headerEntity = new GroupCategoryListHeaderEntity();

                // A missing "pcategories" key is not an error: the model still gets a header
                // entity, with an empty list.
                if (responseJsonObject.has("pcategories")) {
                    JSONArray pcategories = responseJsonObject.getJSONArray("pcategories");
                    for (int groupIdx = 0; groupIdx < pcategories.length(); groupIdx++) {
                        JSONObject apcategories = pcategories.getJSONObject(groupIdx);
                        GroupCategoryListEntity grpCategoryListEntity = new GroupCategoryListEntity();

                        grpCategoryListEntity.mPCategoryID = apcategories.getInt("pcategory_id");
                        grpCategoryListEntity.mPCategoryName = apcategories.getString("pcategory_name");

                        // Every parent must carry a "categories" array, even an empty one; if it
                        // is missing, a JSONException is thrown and the whole result is discarded.
                        JSONArray acategories = apcategories.getJSONArray("categories");
                        for (int categoryIdx = 0; categoryIdx < acategories.length(); categoryIdx++) {
                            JSONObject acategorie = acategories.getJSONObject(categoryIdx);
                            CategoryListEntity categoryListEntity = new CategoryListEntity();
                            // Each child's parent ID is read from the child's own
                            // "fk_pcategory_id" and is not checked against the enclosing group's
                            // mPCategoryID.
                            categoryListEntity.mCategoryParentID = acategorie.getInt("fk_pcategory_id");
                            categoryListEntity.mCategoryID = acategorie.getInt("category_id");
                            categoryListEntity.mCategoryName = acategorie.getString("category_name");
                            categoryListEntity.mDisplayOrder = acategorie.getInt("disp_order");
                            categoryListEntity.mDisplayCode = acategorie.getInt("disp_code");
                            grpCategoryListEntity.mList.add(categoryListEntity);
                        }
                        headerEntity.mList.add(grpCategoryListEntity);
                    }

                }
                model.setHeaderEntity(headerEntity);
            } catch (JSONException e) {
                DebugDevelopment.printStackTrace(e);
                // Callers get null to tell a malformed response apart from an empty category list.
                model = null;
            }
            return model;
        }
    }
}
