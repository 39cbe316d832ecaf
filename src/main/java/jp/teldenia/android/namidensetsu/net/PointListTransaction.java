/*
 * Builds the spot-list request and turns its JSON reply into spot records plus a list of deleted
 * spot IDs. createTransactionHandler puts the common parameters, paging values and last-update
 * date into a query, builds the pointlist.php URL, and hands it to a TransactionHandler together
 * with a ParseJson instance. The handler later passes the reply to ParseJson.parseJson. Spots with
 * an absent or zero del_flag become PointListEntity objects keyed by pinpoint in one
 * PointListHeaderEntity, while flagged spots only add their ID to the delete list. A malformed
 * spot is skipped, but a malformed obs array turns the whole result into null.
 */
package jp.teldenia.android.namidensetsu.net;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.teldenia.android.namidensetsu.data.PointListData;
import jp.teldenia.android.namidensetsu.db.PointListEntity;
import jp.teldenia.android.namidensetsu.db.PointListHeaderEntity;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;
import jp.teldenia.android.namidensetsu.util.CalendarUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * スポットリスト取得パケット通信クラス
 *
 */
public class PointListTransaction {
    /**
     * スポットリスト取得パケットハンドラ作成
     * @param limit 最大取得数
     * @param pageIndex 開始インデックス(0～)
     * @param lastUpdate 最終更新日付
     * @param callback 通信結果コールバック
     * @return ハンドラ
     */
    public static TransactionHandler<PointListData> createTransactionHandler(
            int limit, int pageIndex, Date lastUpdate,
            NetCommonResponse<PointListData> callback) {
        // setDefaultRequestParameter fills the fixed values first, so any later key with the same
        // name replaces its value. The offset is counted in items from a 0-based page, e.g.
        // pageIndex 2 with limit 20 gives offset 40.
        Map<String, String> params = new HashMap<String, String>();

        // 固定値設定
        TransactionCommon.setDefaultRequestParameter(params);

        // トークン
        params.put("token", "99999999");
        // 取得数
        params.put("limit", String.valueOf(limit));
        // 開始インデックス
        params.put("offset", String.valueOf(pageIndex * limit));

        // 最終更新日
        params.put("date", CalendarUtil.getGmt0yyyyMMddHHmmssStringFromDate(lastUpdate));

        // URL生成
        String url = TransactionCommon.createUrl("https://api.example/api/", "pointlist.php", params);

        // The ParseJson given here is what turns the reply body into PointListData for the
        // callback.
        return new TransactionHandler<PointListData>(url, callback, new ParseJson());
    }

