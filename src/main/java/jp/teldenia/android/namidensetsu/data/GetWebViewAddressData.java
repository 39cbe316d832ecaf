/*
 * Holds the list of web page addresses received from the API and turns each entry into a URL ready
 * to load. The header entity keeps a map from numeric web view IDs to address entities, and each
 * WEBVIEW_ADDRESS_TYPE constant supplies the ID used to look up its URL. getWebViewAddress appends
 * webview, device_name and member_token query parameters taken from DataHolder's user data. The
 * static add...Parameter helpers then chain further key=value pairs onto such a URL with '&'.
 * readFromDb and writeToDb load and save the header (stored under ID 0) and its entries through
 * ORMLite DAOs, and combine fills in entries this object lacks from another instance.
 */
package jp.teldenia.android.namidensetsu.data;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;

import jp.teldenia.android.namidensetsu.db.DbHelper;
import jp.teldenia.android.namidensetsu.db.GetWebViewAddressEntity;
import jp.teldenia.android.namidensetsu.db.GetWebViewAddressHeaderEntity;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;
import jp.teldenia.android.namidensetsu.preferences.PreferencesManager;
import jp.teldenia.android.namidensetsu.util.CalendarUtil;
import jp.teldenia.android.namidensetsu.util.OtherUtil;
import jp.teldenia.android.namidensetsu.util.SharedStringBuilder;

/**
 * WEBページのアドレス一覧を取得するAPIの取得データ
 *
 */
public class GetWebViewAddressData {

    /**
     * 受信データのヘッダ情報
     */
    private GetWebViewAddressHeaderEntity mHeaderEntity;

    /**
     * 各WEBページ読み込み時に指定するタイプ
     */
    public enum WEBVIEW_ADDRESS_TYPE {
        /**
         * Each constant returns the numeric key under which the server's address list stores its
         * URL; the value must match the mWebViewId of the entities held in the header's map, or
         * lookups return an empty string.
         */
        LOGIN {
            @Override
            int getWebViewId() {
                return 100;
            }
        },
        FORGET_LOGIN_INFORMATION {
            @Override
            int getWebViewId() {
                return 110;
            }
        },
        RESETTING_LOGIN_INFORMATION {
            @Override
            int getWebViewId() {
                return 120;
            }
        },
        REGISTRATION_NEW {
            @Override
            int getWebViewId() {
                return 130;
            }
        },
        PRESENT {
            @Override
            int getWebViewId() {
                return 700;
            }
        },
        CONFIRM_REGIST {
            @Override
            int getWebViewId() {
                return 800;
            }
        },
        CONFIRM_AGREEMENT {
            @Override
            int getWebViewId() {
                return 810;
            }
        },

        WEATHER_INFORMATION_WEATHER_MAP {
            @Override
            int getWebViewId() {
                return 1000;
            }
        },
        WEATHER_INFORMATION_WEATHER_MAP_NOW_DETAIL {
            @Override
            int getWebViewId() {
                return 1001;
            }
        },
        WEATHER_INFORMATION_WEATHER_MAP_COLOR {
            @Override
            int getWebViewId() {
                return 1002;
            }
        },
        WEATHER_INFORMATION_WEATHER_MAP_FUTURE_DETAIL {
            @Override
            int getWebViewId() {
                return 1003;
            }
        },
        WEATHER_INFORMATION_WEATHER_MAP_HIMAWARI {
            @Override
            int getWebViewId() {
                return 1004;
            }
        },
        WEATHER_INFORMATION_WEATHER_MAP_HIMAWARI_ALL {
            @Override
            int getWebViewId() {
                return 1005;
            }
        },
        WEATHER_INFORMATION_FORECAST {
            @Override
            int getWebViewId() {
                return 1010;
            }
        },
        CITY_FORECAST {
            @Override
            int getWebViewId() {
                return 1011;
            }
        },
        WEATHER_INFORMATION_TYPHOON {
            @Override
            int getWebViewId() {
                return 1020;
            }
        },
        WEATHER_INFORMATION_RAIN_AND_LIGHTNING_RAIN {
            @Override
            int getWebViewId() {
                return 1030;
            }
        },
        WEATHER_INFORMATION_RAIN_AND_LIGHTNING_LIGHTNING {
            @Override
            int getWebViewId() {
                return 1031;
            }
        },
        WEATHER_INFORMATION_AMEDAS {
            @Override
            int getWebViewId() {
                return 1060;
            }
        },
        WEATHER_INFORMATION_AMEDAS_WIND {
            @Override
            int getWebViewId() {
                return 1061;
            }
        },
        WEATHER_INFORMATION_AMEDAS_TEMPERATURE {
            @Override
            int getWebViewId() {
                return 1062;
            }
        },
        WEATHER_INFORMATION_AMEDAS_SUN {
            @Override
            int getWebViewId() {
                return 1063;
            }
        },
        WEATHER_INFORMATION_AMEDAS_SNOW {
            @Override
            int getWebViewId() {
                return 1064;
            }
        },
        WEATHER_INFORMATION_AMEDAS_CHART {
            @Override
            int getWebViewId() {
                return 1065;
            }
        },
        WEATHER_INFORMATION_WEATHER_OVERVIEW {
            @Override
            int getWebViewId() {
                return 1080;
            }
        },
        WEATHER_INFORMATION_WEATHER_OVERVIEW_1 {
            @Override
            int getWebViewId() {
                return 1081;
            }
        },

