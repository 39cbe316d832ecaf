/*
 * Base for background jobs. start runs checkContinuousLogin and then startProcess once on a new
 * HandlerThread; startAtTime does the same at a given wall-clock time; startSync runs both on the
 * caller's thread. mHandler is guarded by the instance lock: it is set while a run is queued and
 * cleared when the run ends, so cancel can drop a pending run and quit its looper. Subclasses set
 * a completion percent, may mark themselves continuous, and can override restartProcess for a
 * further run.
 */
package jp.teldenia.android.namidensetsu.process;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import java.util.Date;

import jp.teldenia.android.namidensetsu.debug.DebugProcess;

public abstract class BaseProcess {
	public interface BaseProcessEvent {
	}

	private Handler mHandler;
	public static final int COMPLETION_PERCENT = 0;
	/**
	 * Defaults to 1 when a subclass never calls setCompletionProcess.
	 */
	private int mPercent = BaseProcess.COMPLETION_PERCENT + 1;
	private boolean mContinuousProcess = false;

	public int getCompletionPercent() {
		return mPercent;
	}

	public void setCompletionProcess(int percent) {
		mPercent = percent;
	}

	public void restartProcess() {
		// 継続するプロセスの場合には必要
	}

	public abstract void startProcess();

	public void cancel() {
		synchronized (this) {
			if (mHandler != null) {
				DebugProcess.putCancelSetAtTimeLog(this);
				// Removing callbacks before quitting drops a run that has not begun. A run already
				// inside startProcess is not interrupted here.
				mHandler.removeCallbacksAndMessages(null);
				mHandler.getLooper().quit();
				mHandler = null;
			}
		}
	}

	public void start() {
		final HandlerThread thread = new HandlerThread(toString());
		thread.start();

		synchronized (this) {
			mHandler = new Handler(thread.getLooper());

			mHandler.post(new Runnable() {
				@Override
				public void run() {
					checkContinuousLogin();
					startProcess();
					// Quitting ends this looper after the single run, so each start gets a thread
					// for just one run.
					thread.quit();

					synchronized (BaseProcess.this) {
						mHandler = null;
					}
				}
			});
		}
	}

	public void startSync() {
		checkContinuousLogin();
		startProcess();
	}

	public void startAtTime(long time) {
		final HandlerThread thread = new HandlerThread(toString());
		thread.start();

		// UNIX時間からシステム起動時間からのミリ秒への変換
		long timeDiff = new Date().getTime() - SystemClock.uptimeMillis();

		long convertedTime = time - timeDiff;

		// A target before boot is clamped to 0, which is already past, so the run is posted to go
		// at once.
		if (convertedTime < 0) {
			convertedTime = 0;
		}

		synchronized (this) {
			mHandler = new Handler(thread.getLooper());

			mHandler.postAtTime(new Runnable() {
				@Override
				public void run() {
					checkContinuousLogin();
					startProcess();
					thread.quit();

					synchronized (BaseProcess.this) {
						mHandler = null;
					}
				}

			}, convertedTime);
		}

		DebugProcess.putSetAtTimeLog(this, time);
	}

	private void checkContinuousLogin() {
		if (isCheckContinuousLogin()) {
			ContinuousLoginProcess.checkAvailable();
		}
	}

	protected boolean isContinuousProcess() {
		return mContinuousProcess;
	}

	protected void setContinuousProcess(boolean isContinuousProcess) {
		mContinuousProcess = isContinuousProcess;
	}

	/**
	 * An override returning false skips ContinuousLoginProcess.checkAvailable before each run.
	 */
	protected boolean isCheckContinuousLogin() {
		return true;
	}
}
