/*
 * Shows the membership agreement page in a web view and turns special URLs from that page into app
 * actions: the subscription modal, the store subscription page, logout, the external browser, or
 * account deletion. The page address is built from a chain of parameters and kept in mUrl, so it
 * can be reloaded when the modal closes without a purchase. Between onStart and onStop the
 * fragment is registered on EventBus. There it receives the modal's finished event and the result
 * of the deletion process, which is started from the confirmation dialog and covered by a
 * processing indicator until its result arrives.
 */
package jp.teldenia.android.namidensetsu.fragment;

import android.app.Application;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.greenrobot.event.EventBus;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.TransitionManager;
import jp.teldenia.android.namidensetsu.customview.SwipeRefreshLayoutCustomView;
import jp.teldenia.android.namidensetsu.customview.WebCustomView;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.data.GetWebViewAddressData;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;
import jp.teldenia.android.namidensetsu.dialog.AlertDialogFragmentManager;
import jp.teldenia.android.namidensetsu.process.ContinuousLoginProcess;
import jp.teldenia.android.namidensetsu.process.DeleteAccountGmoApiProcess;
import jp.teldenia.android.namidensetsu.tracking.TrackingManager;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

/**
 * 会員規約確認画面
 */
public class ConfirmAgreementFragment extends BaseFragment implements TransitionManager.OnRequestBackCallback {
    private String TAG = ConfirmAgreementFragment.class.getSimpleName();
    /**
     * Shared key that pairs openNowProcessing with closeNowProcessing for the deletion indicator.
     */
    private static String DELETE_ACCOUNT_TAG = "DELETE_ACCOUNT_TAG";

    private View mRootView;
    private WebCustomView mWeb;
    private SwipeRefreshHelper mSwipeRefreshHelper;
    private String mUrl;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (null != mRootView) {
            return mRootView;
        }

        mRootView = inflater.inflate(R.layout.confirm_agreement_fragment, container, false);

        SwipeRefreshLayoutCustomView refresh = ViewUtil.findViewById(mRootView, SwipeRefreshLayoutCustomView.class, R.id.confirm_agreement_refresh);
        // The same helper is handed to the web view and paused in onPause.
        mSwipeRefreshHelper = new SwipeRefreshHelper(refresh);

        // Starting from null, each add call gets the string built so far and its result feeds the
        // next call, so the call order sets the parameter order.
        String parameter = null;
        parameter = GetWebViewAddressData.addJoinStatusParameter(parameter);
        parameter = GetWebViewAddressData.addRegistrationDateParameter(parameter);
        parameter = GetWebViewAddressData.addIsSuperLiveParameter(parameter);
        parameter = GetWebViewAddressData.addVersionParameter(parameter);
        parameter = GetWebViewAddressData.addLeaveButtonParameter(parameter);
        parameter = GetWebViewAddressData.addStopSubscriptionParameter(parameter);
        mUrl = DataHolder.getInstance().mGetWebViewAddressData.getWebViewAddress(GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE.CONFIRM_AGREEMENT, parameter);

        mWeb = ViewUtil.findViewById(mRootView, WebCustomView.class, R.id.confirm_agreement_fragment_web_custom_view);
        mWeb.initialize(WebCustomView.TYPE.WITH_CONTROL_BAR, mSwipeRefreshHelper);
        mWeb.setOnUrlInterceptCallback(new WebCustomView.OnUrlInterceptCallback() {
            @Override
            public RESULT onUrlIntercept(String url) {
                boolean other;

                other = false;

                // The checks run in order and the first match wins. Only a URL matching none of
                // them is returned as ORIGINAL_PROCESS; every matched URL returns BLANK.
                if (url.endsWith("/agreement_redirect.html?result=1")) {
                    // 決済時URLのためサブスクモーダルウィンドウを開く
                    DebugDevelopment.putLog("決済時url：【" + url + "】");
                    // The modal is opened through post, so it runs on the view's UI thread after
                    // this callback has returned.
                    mWeb.post(new Runnable() {
                        @Override
                        public void run() {
                            TransitionManager.getInstance().openSubscriptionModalWindow(SubscriptionModalWindowDialogFragment.TYPE.AGREEMENT, false);
                        }
                    });
                } else if (url.endsWith("/agreement_redirect.html?result=2")) {
                    // ストアの定期購入画面へ遷移する
                    mWeb.post(() -> TransitionManager.getInstance().openSubscriptionInStore("jp.co.teldenia.android.umikaisei_300"));
                } else if (url.endsWith("/agreement_redirect.html?result=99")) {
                    // ログアウトしてお知らせへ遷移
                    TransitionManager.getInstance().logout(TransitionManager.LOGOUT_TYPE.NORMAL);
                    // Logout and opening the news scene run directly inside the callback, not
                    // through mWeb.post as the modal and store branches do.
                    TransitionManager.getInstance().openScene(TransitionManager.SCENE.NEWS, null);
                } else if (url.contains("/mypage/before_withdraw.php")) {
                    // The withdrawal page gets its own parameter set, adding the move-browser
                    // parameter instead of version, leave-button and stop-subscription. It is then
                    // opened in the external browser rather than in the web view.
                    String parameter = null;
                    parameter = GetWebViewAddressData.addJoinStatusParameter(parameter);
                    parameter = GetWebViewAddressData.addRegistrationDateParameter(parameter);
                    parameter = GetWebViewAddressData.addIsSuperLiveParameter(parameter);
                    parameter = GetWebViewAddressData.addMoveBrowserParameter(parameter);
                    url = DataHolder.getInstance().mGetWebViewAddressData.getSubAgreementParameter(url, parameter);
                    Log.d(TAG, "Did open Browser: " + url);
                    TransitionManager.getInstance().openBrowserApplication(url);
                } else if (url.endsWith("/agreement_redirect.html?result=11")) {
                    // Only shows the confirmation dialog; deletion starts later, from its positive
                    // button.
                    showDeleteDialog();
                } else {
                    other = true;
                }

                // ORIGINAL_PROCESS lets the web view go on with the URL itself, while BLANK marks
                // it as handled here.
                if (other) {
                    return RESULT.ORIGINAL_PROCESS;
                } else {
                    return RESULT.BLANK;
                }
            }
        });