        WEATHER_INFORMATION_TIDE_CHART {
            @Override
            int getWebViewId() {
                return 1070;
            }
        },

        AREA_GUIDE {
            @Override
            int getWebViewId() {
                return 2000;
            }
        },

        NEAR_SURFSHOP {
            @Override
            int getWebViewId() {
                return 3100;
            }
        },

        NEWS {
            @Override
            int getWebViewId() {
                return 5000;
            }
        },
        NEWS_CATEGORY {
            @Override
            int getWebViewId() {
                return 5900;
            }
        },
        NEWS_CATEGORY_PREFIX {
            @Override
            int getWebViewId() {
                return 5901;
            }
        },

        HELP_MY_TOOL {
            @Override
            int getWebViewId() {
                return 7010;
            }
        },
        HELP_ABOUT_LEGEND {
            @Override
            int getWebViewId() {
                return 7020;
            }
        },
        HELP_POINT_DETAIL_TIDE_INFORMATION {
            @Override
            int getWebViewId() {
                return 7200;
            }
        },
        HELP_POINT_DETAIL_CONDITION {
            @Override
            int getWebViewId() {
                return 7201;
            }
        },
        HELP_POINT_DETAIL_MOVIE_IN_TIDE_INFORMATION {
            @Override
            int getWebViewId() {
                return 7202;
            }
        },
        HELP_POINT_DETAIL_TODAYS_SUMMARY {
            @Override
            int getWebViewId() {
                return 7203;
            }
        },
        HELP_POINT_DETAIL_FORECAST {
            @Override
            int getWebViewId() {
                return 7204;
            }
        },
        HELP_POINT_DETAIL_WIND_AND_TIDE {
            @Override
            int getWebViewId() {
                return 7205;
            }
        },
        HELP_POINT_DETAIL_TIDE_TABLE {
            @Override
            int getWebViewId() {
                return 7206;
            }
        },
        HELP_POINT_DETAIL_FUTURE_TIDE {
            @Override
            int getWebViewId() {
                return 7207;
            }
        },
        HELP_POINT_DETAIL_TIDE_GAUGE {
            @Override
            int getWebViewId() {
                return 7208;
            }
        },
        HELP_POINT_DETAIL_WEATHER_INFORMATION {
            @Override
            int getWebViewId() {
                return 7250;
            }
        },
        HELP_POINT_DETAIL_MOVIE_IN_TIDE_GAUGE_AND_MOVIE {
            @Override
            int getWebViewId() {
                return 7251;
            }
        },
        HELP_TIDE_TOOL_WIND_AND_TIDE_NEAR_NUMERIC {
            @Override
            int getWebViewId() {
                return 7300;
            }
        },
        HELP_TIDE_TOOL_WIND_AND_TIDE_FAR {
            @Override
            int getWebViewId() {
                return 7310;
            }
        },
        /**
         * Returns the same ID (7310) as HELP_TIDE_TOOL_WIND_AND_TIDE_FAR, so both constants
         * resolve to the same stored URL.
         */
        HELP_TIDE_FORECAST_FAR_NORMAL {
            @Override
            int getWebViewId() {
                return 7310;
            }
        },
        HELP_TIDE_TOOL_WEEKLY_FORECAST {
            @Override
            int getWebViewId() {
                return 7320;
            }
        },
        HELP_TIDE_TOOL_FOREIGN_FORECAST {
            @Override
            int getWebViewId() {
                return 7330;
            }
        },
        HELP_TIDE_FORECAST_ALL_TIDE {
            @Override
            int getWebViewId() {
                return 7400;
            }
        },
        HELP_TIDE_FORECAST_TIDE_AND_WIND {
            @Override
            int getWebViewId() {
                return 7401;
            }
        },
        HELP_TIDE_FORECAST_WIND_AND_SEA_TIDE {
            @Override
            int getWebViewId() {
                return 7402;
            }
        },
        /**
         * Shares ID 7300 with HELP_TIDE_TOOL_WIND_AND_TIDE_NEAR_NUMERIC, so both look up the same
         * entry.
         */
        HELP_TIDE_TOOL_WIND_AND_TIDE_NEAR_CHART {
            @Override
            int getWebViewId() {
                return 7300;
            }
        },

