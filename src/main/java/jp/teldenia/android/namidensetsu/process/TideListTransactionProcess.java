/*
 * Loads the tide list, reusing the copy in DataHolder when it was confirmed within a day unless
 * forced, and reports through a TideListTransactionProcessFinishedEvent that carries the data. A
 * fresh copy is posted at once as a success with the in-memory TideListData. Otherwise a
 * TideListTransaction request is connected, and its callback stamps and stores the response and
 * posts the event. Events are posted on the current thread, and a fetched list reaches receivers
 * only through the event.
 */
package jp.teldenia.android.namidensetsu.process;

import de.greenrobot.event.EventBus;

import java.util.Date;

import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.data.TideListData;
import jp.teldenia.android.namidensetsu.db.TideListHeaderEntity;
import jp.teldenia.android.namidensetsu.debug.DebugProcess;
import jp.teldenia.android.namidensetsu.net.NetCommonResponse;
import jp.teldenia.android.namidensetsu.net.TideListTransaction;
import jp.teldenia.android.namidensetsu.net.TransactionHandler;
import jp.teldenia.android.namidensetsu.util.CalendarUtil;

/**
 * 潮位リスト情報を取得するプロセス
 */
public class TideListTransactionProcess extends BaseProcess {

    //強制的にフィードを取得する場合はTrue
    private boolean mIsForce;

    /**
     * The pending request, cleared on completion or cancel.
     */
    private TransactionHandler< TideListData > mHandler;

    public TideListTransactionProcess( boolean isForce ) {
        mIsForce = isForce;
    }

    /**
     * 潮位リストを取得する開始地点、処理本体
     */
    @Override
    public void startProcess() {
        //ログ出力
        DebugProcess.putStartLog( this );
        //データ領域のうちのヘッダデータを取得する
        final TideListData tideListData = DataHolder.getInstance().mTideListData;
        // A null header means nothing is cached, so the check below always fetches.
        final TideListHeaderEntity he = tideListData.getHeaderEntity();
        //強制取得、データなし、または取得日時から1日以上経っている場合
        if( mIsForce || he == null || he.mLastConfirmTime.getTime() < new Date().getTime() - CalendarUtil.SERIAL_1DAY ) {
            //処理を続行
        }
        else {
            TideListTransactionProcessFinishedEvent event = new TideListTransactionProcessFinishedEvent();
            event.mResult = NetCommonResponse.Result.SUCCEEDED;
            // The event carries the same TideListData object that DataHolder holds.
            event.mData = tideListData;
            EventBus.getDefault().post( event );
            //ログ出力
            DebugProcess.putEndShortCircuitLog( this );
            return;
        }
        //潮位リスト情報を取得するAPIを実行する
        mHandler = TideListTransaction.createTransactionHandler( new NetCommonResponse< TideListData >() {
            @Override
            public void onFinished(Result mResult, TideListData data) {
                mHandler = null;
                // The event starts with the raw result, and mData stays null unless the response
                // has a header.
                TideListTransactionProcessFinishedEvent event = new TideListTransactionProcessFinishedEvent();
                event.mResult = mResult;
                if( mResult == Result.SUCCEEDED ) {
                    //データに確認日時をセットする
                    TideListHeaderEntity he = data.getHeaderEntity();
                    if( he != null ) {
                        // The stamp is set before writeToDb so the stored copy carries the new
                        // confirmation time.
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
                DebugProcess.putEndLog( TideListTransactionProcess.this );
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
    public static class TideListTransactionProcessFinishedEvent implements BaseProcessEvent {
        public NetCommonResponse.Result mResult;
        /**
         * Null on failure or when the response had no header.
         */
        public TideListData mData;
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
