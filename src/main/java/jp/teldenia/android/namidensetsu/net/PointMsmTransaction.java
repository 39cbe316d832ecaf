/*
 * Builds the request for MSM weather forecasts of one spot or coast and parses the reply into
 * timed forecast entries. createTransactionHandler chooses how the location is sent: a POINT
 * passes its ID as id, while a COAST is looked up in DataHolder's coast list and sent by its MSM
 * mesh ID. The requested ID and that mesh ID are given to ParseJson so that a reply naming the
 * mesh can be stored under the coast ID the caller asked for. Only the first element of points is
 * read, and any JSON error turns the whole result into null.
 */
package jp.teldenia.android.namidensetsu.net;

import java.util.HashMap;
import java.util.Map;

import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.data.PointMsmData;
import jp.teldenia.android.namidensetsu.db.CoastListEntity;
import jp.teldenia.android.namidensetsu.db.PointMsmEntity;
import jp.teldenia.android.namidensetsu.db.PointMsmHeaderEntity;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;
import jp.teldenia.android.namidensetsu.table.Constants;
import jp.teldenia.android.namidensetsu.util.CalendarUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * MSM天気パケット通信クラス
 *
 */
public class PointMsmTransaction {
    /**
     * MSM天気パケットハンドラ作成
     * @param siteType 処理するサイト種類
     * @param idStr スポットId
     * @param callback 通信結果コールバック
     * @return ハンドラ
     */
    public static TransactionHandler<PointMsmData> createTransactionHandler(
            Constants.POINT_TYPE siteType, String idStr, NetCommonResponse<PointMsmData> callback) {
        Map<String, String> params = new HashMap<String, String>();
        // Stays empty unless the COAST branch finds an entity; ParseJson uses it to map reply IDs
        // back to idStr.
        String meshId = "";

        // 固定値設定
        TransactionCommon.setDefaultRequestParameter2(params);

        // トークン
        params.put("token", "99999999");
        // データID
        params.put("dataid", "jma-msm-gsm");
        // サイト種類
        switch (siteType) {
            case POINT:
                params.put("id", idStr);
                break;
            case COAST:
                // The coast list held by DataHolder must already contain idStr for a mesh ID to be
                // found.
                CoastListEntity coastEntity = DataHolder.getInstance().mCoastListData.getEntity(idStr);
                if (coastEntity != null) {
                    params.put("meshid", coastEntity.mMsmMeshId);
                    meshId = coastEntity.mMsmMeshId;
                } else {
                    // Without a coast entry no meshid parameter is added and meshId stays as it
                    // was initialised.
                    DebugDevelopment.throwException();
                }
                break;
            default:
                // POINT_TYPE values other than POINT and COAST are not handled here and end in the
                // same debug call.
                DebugDevelopment.throwException();
                break;
        }

        // URL生成
        String url = TransactionCommon.createUrl("https://api.example/api/", "point.php", params);

        // idStr and meshId are captured per request, so each handler maps replies for its own
        // location.
        return new TransactionHandler<PointMsmData>(url, callback, new ParseJson(idStr, meshId));
    }

    private static class ParseJson implements NetCommonHandler.ParseJsonCallback<PointMsmData> {
        /**
         * The ID the caller asked for; reply entries are stored under it when the reply names the
         * mesh.
         */
        private String mPointId;
        /**
         * The mesh ID that was sent for a coast request.
         */
        private String mMeshId;

        private ParseJson(String pointId, String meshId) {
            mPointId = pointId;
            mMeshId = meshId;
        }

        @Override
        public PointMsmData parseJson(JSONObject json) {
            // Returned with an empty header when the reply has no points key.
            PointMsmData result = new PointMsmData();
            try {
                PointMsmHeaderEntity header = new PointMsmHeaderEntity();

                if (json.has("points")) {
                    // ポイントリスト取り出し
                    JSONArray points = json.getJSONArray("points");
                    // 一つ目のポイントを処理
                    {
                        // Only index 0 is read; an empty points array makes getJSONObject throw,
                        // which nulls the result.
                        JSONObject obj = points.getJSONObject(0);

                        // ポイントId
                        String id = obj.getString("id");
                        // Example: coast "C12" sent as mesh "M345" gets back id "M345", which
                        // becomes "C12" for the header and every entry.
                        if (id.equals(mMeshId)) {
                            // 海岸用のメッシュIDの場合は実際に指定したものに
                            //  記録IDを変換する
                            id = mPointId;
                        }
                        header.mPointId = id;

                        // 処理日時(更新日)
                        header.mUpdateDate = CalendarUtil.getDateFromGmt9PackedString(obj.getString("procdate"));

                        // 内容リスト取り出し
                        if (obj.has("content")) {
                            JSONArray contents = obj.getJSONArray("content");

                            // 風向・風向きリストを処理
                            for (int j = 0; j < contents.length(); ++j) {
                                JSONObject content = contents.getJSONObject(j);
                                // wx and wd are read as ints and the other values as strings; any
                                // missing key throws and discards the whole result.
                                PointMsmEntity entity = new PointMsmEntity();
                                // Every entry takes the possibly mapped id, so entries match the
                                // header.
                                entity.mPointId = id;
                                // 予想日時
                                entity.mDate = CalendarUtil.getDateFromGmt9PackedString(content.getString("dt"));
                                // 天気
                                entity.mWeatherId = content.getInt("wx");
                                // 気温
                                entity.mTemperature = content.getString("tmp");
                                // 降水量
                                entity.mRain = content.getString("apcp");
                                // 風向
                                entity.mWindDirectionId = content.getInt("wd");
                                // 風速
                                entity.mWindSpeed = content.getString("ws");
                                // リストに追加
                                header.mList.add(entity);
                            }
                        }
                    }
                }
                // The header is set even when points or content was absent, leaving its list
                // empty.
                result.setHeaderEntity(header);
            } catch (JSONException ex) {
                DebugDevelopment.printStackTrace(ex);
                // A single bad field nulls the result, including entries already parsed.
                result = null;
            }

            return result;
        }
    }
}