        QA {
            @Override
            int getWebViewId() {
                return 8000;
            }
        },
        INQUIRY {
            @Override
            int getWebViewId() {
                return 8500;
            }
        },
        TERMS_OF_USE {
            @Override
            int getWebViewId() {
                return 9000;
            }
        },
        FORECAST_RAIN_WEBVIEW {
            @Override
            int getWebViewId() {
                return 1040;
            }
        },
        FORECAST_THUNDER_WEBVIEW {
            @Override
            int getWebViewId() {
                return 1050;
            }
        },
        /**
         * Shares ID 1060 with WEATHER_INFORMATION_AMEDAS and therefore yields the same address.
         */
        FORECAST_AMEDASU_WEBVIEW {
            @Override
            int getWebViewId() {
                return 1060;
            }
        },
        /**
         * Shares ID 1070 with WEATHER_INFORMATION_TIDE_CHART and therefore yields the same
         * address.
         */
        FORECAST_TIDE_WEBVIEW {
            @Override
            int getWebViewId() {
                return 1070;
            }
        },
        PRIVACY_POLICY {
            @Override
            int getWebViewId() {
                return 9010;
            }
        },
        LOGIN_DOCOMO {
            @Override
            int getWebViewId() {
                return 200;
            }
        },
        LOGIN_AU {
            @Override
            int getWebViewId() {
                return 210;
            }
        },
        LOGIN_SOFTBANK {
            @Override
            int getWebViewId() {
                return 220;
            }
        },
        HELP_TIDE_LFM {
            @Override
            int getWebViewId() {
                return 7252;
            }
        };

        /**
         * Package-private, so only code in this package can read the raw ID; each constant above
         * overrides it with a constant value.
         */
        abstract int getWebViewId();

    }

    /**
     * WEBページのアドレス一覧を取得するAPIのレスポンスから対象のタイプのWEBページのアドレスに共通パラメータをつけて返す
     *
     * @param type WEBページのタイプ
     * @return WEBページのアドレス
     */
    public String getWebViewAddress(WEBVIEW_ADDRESS_TYPE type) {
        // Delegates with an empty extra parameter, so the result carries only the common webview,
        // device_name and, when set, member_token parameters.
        return getWebViewAddress(type, "");
    }

    /**
     * Performs the same lookup as getWebViewAddressRaw: no parameters are appended, and an empty
     * string is returned when nothing is loaded or the type's ID has no entry.
     */
    public String getWebViewAddressBase(WEBVIEW_ADDRESS_TYPE type) {
        String webViewAddress;
        // The header is null until readFromDb or setHeaderEntity has supplied one, so callers can
        // ask for addresses before any data is loaded and get "" instead of an exception.
        if (mHeaderEntity == null || mHeaderEntity.mList == null) {
            webViewAddress = "";
        } else {
            GetWebViewAddressEntity entity = mHeaderEntity.mList.get(type.getWebViewId());
            if (entity == null) {
                webViewAddress = "";
            } else {
                webViewAddress = entity.mWebViewUrl;
            }
        }
        return webViewAddress;
    }

