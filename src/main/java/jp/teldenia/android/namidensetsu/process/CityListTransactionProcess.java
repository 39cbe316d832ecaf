/*
 * Fetches the city list at most about once a day and hands it to subscribers through a finished
 * event. startProcess first checks the header's last confirm time in DataHolder's city list. When
 * that time is recent and isForce is false, it returns the in-memory data without any network use.
 * Otherwise it runs a transaction, stamps the header, writes to the database and posts the
 * received data. A response without a header is reported as JSON_PARSE_ERROR.
 */
package jp.teldenia.android.namidensetsu.process;

import de.greenrobot.event.EventBus;

import java.util.Date;

import jp.teldenia.android.namidensetsu.data.CityListData;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.db.CityListHeaderEntity;
import jp.teldenia.android.namidensetsu.debug.DebugProcess;
import jp.teldenia.android.namidensetsu.net.CityListTransaction;
import jp.teldenia.android.namidensetsu.net.NetCommonResponse;
import jp.teldenia.android.namidensetsu.net.TransactionHandler;
import jp.teldenia.android.namidensetsu.util.CalendarUtil;

/**
 * 市町データトランザクションプロセス
 */
public class CityListTransactionProcess extends BaseProcess {
    /** 通信可能な状態か判定して無視しない場合はtrue */
    private boolean mIsForce;
    /** ハンドラ（キャンセル処理のため） */
    private TransactionHandler<CityListData> mHandler;

    /**
     * コンストラクタ
     * @param isForce 通信可能な状態か判定して無視しない場合はtrue
     */
    public CityListTransactionProcess(boolean isForce) {
        mIsForce = isForce;
    }

    /**
     * プロセスのキャンセル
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

    /**
     * プロセスの起動
     */
    @Override
    public void startProcess() {
        DebugProcess.putStartLog(this);

        CityListData cityListData = DataHolder.getInstance().mCityListData;
        // A null header means no list is held, so a fetch always follows.
        CityListHeaderEntity cityListHeaderEntity = cityListData.getHeaderEntity();
        // 1日以内に確認済みの場合は通信しない
        if (!mIsForce && (cityListHeaderEntity != null) && (cityListHeaderEntity.mLastConfirmTime.getTime() >= (new Date().getTime() - CalendarUtil.SERIAL_1DAY))) {
            // 既に取得済みのデータ
            // プロセス完了イベントを発生させ、メモリにあるものを返却する
            CityListTransactionProcessFinishedEvent event = new CityListTransactionProcessFinishedEvent();
            // Short-circuit path: confirmed within CalendarUtil.SERIAL_1DAY ms. For example, 23
            // hours ago is served from memory, while 25 hours ago is fetched again.
            event.mResult = NetCommonResponse.Result.SUCCEEDED;
            event.mData = cityListData;
            // The event is posted before the end log, and nothing is written to the database on
            // this path.
            EventBus.getDefault().post(event);

            DebugProcess.putEndShortCircuitLog(this);
            return;
        }

        mHandler = CityListTransaction.createTransactionHandler(new NetCommonResponse<CityListData>() {
            @Override
            public void onFinished(Result result, CityListData data) {
                // Cleared so that cancel after completion does not touch the finished handler.
                mHandler = null;

                CityListTransactionProcessFinishedEvent event = new CityListTransactionProcessFinishedEvent();
                event.mResult = result;

                if (result == Result.SUCCEEDED) {
                    // The header is required. Without it the result is changed to JSON_PARSE_ERROR
                    // and mData stays null.
                    CityListHeaderEntity headerEntity = data.getHeaderEntity();
                    if (headerEntity != null) {
                        // Stamped before writeToDb so the saved header carries the time the
                        // one-day check reads.
                        headerEntity.mLastConfirmTime = new Date();
                        data.writeToDb();
                        event.mData = data;
                    } else {
                        event.mResult = NetCommonResponse.Result.JSON_PARSE_ERROR;
                    }
                }

                DebugProcess.putEndLog(CityListTransactionProcess.this);
                // Posted for every network outcome; mData is non-null only for a success with a
                // header.
                EventBus.getDefault().post(event);
            }
        });
        // mHandler is set before connect so cancel can stop the request in flight.
        mHandler.connect();
    }

    /** プロセス完了イベントクラス */
    public static class CityListTransactionProcessFinishedEvent implements BaseProcessEvent {
        /** 結果状態 */
        public NetCommonResponse.Result mResult;
        /** データ */
        public CityListData mData;
    }
}
