/*
 * Runs two child processes in parallel at startup, one for important data and one for embedded
 * design install, and posts one finished event only after both child events have arrived. It
 * registers itself on EventBus in startProcess and unregisters either in cancel or once both flags
 * are set. The application context is held weakly and dropped after start; if it is already gone,
 * the network is assumed to be online.
 */
package jp.teldenia.android.namidensetsu.process;

import android.content.Context;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

import jp.teldenia.android.namidensetsu.activity.MainActivity;
import jp.teldenia.android.namidensetsu.debug.DebugProcess;
import jp.teldenia.android.namidensetsu.util.NetworkUtil;

public class InitializeProcess extends BaseProcess {

	/**
	 * Volatile because each flag is set from an onEventAsync handler on an EventBus background
	 * thread.
	 */
	private volatile boolean mIsFinished;
	private volatile boolean mIsFinished2;
	private BaseProcess mNowProcess;
	private BaseProcess mNowProcess2;
	private WeakReference<Context> mContextRef;

	public void cancel() {
		super.cancel();
		DebugProcess.putCancelLog(this);

		if (mNowProcess != null) {
			mNowProcess.cancel();
			mNowProcess = null;
		}
		if (mNowProcess2 != null) {
			mNowProcess2.cancel();
			mNowProcess2 = null;
		}

		EventBus.getDefault().unregister(this);
	}


	/**
	 * コンストラクタ
	 */
	public InitializeProcess(Context context) {
		// Taking the application context keeps an activity from being held by this process.
		mContextRef = new WeakReference<Context>(context.getApplicationContext());
	}

	@Override
	public void startProcess() {
		DebugProcess.putStartLog(this);
		// Registration comes before the children start, so their finished events cannot be missed.
		EventBus.getDefault().register(this);

		Context context = mContextRef != null ? mContextRef.get() : null;
		boolean isOnline = true;
		if (context != null) {
			// Without a context the network cannot be checked, so isOnline stays true.
			isOnline = NetworkUtil.isOnline(context);
		}
		mNowProcess = new ImportantDataProcess(true, isOnline, "");
		mNowProcess.start();
		mNowProcess2 = new EmbeddedDesignAllInstallProcess(context, false);
		mNowProcess2.start();

		mContextRef = null;
	}

	public void onEventAsync(ImportantDataProcess.ImportantDataProcessFinishedEvent event) {
		mNowProcess = null;
		ImportantDataProcess.updateLocalImportantData(event);
		mIsFinished = true;
		onFinishedAll();
	}

	public void onEventAsync(EmbeddedDesignAllInstallProcess.EmbeddedDesignAllInstallProcessFinishedEvent event) {
		mNowProcess2 = null;
		// Posts a progress event for the activity before marking this branch done.
		EventBus.getDefault().post(new MainActivity.OnCompletedProcessEvent(1));
		mIsFinished2 = true;
		onFinishedAll();
	}

	/**
	 * Synchronized so that when both handlers finish together the check runs once at a time;
	 * clearing mIsFinished makes the second caller see false and skip the post.
	 */
	private synchronized void onFinishedAll() {
		if (mIsFinished && mIsFinished2) {
			mIsFinished = false;
			DebugProcess.putEndLog(this);
			EventBus.getDefault().post(new InitializeProcessFinishedEvent());
			EventBus.getDefault().unregister(this);
		}
	}

	public static class InitializeProcessFinishedEvent implements BaseProcessEvent {
	}

	protected boolean isCheckContinuousLogin() {
		return false;
	}

}
