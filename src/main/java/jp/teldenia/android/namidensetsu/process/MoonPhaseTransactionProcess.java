/*
 * Fetches moon-phase data for a date range, skipping the network unless forced or nothing for the
 * range can be read from the local database. A successful response is written to the database in
 * the callback and handed to finish. finish posts MoonPhaseTransactionProcessFinishedEvent at once
 * for failures and the no-data case; otherwise it moves to the main thread and updates the
 * DataHolder copy before posting, so subscribers see the new holder contents.
 */
package jp.teldenia.android.namidensetsu.process;

import android.os.Handler;
import android.os.Looper;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.List;

import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.data.MoonPhaseData;
import jp.teldenia.android.namidensetsu.db.MoonPhaseEntity;
import jp.teldenia.android.namidensetsu.debug.DebugProcess;
import jp.teldenia.android.namidensetsu.net.MoonPhaseTransaction;
import jp.teldenia.android.namidensetsu.net.NetCommonResponse;
import jp.teldenia.android.namidensetsu.net.TransactionHandler;
import jp.teldenia.android.namidensetsu.util.CalendarUtil;

/**
 * 月相型取得接続処理
 */
public class MoonPhaseTransactionProcess extends BaseProcess {

    /**
     * When true, cached data is ignored and a request is always sent.
     */
    private boolean mIsForce;
    private Date mStartDate;
    private int mLength;
    private TransactionHandler<MoonPhaseData> mHandler;

    public MoonPhaseTransactionProcess(final Date startDate, final int length, final boolean isForce) {
        // Normalized once here, so the cache lookup and the request both use the same start date.
        mStartDate = CalendarUtil.getDateFromDate(startDate, 1, 0, 0, 0);
        mLength = length;
        mIsForce = isForce;
    }

    @Override
    public void cancel() {
        super.cancel();

        DebugProcess.putCancelLog(this);
        if(mHandler != null) {
            mHandler.cancel();
        }
    }

    @Override
    public void startProcess() {
        DebugProcess.putStartLog(this);

        List<MoonPhaseEntity> list = DataHolder.getInstance().mMoonPhaseData.getListWithReadDb(
                mStartDate, mLength);
        // Only the presence of a list is checked, not how old it is; a null list from the read
        // means the range must be fetched.
        if(!mIsForce && list != null) {
            DebugProcess.putEndShortCircuitLog(this);
            // Null data sends finish down its immediate branch, so the event is posted on the
            // current thread without touching DataHolder.
            finish(NetCommonResponse.Result.SUCCEEDED, null);
            return;
        }

        mHandler = MoonPhaseTransaction.createTransactionHandler(
                mStartDate, mLength, new NetCommonResponse<MoonPhaseData>() {
            @Override
            public void onFinished(final NetCommonResponse.Result result, final MoonPhaseData data) {
                NetCommonResponse.Result result1 = result;
                if(result1 == NetCommonResponse.Result.SUCCEEDED) {
                    if(data != null) {
                        data.writeToDb();
                    } else {
                        // A success with no body is reported as a parse failure, so no database
                        // write happens for it.
                        result1 = NetCommonResponse.Result.JSON_PARSE_ERROR;
                    }
                }

                DebugProcess.putEndLog(MoonPhaseTransactionProcess.this);
                finish(result1, data);
            }
        });
        mHandler.connect();
    }

    private void finish(final NetCommonResponse.Result result, final MoonPhaseData data) {
        if(result != NetCommonResponse.Result.SUCCEEDED || data == null) {
            MoonPhaseTransactionProcessFinishedEvent event = new MoonPhaseTransactionProcessFinishedEvent();
            event.mResult = result;
            EventBus.getDefault().post(event);

        } else {
            // The holder update and the event run on the main thread, after the database write
            // already done in the callback.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    DataHolder.getInstance().mMoonPhaseData.update(data);

                    MoonPhaseTransactionProcessFinishedEvent event = new MoonPhaseTransactionProcessFinishedEvent();
                    event.mResult = result;
                    EventBus.getDefault().post(event);
                }
            });
        }
    }

    public static class MoonPhaseTransactionProcessFinishedEvent implements BaseProcessEvent {
        public NetCommonResponse.Result mResult;
    }
}
