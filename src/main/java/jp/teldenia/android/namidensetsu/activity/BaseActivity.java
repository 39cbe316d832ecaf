/*
 * A base activity that tracks background and foreground transitions. onTrimMemory with a level of
 * UI hidden or higher marks the activity as backgrounded. The next onResume then calls
 * onEnterForeground, which sets mIsComebackFromBackground until the next pause. Every resume also
 * forces a login availability check, except while the agreement confirmation screen is shown.
 */
package jp.teldenia.android.namidensetsu.activity;

import android.content.ComponentCallbacks2;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import jp.teldenia.android.namidensetsu.fragment.ConfirmAgreementFragment;
import jp.teldenia.android.namidensetsu.process.ContinuousLoginProcess;

public class BaseActivity extends AppCompatActivity {

	boolean mIsOnBackGround = false;
	public boolean mIsComebackFromBackground = false;

	@Override
	protected void onPause() {
		super.onPause();
		// Resetting here keeps the comeback flag true only from a foreground return until the next
		// pause.
		mIsComebackFromBackground = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		if (mIsOnBackGround) {
			mIsOnBackGround = false;
			// バックグラウンドから戻った時に処理
			
			onEnterForeground();
		}

		// 契約確認時には未実施
		if (!(TransitionManager.getInstance().getCurrentFragment() instanceof ConfirmAgreementFragment)) {
			// This runs on every resume, not only on returns from the background.
			ContinuousLoginProcess.forceCheckAvailable(true);
		}
	}
	/**
	 * バックグラウンドから全画面に復帰
	 */
	public void onEnterForeground() {
		mIsComebackFromBackground = true;

		Log.d("AppLifecycle", "onEnterForeground");
	}
	
	/**
	 * バックグラウンド（すべてのアクティビティが停止する）
	 */
	public void onEnterBackground() {
		Log.d("AppLifecycle", "onEnterBackground");
	}
	
	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		// UIが非表示になった時点でバックグラウンドとみなす
		if (level >= ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
			// Comparing with >= also treats higher levels, such as background or complete, as
			// hidden.
			mIsOnBackGround = true;
			onEnterBackground();
		}
	}

}
