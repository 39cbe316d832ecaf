/*
 * A singleton that reads the VM's maximum heap size once at class load and logs it. It reports
 * that image preloading is always allowed.
 */
package jp.teldenia.android.namidensetsu.activity;

import android.content.Context;

import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;
import jp.teldenia.android.namidensetsu.util.SharedStringBuilder;

public class Limit {
	
	private long mMaxMemory;
	
	private static Limit sThis = new Limit();
	public static Limit getInstance() {
		return sThis;
	}
	/**
	 * This runs when the class is first initialized, which is what logs the heap size.
	 */
	private Limit() {
		Runtime runtime = Runtime.getRuntime();
		mMaxMemory = runtime.maxMemory();
		
		DebugDevelopment.putLog(SharedStringBuilder.get().append("最大メモリ：").append(mMaxMemory).toString());
	}
	
	/**
	 * The body is empty, but calling any static method forces class initialization, so the
	 * constructor runs at this point.
	 */
	public static void initialize(Context ctx) {
		// 他マネージャより早く
	}
	
	/**
	 * 画像のプリロード可否　true:可
	 */
	public boolean isImagePreload() {
		return true;
	}


}
