/*
 * Sends a count request for an advertising frame through CountAdvertiseWebApi and ignores the
 * outcome except for logging. startProcess builds the request handler from the constructor values
 * and connects it. The response callback clears mHandler, so a later cancel has nothing left to
 * stop, while cancel stops a request still in flight. No finished event is posted, so callers get
 * no completion signal from this process.
 */
package jp.teldenia.android.namidensetsu.process;

import jp.teldenia.android.namidensetsu.data.CountAdvertiseData;
import jp.teldenia.android.namidensetsu.debug.DebugProcess;
import jp.teldenia.android.namidensetsu.net.CountAdvertiseWebApi;
import jp.teldenia.android.namidensetsu.net.NetCommonResponse;
import jp.teldenia.android.namidensetsu.net.WebApiHandler;

/**
 * CountAdvertiseを呼ぶためのプロセス.
 */
public class CountAdvertiseProcess extends BaseProcess {

    private String mAdvertisingFrameManagementId;
    private CountAdvertiseWebApi.TYPE mType;
    private String mAdvertisingSessionId;
    private boolean mIsForce;
    private WebApiHandler<CountAdvertiseData> mHandler;

    public CountAdvertiseProcess(final String advertisingFrameManagementId, final CountAdvertiseWebApi.TYPE type, final String advertisingSessionId, final boolean isForce) {
        this.mAdvertisingFrameManagementId = advertisingFrameManagementId;
        this.mType = type;
        this.mAdvertisingSessionId = advertisingSessionId;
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

        // mHandler is stored before connect is called, so cancel can reach the request as soon as
        // it has started.
        mHandler = CountAdvertiseWebApi.createWebApiHandler(mAdvertisingFrameManagementId, mType, mAdvertisingSessionId, new NetCommonResponse<CountAdvertiseData>() {
            @Override
            public void onFinished(final Result result, final CountAdvertiseData data) {
                mHandler = null;
                // レスポンスが成功でも失敗でも、こちらでの対応は不要

                // ログ
                DebugProcess.putEndLog(CountAdvertiseProcess.this);
            }
        });
        mHandler.connect();
    }
}
