/*
 * Refreshes the favourite points of one type from the server and merges them into the shared data.
 * On start it registers with ProcessDependencyManager as a second process for the type's
 * dependency ID. If that call returns true, it stops there and waits for onFinishedFirstProcess to
 * call start again. Otherwise it fetches through ShowInfoMyPointGmoApi. A successful result is
 * sorted, stamped and written to the database on the callback's thread. finish then normalises the
 * data and merges it into DataHolder on the main thread before posting the completion event.
 */
package jp.teldenia.android.namidensetsu.process;

import android.os.Handler;
import android.os.Looper;

import de.greenrobot.event.EventBus;

import java.util.Date;

import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.data.MyPointData;
import jp.teldenia.android.namidensetsu.db.MyPointEntity;
import jp.teldenia.android.namidensetsu.debug.DebugProcess;
import jp.teldenia.android.namidensetsu.net.GmoApiHandler;
import jp.teldenia.android.namidensetsu.net.NetCommonResponse;
import jp.teldenia.android.namidensetsu.net.ShowInfoMyPointGmoApi;

/**
 * おきにいり情報のgmoapiを介した情報更新プロセス
 */
public class ShowInfoMyPointGmoApiProcess extends BaseProcess implements ProcessDependencyManager.OnFinishedFirstProcessCallback {
    //------------ ダイアログ/イベント/DM ---------------//
    /** おきにいり情報更新完了イベント */
    public static class ShowInfoMyPointProcessFinishedEvent implements BaseProcessEvent {
        public NetCommonResponse.Result mResult;   // 取得結果
        /**
         * mType and mIsForce echo the constructor values, so subscribers can match the refresh
         * they asked for.
         */
        public int mType;
        public boolean mIsForce;
    }

    //------------- パラメータ -------------//
    private int mType;	// タイプ
    private boolean mIsForce;	// 強制更新 


    private GmoApiHandler<MyPointData> mHandler;

    /**
     * コンストラクタ
     * @param type おきにいりタイプ
     * @param isForce 強制更新 
     */
    public ShowInfoMyPointGmoApiProcess(int type, boolean isForce) {
    	mType = type;
        mIsForce = isForce;
    }

    @Override
    public void cancel() {
        super.cancel();
        DebugProcess.putCancelLog(this);
        // Undoes the second-process registration made in startProcess for the same dependency ID.
        ProcessDependencyManager.getInstance().removeSecondProcess(MyPointEntity.getDependencyId(mType), this);
        if (mHandler != null) {
            mHandler.cancel();
            mHandler = null;
        }
    }

    @Override
    public void startProcess() {
        DebugProcess.putStartLog(this);
        // A true result defers the fetch, and the request is built only when this returns false.
        // The registration is attempted on every start, including the one called from
        // onFinishedFirstProcess.
        if (ProcessDependencyManager.getInstance().addSecondProcess(MyPointEntity.getDependencyId(mType), this) == true) {
    		return;
    	}
        mHandler = ShowInfoMyPointGmoApi.createGmoApiHandler(mType, new NetCommonResponse<MyPointData>() {
            @Override
            public void onFinished(NetCommonResponse.Result result, final MyPointData data) {
                // Clearing the handle first keeps a later cancel from touching a request that has
                // already answered.
                mHandler = null;
                if (result == NetCommonResponse.Result.SUCCEEDED) {
            		// A success with null data is downgraded to JSON_PARSE_ERROR, so finish never
            		// sees SUCCEEDED without data.
            		if (data != null) {
                        // Sorting, time-stamping and the database write happen here on the
                        // response callback's thread, before the main-thread merge in finish.
                        data.sortAll();	// ソート処理
            			data.setAllLastConfirmTime(new Date());
            			data.writeToDb();		// 正常だったらデータベースを上書き
            		} else {
                        // おきにいり情報が空
                        result = NetCommonResponse.Result.JSON_PARSE_ERROR;
                    }
                }
                DebugProcess.putEndLog(ShowInfoMyPointGmoApiProcess.this);
                finish(result, data);
            }
        });
        mHandler.connect();
        }

    private void finish(final NetCommonResponse.Result result, final MyPointData data) {
        if (result == NetCommonResponse.Result.SUCCEEDED && data != null) {
            // The merge into DataHolder and the event post are moved to the main looper, so this
            // class changes the shared favourite data only on the main thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    data.normalize();	// リストの正規化を行う
                    DataHolder.getInstance().mMyPointData.update(data);	// おきにいり情報の更新
                    ShowInfoMyPointProcessFinishedEvent finishedEvent = new ShowInfoMyPointProcessFinishedEvent();
                    finishedEvent.mResult = result;
                    finishedEvent.mType = mType;
                    finishedEvent.mIsForce = mIsForce;
                    EventBus.getDefault().post(finishedEvent);
                }
            });
        } else {
            // Failure events are posted right away on the calling thread, without touching
            // DataHolder.
            ShowInfoMyPointProcessFinishedEvent finishedEvent = new ShowInfoMyPointProcessFinishedEvent();
            finishedEvent.mResult = result;
            finishedEvent.mType = mType;
            finishedEvent.mIsForce = mIsForce;
            EventBus.getDefault().post(finishedEvent);
        }
    }

    //--------------------------------------------------//
    // OnFinishedFirstProcessCallback
    //--------------------------------------------------//
    @Override
    public void onFinishedFirstProcess(ProcessDependencyManager.DEPENDENCY_ID dependencyId) {
        // Calls start to retry the fetch that startProcess deferred while the first process was
        // registered.
        start();
    }
}
