/*
 * Builds one MSST temperature request for several spots and parses the reply into one header per
 * returned point. createTransactionHandler joins the spot IDs with commas into the id parameter
 * and adds fixed dataid and len values. ParseJson walks every element of points, fills a
 * PointMsstHeaderEntity with that point's timed temperature entries, and passes each header to
 * setHeaderEntity in reply order. A JSON error anywhere, even after some points succeeded, makes
 * the result null.
 */
package jp.teldenia.android.namidensetsu.net;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.teldenia.android.namidensetsu.data.PointMsstData;
import jp.teldenia.android.namidensetsu.db.PointMsstEntity;
import jp.teldenia.android.namidensetsu.db.PointMsstHeaderEntity;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;
import jp.teldenia.android.namidensetsu.util.CalendarUtil;
import jp.teldenia.android.namidensetsu.util.SharedStringBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * MSST温度パケット通信クラス
 *
 */
public class PointMsstTransaction {
    /**
     * MSST温度パケットハンドラ作成
     * @param idList スポットId
     * @param callback 通信結果コールバック
     * @return ハンドラ
     */
    public static TransactionHandler<PointMsstData> createTransactionHandler(
            List<String> idList, NetCommonResponse<PointMsstData> callback) {
        Map<String, String> params = new HashMap<String, String>();

        // 固定値設定
        TransactionCommon.setDefaultRequestParameter2(params);

        // トークン
        params.put("token", "99999999");
        // データID
        params.put("dataid", "msst");
        // スポットID
        StringBuilder builder = SharedStringBuilder.get();
        // Joins the IDs with a comma before every ID except the first, e.g. ["A","B","C"] gives
        // "A,B,C"; an empty list gives an empty id value.
        for (int i = 0; i < idList.size(); ++i) {
            if (i != 0) {
                builder.append(',');
            }
            builder.append(idList.get(i));
        }
        params.put("id", builder.toString());
        params.put("len", "2");


        // URL生成
        String url = TransactionCommon.createUrl("https://api.example/api/", "point.php", params);

        // ParseJson takes no request state, since each reply point carries its own id.
        return new TransactionHandler<PointMsstData>(url, callback, new ParseJson());
    }

    private static class ParseJson implements NetCommonHandler.ParseJsonCallback<PointMsstData> {
        @Override
        public PointMsstData parseJson(JSONObject json) {
            // Without a points key this is returned with no header set.
            PointMsstData result = new PointMsstData();
            try {

                if (json.has("points")) {
                    // ポイントリスト取り出し
                    JSONArray points = json.getJSONArray("points");
                    // 全ポイントを処理
                    for (int i = 0; i < points.length(); ++i) {
                        JSONObject obj = points.getJSONObject(i);

                        // ポイントId
                        String id = obj.getString("id");
                        // A new header per point keeps entries of different points apart.
                        PointMsstHeaderEntity header = new PointMsstHeaderEntity();
                        header.mPointId = id;

                        // 処理日時(更新日)
                        header.mUpdateDate = CalendarUtil.getDateFromGmt9PackedString(obj.getString("procdate"));

                        // 内容リスト取り出し
                        if (obj.has("content")) {
                            JSONArray contents = obj.getJSONArray("content");

                            // 時間・温度リストを処理
                            for (int j = 0; j < contents.length(); ++j) {
                                JSONObject content = contents.getJSONObject(j);
                                PointMsstEntity entity = new PointMsstEntity();
                                entity.mPointId = id;
                                // 予想日時
                                entity.mDate = CalendarUtil.getDateFromGmt9PackedString(content.getString("dt"));
                                // 温度
                                if (content.has("tmp")) {
                                    entity.mTemperature = content.getString("tmp");
                                } else {
                                    entity.mTemperature = "";
                                }
                                // リストに追加
                                header.mList.add(entity);
                            }
                        }
                        // setHeaderEntity is called once per point, after that point's entries are
                        // complete.
                        result.setHeaderEntity(header);
                    }
                }
            } catch (JSONException ex) {
                DebugDevelopment.printStackTrace(ex);
                // Points parsed before the failure are discarded along with the rest.
                result = null;
            }

            return result;
        }
    }
}
