/*
 * Process-wide singleton that lets "second" processes wait for running "first" processes that
 * share a DEPENDENCY_ID. Each first start raises a per-ID count. When the last first for an ID
 * finishes, the entry is dropped and every second callback registered under that ID is fired and
 * removed. addSecondProcess registers a waiter only while a first with that ID is running, and
 * returns false otherwise so the caller can go ahead at once. Both lists are guarded by
 * synchronized(this), and callbacks are held weakly. Every public method rejects UNKNOWN through
 * DebugDevelopment.throwException.
 */
package jp.teldenia.android.namidensetsu.process;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;
import jp.teldenia.android.namidensetsu.debug.DebugProcess;
import jp.teldenia.android.namidensetsu.util.SharedStringBuilder;

/*
 * 依存関係を管理するマネージャ。
 * 1.先行(first)プロセスはaddFirstProcessで登録し、finishedFirstProcessで完了を通知する
 * 2.後続(second)プロセスはaddSecondProcessで登録し、先行プロセスの完了時にコールバックを受け取る
 */
public class ProcessDependencyManager
{
	public enum DEPENDENCY_ID
	{
		MY_POINT,
		MY_TOOL,
		HISTORY,
		UNKNOWN,
	}


	interface OnFinishedFirstProcessCallback
	{
		void onFinishedFirstProcess(DEPENDENCY_ID tag);
	}


	/**
	 * Created eagerly when the class loads, so getInstance needs no locking.
	 */
	private static ProcessDependencyManager sThis = new ProcessDependencyManager();


	private List<FirstProcessInfo> mFirstProcesses = new ArrayList<>();
	private List<SecondProcessInfo> mSecondProcesses = new ArrayList<>();


	private ProcessDependencyManager()
	{
	}


	public static ProcessDependencyManager getInstance()
	{
		return sThis;
	}


	//first開始時
	public void addFirstProcess(DEPENDENCY_ID id)
	{
		// UNKNOWN is refused before the lock is taken and leaves no state behind.
		if (id == DEPENDENCY_ID.UNKNOWN)
		{
			DebugDevelopment.throwException();
			return;
		}


		synchronized (this)
		{
			boolean isFound = false;
			// One entry per ID; repeated starts only raise the count, for example two calls with
			// MY_POINT give a count of 2.
			for (FirstProcessInfo info : mFirstProcesses)
			{
				if (info.mId == id)
				{
					isFound = true;
					info.mProcessingCount++;


					DebugProcess.putLog(SharedStringBuilder.get().append("[依存性]first追加：").append(id.name()).append("：").append(info.mProcessingCount).toString());
					break;
				}
			}


			if (isFound == false)
			{
				FirstProcessInfo info = new FirstProcessInfo();
				info.mId = id;
				info.mProcessingCount = 1;


				mFirstProcesses.add(info);


				DebugProcess.putLog(SharedStringBuilder.get().append("[依存性]first追加：").append(id.name()).append("：").append(info.mProcessingCount).toString());
			}
		}
	}


	//first終了時
	public void finishedFirstProcess(DEPENDENCY_ID id)
	{
		// An ID with no running first is ignored: nothing is removed and no callbacks fire.
		if (id == DEPENDENCY_ID.UNKNOWN)
		{
			DebugDevelopment.throwException();
			return;
		}


		// Callbacks are gathered under the lock and run after it is released, so they never run
		// while holding the manager lock. A callback that registers again also cannot change
		// mSecondProcesses mid-iteration.
		List<OnFinishedFirstProcessCallback> finishedCallback = new ArrayList<>();
		synchronized (this)
		{
			for (FirstProcessInfo info : mFirstProcesses)
			{
				if (info.mId != id) continue;


				//処理中カウントを減算
				if (info.mProcessingCount <= 1)
				{
					// A count of 1 or less marks the last running first. For example, two adds and
					// then two finishes: the first finish lowers the count from 2 to 1, and the
					// second removes the entry and releases the waiters. The break below leaves
					// the loop right after this removal.
					mFirstProcesses.remove(info);


					DebugProcess.putLog(SharedStringBuilder.get().append("[依存性]first完了：").append(id.name()).append("：").append(0).toString());


					Iterator<SecondProcessInfo> itr = mSecondProcesses.iterator();
					while (itr.hasNext())
					{
						SecondProcessInfo val = itr.next();
						if (val.mId != id) continue;


						// A waiter whose callback has been garbage-collected is still removed but
						// gets no call.
						OnFinishedFirstProcessCallback callback = val.mCallbackRef.get();
						if (callback != null)
						{
							finishedCallback.add(callback);
						}


						itr.remove();
					}
				}
				else
				{
					info.mProcessingCount--;


					DebugProcess.putLog(SharedStringBuilder.get().append("[依存性]first完了：").append(id.name()).append("：").append(info.mProcessingCount).toString());
				}


				break;
			}
		}


		for (OnFinishedFirstProcessCallback c : finishedCallback)
		{
			c.onFinishedFirstProcess(id);
		}
	}


	//second開始時
	public boolean addSecondProcess(DEPENDENCY_ID id, OnFinishedFirstProcessCallback callback)
	{
		if (id == DEPENDENCY_ID.UNKNOWN)
		{
			DebugDevelopment.throwException();
			return false;
		}


		synchronized (this)
		{
			//対象IDが存在すればリストに情報を追加
			for (FirstProcessInfo info : mFirstProcesses)
			{
				// true tells the caller to wait for onFinishedFirstProcess, which fires only when
				// the last first with this ID finishes.
				if (info.mId == id)
				{
					SecondProcessInfo sInfo = new SecondProcessInfo();
					sInfo.mId = id;
					// Held weakly, so the caller must keep its own strong reference or the wake-up
					// is silently lost.
					sInfo.mCallbackRef = new WeakReference<>(callback);
					mSecondProcesses.add(sInfo);


					DebugProcess.putLog(SharedStringBuilder.get().append("[依存性]second追加：").append(id.name()).append("：").append("先行プロセスあり(").append(callback).append(")").toString());
					return true;
				}
			}


			DebugProcess.putLog(SharedStringBuilder.get().append("[依存性]second追加：").append(id.name()).append("：").append("先行プロセスなし").toString());
			return false;
		}
	}


	public void removeSecondProcess(DEPENDENCY_ID id, OnFinishedFirstProcessCallback callback)
	{
		if (id == DEPENDENCY_ID.UNKNOWN)
		{
			DebugDevelopment.throwException();
			return;
		}


		synchronized (this)
		{
			for (SecondProcessInfo info : mSecondProcesses)
			{
				if (info.mId != id) continue;


				// Removes the first entry for this ID whose callback matches or has already been
				// cleared; other waiters are kept.
				OnFinishedFirstProcessCallback c = info.mCallbackRef.get();
				if (c != null && c != callback)
				{
					continue;
				}


				mSecondProcesses.remove(info);


				DebugProcess.putLog(SharedStringBuilder.get().append("[依存性]second削除：").append(id.name()).append("：").append(callback).toString());
				break;
			}
		}
	}


	private class FirstProcessInfo
	{
		private int mProcessingCount;
		private DEPENDENCY_ID mId;
	}


	private class SecondProcessInfo
	{
		private WeakReference<OnFinishedFirstProcessCallback> mCallbackRef;
		private DEPENDENCY_ID mId;
	}
}