        Log.d(TAG, "Did load url: " + mUrl);
        mWeb.loadUrl(mUrl);

        TransitionManager.getInstance().setTitle(getString(R.string.setting_title_agreement));

        return mRootView;
    }

    private void showDeleteDialog() {
        // The dialog needs the Application. When it is null no dialog is shown, and the result=11
        // redirect has no visible effect.
        Application application = getActivity().getApplication();
        if (application != null) {
            AlertDialogFragmentManager.showConfirmDeleteAccount(getFragmentManager(), application, (dialog, which) -> {
                switch (which) {
                    // The positive button starts deletion, the negative button does nothing, and
                    // the neutral button opens the store subscription page with a fixed product
                    // identifier.
                    case DialogInterface.BUTTON_POSITIVE:
                        Log.e(TAG, "Did confirm delete account");
                        (new Handler(Looper.getMainLooper())).post(() -> {
                            // 会員退会処理を開始
                            String token = DataHolder.getInstance().mUserData.getMemberToken();
                            // 処理中表示
                            TransitionManager.getInstance().openNowProcessing(DELETE_ACCOUNT_TAG);
                            // The process reports back through
                            // OnDeleteAccountGmoApiProcessFinishedEvent, handled below, where the
                            // indicator opened with DELETE_ACCOUNT_TAG is closed.
                            new DeleteAccountGmoApiProcess(token).start();
                        });
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                    case DialogInterface.BUTTON_NEUTRAL:
                        Log.e(TAG, "Did tap open subscription setting");
                        (new Handler(Looper.getMainLooper())).post(() -> TransitionManager.getInstance().openSubscriptionInStore("jp.co.teldenia.android.umikaisei_300"));
                        break;
                }
            }, null);
        }
    }

    @Override
    public boolean onRequestBack() {
        // Back goes to the web view first, and its boolean result tells the caller whether back
        // was consumed there.
        return mWeb.requestBack();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registered in onStart and unregistered in onStop, so events posted while the fragment is
        // stopped are not delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        // Pauses the swipe helper before the fragment's own pause.
        mSwipeRefreshHelper.onPause();

        super.onPause();
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);

        super.onStop();
    }

    @Override
    public void onResume() {
        // Must be set before super.onResume, because BaseFragment.onResume sends the tracking call
        // using mPageViewName.
        mPageViewName = TrackingManager.PAGE_VIEW_NAME.PAGE_77;

        super.onResume();

        ContinuousLoginProcess.forceCheckAvailable(false);
    }

    public void onEventMainThread(SubscriptionModalWindowDialogFragment.OnFinishedSubscriptionModalWindowDialogFragmentEvent event) {
        // A purchase leaves this screen for the settings scene. Otherwise the agreement page is
        // reloaded from mUrl, so it shows its state again.
        if (event.mIsPurchased) {
            TransitionManager.getInstance().openScene(TransitionManager.SCENE.SETTING, null);
        } else {
            mWeb.loadUrl(mUrl);
        }
    }

    public void onEventMainThread(DeleteAccountGmoApiProcess.OnDeleteAccountGmoApiProcessFinishedEvent event) {
        // The processing indicator is closed first, whatever the outcome.
        TransitionManager.getInstance().closeNowProcessing(DELETE_ACCOUNT_TAG);
        final Application application = getActivity().getApplication();
        if (application != null) {
            // On success the message's positive button opens the news scene. On failure the
            // message has no listener, so the user stays on this page.
            if (event.isSuccess) {
                AlertDialogFragmentManager.showMessageSingle(getFragmentManager(), application,
                        getString(R.string.delete_account_dialog_success_message), (dialog, which) -> {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                TransitionManager.getInstance().openScene(TransitionManager.SCENE.NEWS, null);
                            }
                        }, null);
            } else {
                AlertDialogFragmentManager.showMessageSingle(getFragmentManager(), application, getString(R.string.delete_account_dialog_failure_message), null, null);
            }
        }
    }

}
