/*
 * Downloads the point list in pages of mLimit entries for mDate, unless a cached header was
 * confirmed within the last day and the fetch is not forced. The constructor marks the process as
 * continuous. Each successful non-empty page is written to the database and posted, and continuous
 * mode stays on. restartProcess then forces a fetch of the next page. A page with an empty map
 * ends the run: the stored list is reloaded, stamped and posted, and continuation is switched off.
 * Unlike the per-point processes, the finished event carries the data and is posted directly,
 * without a main-looper hop.
 */
package jp.teldenia.android.namidensetsu.process;

import de.greenrobot.event.EventBus;

import java.util.Date;

import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.data.PointListData;
import jp.teldenia.android.namidensetsu.db.PointListHeaderEntity;
import jp.teldenia.android.namidensetsu.debug.DebugProcess;
import jp.teldenia.android.namidensetsu.net.NetCommonResponse;
import jp.teldenia.android.namidensetsu.net.NetCommonResponse.Result;
import jp.teldenia.android.namidensetsu.net.PointListTransaction;
import jp.teldenia.android.namidensetsu.net.TransactionHandler;
import jp.teldenia.android.namidensetsu.util.CalendarUtil;

public class PointListTransactionProcess extends BaseProcess {
    public static class PointListTransactionProcessFinishedEvent implements BaseProcessEvent {
        public Result mResult;
        /**
         * The page just written, the full reloaded list at the end, or the cached list on a
         * short-circuit; left null on failure.
         */
        public PointListData mData;
    }
    public static final int COMPLETION_PERCENT = 45;

    /**
     * Entries asked for per page; mPage is zero-based and only restartProcess advances it.
     */
    private int mLimit = 500;
    private int mPage = 0;
    private TransactionHandler<PointListData> mHandler;
    private boolean mIsForce;
    private Date mDate;


    public PointListTransactionProcess(boolean isForce, Date date) {
        mIsForce = isForce;
        mDate = date;
        setCompletionProcess(COMPLETION_PERCENT);
        setContinuousProcess(true);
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
    public void restartProcess() {
        // Forcing skips the freshness check, so later pages are fetched even when page 0 refreshed
        // the confirm time.
        mIsForce = true;
        mPage += 1;
        startProcess();
    }

    @Override
    public void startProcess() {
        DebugProcess.putStartLog(this);
        PointListData data = DataHolder.getInstance().mPointListData;
        PointListHeaderEntity entity = data.getHeaderEntity();

        // 最終確認から24時間以内なら通信しない
        if(mIsForce || entity == null || entity.mLastConfirmTime < new Date().getTime() - CalendarUtil.SERIAL_1DAY) {
            // Trace: page 0 and page 1 return entries and are written, and restartProcess moves
            // mPage from 0 to 1 to 2; page 2 returns an empty map, so the run stops there.
            mHandler = PointListTransaction.createTransactionHandler(mLimit, mPage, mDate, new NetCommonResponse<PointListData>() {
                @Override
                public void onFinished(Result result, PointListData data) {
                    mHandler = null;
                    PointListTransactionProcessFinishedEvent event = new PointListTransactionProcessFinishedEvent();
                    event.mResult = result;

                    if(result == Result.SUCCEEDED) {
                        PointListHeaderEntity entity = data.getHeaderEntity();
                        if(entity != null) {
                            // An empty map marks the end. Continuation stops, the returned data is
                            // the whole stored list (with its area and prefecture lists), and the
                            // confirm time is set only on it; writeToDb is not called for it.
                            if(entity.mMap == null || entity.mMap.size() == 0) {
                                setCompletionProcess(3);
                                setContinuousProcess(false);
                                data.readFromDb();
                                entity = data.getHeaderEntity();
                                // The timestamp is set on the entity reloaded from the database,
                                // not on the empty page.
                                entity.mLastConfirmTime = new Date().getTime();
                            } else {
                                setCompletionProcess(3);
                                data.writeToDb();
                            }
                            event.mData = data;
                        } else {
                            // A success without a header stops continuation but leaves the
                            // completion value as it was, unlike the other branches.
                            event.mResult = Result.JSON_PARSE_ERROR;
                            setContinuousProcess(false);
                        }
                    } else {
                        setCompletionProcess(3);
                        setContinuousProcess(false);
                    }
                    DebugProcess.putEndLog(PointListTransactionProcess.this);
                    EventBus.getDefault().post(event);
                }
            });

            mHandler.connect();
        } else {
            PointListTransactionProcessFinishedEvent event = new PointListTransactionProcessFinishedEvent();
            event.mResult = Result.SUCCEEDED;
            event.mData = data;
            // The cached data is posted as it is, and continuation stops so no further page is
            // requested.
            setContinuousProcess(false);
            EventBus.getDefault().post(event);
            DebugProcess.putEndShortCircuitLog(this);
        }
    }
}
