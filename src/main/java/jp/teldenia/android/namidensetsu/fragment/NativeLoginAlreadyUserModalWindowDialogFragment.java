/*
 * Shows a full-screen dialog where an existing user logs in by id and password, by one of three
 * carrier buttons through the browser, or by restoring a purchase. The password login starts a
 * login process whose finish event, delivered through EventBus while the dialog is started, goes
 * to the static processLogin. That method turns the join status into a login, follow-up data
 * requests and the next screen, then dismisses the given dialog after a delay. Carrier buttons
 * save a random code in preferences and open the browser with it. Restore results come back
 * through the RestoreResultCallback methods, and sDialog points at the instance between
 * onCreateDialog and onDestroy.
 */
package jp.teldenia.android.namidensetsu.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import de.greenrobot.event.EventBus;

import java.security.SecureRandom;
import java.util.List;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.TransitionManager;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.data.GetWebViewAddressData;
import jp.teldenia.android.namidensetsu.data.LoginData;
import jp.teldenia.android.namidensetsu.data.UserData;
import jp.teldenia.android.namidensetsu.db.PointListEntity;
import jp.teldenia.android.namidensetsu.net.NetCommonResponse;
import jp.teldenia.android.namidensetsu.preferences.PreferencesManager;
import jp.teldenia.android.namidensetsu.process.GetUserInformationProcess;
import jp.teldenia.android.namidensetsu.process.LoginGmoApiProcess;
import jp.teldenia.android.namidensetsu.process.ShowInfoMyPointGmoApiProcess;
import jp.teldenia.android.namidensetsu.tracking.TrackingManager;
import jp.teldenia.android.namidensetsu.util.OtherUtil;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

/**
 * 既存ユーザーのログイン画面
 */
public class NativeLoginAlreadyUserModalWindowDialogFragment extends DialogFragment implements RestoreUserDialogFragment.RestoreResultCallback {

