/*
 * Checks the app version through the web API and stores the result together with which splash
 * image to use. startProcess sends the update index already held in DataHolder, or 0 when nothing
 * is stored. It then picks the entity to keep by comparing the returned index with the one it
 * sent, stamps the entity with the current time and writes it to the database. A finished event is
 * posted for every outcome, and it carries data only on success. cancel stops a request that is
 * still running.
 */
package jp.teldenia.android.namidensetsu.process;

import de.greenrobot.event.EventBus;

import java.util.Date;

import jp.teldenia.android.namidensetsu.data.CheckAppVersionData;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.db.CheckAppVersionEntity;
import jp.teldenia.android.namidensetsu.debug.DebugProcess;
import jp.teldenia.android.namidensetsu.net.CheckAppVersionWebApi;
import jp.teldenia.android.namidensetsu.net.NetCommonResponse;
import jp.teldenia.android.namidensetsu.net.WebApiHandler;

/**
 * AppVersion確認プロセス
 */
public class CheckAppVersionWebApiProcess extends BaseProcess {
    /** 現在のプロセスの完了割合(0〜100%) */
    public static final int COMPLETION_PERCENT = 4;

    /** 通信可能な状態か判定して無視しない場合はtrue */
    private boolean mIsForce;
    /** ハンドラ */
    private WebApiHandler<CheckAppVersionData> mHandler;

    /**
     * コンストラクタ
     * @param isForce 通信可能な状態か判定して無視しない場合はtrue
     */
    public CheckAppVersionWebApiProcess(boolean isForce) {
        mIsForce = isForce;
        // Reports this process's completion share to the base class; the field documents it as a
        // percentage from 0 to 100, here 4.
        setCompletionProcess(COMPLETION_PERCENT);
    }

    /**
     * プロセスのキャンセル
     */
    @Override
    public void cancel() {
        super.cancel();

        DebugProcess.putCancelLog(this);

        // The callback also clears mHandler, so after the request finishes there is nothing left
        // to cancel; clearing it here makes a second cancel a no-op.
        if (mHandler != null) {
            mHandler.cancel();
            mHandler = null;
        }
    }

    @Override
    protected boolean isCheckContinuousLogin() {
        return false;
    }

    /**
     * プロセスの起動
     */
    @Override
    public void startProcess() {
        DebugProcess.putStartLog(this);

        CheckAppVersionEntity beforeEntity = DataHolder.getInstance().mCheckAppVersionData.getEntity();
        // A missing stored entity sends index 0. A response of 0 then takes the first branch below
        // rather than the "unchanged" branch.
        final int requestUpdateIdx = (beforeEntity != null) ? beforeEntity.mUpdateIdx : 0;

        // The handler is kept in mHandler so cancel can reach it until onFinished runs.
        mHandler = CheckAppVersionWebApi.createWebApiHandler(requestUpdateIdx, new NetCommonResponse<CheckAppVersionData>() {
            @Override
            public void onFinished(Result result, CheckAppVersionData data) {
                // Cleared first so that a later cancel does not act on a finished handler.
                mHandler = null;

                CheckAppVersionWebApiProcessFinishedEvent event = new CheckAppVersionWebApiProcessFinishedEvent();
                event.mResult = result;

                if (result == Result.SUCCEEDED) {
                    CheckAppVersionEntity entity = data.getEntity();
                    // Index 0 in the response means no change. The stored entity is kept, falling
                    // back to the received one when none is stored, and its splash image is always
                    // turned off.
                    if (entity.mUpdateIdx == 0) {
                        // データが変更無いのでスプラッシュ画像無し
                        entity = DataHolder.getInstance().mCheckAppVersionData.getEntity();
                        if (entity == null) {
                            entity = data.getEntity();
                        }
                        entity.mIsUseSplashImage = false;
                    } else if (entity.mUpdateIdx == requestUpdateIdx) {
                        // 以前と比べてデータが変わっていないので前のスプラッシュ画像を使用
                        entity = DataHolder.getInstance().mCheckAppVersionData.getEntity();
                        // Reached when the response index equals the one sent, e.g. 5 stored and 5
                        // returned. The stored entity is kept and its own mHasSplashImage decides
                        // the splash; e.g. 5 sent and 7 returned goes to the else branch instead.
                        if (entity == null) {
                            entity = data.getEntity();
                        }
                        entity.mIsUseSplashImage = entity.mHasSplashImage;
                    } else {
                        // データが変更有ったのでスプラッシュ画像の状態を使用
                        entity = data.getEntity();
                        entity.mIsUseSplashImage = entity.mHasSplashImage;
                    }

                    entity.mLastConfirmTime = new Date();
                    // Puts the chosen entity, which may be the stored one, back into the response
                    // object so writeToDb persists it with the new confirm time.
                    data.setEntity(entity);
                    data.writeToDb();

                    // mData is set only here, so failure events carry a null mData.
                    event.mData = data;
                }

                DebugProcess.putEndLog(CheckAppVersionWebApiProcess.this);
                // Posted on success and failure alike; subscribers must check mResult before
                // reading mData.
                EventBus.getDefault().post(event);
            }
        });
        mHandler.connect();
    }

    /** プロセスのバスイベントクラス */
    public static class CheckAppVersionWebApiProcessFinishedEvent implements BaseProcessEvent {
        /** 結果状態 */
        public NetCommonResponse.Result mResult;
        /** データ */
        public CheckAppVersionData mData;
    }
}
