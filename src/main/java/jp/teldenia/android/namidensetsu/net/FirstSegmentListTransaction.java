/*
 * Fetches the first-segment list as a query-string request and converts the obs array into
 * FirstSegmentListEntity rows gathered under one header entity. The factory adds id=all to the
 * common parameters, builds the URL with TransactionCommon.createUrl, and hands it with a
 * ParseJson to a TransactionHandler.
 */
package jp.teldenia.android.namidensetsu.net;

import java.util.HashMap;
import java.util.Map;

import jp.teldenia.android.namidensetsu.data.FirstSegmentListData;
import jp.teldenia.android.namidensetsu.db.FirstSegmentListEntity;
import jp.teldenia.android.namidensetsu.db.FirstSegmentListHeaderEntity;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第一セグメントリスト.
 */
public class FirstSegmentListTransaction {
    /**
     * 第一セグメントリストの取得.
     */
    public static TransactionHandler<FirstSegmentListData> createTransactionHandler(NetCommonResponse<FirstSegmentListData> response) {
        Map<String, String> map = new HashMap<>();
        TransactionCommon.setDefaultRequestParameter(map);
        map.put("id", "all");

        String url = TransactionCommon.createUrl("https://api1.api-host.example/api/", "firstseglist.php", map);
        return new TransactionHandler<>(url, response, new ParseJson());
    }

    private static class ParseJson implements NetCommonHandler.ParseJsonCallback<FirstSegmentListData> {
        @Override
        public FirstSegmentListData parseJson(JSONObject response) {
            FirstSegmentListData data = new FirstSegmentListData();
            try {
                // ヘッダ付きのエンティティにして扱う
                FirstSegmentListHeaderEntity headerEntity = new FirstSegmentListHeaderEntity();
                // A reply without obs still yields data holding an empty header entity. This lets
                // callers tell an empty list apart from a failed parse, which returns null.
                if (response.has("obs")) {
                    JSONArray array = response.getJSONArray("obs");
                    // Rows are added in array order, and each row needs all five keys. One missing
                    // or mistyped key throws and discards the whole list, not just that row.
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject row = array.getJSONObject(i);
                        FirstSegmentListEntity entity = new FirstSegmentListEntity();
                        entity.mFirstSegmentId = row.getInt("first_segment_id");
                        entity.mPrefectureName = row.getString("prefecture_name");
                        entity.mFirstSegmentName = row.getString("first_segment_name");
                        entity.mFirstSegmentOld = row.getString("first_segment_old");
                        // The prefecture id is read from the key "prefecture", not
                        // "prefecture_id".
                        entity.mPrefectureId = row.getInt("prefecture");

                        headerEntity.mList.add(entity);
                    }
                }
                data.setHeaderEntity(headerEntity);
            } catch (JSONException e) {
                DebugDevelopment.printStackTrace(e);
                data = null;
            }
            return data;
        }
    }
}