    /**
     * The edit fields are bound in onCreateDialog, and execLogin reads them.
     */
    private EditText mIdEdit, mPasswordEdit;
    /**
     * Blocks a second submit while a login is pending; set on tap and cleared on failed validation
     * or a failed login result, but left set after a successful one.
     */
    boolean isLogin = false;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.native_login_already_user_modal_window_dialog_fragment);
        // Full-screen size with no window background, so the layout draws the whole dialog
        // surface.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(null);
        mIdEdit = ViewUtil.findViewById(dialog, EditText.class,
                R.id.native_login_already_user_modal_window_edit_id);
        mPasswordEdit = ViewUtil.findViewById(dialog, EditText.class,
                R.id.native_login_already_user_modal_window_edit_password);
        ViewUtil.findViewById(dialog, View.class,
                R.id.native_login_already_user_modal_window_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TrackingManager.getInstance().onEvent(TrackingManager.EVENT_NAME.EVENT_NAME_52);
                dismiss();
            }
        });
        ViewUtil.findViewById(dialog, View.class,
                R.id.native_login_already_user_modal_window_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isLogin) {
                    return;
                }
                TrackingManager.getInstance().onEvent(TrackingManager.EVENT_NAME.EVENT_NAME_53);
                isLogin = true;
                execLogin();
            }
        });
        ViewUtil.findViewById(dialog, View.class,
                R.id.native_login_already_user_modal_window_forget).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
        		TrackingManager.getInstance().onEvent(TrackingManager.EVENT_NAME.EVENT_NAME_54);
                TransitionManager.getInstance().openNativeLoginWebViewModalWindow(
                        NativeLoginWebViewModalWindowDialogFragment.TYPE.FORGET_LOGIN_INFORMATION);
                // Opens the web view first, then dismisses this dialog after a 300 delay through
                // the shared helper.
                NativeLoginModalWindowDialogFragment.dismissDelayed(view, NativeLoginAlreadyUserModalWindowDialogFragment.this, 300);
            }
        });
        ViewUtil.findViewById(dialog, View.class,
                R.id.native_login_already_user_modal_window_resetting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
        		TrackingManager.getInstance().onEvent(TrackingManager.EVENT_NAME.EVENT_NAME_55);
                TransitionManager.getInstance().openNativeLoginWebViewModalWindow(
                        NativeLoginWebViewModalWindowDialogFragment.TYPE.RESETTING_LOGIN_INFORMATION);
                NativeLoginModalWindowDialogFragment.dismissDelayed(view, NativeLoginAlreadyUserModalWindowDialogFragment.this, 300);
            }
        });

        ViewUtil.findViewById(dialog, View.class,R.id.btn_login_docomo).setOnClickListener(onClick);
        ViewUtil.findViewById(dialog, View.class,R.id.btn_login_au).setOnClickListener(onClick);
        ViewUtil.findViewById(dialog, View.class,R.id.btn_login_softbank).setOnClickListener(onClick);
        
        ViewUtil.findViewById(dialog, View.class,R.id.btn_restore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TransitionManager.getInstance().openRestoreUserModelDialog(NativeLoginAlreadyUserModalWindowDialogFragment.this);
            }
        });
        
        // Static handle on the live instance, assigned each time a dialog is built and cleared in
        // onDestroy.
        sDialog = this;
        return dialog;
    }
    public static NativeLoginAlreadyUserModalWindowDialogFragment sDialog;
    /**
     * Shared by the three carrier buttons; an unmatched id keeps the LOGIN_DOCOMO default.
     */
    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE type = GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE.LOGIN_DOCOMO;
            switch (v.getId()) {
            case R.id.btn_login_docomo:
                type = GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE.LOGIN_DOCOMO;
                break;
            case R.id.btn_login_au:
                type = GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE.LOGIN_AU;
                break;
            case R.id.btn_login_softbank:
                type = GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE.LOGIN_SOFTBANK;
                break;
            }
            String addressRaw = DataHolder.getInstance().mGetWebViewAddressData.getWebViewAddressRaw(type);
            // the same code is sent to the browser and kept for the return
            String code = createLoginCode();
            // The code is committed to preferences under "code" before the browser opens.
            PreferencesManager.Editor editor = PreferencesManager.getInstance().edit();
            editor.putString("code", code);
            editor.commit();
            // Appends with "&", so the raw address must already carry a query string; e.g. raw
            // "a?x=1" and code "42" give "a?x=1&code=42&scheme=" followed by the app scheme
            // string.
            String address = String.format("%s&code=%s&scheme=%s",
                    addressRaw,
                    code,
                    getString(R.string.scheme_app));
            
            TransitionManager.getInstance().openBrowser(address);
        }
    };

    private static final SecureRandom sRandom = new SecureRandom();

    /**
     * Masking with Long.MAX_VALUE clears the sign bit, so the code is a decimal from 0 to
     * 9223372036854775807; e.g. a random -1 becomes 9223372036854775807.
     */
    private static String createLoginCode() {
        return String.valueOf(sRandom.nextLong() & Long.MAX_VALUE);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so login results are handled only while the dialog
        // is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onResume() {
        // Logs the page view on every resume, including returns from the browser or other windows.
        TrackingManager.getInstance().onViewPage(TrackingManager.PAGE_VIEW_NAME.PAGE_61);
        super.onResume();
    }

    @Override
    public void onDestroy() {
        sDialog = null;
        super.onDestroy();
    }

    /**
     * The id is checked before the password, so with both empty only the id message shows. Each
     * failure shows a message and clears isLogin; otherwise the login request is sent with the
     * device id and the true flag.
     */
    private void execLogin() {
        String id = mIdEdit.getEditableText().toString();
        String password = mPasswordEdit.getEditableText().toString();
        if (OtherUtil.isEmptyString(id)) {
            TransitionManager.getInstance().openSmallInformationDialog(
                    getString(R.string.native_login_already_validation_failed_id));
            isLogin = false;
            return;
        }
        if (OtherUtil.isEmptyString(password)) {
            TransitionManager.getInstance().openSmallInformationDialog(
                    getString(R.string.native_login_already_validation_failed_password));
            isLogin = false;
            return;
        }
        String androidId = DataHolder.getInstance().mUserData.getAndroidId();
        new LoginGmoApiProcess(id, password, androidId,
                true).start();
    }

    /**
     * On success the id field serves as the view for the delayed dismissal; on failure isLogin is
     * cleared so the user can retry.
     */
    public void onEventMainThread(LoginGmoApiProcess.LoginGmoApiProcessFinishedEvent event) {
        if (event.mResult == NetCommonResponse.Result.SUCCEEDED) {
            processLogin(event.mData, false, mIdEdit, this);
        } else {
            isLogin = false;
            TransitionManager.getInstance().openSmallInformationDialog(
                    getString(R.string.native_login_already_validation_failed_login));
        }
    }
    
    /**
     * Join statuses 0, 1, 5, 6, 7 and 8 count as success, and 5 and 7 also lead to the
     * subscription window. Any other status skips login, trial start and data requests; from
     * registration it still opens the confirm screen, and otherwise it only dismisses with no
     * delay.
     */
    public static void processLogin(LoginData loginData, boolean isFromRegist, View dismissView, DialogFragment view) {
        boolean success = false;
        boolean processSubscription = false;
        switch (loginData.mJoinStatus) {
        case 0:
            success = true;
            break;
        case 1:
            success = true;
            break;
        case 5:
            success = true;
            processSubscription = true;
            break;
        case 6:
            success = true;
            break;
        case 7:
            success = true;
            processSubscription = true;
            break;
        case 8:
            success = true;
            break;
        }
        // The session starts only with a non-empty member token, while trial start and point
        // requests below run on any success, token or not.
        if (success && !OtherUtil.isEmptyString(loginData.mMemberToken)) {
            TransitionManager.getInstance().login(loginData.mMemberToken, loginData.mJoinStatus, loginData.mIsSuperLive);
            GetUserInformationProcess process = new GetUserInformationProcess();
            process.start();
        }
        if (success) {
            LoginModalWindowDialogFragment.startTrial(loginData.mRegistrationDate);
        }
        if (success) {
            // Requests point info for categories 1 and 3 in turn, both immediate.
            ShowInfoMyPointGmoApiProcess process = new ShowInfoMyPointGmoApiProcess(1, true);
            process.start();
            process = new ShowInfoMyPointGmoApiProcess(3, true);
            process.start();
        }
        
        // Delay before dismissal: 100 when coming from registration (success or not), 300 after
        // opening the subscription window, 100 for other successes, and 0 for a failure outside
        // registration.
        int delay = 0;
        if (isFromRegist) {
            TransitionManager.getInstance().openConfirmRegist();
            delay = 100;
        } else if (success) {
            if (processSubscription) {
                TransitionManager.getInstance().openSubscriptionModalWindow(
                        SubscriptionModalWindowDialogFragment.TYPE.NORMAL, true);
                delay = 300;
            } else {
                // Status 8 opens the app trial window. Other statuses go to the home scene unless
                // the user type, read after login, is NO_CHARGING, and an empty or null favourites
                // list marks the first login.
                if (loginData.mJoinStatus == 8) {
                    TransitionManager.getInstance().openAppTrialModalWindow();
                } else {
                    if (DataHolder.getInstance().mUserData.getUserType() != UserData.USER_TYPE.NO_CHARGING) {
                        List<PointListEntity> data = DataHolder.getInstance().mMyPointData.getMyFavouritePoint(1);
                        if (data == null || data.size() == 0) {
                            TransitionManager.getInstance().isFirstLogin = true;
                        }
                        TransitionManager.getInstance().openScene(TransitionManager.SCENE.MY_HOME, null);
                    }
                }
                delay = 100;
            }
        }
        // With a null dialog nothing is dismissed, although the screen transitions above still
        // happen.
        if (view != null) {
            NativeLoginModalWindowDialogFragment.dismissDelayed(dismissView, view, delay);
        }
    }


    @Override
    public void displayRestoreSuccess() {
        // Callbacks may arrive off the main thread, so the UI work is posted to it. Both success
        // callbacks show a message and close this dialog, while the failure callbacks only show a
        // message and leave it open.
        TransitionManager.getInstance().getActivity().runOnUiThread(() -> {
            TransitionManager.getInstance().openSmallInformationDialog(
                    TransitionManager.getInstance().getActivity().getString(R.string.setting_restore_success));
            dismiss();
        });
    }

    @Override
    public void displayRestoreSuccessByRegisterReceiptForUnpaidUser() {
        TransitionManager.getInstance().getActivity().runOnUiThread(() -> {
            TransitionManager.getInstance().openSmallInformationDialog(
                    TransitionManager.getInstance().getActivity().getString(R.string.setting_restore_success_register_receipt_for_trial_user));
            dismiss();
        });
    }

    @Override
    public void displayRestoreFailUserIdNotMatch() {
        // Uses this fragment's own activity rather than TransitionManager's, unlike the success
        // callbacks.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TransitionManager.getInstance().openSmallInformationDialog(
                        getString(R.string.setting_restore_fail_current_user_not_match_restore_user));
            }
        });
    }

    @Override
    public void displayRestoreFail() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The wording depends on whether a member token is already stored: a logged-in
                // user is told the receipt was not purchased, others get the general failure.
                if (!OtherUtil.isEmptyString(DataHolder.getInstance().mUserData.getMemberToken())) {
                    TransitionManager.getInstance().openSmallInformationDialog(
                            getString(R.string.setting_restore_fail_user_logged_in_receipt_not_purchased));
                } else {
                    TransitionManager.getInstance().openSmallInformationDialog(
                            getString(R.string.setting_restore_fail));
                }
            }
        });
    }

    @Override
    public void displayRestoreFailNotPurchased() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TransitionManager.getInstance().openSmallInformationDialog(
                        getString(R.string.setting_restore_fail_no_receipt));
            }
        });
    }

    @Override
    public void displayRestoreFailMemberToken() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TransitionManager.getInstance().openSmallInformationDialog(
                        getString(R.string.setting_restore_fail_member_token));
            }
        });
    }

}
