/*
 * Holds the shared query parameters and the URL assembly used by the request builders in this
 * package. Each parameter helper writes fixed os, pg and av values into the caller's map. The
 * variants differ in the spelling of os, whether pg is present, and the values
 * setMapUIRequestParameter uses.
 */
package jp.teldenia.android.namidensetsu.net;

import java.util.Map;

import jp.teldenia.android.namidensetsu.util.SharedStringBuilder;

/**
 * 接続する為に必要な情報
 */
public final class TransactionCommon {

	public static void setDefaultRequestParameter(Map<String, String> map) {
		map.put("os", "Android");
		map.put("pg", "2");
		map.put("av", "1.0");
	}

	public static void setDefaultRequestParameter2(Map<String, String> map) {
		map.put("os", "android");
		map.put("pg", "2");
		map.put("av", "1.0");
	}

	public static void setDefaultRequestParameter3(Map<String, String> map) {
		map.put("os", "android");
		map.put("av", "1.0");
	}

	public static void setMapUIRequestParameter(Map<String, String> map) {
		map.put("os", "2");
		map.put("pg", "2");
		map.put("av", "1.3");
	}

	/**
	 * Joins the entries as key=value with & between them, in the map's iteration order, which a
	 * HashMap does not fix. Keys and values are appended as they are, with no URL encoding.
	 */
	public static String createUrl(String host, String path, Map<String, String> params) {
		StringBuilder urlBuilder = SharedStringBuilder.get();
		urlBuilder.append(host).append(path).append('?');
		boolean isFirst = true;
		for (Map.Entry<String, String> param : params.entrySet()) {
			if (isFirst) {
				isFirst = false;
			} else {
				urlBuilder.append('&');
			}
			urlBuilder.append(param.getKey()).append('=').append(param.getValue());
		}

		return urlBuilder.toString();
	}

	/**
	 * Returns host plus path plus a trailing question mark, with no parameters.
	 */
	public static String createUrl(String host, String path) {
		StringBuilder urlBuilder = SharedStringBuilder.get();
		urlBuilder.append(host).append(path).append('?');

		return urlBuilder.toString();
	}
}
