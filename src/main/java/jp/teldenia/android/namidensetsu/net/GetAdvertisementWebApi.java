/*
 * Requests one advertisement of a given advertising type and parses whether it should be shown and
 * with what content. The factory fills a JSON body with the common defaults, session id, type and
 * pinpoint master id. ParseJson maps the reply into GetAdvertisementData, including any session id
 * the server returns.
 */
package jp.teldenia.android.namidensetsu.net;

import jp.teldenia.android.namidensetsu.data.GetAdvertisementData;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;
import jp.teldenia.android.namidensetsu.util.OtherUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 広告データの取得.
 */
public final class GetAdvertisementWebApi {
    /** 種別：文字列のローテーション */
    public static final int ADVERTISING_TYPE_TEXT_ROTATION = 1;
    /** 種別：全潮汐ローテーション */
    public static final int ADVERTISING_TYPE_ALL_TIDE_ROTATION = 2;
    /** 種別：スペシャルローテーション */
    public static final int ADVERTISING_TYPE_SPECIAL_ROTATION = 3;
    /** 種別：ニュースバナー */
    public static final int ADVERTISING_TYPE_NEWS_BANNER = 4;
    /** 種別：エリア広告 */
    public static final int ADVERTISING_TYPE_AREA = 5;
    /** 種別：固定広告 */
    public static final int ADVERTISING_TYPE_SOLID = 6;

    /**
     * 広告データの取得.
     *
     * @param advertisingType 種別
     * @param pinpointMasterId ピンポイントマスタID
     * @param advertisingSessionId 広告セッションID
     */
    public static WebApiHandler<GetAdvertisementData> createWebApiHandler(
            int advertisingType, final String pinpointMasterId,
            final String advertisingSessionId, NetCommonResponse<GetAdvertisementData> response) {
        JSONObject jsonBody = new JSONObject();
        WebApiCommon.setDefaultRequestParameter(jsonBody);
        try {
            // A null or empty session id is sent as an empty string, so the key is present in
            // every request body.
            if (!OtherUtil.isEmptyString(advertisingSessionId)) {
                jsonBody.put("advertising_session_id", advertisingSessionId);
            } else {
                jsonBody.put("advertising_session_id", "");
            }
            // web_status is always sent as an empty string.
            jsonBody.put("web_status", "");
            jsonBody.put("advertising_type", advertisingType);
            // Only AREA (5) and SOLID (6) send the caller's pinpointMasterId. Types 1 to 4 and any
            // other number send an empty string instead; for example, type 3 ignores the id that
            // was passed in.
            switch(advertisingType) {
                case ADVERTISING_TYPE_AREA:
                    jsonBody.put("pinpoint_master_id", pinpointMasterId);
                    break;
                case ADVERTISING_TYPE_SOLID:
                    jsonBody.put("pinpoint_master_id", pinpointMasterId);
                    break;
                default:
                    jsonBody.put("pinpoint_master_id", "");
                    break;
            }
        } catch (JSONException e) {
            DebugDevelopment.printStackTrace(e);
        }

        String url = "https://api3.api-host.example/api/getadvertisement";
        return new WebApiHandler<>(url, jsonBody, response, new ParseJson());
    }

    private static class ParseJson implements NetCommonHandler.ParseJsonCallback<GetAdvertisementData> {
        @Override
        public GetAdvertisementData parseJson(JSONObject body) {
            GetAdvertisementData data = new GetAdvertisementData();
            try {
                // The session id is optional in the reply and stays unset when absent.
                if (body.has("advertising_session_id")) {
                    data.mAdvertisingSessionId = body.getString("advertising_session_id");
                }
                // A raw flag of 0 means the ad is shown, so 0 gives true and 1 or any other number
                // gives false.
                data.mAdvertisingDispFlag = body.getInt("advertising_disp_flag") == 0;
                // The six ad fields are read only when the ad is shown. Otherwise they keep their
                // defaults and a reply without them still parses. When shown, any one of them
                // missing makes the result null.
                if (data.mAdvertisingDispFlag) {
                    data.mAdvertisingFrameManagementId = body.getString("advertising_frame_management_id");
                    data.mAdvertiseId = body.getInt("advertise_id");
                    data.mAdvertiseName = body.getString("advertise_name");
                    data.mLinkWords = body.getString("link_words");
                    data.mLinkUrl = body.getString("link_url");
                    data.mBannerImageUrl = body.getString("banner_image_url");
                }
            } catch (JSONException e) {
                DebugDevelopment.printStackTrace(e);
                data = null;
            }

            return data;
        }
    }
}
