/*
 * Schedules three background jobs and keeps their timing state between calls. Important-data and
 * tsunami-check jobs start at a time taken from the last confirmed data time. That time is pushed
 * back by a minimum gap since the previous scheduled start, moved up to "now" if it is already
 * past, and then given a 5-second margin. Starting a job cancels the pending one of the same kind.
 * The trial-limit check is guarded by a lock and either waits for the stored deadline or runs at
 * once.
 */
package jp.teldenia.android.namidensetsu.activity;

import java.util.Date;

import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.db.GetWebViewAddressHeaderEntity;
import jp.teldenia.android.namidensetsu.db.TsunamiCheckHeaderEntity;
import jp.teldenia.android.namidensetsu.net.NetCommonResponse;
import jp.teldenia.android.namidensetsu.preferences.PreferencesManager;
import jp.teldenia.android.namidensetsu.process.ImportantDataProcess;
import jp.teldenia.android.namidensetsu.process.TrialLimitCheckProcess;
import jp.teldenia.android.namidensetsu.process.TsunamiCheckTransactionProcess;

class BackgroundProcessManager {
	private ImportantDataProcess mImportantDataProcess;
	/**
	 * This holds the start time of the last scheduled run, not when it actually ran, and it is
	 * used to space runs at least 10 minutes apart.
	 */
	private long mImportantDataLastAccessTime;
	private TsunamiCheckTransactionProcess mTsunamiCheckTransactionProcess;
	private long mTsunamiCheckTransactionLastAccessTime;

	private TrialLimitCheckProcess mTrialLimitCheckProcess;
	/**
	 * This is a lock object only, so concurrent callers cannot create two trial checks.
	 */
	private final Object mTrialLimitCheckProcessAtomic = new Object();


	private final static long MARGIN_MILLIS = 5000;

	/**
	 * Only the important-data and tsunami jobs are cancelled here. A pending trial-limit check
	 * keeps running.
	 */
	public void stopAll() {
		if (mImportantDataProcess != null) {
			mImportantDataProcess.cancel();
			mImportantDataProcess = null;
		}
		if (mTsunamiCheckTransactionProcess != null) {
			mTsunamiCheckTransactionProcess.cancel();
			mTsunamiCheckTransactionProcess = null;
		}
	}


	// ---- 大事データ更新 ----
	public void startImportantDataProcess(ImportantDataProcess.ImportantDataProcessFinishedEvent event, String location) {
		// データ有効期限の仮設定(未更新エラー時の更新タイミング設定用)
		final long A_DAY_MILLIS = 24 * 60 * 60 * 1000;

		// A value of -1 means no confirm time came from the event.
		long dataLimitTime = -1;
		if (event != null
				&& event.mGetWebViewAddress != null
				&& event.mGetWebViewAddress.mResult == NetCommonResponse.Result.SUCCEEDED) {
			GetWebViewAddressHeaderEntity entity = event.mGetWebViewAddress.mData.getHeaderEntity();
			if (entity != null) {
				dataLimitTime = entity.mLastConfirmTime.getTime();
			}
		}
		// If the event failed or had no header, the held data's time is used. If there is no data
		// at all, "now minus one day" makes the next step give "now".
		if (dataLimitTime < 0) {
			// 未更新の場合はDataHolder上の本データを使用
			GetWebViewAddressHeaderEntity entity = DataHolder.getInstance().mGetWebViewAddressData.getHeaderEntity();
			if (entity != null) {
				dataLimitTime = entity.mLastConfirmTime.getTime();

			}
			else {
				dataLimitTime = new Date().getTime() - A_DAY_MILLIS;
			}
		}

		// For example, if the last confirm was 09:00 yesterday and the previous run was long ago,
		// the start is 09:00 today. If that time has already passed, the start becomes now. Either
		// way, 5 seconds are added.
		long startTime = Math.max(dataLimitTime + A_DAY_MILLIS, mImportantDataLastAccessTime + 10 * 60 * 1000);
		long current = new Date().getTime();
		if (startTime < current) {
			startTime = current;
		}
		startTime += MARGIN_MILLIS;

		if (mImportantDataProcess != null) {
			mImportantDataProcess.cancel();
			mImportantDataProcess = null;
		}
		mImportantDataProcess = new ImportantDataProcess(false, true, location);
		mImportantDataProcess.startAtTime(startTime);

		// The next call will be at least 10 minutes after this start.
		mImportantDataLastAccessTime = startTime;
	}

	// ---- 津波チェック登録データ(隠しデータ)送信 ----
	public void startTsunamiCheckTransactionProcess(boolean isImmediate) {
		// A non-immediate check is scheduled like important data, but with a 10-minute data limit
		// and a 1-minute minimum gap.
		if (!isImmediate) {
			// 有効期限の設定(制限値を設定)
			long MAX_FORCED_DELAY_MILLIS = 10 * 60 * 1000;

			// This reads the header from the database. With no header, the limit falls back to
			// now, so the check runs in about 5 seconds.
			TsunamiCheckHeaderEntity entity = DataHolder.getInstance().mTsunamiCheckData.getHeaderEntityWithReadDb();
			long checkTimeLimit = 0;
			if (entity == null) {
				checkTimeLimit = new Date().getTime() - MAX_FORCED_DELAY_MILLIS;
			}
			else {
				checkTimeLimit = entity.mLastConfirmTime.getTime();
			}

			long startTime = Math.max(checkTimeLimit + MAX_FORCED_DELAY_MILLIS, mTsunamiCheckTransactionLastAccessTime + 60 * 1000);
			long current = new Date().getTime();
			if (startTime < current) {
				startTime = current;
			}
			startTime += MARGIN_MILLIS;

			if (mTsunamiCheckTransactionProcess != null) {
				mTsunamiCheckTransactionProcess.cancel();
				mTsunamiCheckTransactionProcess = null;
			}
			mTsunamiCheckTransactionProcess = new TsunamiCheckTransactionProcess(false);
			mTsunamiCheckTransactionProcess.startAtTime(startTime);

			mTsunamiCheckTransactionLastAccessTime = startTime;

		}
		else {
			// 強制チェックの場合は、即座に開始
			// タイマーなしで起動
			TsunamiCheckTransactionProcess process = new TsunamiCheckTransactionProcess(true);
			process.start();

		}
	}

	// -- 転入ユーザ契約期限チェック --
	public void startTrialLimitCheckProcess(boolean fromTrialLimit) {
		synchronized (mTrialLimitCheckProcessAtomic) {
			// When called from the trial limit, any pending check is dropped so a new one is
			// always built.
			if (fromTrialLimit) {
				// トライアルから起動の場合はリセット後実行
				if (mTrialLimitCheckProcess != null) {
					mTrialLimitCheckProcess.cancel();
				}
				mTrialLimitCheckProcess = null;
			}

			// Otherwise an already pending check is left alone.
			if (mTrialLimitCheckProcess == null) {
				long current = new Date().getTime();

				long limit = PreferencesManager.getInstance().getLong("PREF_KEY_TRIAL_LAST");
				// A missing or non-positive stored deadline schedules nothing.
				if (limit <= 0) {
					// エラー時は特に何もせずに終了
					return;
				}

				mTrialLimitCheckProcess = new TrialLimitCheckProcess(fromTrialLimit);
				if (limit > current) {
					mTrialLimitCheckProcess.startAtTime(limit);
				}
				else {
					// 期限超え済みの場合は同期的に実行
					mTrialLimitCheckProcess.startSync();
					// A check that ran synchronously is cleared, so the next call may schedule
					// again.
					mTrialLimitCheckProcess = null;
				}
			}
		}

	}
}
