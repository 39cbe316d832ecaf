/*
 * Builds the settings screen and keeps it in step with the current user's type, read from
 * DataHolder's UserData. The layout is inflated once, and each menu row opens its target screen
 * through TransitionManager. updateLoginLogout turns the user type into a set of flags, then shows
 * or hides the user name and enables or greys out each row. A present-winning panel is shown only
 * for NORMAL and SUPER_LIVE users whose stored applied result says a present exists. onResume
 * starts three background processes; their finished events arrive over EventBus while the fragment
 * is started and re-run updatePresent or updateLoginLogout. Restore results come back through the
 * RestoreResultCallback methods, and each one shows a message dialog on the UI thread.
 */
package jp.teldenia.android.namidensetsu.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import java.util.Date;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.TransitionManager;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.data.UserData;
import jp.teldenia.android.namidensetsu.db.GetPresentAppliedResultHeaderEntity;
import jp.teldenia.android.namidensetsu.process.GetPresentAppliedResultWebApiProcess;
import jp.teldenia.android.namidensetsu.process.GetPresentInformationWebApiProcess;
import jp.teldenia.android.namidensetsu.process.GetUserInformationProcess;
import jp.teldenia.android.namidensetsu.tracking.TrackingManager;
import jp.teldenia.android.namidensetsu.util.CalendarUtil;
import jp.teldenia.android.namidensetsu.util.NetworkUtil;
import jp.teldenia.android.namidensetsu.util.OtherUtil;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

/**
 * Passes itself to the restore dialog as the RestoreResultCallback, so each restore outcome ends
 * in one of the display methods below.
 */
public class SettingFragment extends BaseFragment implements RestoreUserDialogFragment.RestoreResultCallback{

