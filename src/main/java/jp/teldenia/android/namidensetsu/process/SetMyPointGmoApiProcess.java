/*
 * Sends an add or edit of my-point entries of one type to the server and reports completion by
 * EventBus. The constructor registers the type's dependency ID as a first process in
 * ProcessDependencyManager. Both finish and cancel mark that ID finished, so processes queued as
 * second processes on the same ID can wait for this update. startProcess builds the
 * SetMypointGmoApi handler from the type, mode and targets and connects. The callback clears the
 * handle and posts an event with the result, the type and the caller's tag.
 */
package jp.teldenia.android.namidensetsu.process;

import de.greenrobot.event.EventBus;

import java.util.List;

import jp.teldenia.android.namidensetsu.data.MyPointData;
import jp.teldenia.android.namidensetsu.db.MyPointEntity;
import jp.teldenia.android.namidensetsu.debug.DebugProcess;
import jp.teldenia.android.namidensetsu.net.GmoApiHandler;
import jp.teldenia.android.namidensetsu.net.NetCommonResponse;
import jp.teldenia.android.namidensetsu.net.SetMypointGmoApi;

public class SetMyPointGmoApiProcess extends BaseProcess  {
    //------------------------
    // イベント/DM
    //------------------------
    /**
     * おきにいり編集完了イベント
     */
    public static class SetMypointGmoApiProcessFinishedEvent implements BaseProcessEvent {
        public NetCommonResponse.Result mResult;
        public String mTag;
        public int mType;
    }

    private int mType;	// タイプ
    private SetMypointGmoApi.MODE mMode;	// モード
    private List<MyPointEntity> mTargets;	// 変更対象
    private String mTag;	// タグ
    private boolean mIsForce;	// 強制更新パラメータ

    private GmoApiHandler<MyPointData> mHandler;

    /**
     * コンストラクタ
     * @param type タイプ
     * @param mode モード
     * @param targets 変更対象
     * @param tag タグ
     * @param isForce 強制更新フラグ
     */
    public SetMyPointGmoApiProcess(int type, SetMypointGmoApi.MODE mode, List<MyPointEntity> targets, String tag, boolean isForce) {
        mType = type;
        mMode = mode;
        mTargets = targets;
        mTag = tag;
        mIsForce = isForce;
        // Registration happens at construction, not at start, so the dependency is held from the
        // moment the process exists until finish or cancel releases it.
        ProcessDependencyManager.getInstance().addFirstProcess(MyPointEntity.getDependencyId(mType));
    }

    @Override
    public void cancel() {
        super.cancel();
        DebugProcess.putCancelLog(this);
        // Cancel releases the same dependency ID that finish releases, so either ending clears the
        // registration made in the constructor.
        ProcessDependencyManager.getInstance().finishedFirstProcess(MyPointEntity.getDependencyId(mType));
        if (mHandler != null) {
            mHandler.cancel();
            mHandler = null;
        }
    }


    @Override
    public void startProcess() {
        DebugProcess.putStartLog(this);
        mHandler = SetMypointGmoApi.createGmoApiHandler(mType, mMode, mTargets, new NetCommonResponse<MyPointData>() {
            @Override
            public void onFinished(NetCommonResponse.Result result, MyPointData data) {
                // Clearing the handle before finish keeps a later cancel from touching a completed
                // request.
                mHandler = null;
                DebugProcess.putEndLog(SetMyPointGmoApiProcess.this);
                finish(result, data);
            }
        });
        mHandler.connect();
    }

    private void finish(NetCommonResponse.Result result, MyPointData data) {
        // The dependency is released before the event is posted, whatever the result.
        ProcessDependencyManager.getInstance().finishedFirstProcess(MyPointEntity.getDependencyId(mType));
        SetMypointGmoApiProcessFinishedEvent event = new SetMypointGmoApiProcessFinishedEvent();
        event.mResult = result;
        event.mTag = mTag;
        event.mType = mType;
        EventBus.getDefault().post(event);
    }
}