    /**
     * WEBページのアドレス一覧を取得するAPIのレスポンスから対象のタイプのWEBページのアドレスに共通パラメータをつけて返す
     *
     * @param type      WEBページのタイプ
     * @param parameter その他のパラメータ
     * @return WEBページのアドレス
     */
    public String getWebViewAddress(WEBVIEW_ADDRESS_TYPE type, String parameter) {
        // Passes an empty extra path, so the stored URL is used unchanged as the base before
        // parameters are added.
        return getWebViewAddress(type, "", parameter);
    }

    /**
     * Adds device_name and member_token to an arbitrary URL. Unlike getWebViewAddress, it adds no
     * webview=1, and it always writes member_token, even when the token is empty (giving
     * "member_token=" with no value).
     */
    public String getSubAgreementParameter(String urlStr, String parameter) {
        // Picks the separator from whether the URL already has a query: "page?x=1" gets '&', while
        // "page" gets '?'.
        int findAdressKagi = urlStr.indexOf('?');
        char kagiChar;
        if (findAdressKagi >= 0) {
            kagiChar = '&';
        } else {
            kagiChar = '?';
        }

        String deviceName = DataHolder.getInstance().mUserData.getAndroidId();
        String memberToken = DataHolder.getInstance().mUserData.getMemberToken();

        StringBuilder builder = SharedStringBuilder.get();
        // The values are appended as they are, without URL encoding.
        builder.append(urlStr)
                .append(kagiChar)
                .append("device_name=").append(deviceName).append("&member_token=").append(memberToken);
        // An empty or missing parameter adds nothing; otherwise it is appended verbatim after '&',
        // so it may itself hold several pairs such as "a=1&b=2".
        if (!OtherUtil.isEmptyString(parameter)) {
            builder.append('&')
                    .append(parameter);
        }

        return builder.toString();
    }


    /**
     * WEBページのアドレス一覧を取得するAPIのレスポンスから対象のタイプのWEBページのアドレスに共通パラメータをつけて返す
     *
     * @param type         WEBページのタイプ
     * @param extraPath webのurlに付け足すパス
     * @param parameter    その他のパラメータ
     * @return WEBページのアドレス
     */
    public String getWebViewAddress(WEBVIEW_ADDRESS_TYPE type, String extraPath, String parameter) {
        //add common parameter etc.
        String urlStr = getWebViewAddressRaw(type) + extraPath;
        // Looks for '?' in the base plus extra path. For example, "/page" + "/sub" gives
        // "/page/sub?webview=1&device_name=D", while "/page?x=1" gives
        // "/page?x=1&webview=1&device_name=D". When the type has no entry, urlStr is "" and the
        // result starts with "?webview=1".
        int findAdressKagi = urlStr.indexOf('?');
        char kagiChar;
        if (findAdressKagi >= 0) {
            kagiChar = '&';
        } else {
            kagiChar = '?';
        }

        String deviceName = DataHolder.getInstance().mUserData.getAndroidId();
        String memberToken = DataHolder.getInstance().mUserData.getMemberToken();

        // Because a '?' or '&' followed by webview=1 is always written, every URL returned here
        // already has a query, which is what the static helpers below rely on when they join with
        // '&'.
        StringBuilder builder = SharedStringBuilder.get();
        builder.append(urlStr)
                .append(kagiChar)
                .append("webview=1")
                .append("&device_name=").append(deviceName);
        // member_token is left out entirely when the user has no token, so an empty token never
        // produces "member_token=" here.
        if (!OtherUtil.isEmptyString(memberToken)) {
            builder.append("&member_token=").append(memberToken);
        }
        // The caller's extra parameter goes last, after the common ones, and is not encoded.
        if (!OtherUtil.isEmptyString(parameter)) {
            builder.append('&')
                    .append(parameter);
        }

        return builder.toString();
    }

    /**
     * WEBページのアドレス一覧を取得するAPIのレスポンスから対象のタイプのWEBページのアドレスを返す
     * パラメータはつけない（そのままのアドレスを返す）
     *
     * @param type WEBページのタイプ
     * @return WEBページのアドレス
     */
    public String getWebViewAddressRaw(WEBVIEW_ADDRESS_TYPE type) {
        // Returns the stored URL exactly as received, with no parameters; getWebViewAddress builds
        // on this result.
        String webViewAddress;
        if (mHeaderEntity == null || mHeaderEntity.mList == null) {
            webViewAddress = "";
        } else {
            // A missing key yields null from the map, which is turned into "" below rather than
            // passed on.
            GetWebViewAddressEntity entity = mHeaderEntity.mList.get(type.getWebViewId());
            if (entity == null) {
                webViewAddress = "";
            } else {
                webViewAddress = entity.mWebViewUrl;
            }
        }
        return webViewAddress;
    }