    /**
     * Root view cached across onCreateView calls, so inflation and listener wiring happen only
     * once per fragment instance; updateLoginLogout and updatePresent look up all their views
     * inside it.
     */
    private View mRootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState) {
        // On a later call the cached view is returned as it is, with its listeners and the enabled
        // state from the last update; onResume refreshes that state afterwards.
        if (mRootView != null) {
            return mRootView;
        }
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        mRootView = inflater.inflate(R.layout.setting_fragment, container, false);

        // ログイン/ログアウト
        ViewUtil.findViewById(mRootView, View.class, R.id.setting_login_logout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The user type is read at click time, not when the listener is created, so the
                // action follows the current login state.
                UserData.USER_TYPE type = DataHolder.getInstance().mUserData.getUserType();
                switch(type){
                    // GUEST and APP_TRIAL count as not logged in: the login window opens only when
                    // the device is online, otherwise an offline notice is shown instead.
                    case GUEST:
                    case APP_TRIAL:{
                        if(NetworkUtil.isOnline(SettingFragment.this.getContext())){
                            TransitionManager.getInstance().openLoginModalWindow();
                        }else{
                            TransitionManager.getInstance().openSmallInformationDialog( getString(R.string.user_data_offline_login) );
                        }
                        break;
                    }
                    // Every other user type counts as logged in, so the same button asks to
                    // confirm logout.
                    default:{
                        TransitionManager.getInstance().openConfirmLogoutDialog(false);
                        break;
                    }

                }
            }
        });

        // 景品当選確認ボタン
        ViewUtil.findViewById(mRootView, View.class, R.id.setting_present_winning_confirmation).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                TransitionManager.getInstance().openPresentConfirmModalWindow();
            }
        });

        // 波アラート設定
        ViewUtil.findViewById(mRootView, View.class, R.id.setting_menu_wave_alarm).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                TransitionManager.getInstance().openSettingWaveAlarm();
            }
        });


        // マイロケ設定
        ViewUtil.findViewById(mRootView, View.class, R.id.setting_menu_myhome).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                TransitionManager.getInstance().openEditMyPointContainer(true);
            }
        });

        // 波時間帯設定
        ViewUtil.findViewById(mRootView, View.class, R.id.setting_menu_alarm).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                TransitionManager.getInstance().openSettingAlarm();
            }
        });

        // デザイン設定
        ViewUtil.findViewById(mRootView, View.class, R.id.setting_menu_design).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                TransitionManager.getInstance().openSettingDesign();
            }
        });

        // 会員登録・変更
        ViewUtil.findViewById(mRootView, View.class, R.id.setting_menu_profile).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                TransitionManager.getInstance().openConfirmRegist();
            }
        });

        // 約款・お問い合わせ
        ViewUtil.findViewById(mRootView, View.class, R.id.setting_menu_agreement).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                TransitionManager.getInstance().openConfirmAgreement();
            }
        });

        // リストア
        ViewUtil.findViewById(mRootView, View.class, R.id.setting_menu_restore).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The fragment is passed as the callback, so the restore outcome returns to the
                // display methods of this class.
                TransitionManager.getInstance().openRestoreUserModelDialog(SettingFragment.this);
            }
        });

        // Sets the header and row states on first inflation; the present panel keeps its layout
        // visibility until a present event calls updatePresent.
        updateLoginLogout();

        return mRootView;
    }

    @Override
    public void displayRestoreSuccess() {
        // The restore result is shown through runOnUiThread, so the dialog opens on the main
        // thread whatever thread delivers the callback.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TransitionManager.getInstance().openSmallInformationDialog( getString(R.string.setting_restore_success) );
            }
        });
    }

    @Override
    public void displayRestoreSuccessByRegisterReceiptForUnpaidUser() {
        // Gets the activity and the string through TransitionManager instead of the fragment, and
        // posts the dialog to that activity's UI thread.
        TransitionManager.getInstance().getActivity().runOnUiThread(() ->
                TransitionManager.getInstance().openSmallInformationDialog(
                        TransitionManager.getInstance().getActivity().getString(R.string.setting_restore_success_register_receipt_for_trial_user)
                )
        );
    }

    @Override
    public void displayRestoreFailNotPurchased() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TransitionManager.getInstance().openSmallInformationDialog( getString(R.string.setting_restore_fail_no_receipt) );
            }
        });
    }

    private void displayRestoreFailNetwork() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TransitionManager.getInstance().openSmallInformationDialog( getString(R.string.setting_restore_fail_network) );
            }
        });
    }

    @Override
    public void displayRestoreFailMemberToken() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TransitionManager.getInstance().openSmallInformationDialog( getString(R.string.setting_restore_fail_member_token) );
            }
        });
    }

    @Override
    public void displayRestoreFail() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A non-empty member token means the user is logged in, so the failure is reported
                // as a receipt that was not purchased; with no token, the generic failure message
                // is shown.
                if( !OtherUtil.isEmptyString(DataHolder.getInstance().mUserData.getMemberToken())){
                    // ログイン済み かつ 未課金
                    TransitionManager.getInstance().openSmallInformationDialog( getString(R.string.setting_restore_fail_user_logged_in_receipt_not_purchased) );
                }else{
                    // その他NG
                    TransitionManager.getInstance().openSmallInformationDialog( getString(R.string.setting_restore_fail) );
                }
            }
        });
    }

    @Override
    public void displayRestoreFailUserIdNotMatch() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TransitionManager.getInstance().openSmallInformationDialog( getString(R.string.setting_restore_fail_current_user_not_match_restore_user) );
            }
        });
    }


    /**
     * Applies the user-type rules in two passes: the switch decides which flags are on, then each
     * block below writes both the enabled state and the text colour. Every branch sets every
     * property it touches, so repeated calls on the cached view fully overwrite the previous
     * state.
     */
    private void updateLoginLogout(){

        // All flags start false, so each case lists only what it turns on.
        boolean showName = false;
        UserData.USER_TYPE type = DataHolder.getInstance().mUserData.getUserType();

        // Decide enable or not
        boolean enableMyhomeSetting = false;
        boolean enableAlarmSetting = false;
        boolean enableDesignSetting = false;
        boolean enableAccountSetting = false;
        boolean enableAgreementSetting = false;
        boolean enableRestore = false;

        // Resulting table: NORMAL/SUPER_LIVE enable everything; WEB_TRIAL enables all except
        // restore; NO_CHARGING/TEMPORARY_REGISTRATION show the name and enable account, agreement
        // and restore; APP_TRIAL enables my-location, alarms and design without the name; any
        // other type enables restore only.
        switch (type){
            case SUPER_LIVE:
            case NORMAL:
            {
                showName = true;
                enableMyhomeSetting = true;
                enableAlarmSetting = true;
                enableDesignSetting = true;
                enableAccountSetting = true;
                enableAgreementSetting = true;
                enableRestore = true;
                break;
            }
            // Same as a paid member except restore stays disabled.
            case WEB_TRIAL:{
                showName = true;
                enableMyhomeSetting = true;
                enableAlarmSetting = true;
                enableDesignSetting = true;
                enableAccountSetting = true;
                enableAgreementSetting = true;
                break;
            }
            case NO_CHARGING:
            case TEMPORARY_REGISTRATION:{
                showName = true;
                enableAccountSetting = true;
                enableAgreementSetting = true;
                enableRestore = true;
                break;
            }
            // showName stays false here, yet the else branch below still keeps the name line
            // visible, with a trial label.
            case APP_TRIAL:{
                enableMyhomeSetting = true;
                enableAlarmSetting = true;
                enableDesignSetting = true;
                break;
            }
            // Covers GUEST and any other type not listed above: no name, and every row greyed out
            // except restore.
            default:{
                enableRestore = true;
                break;
            }
        }


        // 各設定項目のenable表示
        if(showName){ // ユーザ名表示するケース
            UserData userData = DataHolder.getInstance().mUserData;
            String userName = userData.getUserName();
            // Fallback for an empty name: WEB_TRIAL users get the web-trial name, everyone else
            // gets the default name; either way the name is then formatted through the
            // user_data_name template.
            if(OtherUtil.isEmptyString(userName)){
                if(userData.getUserType() == UserData.USER_TYPE.WEB_TRIAL) {
                    userName = getString(R.string.user_data_web_trial_name);
                }else {
                    userName = getString(R.string.user_data_default_name);
                }
            }
            String nameString = getString(R.string.user_data_name, userName);
            ViewUtil.findViewById(mRootView, TextView.class, R.id.setting_user_name).setText(nameString);
            // VISIBLE is set again because an earlier run of the else branch may have set GONE on
            // this same cached view.
            ViewUtil.findViewById(mRootView, TextView.class, R.id.setting_user_name).setVisibility(View.VISIBLE);
            ImageView mLoginLogoutImageView = ViewUtil.findViewById(mRootView, ImageView.class, R.id.setting_login_logout);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)mLoginLogoutImageView.getLayoutParams();
            // Logged-in layout: the button sits to the right of the name and shows the logout
            // image; the existing LayoutParams object is changed in place.
            params.gravity = Gravity.RIGHT;
            mLoginLogoutImageView.setImageResource(R.mipmap.setting_logout);
        }else{
            // Not-logged-in label: APP_TRIAL gets its own trial wording, every other type gets the
            // logged-out wording, both passed through the user_data_name template.
            String nameString = type == UserData.USER_TYPE.APP_TRIAL ? getString(R.string.user_data_name_app_trial) : getString(R.string.user_data_name_logout);
            ViewUtil.findViewById(mRootView, TextView.class, R.id.setting_user_name).setText(getString(R.string.user_data_name, nameString));
            // Rank, history and the gold/silver legend texts are emptied so values from an earlier
            // user do not stay on the cached view.
            ViewUtil.findViewById(mRootView, TextView.class, R.id.setting_user_rank).setText("");
            ViewUtil.findViewById(mRootView, TextView.class, R.id.setting_user_history).setText("");
            ViewUtil.findViewById(mRootView, TextView.class, R.id.setting_legend_gold).setText("");
            ViewUtil.findViewById(mRootView, TextView.class, R.id.setting_legend_silver).setText("");
            ImageView mLoginLogoutImageView = ViewUtil.findViewById(mRootView, ImageView.class, R.id.setting_login_logout);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)mLoginLogoutImageView.getLayoutParams();
            // With the name hidden, the login button is centred on its own; APP_TRIAL keeps the
            // name line visible, so the button stays at the right.
            if(type != UserData.USER_TYPE.APP_TRIAL) {
                ViewUtil.findViewById(mRootView, TextView.class, R.id.setting_user_name).setVisibility(View.GONE);
                params.gravity = Gravity.CENTER;
            }else{
                ViewUtil.findViewById(mRootView, TextView.class, R.id.setting_user_name).setVisibility(View.VISIBLE);
                params.gravity = Gravity.RIGHT;
            }

            mLoginLogoutImageView.setImageResource(R.mipmap.setting_login);
        }


        // ユーザ属性によってON/OFF
        // 「マイロケを設定する」
        if(enableMyhomeSetting){
            // Pattern for every row: enabled rows get black text, disabled rows get gray text and
            // stop reacting to clicks.
            ViewUtil.findViewById(mRootView, View.class, R.id.setting_menu_myhome).setEnabled(true);
            ViewUtil.findViewById(mRootView, TextView.class, R.id.setting_menu_myhome_text).setTextColor(ViewUtil.getColor(R.color.font_black_color, getResources()));
            ViewUtil.findViewById(mRootView, TextView.class, R.id.setting_menu_myhome_text2).setTextColor(ViewUtil.getColor(R.color.font_black_color, getResources()));
        }else{
            ViewUtil.findViewById(mRootView, View.class, R.id.setting_menu_myhome).setEnabled(false);
            ViewUtil.findViewById(mRootView, TextView.class, R.id.setting_menu_myhome_text).setTextColor(ViewUtil.getColor(R.color.font_gray_color, getResources()));
            ViewUtil.findViewById(mRootView, TextView.class, R.id.setting_menu_myhome_text2).setTextColor(ViewUtil.getColor(R.color.font_gray_color, getResources()));
        }

        // 「波時間帯のアラートを設定する」/「波アラートを設定する」
        if(enableAlarmSetting){
            // A single flag controls two rows, the time-band alarm and the wave alert, so they are
            // always enabled or disabled together.
            ViewUtil.findViewById(mRootView, View.class, R.id.setting_menu_alarm).setEnabled(true);
            ViewUtil.findViewById(mRootView, TextView.class, R.id.setting_menu_alarm_text).setTextColor(ViewUtil.getColor(R.color.font_black_color, getResources()));
            ViewUtil.findViewById(mRootView, TextView.class, R.id.setting_menu_alarm_text2).setTextColor(ViewUtil.getColor(R.color.font_black_color, getResources()));

            ViewUtil.findViewById(mRootView, View.class, R.id.setting_menu_wave_alarm).setEnabled(true);
            ViewUtil.findViewById(mRootView, TextView.class, R.id.setting_menu_wave_alarm_text).setTextColor(ViewUtil.getColor(R.color.font_black_color, getResources()));
            ViewUtil.findViewById(mRootView, TextView.class, R.id.setting_menu_wave_alarm_text2).setTextColor(ViewUtil.getColor(R.color.font_black_color, getResources()));
        }else{
            ViewUtil.findViewById(mRootView, View.class, R.id.setting_menu_alarm).setEnabled(false);
            ViewUtil.findViewById(mRootView, TextView.class, R.id.setting_menu_alarm_text).setTextColor(ViewUtil.getColor(R.color.font_gray_color, getResources()));
            ViewUtil.findViewById(mRootView, TextView.class, R.id.setting_menu_alarm_text2).setTextColor(ViewUtil.getColor(R.color.font_gray_color, getResources()));

            ViewUtil.findViewById(mRootView, View.class, R.id.setting_menu_wave_alarm).setEnabled(false);
            ViewUtil.findViewById(mRootView, TextView.class, R.id.setting_menu_wave_alarm_text).setTextColor(ViewUtil.getColor(R.color.font_gray_color, getResources()));
            ViewUtil.findViewById(mRootView, TextView.class, R.id.setting_menu_wave_alarm_text2).setTextColor(ViewUtil.getColor(R.color.font_gray_color, getResources()));
        }

        // 「色を設定する」
        if(enableDesignSetting){
            ViewUtil.findViewById(mRootView, View.class, R.id.setting_menu_design).setEnabled(true);
            ViewUtil.findViewById(mRootView, TextView.class, R.id.setting_menu_design_text).setTextColor(ViewUtil.getColor(R.color.font_black_color, getResources()));
            ViewUtil.findViewById(mRootView, TextView.class, R.id.setting_menu_design_text2).setTextColor(ViewUtil.getColor(R.color.font_black_color, getResources()));
        }else{
            ViewUtil.findViewById(mRootView, View.class, R.id.setting_menu_design).setEnabled(false);
            ViewUtil.findViewById(mRootView, TextView.class, R.id.setting_menu_design_text).setTextColor(ViewUtil.getColor(R.color.font_gray_color, getResources()));
            ViewUtil.findViewById(mRootView, TextView.class, R.id.setting_menu_design_text2).setTextColor(ViewUtil.getColor(R.color.font_gray_color, getResources()));
        }

        // 「会員登録・ログインをする」
        if(enableAccountSetting){
            // The account row is on for every type that shows a name, and off for APP_TRIAL and
            // the default types.
            ViewUtil.findViewById(mRootView, View.class, R.id.setting_menu_profile).setEnabled(true);
            ViewUtil.findViewById(mRootView, TextView.class, R.id.setting_menu_profile_text).setTextColor(ViewUtil.getColor(R.color.font_black_color, getResources()));
            ViewUtil.findViewById(mRootView, TextView.class, R.id.setting_menu_profile_text2).setTextColor(ViewUtil.getColor(R.color.font_black_color, getResources()));
        }else{
            ViewUtil.findViewById(mRootView, View.class, R.id.setting_menu_profile).setEnabled(false);
            ViewUtil.findViewById(mRootView, TextView.class, R.id.setting_menu_profile_text).setTextColor(ViewUtil.getColor(R.color.font_gray_color, getResources()));
            ViewUtil.findViewById(mRootView, TextView.class, R.id.setting_menu_profile_text2).setTextColor(ViewUtil.getColor(R.color.font_gray_color, getResources()));
        }

        // 「Terms of use/Q&A」
        if(enableAgreementSetting){
            ViewUtil.findViewById(mRootView, View.class, R.id.setting_menu_agreement).setEnabled(true);
            ViewUtil.findViewById(mRootView, TextView.class, R.id.setting_menu_agreement_text).setTextColor(ViewUtil.getColor(R.color.font_black_color, getResources()));
            ViewUtil.findViewById(mRootView, TextView.class, R.id.setting_menu_agreement_text2).setTextColor(ViewUtil.getColor(R.color.font_black_color, getResources()));
        }else{
            ViewUtil.findViewById(mRootView, View.class, R.id.setting_menu_agreement).setEnabled(false);
            ViewUtil.findViewById(mRootView, TextView.class, R.id.setting_menu_agreement_text).setTextColor(ViewUtil.getColor(R.color.font_gray_color, getResources()));
            ViewUtil.findViewById(mRootView, TextView.class, R.id.setting_menu_agreement_text2).setTextColor(ViewUtil.getColor(R.color.font_gray_color, getResources()));
        }

        // 「リストア」
        if(enableRestore){
            // Restore is the only row left enabled for the default types, such as GUEST.
            ViewUtil.findViewById(mRootView, View.class, R.id.setting_menu_restore).setEnabled(true);
            ViewUtil.findViewById(mRootView, TextView.class, R.id.setting_menu_restore_text).setTextColor(ViewUtil.getColor(R.color.font_black_color, getResources()));
            ViewUtil.findViewById(mRootView, TextView.class, R.id.setting_menu_restore_text2).setTextColor(ViewUtil.getColor(R.color.font_black_color, getResources()));
        }else{
            ViewUtil.findViewById(mRootView, View.class, R.id.setting_menu_restore).setEnabled(false);
            ViewUtil.findViewById(mRootView, TextView.class, R.id.setting_menu_restore_text).setTextColor(ViewUtil.getColor(R.color.font_gray_color, getResources()));
            ViewUtil.findViewById(mRootView, TextView.class, R.id.setting_menu_restore_text2).setTextColor(ViewUtil.getColor(R.color.font_gray_color, getResources()));
        }


    }


    /**
     * Shows the present-winning panel only when both the user type and the stored applied result
     * allow it. It reads both through getHeaderEntityWithReadDb, so it works from whatever the
     * processes last stored.
     */
    private void updatePresent(){
        boolean showPresent = false;
        UserData.USER_TYPE type = DataHolder.getInstance().mUserData.getUserType();

        // Only NORMAL and SUPER_LIVE can see the panel; every other type leaves showPresent false.
        switch(type){
            case NORMAL:
            case SUPER_LIVE:{
                showPresent = true;
                break;
            }
            default:{
            }
        }


        DataHolder.getInstance().mGetPresentInformationData.getHeaderEntityWithReadDb();
        // The result header can be null; the check below then hides the panel.
        GetPresentAppliedResultHeaderEntity resultEntity = DataHolder.getInstance().mGetPresentAppliedResultData.getHeaderEntityWithReadDb();

        // All three conditions must hold. For example, a NORMAL user whose result says no present
        // exists still gets the panel hidden.
        if( showPresent && resultEntity != null && resultEntity.mIsExistPresent)
        {
            ViewUtil.findViewById(mRootView, View.class, R.id.setting_present_confirmation_frame).setVisibility(View.VISIBLE);

            // mTargetDateSerial is passed to new Date(long), so it is taken as milliseconds since
            // the epoch. Only its month goes into the message, as 1-12 (getMonthFromDate is 0-based).
            String message = getString( R.string.setting_present_winning_message, CalendarUtil.getMonthFromDate(new Date(resultEntity.mTargetDateSerial)) + 1 );
            ViewUtil.findViewById(mRootView, TextView.class, R.id.setting_present_winning_message).setText(message);
        }else{
            // Hidden for any other type, a null result, or a result without a present.
            ViewUtil.findViewById(mRootView, View.class, R.id.setting_present_confirmation_frame).setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered from onStart until onStop, so the onEventMainThread handlers below receive
        // events only while the fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {

        // The three processes run on every resume; their finished events, handled below, refresh
        // the user header and the present panel.
        new GetUserInformationProcess().start();
        // The present panel follows the present information and the user's applied result.
        new GetPresentInformationWebApiProcess(false).start();
        // Both present processes are started, because updatePresent runs again when either of them
        // finishes.
        new GetPresentAppliedResultWebApiProcess(false).start();
        // mPageViewName is inherited from BaseFragment and is set here before super.onResume()
        // runs.
        mPageViewName = TrackingManager.PAGE_VIEW_NAME.PAGE_72;
        super.onResume();
        TransitionManager.getInstance().setTitle( getString(R.string.scene_title_setting) );
        // Refreshes from the stored user data at once, so a login or logout done on another screen
        // shows before the user information process finishes.
        updateLoginLogout();

    }

    @Override
    public void onStop() {
        // Unregistered before super.onStop(), the mirror of the registration in onStart.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Either present event re-runs updatePresent, so the panel reflects both sources once the
     * later of the two has finished.
     */
    public void onEventMainThread(GetPresentInformationWebApiProcess.GetPresentInformationWebApiProcessFinishedEvent event){
        updatePresent();
    }

    public void onEventMainThread(GetPresentAppliedResultWebApiProcess.GetPresentAppliedResultWebApiProcessFinishedEvent event){
        updatePresent();
    }

    /**
     * The single path by which user-data changes reach the header and the row states while the
     * fragment is started.
     */
    public void onEventMainThread(UserData.OnUpdateUserDataEvent event){
        updateLoginLogout();
    }

    /**
     * Does not refresh directly: it posts OnUpdateUserDataEvent, which the handler above receives
     * and turns into updateLoginLogout, along with any other subscriber to that event.
     */
    public void onEventMainThread(GetUserInformationProcess.GetUserInformationProcessFinishedEvent event){
        EventBus.getDefault().post(new UserData.OnUpdateUserDataEvent());
    }
}
