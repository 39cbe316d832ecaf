/*
 * Builds the request for MWW3 wave forecasts of one spot or buoy and parses the reply into timed
 * wave and wind entries. createTransactionHandler sends a POINT's ID unchanged as meshid, while a
 * BUOY is looked up in DataHolder's buoy list and sent by its WW3 mesh ID. The requested ID and
 * that mesh ID go to ParseJson, which stores a reply naming the mesh under the buoy ID the caller
 * asked for. Only the first element of points is read, and any JSON error turns the whole result
 * into null.
 */
package jp.teldenia.android.namidensetsu.net;

import java.util.HashMap;
import java.util.Map;

import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.data.PointMww3Data;
import jp.teldenia.android.namidensetsu.db.BuoyListEntity;
import jp.teldenia.android.namidensetsu.db.PointMww3Entity;
import jp.teldenia.android.namidensetsu.db.PointMww3HeaderEntity;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;
import jp.teldenia.android.namidensetsu.table.Constants;
import jp.teldenia.android.namidensetsu.util.CalendarUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * MWW3波パケット通信クラス
 *
 */
public class PointMww3Transaction {
    /**
     * MWW3波パケットハンドラ作成
     * @param siteType 接続するサイト種類
     * @param idStr ID
     * @param callback 通信結果コールバック
     * @return ハンドラ
     */
    public static TransactionHandler<PointMww3Data> createTransactionHandler(
            Constants.POINT_TYPE siteType, String idStr, NetCommonResponse<PointMww3Data> callback) {
        Map<String, String> params = new HashMap<String, String>();
        // Stays empty unless the BUOY branch finds an entity; ParseJson compares the reply id
        // against it.
        String meshId = "";

        // 固定値設定
        TransactionCommon.setDefaultRequestParameter2(params);

        // トークン
        params.put("token", "99999999");
        // データID
        params.put("dataid", "mww3");
        // サイト種類
        switch (siteType) {
            // For POINT the caller's ID is already a mesh ID and meshId stays empty.
            case POINT:
                // メッシュIDは文字列をそのまま送る
                params.put("meshid", idStr);
                break;
            case BUOY:
                // The buoy list held by DataHolder must already contain idStr for its mesh ID to
                // be found.
                BuoyListEntity buoyEntity = DataHolder.getInstance().mBuoyListData.getEntity(idStr);
                if (buoyEntity != null) {
                    params.put("meshid", buoyEntity.mWw3MeshId);
                    meshId = buoyEntity.mWw3MeshId;
                } else {
                    // Without a buoy entry no meshid parameter is added at all.
                    DebugDevelopment.throwException();
                }
                break;
            default:
                // Other POINT_TYPE values get no location parameter and end in the same debug
                // call.
                DebugDevelopment.throwException();
                break;
        }


        // URL生成
        String url = TransactionCommon.createUrl("https://api.example/api/", "point.php", params);

        // Each handler carries its own idStr and meshId for mapping its reply.
        return new TransactionHandler<PointMww3Data>(url, callback, new ParseJson(idStr, meshId));
    }


    private static class ParseJson implements NetCommonHandler.ParseJsonCallback<PointMww3Data> {
        /**
         * The ID the caller asked for; reply entries are stored under it when the reply names the
         * buoy's mesh.
         */
        private String mPointId;
        /**
         * The buoy's WW3 mesh ID that was sent.
         */
        private String mMeshId;

        private ParseJson(String pointId, String meshId) {
            mPointId = pointId;
            mMeshId = meshId;
        }

        @Override
        public PointMww3Data parseJson(JSONObject json) {
            PointMww3Data result = new PointMww3Data();
            try {
                // Set on the result even when points is absent, leaving its ID unset and its list
                // empty.
                PointMww3HeaderEntity header = new PointMww3HeaderEntity();

                if (json.has("points")) {
                    // ポイントリスト取り出し
                    JSONArray points = json.getJSONArray("points");
                    // 最初のポイントを処理
                    {
                        // Only index 0 is read; an empty points array makes getJSONObject throw,
                        // which nulls the result.
                        JSONObject obj = points.getJSONObject(0);

                        // ポイントId
                        String id = obj.getString("id");
                        // Example: buoy "B7" sent as mesh "W88" gets back id "W88", which becomes
                        // "B7" for the header and every entry.
                        if (id.equals(mMeshId)) {
                            // ブイ用のメッシュIDの場合は実際に指定したものに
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
                                // Every key read for an entry (dt, wd, ws, dir, ht, pd) is
                                // required; one missing key discards the whole result.
                                PointMww3Entity entity = new PointMww3Entity();
                                // The mapped id is used so entries match their header.
                                entity.mPointId = id;
                                // 予想日時
                                entity.mDate = CalendarUtil.getDateFromGmt9PackedString(content.getString("dt"));
                                // 風向
                                entity.mWindDirectionId = content.getInt("wd");
                                // 風速
                                entity.mWindSpeed = content.getString("ws");

                                // 潮向
                                entity.mTideDirectionId = content.getInt("dir");
                                // 潮高
                                entity.mTideHeight = content.getString("ht");

                                // 周期
                                entity.mTideCycle = content.getString("pd");

                                // リストに追加
                                header.mList.add(entity);
                            }
                        }
                    }
                }
                // Points without content still yield a header with an empty list.
                result.setHeaderEntity(header);
            } catch (JSONException ex) {
                DebugDevelopment.printStackTrace(ex);
                // Entries parsed before the failure are discarded too.
                result = null;
            }

            return result;
        }
    }
}
