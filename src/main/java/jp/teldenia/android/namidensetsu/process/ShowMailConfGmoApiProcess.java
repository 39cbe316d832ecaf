/*
 * Fetches the settings for one alarm type from a remote API, stamps and stores them, and reports
 * the outcome on EventBus. startProcess builds a request through ShowMailConfGmoApi and connects
 * it. Its callback sets the header's confirmation time, writes the data to the database, then
 * hands off to finish. finish posts a ShowMailConfGmoApiProcessFinishedEvent carrying the result,
 * alarm type and tag. On success with data it first updates the shared DataHolder copy on the main
 * thread; otherwise it posts at once on the callback's thread. cancel stops a request that is
 * still pending.
 */
package jp.teldenia.android.namidensetsu.process;

import android.os.Handler;
import android.os.Looper;

import de.greenrobot.event.EventBus;

import java.util.Date;

import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.data.MailConfData;
import jp.teldenia.android.namidensetsu.db.MailConfEntity;
import jp.teldenia.android.namidensetsu.db.MailConfHeaderEntity;
import jp.teldenia.android.namidensetsu.debug.DebugProcess;
import jp.teldenia.android.namidensetsu.net.GmoApiHandler;
import jp.teldenia.android.namidensetsu.net.NetCommonResponse;
import jp.teldenia.android.namidensetsu.net.ShowMailConfGmoApi;

/**
 * おてておつなぎ情報を取得するプロセス
 */
public class ShowMailConfGmoApiProcess extends BaseProcess {

    /**
     * Chooses which header in the response is stamped and written, and is echoed back in the
     * finished event.
     */
    private MailConfEntity.ALARM_TYPE mAlarmType;
    //強制的に取得する場合はTrue
    private boolean mIsForce;
    /**
     * Activityに戻るときにEventBusに渡すタグ
     */
    public String mTag;

    /**
     * The pending request, cleared when the callback runs or on cancel, so a cancel after
     * completion does nothing.
     */
    private GmoApiHandler<MailConfData> mHandler;

    /**
     * 取得種類をセットする
     * @param alarmType 取得種類
     * @param isForce 強制的に取得する場合はTrue
     * @param tag アクティビティに返すタグ
     */
    public ShowMailConfGmoApiProcess( MailConfEntity.ALARM_TYPE alarmType, boolean isForce, String tag ) {
        mAlarmType = alarmType;
        mIsForce = isForce;
        mTag = tag;
    }

    /**
     * おてておつなぎを取得する開始地点、処理本体
     */
    @Override
    public void startProcess() {
        //ログ出力
        DebugProcess.putStartLog( this );
        //おてておつなぎを取得するAPIを実行する
        mHandler = ShowMailConfGmoApi.createGmoApiHandler( mAlarmType, new NetCommonResponse< MailConfData >() {
            @Override
            public void onFinished(Result result, MailConfData data) {
                // Cleared first so a later cancel does not act on a request that has already
                // finished.
                mHandler = null;
                if( result == Result.SUCCEEDED ) {
                    //データに確認日時をセットする
                    MailConfHeaderEntity headerEntity = data.getHeaderEntity( mAlarmType );
                    // A success without a header for this alarm type becomes JSON_PARSE_ERROR, so
                    // finish takes its failure branch and neither the database nor DataHolder is
                    // touched.
                    if( headerEntity != null ) {
                        // The stamp is set before writeToDb so the stored copy carries the new
                        // confirmation time.
                        headerEntity.mLastConfirmTime = new Date();
                        //データを保存する
                        data.writeToDb( mAlarmType );
                    }
                    else {
                        //データがおかしいのでエラーとして扱う
                        result = Result.JSON_PARSE_ERROR;
                    }
                }
                //ログ出力
                DebugProcess.putEndLog(ShowMailConfGmoApiProcess.this);
                //処理完了を通知する
                finish(result, data);
            }
        });
        mHandler.connect();
    }

    /**
     * GMOのAPIから情報を取得するプロセスが完了した
     * @param result 結果
     * @param data データ
     */
    private void finish( final NetCommonResponse.Result result, final MailConfData data ) {
        //成功の場合のイベントの送り先はUIスレッド
        if( result == NetCommonResponse.Result.SUCCEEDED && data != null ) {
            // A handler on the main looper makes the DataHolder update and the event post both run
            // on the UI thread, in that order.
            final Handler handler = new Handler( Looper.getMainLooper() );
            handler.post(new Runnable() {
                @Override
                public void run() {
                    //データ領域をアップデートする
                    DataHolder.getInstance().mMailConfData.update( data );
                    // Posted after the update, so subscribers that read DataHolder already see the
                    // new settings.
                    ShowMailConfGmoApiProcessFinishedEvent event = new ShowMailConfGmoApiProcessFinishedEvent();
                    event.mResult = result;
                    event.mAlarmType = mAlarmType;
                    event.mTag = mTag;
                    EventBus.getDefault().post( event );
                }
            });
        }
        else {
            //失敗の場合はそのままのスレッドで通知する
            ShowMailConfGmoApiProcessFinishedEvent event = new ShowMailConfGmoApiProcessFinishedEvent();
            // The failure event still carries the alarm type and tag so the receiving screen can
            // match it to its request.
            event.mResult = result;
            event.mAlarmType = mAlarmType;
            event.mTag = mTag;
            EventBus.getDefault().post( event );
        }
    }
    /**
     * 処理完了時に送るイベント
     */
    public static class ShowMailConfGmoApiProcessFinishedEvent implements BaseProcessEvent {
        public MailConfEntity.ALARM_TYPE mAlarmType;
        public NetCommonResponse.Result mResult;
        public String mTag;
    }

    /**
     * キャンセルの場合
     */
    @Override
    public void cancel() {
        // Base cancellation runs first, then any pending request is stopped.
        super.cancel();
        //ログ出力
        DebugProcess.putCancelLog(this);
        if( mHandler != null ) {
            mHandler.cancel();
            mHandler = null;
        }
    }
}
