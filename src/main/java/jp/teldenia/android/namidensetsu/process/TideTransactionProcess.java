/*
 * Loads tide entries for one point over a run of days. It answers from the local store when that
 * already holds them and otherwise fetches them over the network. startProcess reads through
 * DataHolder first; without force, any stored result ends the process at once. Otherwise a
 * TransactionHandler is built and connected, and its callback trims the reply to the requested
 * days, stamps the confirm time and writes it to the database. Both paths end in finish, which
 * posts a TideTransactionProcessFinishedEvent on EventBus, first updating DataHolder on the main
 * thread when fresh data arrived. mHandler is shared between that callback and cancel.
 */
package jp.teldenia.android.namidensetsu.process;

import android.os.Handler;
import android.os.Looper;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.data.TideData;
import jp.teldenia.android.namidensetsu.db.TideEntity;
import jp.teldenia.android.namidensetsu.db.TideHeaderEntity;
import jp.teldenia.android.namidensetsu.debug.DebugProcess;
import jp.teldenia.android.namidensetsu.net.NetCommonResponse;
import jp.teldenia.android.namidensetsu.net.TideTransaction;
import jp.teldenia.android.namidensetsu.net.TransactionHandler;
import jp.teldenia.android.namidensetsu.util.CalendarUtil;

/**
 * 潮汐情報取得
 */
public class TideTransactionProcess extends BaseProcess {

    /** コンストラクタパラメータ */
    private TideTransaction.TYPE mType;
    private String mPointId;
    private Date mStartDate;
    private int mLength;
    private boolean mIsForce;

    /** 取得ハンドラ */
    private TransactionHandler<TideData> mHandler;

    /**
     * Copies startDate into a new Date so later changes to the caller's object cannot shift the
     * requested range; a null startDate throws here.
     */
    public TideTransactionProcess(TideTransaction.TYPE type, String pointId, Date startDate, int length, boolean isForce){
        super();
        mType = type;
        mPointId = pointId;
        mStartDate = new Date(startDate.getTime());
        mLength = length;
        mIsForce = isForce;
    }

    /**
     * キャンセル
     */
    @Override
    public void cancel(){
        super.cancel();

        DebugProcess.putCancelLog(TideTransactionProcess.this);

        // mHandler is null on the shortcut path and once the reply has arrived, so only a request
        // still in progress gets cancelled.
        if(mHandler != null){
            mHandler.cancel();
            mHandler = null;
        }
    }

    @Override
    public void startProcess() {

        DebugProcess.putStartLog(TideTransactionProcess.this);

        // Without force, any non-null list, even an empty one, takes the shortcut below; only null
        // leads to a network request.
        List<TideEntity> tideEntities = DataHolder.getInstance().mTideData.getEntitiesWithReadDb(mPointId, mStartDate, mLength);

        // ショートカット（データあるので強制通信で無い場合はネットワークにはアクセスしない）
        if(!mIsForce && tideEntities != null){
            DebugProcess.putEndShortCircuitLog(TideTransactionProcess.this);
            // Passing null data makes finish post the event straight away without touching
            // DataHolder.
            finish(NetCommonResponse.Result.SUCCEEDED, null);
            return;
        }

        // 通信
        mHandler = TideTransaction.createTransactionHandler(mType, mPointId, mStartDate, mLength, new NetCommonResponse<TideData>() {
            @Override
            public void onFinished(Result result, TideData tideData) {

                // Cleared first so a cancel that comes after this reply does not reach a handler
                // that has already finished.
                mHandler = null;

                if(result == NetCommonResponse.Result.SUCCEEDED){

                    TideHeaderEntity headerEntity = tideData.getHeaderEntity(mPointId);
                    if(headerEntity != null){

                        // The kept range is inclusive at both ends. With mLength 3, keys at start,
                        // start plus one day and start plus two days survive, and a key at start
                        // plus three days is removed.
                        long startTime = mStartDate.getTime();
                        // 1日 = 86400000ミリ秒
                        long endTime = startTime + (mLength - 1) * CalendarUtil.SERIAL_1DAY;

                        // リクエストの範囲外を削除
                        Iterator<Map.Entry<Long, TideEntity>> iterator = headerEntity.mMap.entrySet().iterator();
                        // Removing through the iterator is what allows entries to be deleted while
                        // walking the map without a ConcurrentModificationException.
                        while (iterator.hasNext()){
                            long key = iterator.next().getKey();
                            if(!(key >= startTime && endTime >= key)) {
                                iterator.remove();
                            }
                        }

                        // プロセス実行時刻を取得時刻にセット
                        headerEntity.mLastConfirmTime = new Date();

                        // The write comes after the trimming, so only entries within the requested
                        // days reach the database.
                        tideData.writeToDb(mPointId, mStartDate, mLength);
                    }
                    else {
                        // A successful reply with no header for this point is reported as a parse
                        // error, and nothing is written.
                        result = NetCommonResponse.Result.JSON_PARSE_ERROR;
                    }
                }

                DebugProcess.putEndLog(TideTransactionProcess.this);

                finish(result, tideData);
            }
        });
        mHandler.connect();
    }

    private void finish(final NetCommonResponse.Result result, final TideData tideData){
        // Only a success with data is handed to the main looper, where DataHolder is updated
        // before the event is posted, so subscribers read the new data. Every other outcome posts
        // the event directly on the current thread.
        if(result == NetCommonResponse.Result.SUCCEEDED && tideData != null){

            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    DataHolder.getInstance().mTideData.update(tideData);

                    TideTransactionProcessFinishedEvent event = new TideTransactionProcessFinishedEvent();
                    event.mResult = result;
                    event.mType = mType;
                    event.mPointId = mPointId;
                    EventBus.getDefault().post(event);
                }
            });
        }
        else{
            TideTransactionProcessFinishedEvent event = new TideTransactionProcessFinishedEvent();
            event.mResult = result;
            event.mType = mType;
            event.mPointId = mPointId;
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Carries the request's type and point along with the result, so subscribers can tell which
     * fetch finished.
     */
    public static class TideTransactionProcessFinishedEvent implements BaseProcessEvent{
        public NetCommonResponse.Result mResult;
        public TideTransaction.TYPE mType;
        public String mPointId;
    }
}
