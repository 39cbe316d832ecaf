package jp.teldenia.android.namidensetsu;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "jp.teldenia.android.activity";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "production";
  public static final int VERSION_CODE = 87;
  public static final String VERSION_NAME = "2.3.39";

  public static final boolean PRE_MADE_DB = false;
  public static final String MAP_UI = "https://map.weather-service.example/";
  public static final String WEBAPI_VERSION = "1.3";
  public static final String TRANSACTION_VERSION = "1.0";
  public static final boolean IS_DEV_API = false;
  public static final boolean IS_OLD_API = false;
  public static final boolean IS_DEBUG_DEVELOPMENT = false;
  public static final boolean IS_DEVELOPMENT_BILLING = false;
  public static final boolean IS_DEBUG_LIFE_CYCLE = false;
  public static final boolean IS_DEBUG_NET = false;
  public static final boolean IS_DEBUG_DESIGN = false;
  public static final boolean IS_DEBUG_BILLING = false;
  public static final boolean IS_DEBUG_LOGIN = false;
  public static final boolean IS_DEBUG_TRACKING = false;
  public static final boolean IS_DEBUG_PROCESS = false;
  public static final boolean IS_DEBUG_VIEW_TREE = false;
  public static final boolean IS_DEBUG_IMAGE_LOADER = false;
  public static final boolean IS_DEBUG_LOCATION = false;
  public static final boolean IS_DEBUG_CHUKEIHO = false;
  public static final boolean IS_DEBUG_PUSH = false;
  public static final boolean IS_HIDE_DEBUG = true;
}
