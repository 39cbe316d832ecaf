/*
 * Fetches the news category list, reusing the stored one while its header confirmation time is
 * within the configured check cycle unless forced. The request callback stamps the response
 * header, sorts its list and writes it to the database, then finish updates DataHolder on the main
 * thread and posts NewsCategoryGetConnectionProcessFinishedEvent. Failures and the short-circuit
 * case post the event straight away on the calling thread.
 */
package jp.teldenia.android.namidensetsu.process;

import android.os.Handler;
import android.os.Looper;

import de.greenrobot.event.EventBus;

import java.util.Date;

import jp.teldenia.android.namidensetsu.config.Config;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.data.NewsCategoryData;
import jp.teldenia.android.namidensetsu.db.NewsCategoryHeaderEntity;
import jp.teldenia.android.namidensetsu.debug.DebugProcess;
import jp.teldenia.android.namidensetsu.net.ConnectionGetHandler;
import jp.teldenia.android.namidensetsu.net.NetCommonResponse;
import jp.teldenia.android.namidensetsu.net.NewsCategoryGetConnection;

/**
 * ニュースカテゴリ型取得接続処理
 */
public class NewsCategoryGetConnectionProcess extends BaseProcess {

    private boolean mIsForce;
    /**
     * Non-null only while a request is in flight; both cancel and the callback clear it.
     */
    private ConnectionGetHandler<NewsCategoryData> mHandler;

    public NewsCategoryGetConnectionProcess(final boolean isForce) {
        mIsForce = isForce;
    }

    @Override
    public void cancel() {
        super.cancel();

        DebugProcess.putCancelLog(this);

        if(mHandler != null) {
            mHandler.cancel();
            mHandler = null;
        }
    }

    @Override
    public void startProcess() {
        DebugProcess.putStartLog(this);

        NewsCategoryData moonPhaseData = DataHolder.getInstance().mNewsCategoryData;
        // The header of the in-memory news category data alone decides whether a request is
        // needed.
        NewsCategoryHeaderEntity entity = moonPhaseData.getHeaderEntity();
        // E.g. with a cycle of 3600000 ms, a header confirmed 1000000 ms ago is above the
        // threshold and skips the request, while one confirmed 4000000 ms ago does not.
        long timeThreshold = new Date().getTime() - Config.NEW_CATEGORY_GET_CONNECTION_CHECK_CYCLE_MILLIS;
        if(!mIsForce && entity != null && entity.mLastConfirmTime.getTime() >= timeThreshold) {
            //取得リクエストを送る必要が無い場合
            DebugProcess.putEndShortCircuitLog(this);
            // Null data makes finish post SUCCEEDED at once, leaving DataHolder untouched.
            finish(NetCommonResponse.Result.SUCCEEDED, null);
            return;
        }

        mHandler = NewsCategoryGetConnection.createConnectionHandler(
                new NetCommonResponse<NewsCategoryData>() {

            @Override
            public void onFinished(final NetCommonResponse.Result result, final NewsCategoryData data) {
                mHandler = null;

                NetCommonResponse.Result result1 = result;
                if(result == NetCommonResponse.Result.SUCCEEDED) {
                    // The header comes from the freshly parsed response, not from DataHolder.
                    NewsCategoryHeaderEntity entity1 = data.getHeaderEntity();
                    if(entity1 != null) {
                        // Stamped before writeToDb so the saved header carries the new time that
                        // the next freshness check reads.
                        entity1.mLastConfirmTime = new Date();
                        NewsCategoryData.sort(entity1.mList);
                        data.writeToDb();

                    } else {
                        // A response without a header is treated as malformed and nothing is
                        // written.
                        result1 = NetCommonResponse.Result.JSON_PARSE_ERROR;
                    }
                }

                DebugProcess.putEndLog(NewsCategoryGetConnectionProcess.this);
                finish(result1, data);
            }
        });
        mHandler.connect();
    }

    private void finish(final NetCommonResponse.Result result, final NewsCategoryData data) {
        if(result != NetCommonResponse.Result.SUCCEEDED || data == null) {
            NewsCategoryGetConnectionProcessFinishedEvent event = new NewsCategoryGetConnectionProcessFinishedEvent();
            event.mResult = result;
            EventBus.getDefault().post(event);

        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    DataHolder.getInstance().mNewsCategoryData.update(data);

                    NewsCategoryGetConnectionProcessFinishedEvent event = new NewsCategoryGetConnectionProcessFinishedEvent();
                    event.mResult = result;
                    EventBus.getDefault().post(event);
                }
            });
        }
    }

    public static class NewsCategoryGetConnectionProcessFinishedEvent implements BaseProcessEvent {
        public NetCommonResponse.Result mResult;
    }
}
