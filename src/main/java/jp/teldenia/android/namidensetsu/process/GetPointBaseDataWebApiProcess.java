/*
 * Refreshes base data for one point ID through GetPointBaseDataWebApi. The request is skipped when
 * the caller did not force it and the entry held in DataHolder was confirmed within
 * Config.GET_POINT_BASE_DATA_WEB_API_CHECK_CYCLE_MILLIS. A successful response is stamped, written
 * to the database and then merged into DataHolder on the main thread just before the finished
 * event is posted there. The event carries only the result code, so subscribers read the data from
 * DataHolder.
 */
package jp.teldenia.android.namidensetsu.process;

import android.os.Handler;
import android.os.Looper;

import de.greenrobot.event.EventBus;

import java.util.Date;

import jp.teldenia.android.namidensetsu.config.Config;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.data.GetPointBaseDataData;
import jp.teldenia.android.namidensetsu.db.GetPointBaseDataEntity;
import jp.teldenia.android.namidensetsu.debug.DebugProcess;
import jp.teldenia.android.namidensetsu.net.GetPointBaseDataWebApi;
import jp.teldenia.android.namidensetsu.net.NetCommonResponse;
import jp.teldenia.android.namidensetsu.net.NetCommonResponse.Result;
import jp.teldenia.android.namidensetsu.net.WebApiHandler;

/**
 * ポイント基本データ取得プロセス。
 */
public class GetPointBaseDataWebApiProcess extends BaseProcess {
    /**
     * 通知イベント。
     */
    public static class GetPointBaseDataWebApiProcessFinishedEvent implements BaseProcessEvent {
        // 結果コード。
        public Result mResult;
        // データ。
        public GetPointBaseDataData mData;
    }

    // 通信ハンドラ。
    private WebApiHandler<GetPointBaseDataData> mHandler;
    // 取得対象ポイントＩＤ。
    private String mPointId;
    // 強制実行フラグ。
    private boolean mIsForce;

    /**
     * コンストラクタ。
     * @param pointId パラメータのポイントＩＤ。
     * @param isForce 強制実行フラグ。
     */
    public GetPointBaseDataWebApiProcess(final String pointId,
            final boolean isForce) {
        mPointId = pointId;
        mIsForce = isForce;
    }

    /**
     * プロセスを中断する。
     */
    @Override
    public void cancel() {
        super.cancel();
        DebugProcess.putCancelLog(this);
        if (mHandler != null) {
            mHandler.cancel();
            mHandler = null;
        }
    }

    @Override
    public void startProcess() {
        DebugProcess.putStartLog(this);

        GetPointBaseDataData allData
                = DataHolder.getInstance().mGetPointBaseDataData;
        // Looks up the held entry for this point only; a null entry always leads to a fetch.
        GetPointBaseDataEntity he = allData.getEntity(mPointId);
        if (mIsForce == false && (he != null) && (he.mLastConfirmTime.getTime()
                >= new Date().getTime() - Config.GET_POINT_BASE_DATA_WEB_API_CHECK_CYCLE_MILLIS)) {
            DebugProcess.putEndShortCircuitLog(this);
            // Passing null data sends finish down its immediate branch, so the short circuit posts
            // SUCCEEDED on the calling thread without touching DataHolder.
            finish(Result.SUCCEEDED, null);
            return;
        }

        mHandler = GetPointBaseDataWebApi.createWebApiHandler(mPointId,
                new NetCommonResponse<GetPointBaseDataData>() {
                    @Override
                    public void onFinished(final Result result, final GetPointBaseDataData data) {
                        mHandler = null;
                        if (result == Result.SUCCEEDED) {
                            // Every entry in the response gets the same confirm time before
                            // writeToDb, so the next cycle check measures from this fetch.
                            data.setAllLastConfirmTime(new Date());
                            data.writeToDb();
                        }
                        DebugProcess.putEndLog(GetPointBaseDataWebApiProcess.this);
                        GetPointBaseDataWebApiProcess.this.finish(result, data);
                    }
                });
        mHandler.connect();
    }

    /**
     * 終了通知。
     * @param result 結果コード。
     * @param data データ。
     */
    private void finish(final Result result, final GetPointBaseDataData data) {
        // Only a successful fetch that has data takes the main-thread branch; failures and the
        // short circuit post the event directly on the current thread.
        if ((result == Result.SUCCEEDED) && (data != null)) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // The merge into DataHolder runs before the post, inside the same main-thread
                    // task, so subscribers see the updated data when the event arrives.
                    DataHolder.getInstance().mGetPointBaseDataData.update(data);
                    GetPointBaseDataWebApiProcessFinishedEvent event
                            = new GetPointBaseDataWebApiProcessFinishedEvent();
                    event.mResult = result;
                    EventBus.getDefault().post(event);
                }
            });
        } else {
            GetPointBaseDataWebApiProcessFinishedEvent event
                    = new GetPointBaseDataWebApiProcessFinishedEvent();
            event.mResult = result;
            EventBus.getDefault().post(event);
        }
    }
}
