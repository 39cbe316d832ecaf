/*
 * Sets up the process on launch by initializing each manager in a fixed order, upgrading the
 * database right after the backup helper is ready, and registering on the default EventBus.
 * startInitializeProcess runs one InitializeProcess at a time. Its finish event marks
 * initialization complete, so later calls do nothing. A running flag is kept for callers through
 * setAppRunning and isRunning.
 */
package jp.teldenia.android.namidensetsu;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.multidex.MultiDex;

import com.onesignal.OneSignal;

import de.greenrobot.event.EventBus;

import java.io.File;

import jp.teldenia.android.namidensetsu.activity.Limit;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.db.DbBackupHelper;
import jp.teldenia.android.namidensetsu.db.DbHelper;
import jp.teldenia.android.namidensetsu.design.DesignManager;
import jp.teldenia.android.namidensetsu.net.ImageLoaderManager;
import jp.teldenia.android.namidensetsu.net.VolleyManager;
import jp.teldenia.android.namidensetsu.preferences.PreferencesManager;
import jp.teldenia.android.namidensetsu.process.InitializeProcess;
import jp.teldenia.android.namidensetsu.storage.StorageManager;
import jp.teldenia.android.namidensetsu.tracking.TrackingManager;

public class NamidensetsuApplication extends Application {
	private boolean mIsRunnning = false;
	private InitializeProcess mProcess = null;
	private boolean mIsCompletedInitializeProcess = false;

	@Override
	public void onCreate() {
		// MultiDex is installed before super.onCreate so classes in secondary dex files can be
		// loaded by everything that follows.
		MultiDex.install(this);
		super.onCreate();

		OneSignal.initWithContext(this, "ONESIGNAL_APP_ID");

		Limit.initialize(this);
		TrackingManager.initialize(this);
		PreferencesManager.initialize(this);
		// 各種マネージャ初期化
		StorageManager.initialize(this);
		DbHelper.initialize(this);
		DbBackupHelper.initialize(this);
		
		/*
		 * DBの更新はここで実施する
		 * backup/restoreの直後に実行すること
		 */
		DbBackupHelper.upgradeDB();

		VolleyManager.initialize(this);
		ImageLoaderManager.initialize(this);
		
		
		DataHolder.initialize(this);

		DesignManager.initialize(this);

		
		// Registration is what lets onEventMainThread receive the InitializeProcessFinishedEvent.
		EventBus.getDefault().register(this);
		
		mIsRunnning = false;

		fixGoogleCrash();
	}

	/**
	 * This deletes four cached data files under getFilesDir only once per install. The "fixed" key
	 * in its own preferences file stops it from running again. Any exception is swallowed, so a
	 * failure here never stops onCreate.
	 */
	public void fixGoogleCrash() {
		try {
			SharedPreferences prefs = getSharedPreferences("google_bug_154855417",
					Context.MODE_PRIVATE);

			if (!prefs.contains("fixed")) {
				File corruptedZoomTables = new File(getFilesDir(), "ZoomTables.data");
				File corruptedSavedCameraPos = new File(getFilesDir(), "SavedClientParameters.data.cs");
				File corruptedCachedClientParams = new File(getFilesDir(), "DATA_ServerControlledParametersManager.data." + getBaseContext().getPackageName());
				File corruptedFallbackClientParams = new File(getFilesDir(), "DATA_ServerControlledParametersManager.data.v1." + getBaseContext().getPackageName());

				corruptedZoomTables.delete();
				corruptedSavedCameraPos.delete();
				corruptedCachedClientParams.delete();
				corruptedFallbackClientParams.delete();
				// The flag is written even if a delete returned false, for example when the file
				// never existed.
				prefs.edit().putBoolean("fixed", true).apply();
			}
		} catch (Exception ignored) {

		}

	}

	@Override
	public void onTerminate() {
		EventBus.getDefault().unregister(this);
		
		mIsRunnning = false;
		
		super.onTerminate();
	}
	
	
	/**
	 * This does nothing once initialization has finished, or while a process is already running,
	 * so repeated calls do not start duplicates.
	 */
	public void startInitializeProcess() {
		if (!mIsCompletedInitializeProcess) {
			if (mProcess == null) {
				mProcess = new InitializeProcess(this);
				mProcess.start();
			}
		}
	}
	
	/**
	 * After a cancel, mProcess is null, so a later startInitializeProcess creates a fresh process.
	 */
	public void stopInitializeProcess() {
		if (mProcess != null) {
			mProcess.cancel();
			mProcess = null;
		}
	}
	public boolean isCompletedInitializeProcess() {
		return mIsCompletedInitializeProcess;
	}
	public void onEventMainThread(
			InitializeProcess.InitializeProcessFinishedEvent event) {
		// Only the first finish event is handled, because the application unregisters itself here.
		EventBus.getDefault().unregister(this);
		mIsCompletedInitializeProcess = true;
		mProcess = null;
	}
	
	public void setAppRunning(boolean isRunning) {
		mIsRunnning = isRunning;
	}
	public boolean isRunning() {
		return mIsRunnning;
	}

}