    /**
     * Holds no state, so one instance per request is enough.
     */
    private static class ParseJson implements NetCommonHandler.ParseJsonCallback<PointListData> {
        @Override
        public PointListData parseJson(JSONObject json) {
            // This object is returned as is when obs is absent, so in that case neither a header
            // entity nor a delete list is set on it.
            PointListData result = new PointListData();
            try {
                PointListHeaderEntity header = new PointListHeaderEntity();
                List<String> deletePoint = new ArrayList<String>();
                // A reply without obs is not an error: it yields an empty result rather than null.
                if (!json.has("obs")) {
                    return result;
                }
                // スポットリスト取り出し
                JSONArray obs = json.getJSONArray("obs");

                // Each element is handled on its own, so one bad spot does not stop the others.
                for (int i = 0; i < obs.length(); ++i) {
                    // This read is outside the per-spot try, so an element that is not an object
                    // jumps to the outer catch and nulls the whole result.
                    JSONObject obj = obs.getJSONObject(i);
                    PointListEntity entity = new PointListEntity();
                    // 解析に失敗したスポットは読み飛ばす
                    try {
                        // An absent del_flag counts as 0, a live spot; any nonzero value, such as
                        // 1 or 2, marks the spot for deletion.
                        int delFlag = 0;
                        if (obj.has("del_flag")) {
                            delFlag = obj.getInt("del_flag");
                        }
                        // pinpoint is read for live and deleted spots alike; if it is missing the
                        // JSONException skips the spot entirely, so it reaches neither the map nor
                        // the delete list.
                        entity.mPointId = obj.getString("pinpoint");
                        if (delFlag == 0) {
                            entity.mName = obj.getString("pinpoint_name");
                            if (obj.has("area")) {
                                // Spots without an area key fall back to area 1.
                                entity.mAreaId = obj.getInt("area");
                            } else {
                                entity.mAreaId = 1;
                            }
                            // These keys are required: any missing one throws, and the spot is
                            // dropped because it is only put into the map at the end.
                            entity.mLatitude = obj.getDouble("lat");
                            entity.mLongitude = obj.getDouble("lon");
                            entity.mDirectinId = obj.getInt("direction_code");
                            entity.mPinpointId = obj.getInt("pinpoint_id");
                            entity.mDisplayOrder = obj.getInt("disp_order");
                            entity.mMapId = obj.getString("first_segment_map");
                            entity.mReportMovieId = "";
                            // isNull is true both for a missing key and for a JSON null, so either
                            // case stores an empty string.
                            if (!obj.isNull("fk_streaming_id")) {
                                entity.mSuperLiveMovieId = obj.getString("fk_streaming_id");
                            } else {
                                entity.mSuperLiveMovieId = "";
                            }
                            try {
                                // The flag is true only when the key exists and its value is
                                // exactly 1; 0 or 2 give false.
                                boolean bIsDisp = obj.has("disp_camera_code") && (obj.getInt("disp_camera_code") == 1);
                                entity.mIsDisplayCamera = bIsDisp;
                            } catch (Exception e) {
                            }
                            // fixed_video_id is required only for spots whose camera flag is set;
                            // the others get an empty ID.
                            if (entity.mIsDisplayCamera) {
                                entity.mFixedCameraMovieId = obj.getString("fixed_video_id");
                            } else {
                                entity.mFixedCameraMovieId = "";
                            }
                            // Both display flags follow the same rule: true only for a present
                            // value of 1, false when the key is absent.
                            entity.mIsDisplay = obj.has("disp_code") && (obj.getInt("disp_code") == 1);
                            entity.mIsDisplayRtvb = obj.has("disp_surf_rtvb_code") && (obj.getInt("disp_surf_rtvb_code") == 1);
                            // update_info is optional and defaults to an empty string.
                            entity.mUpdateInfo = obj.has("update_info") ? obj.getString("update_info") : "";
                            entity.mPrefectureId = obj.getInt("fk_prefecture_id");
                            entity.mFirstSegmentId = obj.getInt("fk_first_segment_id");
                            entity.mTideDataId = obj.getString("tide_id");
                            entity.mPointNameKatakana = obj.getString("pinpoint_katakana");
                            entity.mPointNameRomaji = obj.getString("pinpoint_romaji");
                            entity.mPrefectureMap = obj.getString("prefecture_map");
                            entity.mPrefectureName = obj.getString("prefecture_name");
                            entity.mPrefectureId = obj.getInt("prefecture");
                            // Putting the entity last ensures only fully parsed spots enter the
                            // map.
                            header.mMap.put(entity.mPointId, entity);
                        } else {
                            // A deleted spot carries only its ID; none of its other fields are
                            // read.
                            deletePoint.add(entity.mPointId);
                        }
                    } catch (JSONException ex) {
                        // Only this spot is lost; the loop continues with the next element.
                        DebugDevelopment.printStackTrace(ex);
                    }
                }

                // Header and delete list are attached only after every element has been tried.
                result.setHeaderEntity(header);
                result.setDeletePoint(deletePoint);
            } catch (JSONException ex) {
                DebugDevelopment.printStackTrace(ex);
                // null tells the caller that the reply as a whole could not be parsed.
                result = null;
            }

            return result;
        }
    }
}