    /**
     * WEBURLの後ろにMapIDのQueryをつける
     *
     * @param url   WEBURL
     * @param mapId MapID
     * @return WEBURL&mapid=mapID
     */
    public static String addMapIdQueryParameter(String url, String mapId) {
        // toString() is evaluated as an argument before addQueryParameter calls
        // SharedStringBuilder.get() itself, so the pair text is fixed first. The same pattern is
        // used by each helper below.
        StringBuilder builder = SharedStringBuilder.get();
        builder.append("mapid=").append(mapId);
        return addQueryParameter(url, builder.toString());
    }

    /**
     * WEBURLの後ろに都道府県番号をつける
     *
     * @param url             WEBURL
     * @param prefectureCode2 都道府県番号
     * @return WEBURL&prefecture=都道府県番号
     */
    public static String addPrefectureQueryParameter(String url, int prefectureCode2) {
        StringBuilder builder = SharedStringBuilder.get();
        // Zero-pads to two digits: 5 becomes "prefecture=05" and 13 stays "prefecture=13"; values
        // of three or more digits are written in full.
        builder.append("prefecture=").append(String.format("%02d", prefectureCode2));
        return addQueryParameter(url, builder.toString());
    }

    /**
     * WEBURLの後ろに潮汐をつける
     *
     * @param url WEBURL
     * @param tide 潮汐
     * @return WEBURL&tide=潮汐
     */
    public static String addTideQueryParameter(String url, int tide) {
        // The int value is written in decimal with no padding, e.g. 3 becomes "tide=3".
        StringBuilder builder = SharedStringBuilder.get();
        builder.append("tide=").append(tide);
        return addQueryParameter(url, builder.toString());
    }

    /**
     * WEBURLの後ろに潮汐をつける
     *
     * @param url WEBURL
     * @param tide 潮汐
     * @return WEBURL&tide=潮汐
     */
    public static String addTideQueryParameter(String url, String tide) {
        // String overload: the text is appended as given, and null becomes "tide=null" through
        // StringBuilder.
        StringBuilder builder = SharedStringBuilder.get();
        builder.append("tide=").append(tide);
        return addQueryParameter(url, builder.toString());
    }

    /**
     * WEBURLの後ろにAmedas種類をつける
     *
     * @param url WEBURL
     * @param amedas 種類
     * @return WEBURL&amedas=種類
     */
    public static String addAmedasQueryParameter(String url, String amedas) {
        StringBuilder builder = SharedStringBuilder.get();
        builder.append("amedas=").append(amedas);
        return addQueryParameter(url, builder.toString());
    }

    /**
     * WEBURLの後ろにエリア種類をつける
     *
     * @param url WEBURL
     * @param firstSegment 種類
     * @return WEBURL&first_segment=種類
     */
    public static String addFirstSegmentQueryParameter(String url, int firstSegment) {
        // Written in decimal with no padding, unlike the zero-padded prefecture and area codes.
        StringBuilder builder = SharedStringBuilder.get();
        builder.append("first_segment=").append(firstSegment);
        return addQueryParameter(url, builder.toString());
    }

    /**
     * WEBURLの後ろにエリア種類をつける
     *
     * @param url WEBURL
     * @param firstSegmentOldUrl 種類
     * @return WEBURL&first_segment_old=種類
     */
    public static String addFirstSegmentOldQueryParameter(String url, String firstSegmentOldUrl) {
        StringBuilder builder = SharedStringBuilder.get();
        builder.append("first_segment_old=").append(firstSegmentOldUrl);
        return addQueryParameter(url, builder.toString());
    }

    /**
     * WEBURLの後ろにサーフ概況エリアコードをつける
     *
     * @param url             WEBURL
     * @param surfGaikyoArea サーフ概況エリア
     * @return WEBURL&surf_gaikyo_area=サーフ概況エリア
     */
    public static String addAreaQueryParameter(String url, int surfGaikyoArea) {
        StringBuilder builder = SharedStringBuilder.get();
        // Uses the same two-digit zero padding as the prefecture helper, e.g. 7 becomes
        // "surf_gaikyo_area=07".
        builder.append("surf_gaikyo_area=").append(String.format("%02d", surfGaikyoArea));
        return addQueryParameter(url, builder.toString());
    }

