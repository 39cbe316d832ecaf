/*
 * An eager singleton that only defines the error kinds. The private constructor leaves getInstance
 * as the sole way to get an instance.
 */
package jp.teldenia.android.namidensetsu.activity;

/**
 * エラー指摘用コンポーネント
 *
 */
public class ErrorManager {
	
	public enum EROOR_TYPE{
		OUT_OF_SERVICE,
		UNKNOWN_ERROR;
	}
	
	private static ErrorManager sThis = new ErrorManager();
	public static ErrorManager getInstance() {
		return sThis;
	}
	private ErrorManager() {}
}
