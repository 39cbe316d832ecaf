/*
 * Loads the surf area list, reusing the copy in DataHolder when it was confirmed within a day
 * unless forced. It reports through a SurfAreaListTransactionProcessFinishedEvent that carries the
 * data itself. On a fresh copy it posts success with the in-memory SurfAreaListData at once.
 * Otherwise it connects a SurfAreaListTransaction request whose callback sorts the list, stamps
 * and stores it, and posts the event. No step switches to the main thread, and DataHolder is not
 * updated with a fetched list, so receivers get new data only from the event.
 */
package jp.teldenia.android.namidensetsu.process;

import de.greenrobot.event.EventBus;

import java.util.Date;

import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.data.SurfAreaListData;
import jp.teldenia.android.namidensetsu.db.SurfAreaListHeaderEntity;
import jp.teldenia.android.namidensetsu.debug.DebugProcess;
import jp.teldenia.android.namidensetsu.net.NetCommonResponse;
import jp.teldenia.android.namidensetsu.net.SurfAreaListTransaction;
import jp.teldenia.android.namidensetsu.net.TransactionHandler;
import jp.teldenia.android.namidensetsu.util.CalendarUtil;

/**
 * サーフエリアリスト情報を取得するプロセス
 */
public class SurfAreaListTransactionProcess extends BaseProcess {

    //強制的にフィードを取得する場合はTrue
    private boolean mIsForce;

    /**
     * The pending request, cleared on completion or cancel.
     */
    private TransactionHandler< SurfAreaListData > mHandler;

    public SurfAreaListTransactionProcess( boolean isForce ) {
        mIsForce = isForce;
    }

    /**
     * サーフエリアリストを取得する開始地点、処理本体
     */
    @Override
    public void startProcess() {
        //ログ出力
        DebugProcess.putStartLog( this );
        //データ領域のうちのヘッダデータを取得する
        final SurfAreaListData surfAreaListData = DataHolder.getInstance().mSurfAreaListData;
        // A null header means nothing is cached, so the check below always fetches.
        final SurfAreaListHeaderEntity he = surfAreaListData.getHeaderEntity();
        //強制取得、データなし、または取得日時から1日以上経っている場合
        if( mIsForce || he == null || he.mLastConfirmTime.getTime() < new Date().getTime() - CalendarUtil.SERIAL_1DAY ) {
            //処理を続行
        }
        else {
            SurfAreaListTransactionProcess.SurfAreaListTransactionProcessFinishedEvent event = new SurfAreaListTransactionProcess.SurfAreaListTransactionProcessFinishedEvent();
            event.mResult = NetCommonResponse.Result.SUCCEEDED;
            // The event carries the same SurfAreaListData object that DataHolder holds.
            event.mData = surfAreaListData;
            EventBus.getDefault().post( event );
            //ログ出力
            DebugProcess.putEndShortCircuitLog( this );
            return;
        }
        //サーフエリアリスト情報を取得するAPIを実行する
        mHandler = SurfAreaListTransaction.createTransactionHandler( new NetCommonResponse< SurfAreaListData >() {
            @Override
            public void onFinished(Result mResult, SurfAreaListData data) {
                mHandler = null;
                // The event starts with the raw result, and mData stays null unless the response
                // has a header.
                SurfAreaListTransactionProcess.SurfAreaListTransactionProcessFinishedEvent event = new SurfAreaListTransactionProcess.SurfAreaListTransactionProcessFinishedEvent();
                event.mResult = mResult;
                if( mResult == Result.SUCCEEDED ) {
                    SurfAreaListHeaderEntity he = data.getHeaderEntity();
                    if( he != null ) {
                        // Sorted before stamping and writeToDb, so both the stored list and the
                        // event's list are in sorted order.
                        SurfAreaListData.sort( he.mList );
                        he.mLastConfirmTime = new Date();
                        //データを保存する
                        data.writeToDb();
                        //イベントに結果を積む
                        event.mData = data;
                    }
                    else {
                        //データがおかしいのでエラーとして扱う
                        event.mResult = Result.JSON_PARSE_ERROR;
                    }
                }
                //ログ出力
                DebugProcess.putEndLog( SurfAreaListTransactionProcess.this );
                //処理完了を通知する
                EventBus.getDefault().post( event );
            }
        });
        // Starts the request; the callback above posts the event on whichever thread it runs on.
        mHandler.connect();
    }

    /**
     * 処理完了時に送るイベント
     */
    public static class SurfAreaListTransactionProcessFinishedEvent implements BaseProcessEvent {
        public NetCommonResponse.Result mResult;
        /**
         * Null on failure or when the response had no header.
         */
        public SurfAreaListData mData;
    }
    /**
     * キャンセルの場合
     */
    @Override
    public void cancel() {
        // Base cancellation runs first, then any pending request is stopped and cleared.
        super.cancel();
        //ログ出力
        DebugProcess.putCancelLog( this );
        if( mHandler != null ) {
            mHandler.cancel();
            mHandler = null;
        }
    }
}