    /**
     * Reads the join status from the shared user data at call time, so the value reflects the user
     * state when the URL is built.
     */
    public static String addJoinStatusParameter(String url) {
        UserData userData = DataHolder.getInstance().mUserData;

        int joinStatus = userData.getJoinStatus();
        StringBuilder builder = SharedStringBuilder.get();
        builder.append("join_status=").append(joinStatus);
        return addQueryParameter(url, builder.toString());
    }

    public static String addRegistrationDateParameter(String url) {
        // Reads the stored trial time in milliseconds; a key that was never written is expected to
        // come back as a non-positive value, which leads to the empty branch.
        long trialLastDate = PreferencesManager.getInstance().getLong("PREF_KEY_TRIAL_LAST");
        String trialLastDateString;
        if (trialLastDate > 0) {
            // Passes the stored time through CalendarUtil.getDateFromDate with 0, 0, 0 and then
            // CalendarUtil.getPrevDay with 9, and formats the result as a yyyyMMdd string.
            trialLastDateString = CalendarUtil.getyyyyMMddStringFromDate(
                    CalendarUtil.getPrevDay(
                            CalendarUtil.getDateFromDate(new Date(trialLastDate), 0, 0, 0),
                            9));
        } else {
            // Without a positive stored time, the key is still sent but with no value:
            // "registration_date=".
            trialLastDateString = "";
        }

        StringBuilder builder = SharedStringBuilder.get();
        builder.append("registration_date=").append(trialLastDateString);
        return addQueryParameter(url, builder.toString());
    }

    public static String addIsSuperLiveParameter(String url) {
        UserData userData = DataHolder.getInstance().mUserData;
        String isSuperLiveString;
        // Sends "true" only for the SUPER_LIVE user type; any other type sends "false".
        if (userData.getUserType() == UserData.USER_TYPE.SUPER_LIVE) {
            isSuperLiveString = "true";
        } else {
            isSuperLiveString = "false";
        }

        StringBuilder builder = SharedStringBuilder.get();
        builder.append("is_super_live=").append(isSuperLiveString);
        return addQueryParameter(url, builder.toString());
    }

    public static String addVersionParameter(String url) {
        StringBuilder builder = SharedStringBuilder.get();
        // Sends the fixed number 87 as version.
        builder.append("version=").append(87);
        return addQueryParameter(url, builder.toString());
    }

    /**
     * 支払い状態が"0"以外の場合、退会ボタンを追加
     *
     */
    public static String addLeaveButtonParameter(String urlString) {
        String payment = DataHolder.getInstance().mUserData.getPayment();
        // Compares the string "0" against payment, so a null payment is not equal and still gets
        // leavebutton=true; only exactly "0" returns the URL unchanged.
        if ("0".equals(payment)) {
            return urlString;
        }

        StringBuilder builder = SharedStringBuilder.get();
        builder.append("leavebutton=true");
        return addQueryParameter(urlString, builder.toString());
    }

    public static String addStopSubscriptionParameter(String urlString) {
        String payment = DataHolder.getInstance().mUserData.getPayment();
        // Objects.equals accepts a null payment without throwing. Only the exact value "7" adds
        // stopsubscription=true; every other value returns the URL untouched.
        if (Objects.equals(payment, "7")) {
            StringBuilder builder = SharedStringBuilder.get();
            builder.append("stopsubscription=true");
            return addQueryParameter(urlString, builder.toString());
        }

        return urlString;
    }
    /**
     * URLに自治体名を追加
     *
     * @param url         URL
     * @param city        自治体名
     * @param preFecture  都道府県コード
     * @return URL再計算版
     */
    public static String addCityQueryParameter(String url, String city, String preFecture) {
        StringBuilder builder = SharedStringBuilder.get();
        // Writes two pairs at once; city and prefecture are appended as given, with no padding or
        // encoding.
        builder.append("city=").append(city)
                .append("&prefecture=").append(preFecture);

        return addQueryParameter(url, builder.toString());
    }

    /**
     * Adds the fixed flag move_browser=1.
     */
    public static String addMoveBrowserParameter(String url) {
        StringBuilder builder = SharedStringBuilder.get();
        builder.append("move_browser=1");
        return addQueryParameter(url, builder.toString());
    }

