/*
 * Requests one page of category-to-point links for a given date and splits the reply into live and
 * deleted entries. createTransactionHandler turns limit and page into an offset, formats the date
 * through CalendarUtil, and wraps the URL with the caller's callback and a ParseJson in a
 * TransactionHandler. ParseJson walks the "obs" array: records whose delete flag is zero are read
 * fully into entities with a computed display flag, while other records contribute only their id
 * to a delete list. Both lists are set on the result, or the result is null on any JSON error.
 */
package jp.teldenia.android.namidensetsu.net;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.teldenia.android.namidensetsu.data.CategoryPointSearchData;
import jp.teldenia.android.namidensetsu.db.CategoryPointSearchEntity;
import jp.teldenia.android.namidensetsu.db.CategoryPointSearchHeaderEntity;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;
import jp.teldenia.android.namidensetsu.util.CalendarUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryPointSearchTransaction {

    public static TransactionHandler<CategoryPointSearchData> createTransactionHandler(int limit, int page, Date date, NetCommonResponse<CategoryPointSearchData> response) {

        // リクエストパラメータ
        Map<String, String> param = new HashMap<String, String>();
        TransactionCommon.setDefaultRequestParameter(param);
        param.put("limit", String.valueOf(limit));
        // Pages count from 0: with limit 20, page 0 gives offset 0 and page 2 gives offset 40. The
        // product is an int, so very large values overflow.
        param.put("offset", String.valueOf(page * limit));
        param.put("date", CalendarUtil.getGmt0yyyyMMddHHmmssStringFromDate(date));

        // リクエストURL
        String url = TransactionCommon.createUrl(
                "https://api1.wavecast.example/api/",
                "cate_pointlist.php",
                param);

        return new TransactionHandler<CategoryPointSearchData>(
                url,
                response,
                new ParseJson());
    }

    private static class ParseJson implements NetCommonHandler.ParseJsonCallback<CategoryPointSearchData> {

        @Override
        public CategoryPointSearchData parseJson(JSONObject response) {

            CategoryPointSearchData responseData = new CategoryPointSearchData();
            List<Integer> delPointList = new ArrayList<Integer>();

            try {

                CategoryPointSearchHeaderEntity headerEntity = new CategoryPointSearchHeaderEntity();

                if (response.has("obs")) {

                    JSONArray jsonObsArray = response.getJSONArray("obs");
                    for(int i = 0; i < jsonObsArray.length(); i++) {

                        JSONObject jsonObs = jsonObsArray.getJSONObject(i);

                        CategoryPointSearchEntity entity = new CategoryPointSearchEntity();

                        // A record without "del_flag" counts as 0 and is treated as live.
                        int delFlag = 0;
                        if (jsonObs.has("del_flag")) {

                            delFlag = jsonObs.getInt("del_flag");
                        }

                        // The id is read before the branch because both live and deleted records
                        // need it.
                        entity.mCategoryPinpointID = jsonObs.getInt("category_pinpoint_id");
                        // Any non-zero flag, not only 1, marks the record as deleted; its other
                        // fields are never read, so they may be absent.
                        if (delFlag == 0) {

                            entity.mCategoryParentID = jsonObs.getInt("fk_category_id");
                            entity.mPointID = jsonObs.getInt("fk_pinpoint_id");
                            entity.mCreateDate = jsonObs.getString("create_date");
                            entity.mModifyDate = jsonObs.getString("modify_date");
                            // A "category_disp" other than 1 hides the point whatever
                            // "pinpoint_disp" says; otherwise the point shows when "pinpoint_disp"
                            // is missing or 1. Example: category_disp 1 with pinpoint_disp 0 gives
                            // false; neither key present gives true.
                            if (jsonObs.has("category_disp")
                                    && jsonObs.getInt("category_disp") != 1) {

                                entity.mIsDisplay = false;
                            } else {

                                entity.mIsDisplay = (!jsonObs.has("pinpoint_disp") || jsonObs.getInt("pinpoint_disp") == 1);
                            }

                            headerEntity.mList.add(entity);
                        } else {

                            // Deleted records never reach the entity list; only their
                            // category_pinpoint_id is kept.
                            delPointList.add(entity.mCategoryPinpointID);
                        }
                    }
                }

                responseData.setHeaderEntity(headerEntity);
                // The delete list is passed even when empty, so a successful parse always supplies
                // one.
                responseData.setDeletePoint(delPointList);

            } catch (JSONException e) {

                DebugDevelopment.printStackTrace(e);

                responseData = null;
            }

            return responseData;
        }
    }
}
