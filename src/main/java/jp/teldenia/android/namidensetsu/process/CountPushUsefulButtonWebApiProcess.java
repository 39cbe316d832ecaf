/*
 * Fetches the useful-button push count for a point from the web, stores it in the database and in
 * DataHolder, and announces completion with CountPushUsefulButtonWebApiProcessFinishedEvent.
 * startProcess first looks up the point and the stored entity. Unless the call is forced or is a
 * push, a recently checked entity ends the process without any request. On success the callback
 * stamps every record with the current time and writes it to the database on the callback's
 * thread. finish then updates DataHolder and posts the event on the main thread, while failures
 * post the event straight from the calling thread.
 */
package jp.teldenia.android.namidensetsu.process;

import android.os.Handler;
import android.os.Looper;

import de.greenrobot.event.EventBus;

import java.util.Date;

import jp.teldenia.android.namidensetsu.config.Config;
import jp.teldenia.android.namidensetsu.data.CountPushUsefulButtonData;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.db.CountPushUsefulButtonEntity;
import jp.teldenia.android.namidensetsu.db.PointListEntity;
import jp.teldenia.android.namidensetsu.debug.DebugProcess;
import jp.teldenia.android.namidensetsu.net.CountPushUsefulButtonWebApi;
import jp.teldenia.android.namidensetsu.net.NetCommonResponse;
import jp.teldenia.android.namidensetsu.net.WebApiHandler;

/**
 * Webからプッシュボタンの押されている数を取得する.<br>
 * 取得したもの全てについて「最終チェック時刻」が更新される.<br>
 */
public class CountPushUsefulButtonWebApiProcess extends BaseProcess {

    private String mPointId;
    private boolean mIsPush;
    private Date mMeasurementTime;
    private boolean mIsForce;
    private WebApiHandler<CountPushUsefulButtonData> mHandler;

    public CountPushUsefulButtonWebApiProcess(final String pointId, final boolean isPush, final Date measurementTime, final boolean isForce) {
        this.mPointId = pointId;
        this.mIsPush = isPush;
        this.mMeasurementTime = measurementTime;
        this.mIsForce = isForce;
    }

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

        // ポイント情報を取得
        final PointListEntity pointListEntity = DataHolder.getInstance().mPointListData.getPointListEntity(mPointId);
        // This return skips finish, so no finished event is posted for this call.
        if (pointListEntity == null) {
            // ポイント情報が無ければ何もしない
            return;
        }

        // DB読み込み
        final CountPushUsefulButtonEntity entity = DataHolder.getInstance().mCountPushUsefulButtonData.getEntityWithReadDb(mPointId, mMeasurementTime);

        // チェック時間を経過していなければショートサーキット
        if (!mIsForce && !mIsPush && entity != null) {
            // If the cycle were 60000 ms, an entity confirmed 30 seconds ago is newer than the
            // threshold and short-circuits, while one confirmed 90 seconds ago leads to a fresh
            // request.
            final Date threshold = new Date(new Date().getTime() - Config.COUNT_PUSH_USEFUL_BUTTON_WEB_API_CHECK_CYCLE_MILLIS);
            if (entity.mLastConfirmTime.getTime() >= threshold.getTime()) {
                DebugProcess.putEndShortCircuitLog(this);
                // Passing null data sends finish down its first branch: the event is posted at
                // once with mResult SUCCEEDED, and DataHolder is left unchanged.
                finish(NetCommonResponse.Result.SUCCEEDED, null);
                return;
            }
        }

        mHandler = CountPushUsefulButtonWebApi.createWebApiHandler(pointListEntity.mPinpointId, mIsPush, mMeasurementTime, mPointId, new NetCommonResponse<CountPushUsefulButtonData>() {
            @Override
            public void onFinished(final Result result, final CountPushUsefulButtonData data) {
                mHandler = null;
                // 全てに「最終チェック時刻」を更新する
                if (result == Result.SUCCEEDED) {
                    // data is dereferenced only on SUCCEEDED. The confirm time is set before
                    // writeToDb, so the stored rows carry the time that the short-circuit check
                    // reads on the next run.
                    data.setAllLastConfirmTime(new Date());
                    data.writeToDb();
                }
                // ログ
                DebugProcess.putEndLog(CountPushUsefulButtonWebApiProcess.this);

                // イベント
                CountPushUsefulButtonWebApiProcess.this.finish(result, data);
            }
        });
        mHandler.connect();
    }

    /**
     * 完了時の処理.
     * @param result Result.
     * @param data 取得したデータ（ショートサーキット時はnull）.
     */
    private void finish(final NetCommonResponse.Result result, final CountPushUsefulButtonData data) {
        // The first branch covers both real failures and the short-circuit, which has SUCCEEDED
        // with null data.
        if (result != NetCommonResponse.Result.SUCCEEDED || data == null) {
            // 失敗のときは、受け取るのはResultのみ
            final CountPushUsefulButtonWebApiProcessFinishedEvent event = new CountPushUsefulButtonWebApiProcessFinishedEvent();
            event.mResult = result;
            EventBus.getDefault().post(event);

        } else {

            // 成功時はメインスレッドで保存とイベント送信を行う
            final Handler handler = new Handler(Looper.getMainLooper());
            // The DataHolder update and the event both run later on the main looper, so a listener
            // sees the updated data by the time it receives the event.
            handler.post(new Runnable() {
                @Override
                public void run() {

                    // 取得できたらデータ保持部に保存
                    DataHolder.getInstance().mCountPushUsefulButtonData.update(data);

                    final CountPushUsefulButtonWebApiProcessFinishedEvent event = new CountPushUsefulButtonWebApiProcessFinishedEvent();
                    event.mResult = result;
                    EventBus.getDefault().post(event);
                }
            });
        }
    }

    /**
     * 処理が完了したときに送るイベント.
     */
    public static class CountPushUsefulButtonWebApiProcessFinishedEvent implements BaseProcess.BaseProcessEvent {
        /**
         * SUCCEEDED here can mean either fresh data or a skipped request.
         */
        public NetCommonResponse.Result mResult;
    }
}
