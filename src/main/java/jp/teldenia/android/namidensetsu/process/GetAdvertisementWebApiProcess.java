/*
 * Requests advertisement data through GetAdvertisementWebApi for a given advertising type, point
 * ID and session ID, and posts the outcome as GetAdvertisementWebApiProcessFinishedEvent. Unlike
 * the list processes, there is no cache check here: each startProcess makes a request. The
 * caller's tag is copied onto the event, so subscribers can tell which request a result belongs
 * to.
 */
package jp.teldenia.android.namidensetsu.process;

import de.greenrobot.event.EventBus;

import jp.teldenia.android.namidensetsu.data.GetAdvertisementData;
import jp.teldenia.android.namidensetsu.debug.DebugProcess;
import jp.teldenia.android.namidensetsu.net.GetAdvertisementWebApi;
import jp.teldenia.android.namidensetsu.net.NetCommonResponse;
import jp.teldenia.android.namidensetsu.net.NetCommonResponse.Result;
import jp.teldenia.android.namidensetsu.net.WebApiHandler;

/**
 * 広告取得ＷｅｂＡＰＩ呼び出しプロセス。
 */
public class GetAdvertisementWebApiProcess extends BaseProcess  {
    /**
     * 通知イベント。
     */
    public static class GetAdvertisementWebApiProcessFinishedEvent implements BaseProcessEvent {
        // 結果コード。
        public Result mResult;
        // データ。
        public GetAdvertisementData mData;
        // タグ。
        public String mTag;
    }

    // 通信ハンドラ。
    private WebApiHandler<GetAdvertisementData> mHandler;
    // 強制実行フラグ。
    private boolean mIsForce;
    // 広告タイプ。
    private int mAdvertisingType;
    // 広告動線発生ポイントＩＤ。
    private String mPointId;
    // 広告動線セッションＩＤ。
    private String mAdvertisingSessionId;
    // タグ。
    private String mTag;

    /**
     * コンストラクタ。
     * @param advertisingType 広告タイプ。
     * @param pointId 広告動線発生ポイントＩＤ。
     * @param advertisingSessionId 広告動線セッションＩＤ。
     * @param tag タグ。
     * @param isForce 強制実行フラグ。
     */
    public GetAdvertisementWebApiProcess(final int advertisingType,
            final String pointId, final String advertisingSessionId,
            final String tag, final boolean isForce) {
        mAdvertisingType = advertisingType;
        mPointId = pointId;
        mAdvertisingSessionId = advertisingSessionId;
        mTag = tag;
        mIsForce = isForce;
    }

    /**
     * プロセスを中断する。
     */
    @Override
    public void cancel() {
        super.cancel();
        DebugProcess.putCancelLog(this);
        // mHandler is null both before start and after the callback has run, so cancel then only
        // logs and runs the base-class cancel.
        if (mHandler != null) {
            mHandler.cancel();
            mHandler = null;
        }
    }

    @Override
    public void startProcess() {
        DebugProcess.putStartLog(this);

        mHandler = GetAdvertisementWebApi.createWebApiHandler(
                mAdvertisingType, mPointId, mAdvertisingSessionId,
                new NetCommonResponse<GetAdvertisementData>() {
                    @Override
                    public void onFinished(final Result result, final GetAdvertisementData data) {
                        // Cleared on completion, so a later cancel does not reach the finished
                        // handler.
                        mHandler = null;
                        GetAdvertisementWebApiProcessFinishedEvent event
                                = new GetAdvertisementWebApiProcessFinishedEvent();
                        event.mResult = result;
                        event.mTag = mTag;
                        if (result == Result.SUCCEEDED) {
                            // Data is attached only on success; for any other result mData stays
                            // null while mResult and mTag are still set.
                            event.mData = data;
                        }
                        DebugProcess.putEndLog(GetAdvertisementWebApiProcess.this);
                        // Posted on the thread the response callback runs on, with no hand-off to
                        // the main thread.
                        EventBus.getDefault().post(event);
                    }
                });
        mHandler.connect();
    }

}
