/*
 * Installs every entry under the assets "design" folder by queuing one asset-type
 * DesignInstallProcess per file in a ProcessContainerProcess that is tagged with a fresh unique
 * string, then waits on EventBus for that container's finished event. startProcess registers with
 * EventBus before starting the container, so the container's finished event can be received.
 * onEventAsync checks the tag, saves the installed version only when every install succeeded,
 * unregisters and posts EmbeddedDesignAllInstallProcessFinishedEvent. cancel unregisters and
 * cancels the container, so no finished event follows a cancel.
 */
package jp.teldenia.android.namidensetsu.process;

import android.content.Context;
import android.content.res.AssetManager;

import de.greenrobot.event.EventBus;

import java.io.IOException;

import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;
import jp.teldenia.android.namidensetsu.debug.DebugProcess;
import jp.teldenia.android.namidensetsu.preferences.PreferencesManager;
import jp.teldenia.android.namidensetsu.util.OtherUtil;

/**
 * 組み込みのデザインを全部インストールするプロセス。
 */
public class EmbeddedDesignAllInstallProcess extends BaseProcess {
    // リスナ用複数プロセス制御プロセス。
    private ProcessContainerProcess mProcesses;
    // リスナ用タグ。
    private String mContainerTag;
    private Context mContext;
    // 強制実行フラグ。
    private boolean mIsForce;

    /**
     * コンストラクタ。
     * @param context コンテキスト。
     * @param isForce 強制実行フラグ。
     */
    public EmbeddedDesignAllInstallProcess(final Context context, final boolean isForce) {
        mIsForce = isForce;
        // Keeps the application context rather than the caller's, so a long install does not hold
        // on to an Activity.
        mContext = context.getApplicationContext();
    }

    /**
     * プロセスを中断する。
     */
    @Override
    public void cancel() {
        super.cancel();
        DebugProcess.putCancelLog(this);
        // Once unregistered, a container finished event that arrives after cancel is not handled,
        // so the stored version stays unchanged and no finished event is posted.
        EventBus.getDefault().unregister(this);
        if (mProcesses != null) {
            mProcesses.cancel();
        }
    }

    @Override
    public void startProcess() {
        DebugProcess.putStartLog(this);
        AssetManager am = mContext.getAssets();
        EventBus.getDefault().register(this);
        try {
            // インストールバージョンが一致しない場合は強制実行する。
            int designVersion = PreferencesManager.getInstance().getInt(
                    "PREF_KEY_EMBEDDED_DESIGN_VERSION");
            // Install is forced either by the caller or when the stored version differs from 4.
            // For example, a stored 3 with mIsForce false still gives isForce true, while a stored
            // 4 leaves the choice to the flag.
            boolean isForce = mIsForce || designVersion != 4;
            String[] files = am.list("design");
            // A new unique tag for each run lets onEventAsync drop finished events that belong to
            // other containers.
            mContainerTag = OtherUtil.getUniqueString();
            mProcesses = new ProcessContainerProcess(mContainerTag);
            for (String file: files) {
                DesignInstallProcess dip = new DesignInstallProcess(
                        DesignInstallProcess.TYPE.ASSET, "design", file, mContext, isForce);
                mProcesses.addProcess(dip,
                        DesignInstallProcess.DesignInstallProcessFinishedEvent.class,
                        "", new ProcessContainerProcess.OnIsMyProcessCallback() {
                            @Override
                            public boolean isMyProcess(BaseProcessEvent event, BaseProcess process) {
                               // Pairs a finished event with this install by checking the asset
                               // type and the captured file name, so each result is matched to the
                               // install of the same file.
                               DesignInstallProcess.DesignInstallProcessFinishedEvent mine
                                    = (DesignInstallProcess.DesignInstallProcessFinishedEvent) event;
                                if (((mine.mType == DesignInstallProcess.TYPE.ASSET)
                                        && (mine.mFileName.equals(file)))) {
                                    return true;
                                }
                                return false;
                            }
                });
            }
            mProcesses.start();
        } catch (IOException e) {
            DebugDevelopment.throwException();
            return;
        }
    }

    /**
     * プロセス群完了通知イベント。
     * @param event プロセス群完了通知イベントデータ。
     */
    public void onEventAsync(final
            ProcessContainerProcess.ProcessContainerProcessFinishedEvent event) {
        // onEventAsync is delivered on an EventBus background thread, and other containers' events
        // of the same type are dropped by the tag check.
        if (event.mTag.equals(mContainerTag)) {
            boolean isAllInstalled = true;
            for (BaseProcessEvent e: event.mResults) {
                DesignInstallProcess.DesignInstallProcessFinishedEvent result
                    = (DesignInstallProcess.DesignInstallProcessFinishedEvent) e;
                // The first failure stops the scan. For example, results true, false, true leave
                // isAllInstalled false and the version unsaved, so the next run forces every
                // install again.
                if (result.mIsInstalled == false) {
                    // 1つでも失敗した場合はバージョンを保存しない。
                    isAllInstalled = false;
                    break;
                }
            }
            if (isAllInstalled) {
                PreferencesManager.getInstance().edit()
                        .putInt("PREF_KEY_EMBEDDED_DESIGN_VERSION", 4).commit();
            }
            // Unregistered before the finished event is posted, so this instance receives no
            // further container events.
            EventBus.getDefault().unregister(this);
            finish();
        }
    }

    /**
     * 終了通知。
     */
    private void finish() {
        DebugProcess.putEndLog(this);
        EmbeddedDesignAllInstallProcessFinishedEvent event
            = new EmbeddedDesignAllInstallProcessFinishedEvent();
        EventBus.getDefault().post(event);
    }

    /**
     * 終了通知イベント。
     */
    public static class EmbeddedDesignAllInstallProcessFinishedEvent implements BaseProcessEvent {
    }

    @Override
    protected boolean isCheckContinuousLogin() {
        return false;
    }

}