    /**
     * urlにQueryParameterを追加する
     *
     * @param url             変更元URL
     * @param queryParameter1 追加するparameter
     * @return 変更後URL
     */
    private static String addQueryParameter(String url, String queryParameter1) {
        // With an empty or null URL, only the pair itself is returned, with no leading separator,
        // e.g. "mapid=12".
        if (OtherUtil.isEmptyString(url)) {
            return queryParameter1;
        }
        StringBuilder builder = SharedStringBuilder.get();
        builder.append(url);
        // Always joins with '&' and never inserts '?', so the URL is expected to already carry a
        // query, as the output of getWebViewAddress does.
        builder.append('&');
        builder.append(queryParameter1);
        return builder.toString();
    }

    public GetWebViewAddressHeaderEntity getHeaderEntity() {
        return mHeaderEntity;
    }

    /**
     * Loads the header stored under ID 0 and then places every stored entity into its map keyed by
     * mWebViewId, replacing any entry already in the map under that key. An SQLException is only
     * logged, leaving the fields as far as the load got.
     */
    public void readFromDb() {
        try {
            final DbHelper helper = DbHelper.getHelper();
            Dao<GetWebViewAddressHeaderEntity, Integer> headerDao = helper.getDao(GetWebViewAddressHeaderEntity.class);
            Dao<GetWebViewAddressEntity, Integer> webviewDao = helper.getDao(GetWebViewAddressEntity.class);

            mHeaderEntity = headerDao.queryForId(0);
            List<GetWebViewAddressEntity> entityList = webviewDao.queryForAll();
            // Entities are stored in their own table rather than inside the header, so the map has
            // to be rebuilt here after each load.
            for (GetWebViewAddressEntity entity : entityList) {
                mHeaderEntity.mList.put(entity.mWebViewId, entity);
            }
        } catch (SQLException e) {
            DebugDevelopment.printStackTrace(e);
        }
    }

    /**
     * Saves the header and each entity in its map inside one ORMLite transaction, so a failure
     * part way rolls back the whole write. createOrUpdate inserts new IDs and updates existing
     * ones. The outcome is only logged on SQLException.
     */
    public void writeToDb() {
        try {
            final DbHelper helper = DbHelper.getHelper();
            TransactionManager.callInTransaction(helper.getConnectionSource(),
                    new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            Dao<GetWebViewAddressHeaderEntity, Integer> headerDao = helper.getDao(GetWebViewAddressHeaderEntity.class);
                            Dao<GetWebViewAddressEntity, Integer> webviewDao = helper.getDao(GetWebViewAddressEntity.class);

                            headerDao.createOrUpdate(mHeaderEntity);
                            // Walks the map by position with valueAt, so every stored entity is
                            // written whatever its key.
                            for (int i = 0; i < mHeaderEntity.mList.size(); ++i) {
                                GetWebViewAddressEntity entity = mHeaderEntity.mList.valueAt(i);
                                webviewDao.createOrUpdate(entity);
                            }

                            return null;
                        }
                    });
        } catch (SQLException e) {
            DebugDevelopment.printStackTrace(e);
        }
    }

    /**
     * 二つのデータを合成する
     *
     * @param other データ
     */
    public void combine(GetWebViewAddressData other) {
        // Merges another instance's entries into this one. Entries already present here win: an ID
        // from other is added only when this map lacks it. This object's header must already be
        // set.
        GetWebViewAddressHeaderEntity otherHeader = other.getHeaderEntity();
        // An other instance with no loaded header contributes nothing and leaves this object
        // unchanged.
        if (otherHeader == null) {
            return;
        }
        for (int i = 0; i < otherHeader.mList.size(); ++i) {
            GetWebViewAddressEntity otherEntity = otherHeader.mList.valueAt(i);
            // indexOfKey returns a negative value when the key is absent, so only new IDs are
            // appended.
            if (mHeaderEntity.mList.indexOfKey(otherEntity.mWebViewId) < 0) {
                mHeaderEntity.mList.append(otherEntity.mWebViewId, otherEntity);
            }
        }
    }

    /**
     * Replaces the whole header, including its address map; this is how a fresh API response is
     * installed before writeToDb.
     */
    public void setHeaderEntity(GetWebViewAddressHeaderEntity headerEntity) {
        mHeaderEntity = headerEntity;
    }

}
