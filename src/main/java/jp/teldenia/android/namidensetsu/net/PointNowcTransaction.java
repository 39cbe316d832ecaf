/*
 * Builds one lightning-data request for several spots and parses the reply into one header per
 * returned point. createTransactionHandler joins the spot IDs with commas into the id parameter.
 * ParseJson walks every element of points, and each content entry gets its own time plus the
 * paired dtN and lN values, read through the DATE_KEYS and THUNDER_KEYS tables. Each point's
 * header goes to setHeaderEntity in reply order, and any JSON error makes the whole result null.
 */
package jp.teldenia.android.namidensetsu.net;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.teldenia.android.namidensetsu.data.PointNowcData;
import jp.teldenia.android.namidensetsu.db.PointNowcEntity;
import jp.teldenia.android.namidensetsu.db.PointNowcHeaderEntity;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;
import jp.teldenia.android.namidensetsu.util.CalendarUtil;
import jp.teldenia.android.namidensetsu.util.SharedStringBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 雷データパケット通信クラス
 *
 */
public class PointNowcTransaction {
    /**
     * 雷データパケットハンドラ作成
     * @param idList スポットId
     * @param callback 通信結果コールバック
     * @return ハンドラ
     */
    public static TransactionHandler<PointNowcData> createTransactionHandler(
            List<String> idList, NetCommonResponse<PointNowcData> callback) {
        Map<String, String> params = new HashMap<String, String>();

        // 固定値設定
        TransactionCommon.setDefaultRequestParameter2(params);

        // トークン
        params.put("token", "99999999");
        // データID
        params.put("dataid", "jma-nowc");
        // スポットID
        StringBuilder builder = SharedStringBuilder.get();
        // Joins the IDs with a comma before every ID except the first, e.g. ["A","B"] gives "A,B";
        // an empty list gives an empty id value.
        for (int i = 0; i < idList.size(); ++i) {
            if (i != 0) {
                builder.append(',');
            }
            builder.append(idList.get(i));
        }
        params.put("id", builder.toString());

        // URL生成
        String url = TransactionCommon.createUrl("https://api.example/api/", "point.php", params);

        // ParseJson needs no request state, since each reply point names its own id.
        return new TransactionHandler<PointNowcData>(url, callback, new ParseJson());
    }

    // 日付を識別するためのキー
    private static final String[] DATE_KEYS = {
            String.format("dt%d", 0),
            String.format("dt%d", 1),
            String.format("dt%d", 2),
            String.format("dt%d", 3),
            String.format("dt%d", 4),
            String.format("dt%d", 5),
    };

    // 雷データを識別するためのキー
    private static final String[] THUNDER_KEYS = {
            String.format("l%d", 0),
            String.format("l%d", 1),
            String.format("l%d", 2),
            String.format("l%d", 3),
            String.format("l%d", 4),
            String.format("l%d", 5),
    };

    /**
     * Holds no state; the key tables it reads are static and shared by all instances.
     */
    private static class ParseJson implements NetCommonHandler.ParseJsonCallback<PointNowcData> {
        @Override
        public PointNowcData parseJson(JSONObject json) {

            // Returned with no header set when the reply has no points key.
            PointNowcData result = new PointNowcData();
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
                        PointNowcHeaderEntity header = new PointNowcHeaderEntity();
                        header.mPointId = id;

                        // 処理日時(更新日)
                        header.mUpdateDate = CalendarUtil.getDateFromGmt9PackedString(obj.getString("procdate"));

                        // 内容リスト取り出し
                        if (obj.has("content")) {
                            JSONArray contents = obj.getJSONArray("content");

                            // 雷状態リストを処理
                            for (int j = 0; j < contents.length(); ++j) {
                                JSONObject content = contents.getJSONObject(j);
                                // Each entry needs dt and every dtN and lN key up to its array
                                // lengths; one missing key discards the whole result.
                                PointNowcEntity entity = new PointNowcEntity();
                                entity.mPointId = id;
                                // 周期日時
                                entity.mDate = CalendarUtil.getDateFromGmt9PackedString(content.getString("dt"));

                                // 雷データ日時
                                for (int k = 0; k < entity.mThunderDates.length; ++k) {
                                    // DATE_KEYS holds six keys, dt0 to dt5, so mThunderDates must
                                    // not be longer than six or indexing throws; slot k is read
                                    // from key dtk.
                                    entity.mThunderDates[k] = CalendarUtil.getDateFromGmt9PackedString(content.getString(DATE_KEYS[k]));
                                }

                                // 雷データ
                                for (int k = 0; k < entity.mThunders.length; ++k) {
                                    // THUNDER_KEYS holds l0 to l5, so mThunders must not be longer
                                    // than six; slot k is read from key lk as a string.
                                    entity.mThunders[k] = content.getString(THUNDER_KEYS[k]);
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
