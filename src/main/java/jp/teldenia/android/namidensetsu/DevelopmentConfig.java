/*
 * Groups development server base URLs, a basic-auth switch and credential string, and the database
 * and preferences schema version numbers.
 */
package jp.teldenia.android.namidensetsu;

public class DevelopmentConfig {
	public static final String WEBAPI_SERVER_BASE_NAME = "http://203.0.113.10:10018/api/";
	public static final String TRANSACTION_SERVER_BASE_NAME = "http://api.transaction-server.example/api/";

	public static final boolean IS_WEBAPI_WITH_BASIC_AUTH = true;
	
	public static final String WEBAPI_BASIC_AUTH_STRING = "BASIC_AUTH_USER:BASIC_AUTH_PASSWORD";

	public static final int DB_VERSION = 131;
	public static final int PREFERENCES_VERSION = 11;
}
