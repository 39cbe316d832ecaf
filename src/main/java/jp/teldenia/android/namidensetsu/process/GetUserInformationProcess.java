/*
 * Obtains user information by running a single ShowInfoGmoApiProcess inside a
 * ProcessContainerProcess. startProcess registers this object on EventBus, gives the container a
 * unique tag and starts it. onEventAsync waits for the container's finished event with that tag.
 * It then posts GetUserInformationProcessFinishedEvent and unregisters. cancel stops a running
 * container and unregisters as well.
 */
package jp.teldenia.android.namidensetsu.process;

import de.greenrobot.event.EventBus;

import jp.teldenia.android.namidensetsu.debug.DebugProcess;
import jp.teldenia.android.namidensetsu.util.OtherUtil;

/**
 * ユーザ情報を取得するプロセス
 * フロー : ユーザー情報示す(GMO)
 *
 * 【イベント】GetUserInformationProcessFinishedEvent
 */
public class GetUserInformationProcess extends BaseProcess  {
	//**********************************************************************************************
	// define
	//**********************************************************************************************
	public static class GetUserInformationProcessFinishedEvent implements BaseProcessEvent {
	}

	//**********************************************************************************************
	// field
	//**********************************************************************************************
	private String mTag;
	/**
	 * Non-null while the container runs. cancel relies on this to know that this object is still
	 * registered on EventBus.
	 */
	private BaseProcess mNowProcess;
	private boolean mIsSaveUserInfo;
	private String mPurchaseUserToken;


	//**********************************************************************************************
	// functions
	//**********************************************************************************************
	public GetUserInformationProcess() {
		// The default form saves the user info and passes a null purchase token.
		mIsSaveUserInfo = true;
	}

	public GetUserInformationProcess(boolean isSaveUserInfo, String purchaseUserToken){
		this.mIsSaveUserInfo = isSaveUserInfo;
		this.mPurchaseUserToken = purchaseUserToken;
	}

	//==============================================================================================
	// override
	//==============================================================================================
	@Override
	public void cancel(){
		super.cancel();
		DebugProcess.putCancelLog(this);

		if(mNowProcess != null) {
			mNowProcess.cancel();
			mNowProcess = null;
			// Unregistering happens only while a container is running. After completion,
			// onEventAsync has already unregistered, and calling it twice is avoided.
			EventBus.getDefault().unregister(this);
		}
	}

	@Override
	public void startProcess(){
		DebugProcess.putStartLog(this);
		// Registration happens before the container starts, so its finished event cannot be missed
		// if it arrives before startSync returns.
		EventBus.getDefault().register(this);

		// The unique tag lets onEventAsync ignore finished events from other containers running at
		// the same time.
		mTag = OtherUtil.getUniqueString();
		ProcessContainerProcess process = new ProcessContainerProcess(mTag);

		process.addProcess(new ShowInfoGmoApiProcess(true, mIsSaveUserInfo, mPurchaseUserToken), ShowInfoGmoApiProcess.ShowInfoProcessFinishedEvent.class, "");
		mNowProcess = process;
		process.startSync();
	}

	/**
	 * EventBus runs onEventAsync methods on a background thread. The finished event carries no
	 * result, so subscribers learn only that the flow ended.
	 */
	public void onEventAsync(ProcessContainerProcess.ProcessContainerProcessFinishedEvent event){
		if(event.mTag.equals(mTag)){
			DebugProcess.putEndLog(this);
			GetUserInformationProcessFinishedEvent event1 = new GetUserInformationProcessFinishedEvent();

			mNowProcess = null;
			EventBus.getDefault().post(event1);
			EventBus.getDefault().unregister(this);
		}
	}
}
