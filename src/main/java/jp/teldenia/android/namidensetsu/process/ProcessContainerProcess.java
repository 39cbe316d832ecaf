/*
 * Runs a group of child processes side by side and posts a single
 * ProcessContainerProcessFinishedEvent, tagged with mTag, once every child has reported. Each
 * child is added with the event class that marks its completion and an optional callback that
 * decides whether an event belongs to it; children must be added before startProcess. startProcess
 * registers with EventBus and then starts the children. onEventAsync matches incoming events to
 * children, collects them in mResults and, when all are finished, unregisters and posts the
 * combined event with mIsAllFinished true. cancel stops the children, empties the container and
 * posts an event with mIsAllFinished false.
 */
package jp.teldenia.android.namidensetsu.process;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import jp.teldenia.android.namidensetsu.debug.DebugProcess;

@SuppressWarnings("unused")
public class ProcessContainerProcess extends BaseProcess
{
	private List<Container> mContainer = new ArrayList<>();

	/**
	 * Collects matched child events across calls; it is replaced on cancel so old results are not
	 * carried over.
	 */
	private ProcessContainerProcessFinishedEvent mFinishedEvent = new ProcessContainerProcessFinishedEvent();

	private String mTag;


	@Override
	protected boolean isCheckContinuousLogin()
	{
		return false;
	}


	public interface OnIsMyProcessCallback
	{
		boolean isMyProcess(BaseProcessEvent event, BaseProcess process);
	}


	public ProcessContainerProcess(String tag)
	{
		mTag = tag;
	}


	public void addProcess(BaseProcess process, Class<? extends BaseProcessEvent> finishedClazz, Object tag, OnIsMyProcessCallback callback)
	{
		Container value = new Container();
		value.mProcess = process;
		value.mFinishedClazz = finishedClazz;
		value.mIsFinished = false;
		value.mTag = tag;
		value.mCallback = callback;


		if (mContainer == null)
		{
			mContainer = new ArrayList<>();
		}
		mContainer.add(value);
	}


	public void addProcess(BaseProcess process, Class<? extends BaseProcessEvent> finishedClazz, Object tag)
	{
		addProcess(process, finishedClazz, tag, null);
	}


	@Override
	public void cancel()
	{
		super.cancel();

		DebugProcess.putCancelLog(this);


		EventBus.getDefault().unregister(this);


		// After cancel the list is empty, so children must be added again; otherwise the next
		// startProcess reports all-finished at once.
		for (Container c : mContainer)
		{
			c.mProcess.cancel();
		}


		mContainer.clear();
		mContainer = null;
		mContainer = new ArrayList<>();
		mFinishedEvent = new ProcessContainerProcessFinishedEvent();


		ProcessContainerProcessFinishedEvent event = new ProcessContainerProcessFinishedEvent();
		event.mIsAllFinished = false;
		event.mTag = mTag;
		EventBus.getDefault().post(event);
	}


	@Override
	public void startProcess()
	{
		DebugProcess.putStartLog(this);


		if (mContainer == null)
		{
			return;
		}


		// With no children there is nothing to wait for, so the event is posted without
		// registering with EventBus.
		if (mContainer.size() == 0)
		{
			mFinishedEvent.mIsAllFinished = true;
			mFinishedEvent.mTag = mTag;
			EventBus.getDefault().post(mFinishedEvent);


			DebugProcess.putEndShortCircuitLog(this);
		}
		else
		{
			// Registered before the children start, so events a child posts during start() itself,
			// as a cache hit does, still reach onEventAsync.
			EventBus.getDefault().register(this);


			for (Container c : mContainer)
			{
				c.mProcess.start();
			}
		}
	}


	/**
	 * The lock serializes events arriving on different threads, so marking children finished and
	 * running the all-finished check don't interleave.
	 */
	public void onEventAsync(BaseProcessEvent event)
	{
		synchronized (this)
		{
			Class<? extends BaseProcessEvent> clazz = event.getClass();
			for (Container c : mContainer)
			{
				// Only the exact event class counts; subclasses of a registered class are not
				// matched.
				if (clazz != c.mFinishedClazz) continue;

				// A child with no callback takes the first event of its class; otherwise its
				// callback must accept the event.
				if (c.mCallback == null || c.mCallback.isMyProcess(event, c.mProcess))
				{
					c.mIsFinished = true;
					mFinishedEvent.mResults.add(event);
					break;
				}


				//一覧取得系のプロセスは再実行して結果を待ち直す
				if((c.mProcess instanceof PointListTransactionProcess || c.mProcess instanceof CategoryPointSearchTransactionProcess) && !isClaimed(event, c))
				{
					// A list-fetching child whose callback rejected an event that no other child
					// claims is restarted. The method returns without the all-finished check and
					// waits for the child's next event.
					c.mProcess.restartProcess();
					return;
				}

				if (c.mCallback != null && c.mCallback.isMyProcess(event, c.mProcess))
				{
					c.mIsFinished = true;
					mFinishedEvent.mResults.add(event);
					break;
				}
			}


			// One unfinished child is enough to keep waiting.
			for (Container c : mContainer)
			{
				if (c.mIsFinished == false)
				{
					return;
				}
			}


			DebugProcess.putEndLog(this);


			// Unregistering stops child events from being matched again after the combined result
			// is posted.
			EventBus.getDefault().unregister(this);


			mFinishedEvent.mIsAllFinished = true;
			mFinishedEvent.mTag = mTag;
			EventBus.getDefault().post(mFinishedEvent);
		}
	}


	/**
	 * Returns true when a child other than self has the same event class and either has no
	 * callback or its callback accepts the event.
	 */
	private boolean isClaimed(BaseProcessEvent event, Container self)
	{
		for (Container o : mContainer)
		{
			if (o != self && event.getClass() == o.mFinishedClazz && (o.mCallback == null || o.mCallback.isMyProcess(event, o.mProcess)))
			{
				return true;
			}
		}
		return false;
	}


	/**
	 * mResults keeps events in the order they were matched, not the order the children were added.
	 */
	public static class ProcessContainerProcessFinishedEvent
	{
		public List<BaseProcessEvent> mResults = new ArrayList<>();
		public boolean mIsAllFinished;
		public String mTag;
	}


	private static class Container
	{
		private OnIsMyProcessCallback mCallback;
		private BaseProcess mProcess;
		private Class<? extends BaseProcessEvent> mFinishedClazz;
		private boolean mIsFinished;
		private Object mTag;
	}


	//////////////////////////////////////////////////////
	//tag
	//////////////////////////////////////////////////////
	public static final String TAG_WEATHER_FORECAST = "TAG_WEATHER_FORECAST";
	public static final String TAG_TIDE_FORECAST = "TAG_TIDE_FORECAST";
}
