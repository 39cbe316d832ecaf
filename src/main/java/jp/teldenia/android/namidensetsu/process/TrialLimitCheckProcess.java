/*
 * Checks whether a stored trial period has run out and, when it has, ends the trial according to
 * the user type. The end time is read from preferences under PREF_KEY_TRIAL_LAST as epoch
 * milliseconds; a value of 0 or below means no trial, and nothing happens. Before that time the
 * check is rescheduled through TransitionManager. At or after it, the stored time is reset to 0
 * and the user is moved off the trial.
 */
package jp.teldenia.android.namidensetsu.process;

import java.util.Date;

import jp.teldenia.android.namidensetsu.activity.TransitionManager;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.data.UserData;
import jp.teldenia.android.namidensetsu.debug.DebugProcess;
import jp.teldenia.android.namidensetsu.preferences.PreferencesManager;

/**
 * 試用期間終了確認プロセス
 */
public class TrialLimitCheckProcess extends BaseProcess {

    private boolean mIsForce;

    public TrialLimitCheckProcess(boolean isForce){
        mIsForce = isForce;
    }

    @Override
    public void cancel(){
        super.cancel();
        DebugProcess.putCancelLog(TrialLimitCheckProcess.this);
    }

    @Override
    public void startProcess() {
        DebugProcess.putStartLog(TrialLimitCheckProcess.this);

        PreferencesManager pm = PreferencesManager.getInstance();
        long trialLast = pm.getLong("PREF_KEY_TRIAL_LAST");
        long current = new Date().getTime();

        if(trialLast <= 0){
            //トライアルじゃないのでなにもしない
            return;
        }

        // A current time equal to trialLast counts as expired, since only a strictly earlier time
        // reschedules.
        if(current < trialLast){
            //期間切れではない
            TransitionManager.getInstance().restartTrialLimitCheckProcess();
            return;
        }

        UserData.USER_TYPE userType = DataHolder.getInstance().mUserData.getUserType();
        // User types other than the two trial cases fall through with the stored time left in
        // place.
        switch (userType){
            case WEB_TRIAL:
                //Webお試し解除
                DebugProcess.putLog("Webお試し解除");
                // Resetting to 0 before the transition makes any later run stop at the first
                // check.
                pm.edit().putLong("PREF_KEY_TRIAL_LAST", 0).commit();
                TransitionManager.getInstance().changeUserTypeToNoChargingFromWebTrial();
                break;
            case APP_TRIAL:
                //Appお試し解除
                DebugProcess.putLog("Appお試し解除");
                pm.edit().putLong("PREF_KEY_TRIAL_LAST", 0).commit();
                TransitionManager.getInstance().logout(TransitionManager.LOGOUT_TYPE.FORCE_WITH_APP_TRIAL_LIMIT);
                break;
        }

        DebugProcess.putEndLog(TrialLimitCheckProcess.this);
    }

    @Override
    protected boolean isCheckContinuousLogin() {
        return false;
    }
}
