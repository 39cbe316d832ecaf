/*
 * Shows a processing dialog that the user cannot cancel while it restores a subscription. It asks
 * the billing layer for an owned subscription under one product ID, then under a second, and sends
 * the purchase token to a restore API call. Each API result comes back as an EventBus event
 * handled on the main thread, which is why the fragment registers in onStart and unregisters in
 * onStop. Each handler either starts the next call, such as creating an account, setting status
 * with the receipt, fetching status or restoring again, or reports through RestoreResultCallback
 * and dismisses. Tags stored before the set-status and show-status calls let their handlers ignore
 * events from other requesters.
 */
package jp.teldenia.android.namidensetsu.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.DialogFragment;

import com.android.billingclient.api.Purchase;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.TransitionManager;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.data.UserData;
import jp.teldenia.android.namidensetsu.db.PointListEntity;
import jp.teldenia.android.namidensetsu.net.NetCommonResponse;
import jp.teldenia.android.namidensetsu.process.CreateGmoApiProcess;
import jp.teldenia.android.namidensetsu.process.GetUserInformationProcess;
import jp.teldenia.android.namidensetsu.process.RestoreGmoApiProcess;
import jp.teldenia.android.namidensetsu.process.SetStatusGmoApiProcess;
import jp.teldenia.android.namidensetsu.process.ShowInfoGmoApiProcess;
import jp.teldenia.android.namidensetsu.process.ShowStatusGmoApiProcess;
import jp.teldenia.android.namidensetsu.tracking.TrackingManager;
import jp.teldenia.android.namidensetsu.util.OnesignalUtil;
import jp.teldenia.android.namidensetsu.util.OtherUtil;
import jp.teldenia.android.namidensetsu.util.SharedStringBuilder;

public class RestoreUserDialogFragment
        extends DialogFragment {

    /**
     * Milliseconds waited before a result is reported through the callback; mDelayDismissTime is
     * the further wait before dismissing, so a result shows 500 ms after its event and the dialog
     * closes 200 ms after that.
     */
    private int mDelayTime = 500;
    private int mDelayDismissTime = 200;
    /**
     * Purchase found by execRestore; the failure branches of the restore handler and the show-info
     * handler read its token and first SKU, so they rely on it having been set.
     */
    private Purchase mPurchase;
    /**
     * Token used to run the restore again when a set-status call fails or returns a user type
     * other than NORMAL or SUPER_LIVE.
     */
    private String mPurchaseToken;
    /**
     * Unique tag of the latest set-status request; the set-status handler ignores events whose tag
     * differs, and mShowStatusTag does the same for show-status.
     */
    private String mSetStatusTag;
    private String mShowStatusTag;
    /**
     * Evaluated once, when the fragment is constructed, from the user type then held in
     * DataHolder. It is true for temporary registration, web trial or no charging, and it picks
     * which success callback the set-status handler calls.
     */
    private boolean mIsCurrentPaidUser = isUnpaidUser();

    private final RestoreResultCallback mResultCallback;

    /**
     * Static reference to the live instance, set when the dialog is built and cleared in
     * onDestroy.
     */
    public static RestoreUserDialogFragment mDialog;

    public RestoreUserDialogFragment(RestoreResultCallback mResultCallback) {
        this.mResultCallback = mResultCallback;
    }

    /**
     * Outcomes the restore flow can report; each is called from a delayed Handler post just before
     * the dialog is dismissed.
     */
    public interface RestoreResultCallback {
        void displayRestoreFail();

        void displayRestoreSuccess();

        void displayRestoreFailNotPurchased();

        void displayRestoreFailMemberToken();

        void displayRestoreFailUserIdNotMatch();

        void displayRestoreSuccessByRegisterReceiptForUnpaidUser();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requireNonNull throws if the fragment is not attached to a context when the dialog is
        // built.
        Dialog dialog = new Dialog(Objects.requireNonNull(getContext()));

        // Transparent window background, so only the processing layout is visible.
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));

        dialog.setContentView(R.layout.now_processing_dialog_fragment);

        // The dialog cannot be closed by back press or outside touch while the API chain runs;
        // only the handlers' dismiss calls close it.
        setCancelable(false);

        mDialog = this;

        // The restore starts as soon as the dialog is built; its result arrives later as a
        // RestoreGmoApiProcessFinishedEvent.
        execRestore();

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registration lets the onEventMainThread handlers below receive the finished events of
        // the processes this flow starts.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        // EventBus の監視を終了
        EventBus.getDefault().unregister(this);

        super.onStop();
    }

    @Override
    public void onDestroy() {

        mDialog = null;

        super.onDestroy();
    }

    /**
     * Read fresh on each call, so the result follows any later change to the user type in
     * DataHolder.
     */
    public boolean isUnpaidUser() { return DataHolder.getInstance().mUserData.getUserType()
            == UserData.USER_TYPE.TEMPORARY_REGISTRATION ||
            DataHolder.getInstance().mUserData.getUserType() == UserData.USER_TYPE.WEB_TRIAL ||
            DataHolder.getInstance().mUserData.getUserType() == UserData.USER_TYPE.NO_CHARGING; }

    public boolean isGuestUser() { return DataHolder.getInstance().mUserData.getUserType() == UserData.USER_TYPE.GUEST; }

    /**
     * Product "b" is checked first, and "jp.co.teldenia.android.umikaisei_300" only when no "b"
     * purchase is found. The purchase found is kept in mPurchase because later failure branches
     * reuse its token and SKU.
     */
    private void execRestore() {

        List<String> productIdList = new ArrayList<>();
        productIdList.add("b");
        TransitionManager.getInstance().checkPurchasedSubscription(productIdList, purchase -> {
            // No purchase under the first product ID, so the second ID is checked. requireActivity
            // throws if the fragment is detached by the time this callback runs.
            if (purchase == null) {

                requireActivity().runOnUiThread(() -> {
                    List<String> productIdList1 = new ArrayList<>();
                    productIdList1.add("jp.co.teldenia.android.umikaisei_300");
                    TransitionManager.getInstance().checkPurchasedSubscription(productIdList1, purchase1 -> {
                        mPurchase = purchase1;

                        if (mPurchase == null) {
                            // If the activity is gone, the not-purchased result is neither
                            // reported nor followed by a dismiss.
                            if (this.getActivity() != null) {
                                this.getActivity().runOnUiThread(() -> new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mResultCallback.displayRestoreFailNotPurchased();

                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                dismiss();
                                            }
                                        }, mDelayDismissTime);
                                    }
                                }, mDelayTime));
                            }
                        } else {
                            execRegistration(mPurchase);
                        }
                    });
                });
            } else {
                // Stored so the failure branches of the event handlers can reuse this purchase.
                mPurchase = purchase;
                execRegistration(purchase);
            }
        });
    }

    /**
     * Sends the purchase token to the restore API; the outcome is handled in onEventMainThread for
     * RestoreGmoApiProcessFinishedEvent.
     */
    private void execRegistration(Purchase purchase)
    {
        new RestoreGmoApiProcess(purchase.getPurchaseToken(), true).start();
    }

    /**
     * Maps the purchase to a user type and logs a registration tracking event, then sends
     * set-status with that type and the purchase token.
     */
    private void registerUserAndPurchase(Purchase purchase) {

        UserData.USER_TYPE userType;

        // Only the first SKU of the purchase is considered. One that matches neither product ID
        // skips set-status and runs the restore again instead.
        switch (purchase.getSkus().get(0)) {
            case "jp.co.teldenia.android.umikaisei_300":
                userType = UserData.USER_TYPE.NORMAL;
                TrackingManager.getInstance().onEventFirebase(TrackingManager.EVENT_NAME.REGISTRATION_ACCOUNT, TrackingManager.PAGE_VIEW_NAME.SCREEN_REGISTRATION_BASIC);
                break;
            case "b":
                userType = UserData.USER_TYPE.SUPER_LIVE;
                TrackingManager.getInstance().onEventFirebase(TrackingManager.EVENT_NAME.REGISTRATION_ACCOUNT, TrackingManager.PAGE_VIEW_NAME.SCREEN_REGISTRATION_SUPER_LINE);
                break;
            default:
                new RestoreGmoApiProcess(purchase.getPurchaseToken(), true).start();
                return;
        }

        // The token and a fresh tag are saved before the call, so the set-status handler can match
        // this request and restore again with the same token if needed.
        this.mPurchaseToken = purchase.getPurchaseToken();
        mSetStatusTag = OtherUtil.getUniqueString();
        new SetStatusGmoApiProcess(
                userType,
                purchase.getPurchaseToken(),
                purchase.getSkus().get(0),
                purchase.getPurchaseToken(),
                false,
                this.getContext(),
                mSetStatusTag,
                false
        ).start();

    }

    /**
     * リストア処理が終わった.
     */
    public void onEventMainThread(RestoreGmoApiProcess.RestoreGmoApiProcessFinishedEvent event) {
        // On success the next step depends on the user type and on whether a member token came
        // back. A guest with a token fetches status, and a guest without one gets the member-token
        // failure. Any other user with a token reloads user information, and without one success
        // is reported.
        if (event.mResult == NetCommonResponse.Result.SUCCEEDED) {

            if (isGuestUser()) {
                if (!OtherUtil.isEmptyString(event.mMemberToken)) {
                    mShowStatusTag = OtherUtil.getUniqueString();
                    new ShowStatusGmoApiProcess(event.mMemberToken, mShowStatusTag, true).start();
                } else {
                    new Handler().postDelayed(() -> {
                        mResultCallback.displayRestoreFailMemberToken();
                        new Handler().postDelayed(() -> dismiss(), mDelayDismissTime);
                    }, mDelayTime);
                }
            } else {
                if (!OtherUtil.isEmptyString(event.mMemberToken)) {
                    new GetUserInformationProcess(false, event.mMemberToken).start();
                } else {
                    new Handler().postDelayed(() -> {
                        mResultCallback.displayRestoreSuccess();
                        new Handler().postDelayed(() -> dismiss(), mDelayDismissTime);
                    }, mDelayTime);
                }
            }
        } else {
            // On failure a guest gets a new account, an unpaid user registers the receipt, and a
            // paid user registers it only for RECEIPT_ID_NOT_USED. All of these read mPurchase as
            // set in execRestore.
            if (isGuestUser()) {
                mPurchaseToken = mPurchase.getPurchaseToken();
                registerNewUser();
            } else if (isUnpaidUser()) {
                registerUserAndPurchase(mPurchase);
            } else {
                if (event.mResult == NetCommonResponse.Result.RECEIPT_ID_NOT_USED) {
                    mPurchaseToken = mPurchase.getPurchaseToken();
                    mSetStatusTag = OtherUtil.getUniqueString();
                    new SetStatusGmoApiProcess(UserData.USER_TYPE.NORMAL,
                            mPurchase.getPurchaseToken(),
                            mPurchase.getSkus().get(0),
                            mPurchase.getPurchaseToken(),
                            false,
                            this.getContext(),
                            mSetStatusTag,
                            false
                    ).start();
                } else {
                    new Handler().postDelayed(() -> {
                        mResultCallback.displayRestoreFail();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dismiss();
                            }
                        }, mDelayDismissTime);
                    }, mDelayTime);
                }
            }
        }
    }

    /**
     * ユーザーを新規登録する
     */
    public void registerNewUser() {
        // Builds a unique account ID with a fixed domain suffix for the new user; the creation
        // result returns as CreateProcessFinishedEvent.
        String userId = SharedStringBuilder.get().append(OtherUtil.getUniqueString()).append("@subscriptionaccount.com").toString();
        if ("production".equals("production")) {
            new CreateGmoApiProcess(userId, "YOUR_PRODUCTION_PASSWORD", "", "", 5, 8, true).start();
        } else {
            new CreateGmoApiProcess(userId, "YOUR_STAGING_PASSWORD", "", "", 5, 8, true).start();
        }
    }

    /**
     * ユーザーを新規登録する処理が終わった.
     */
    public void onEventMainThread(CreateGmoApiProcess.CreateProcessFinishedEvent event) {
        if (event.mResult == NetCommonResponse.Result.SUCCEEDED) {


            // Loads the stored user data for record 1. If it is a temporary registration, it is
            // logged in through OnesignalUtil, its entity id is reset to 0, it replaces
            // DataHolder's user, and record 1 is deleted.
            UserData userData = new UserData();
            userData.initialize(getActivity(), 1);


            if (userData.getUserType() == UserData.USER_TYPE.TEMPORARY_REGISTRATION) {
                OnesignalUtil.login(userData.getUserId());
                userData.getUserEntity().mId = 0;
                DataHolder.getInstance().mUserData = userData;
                DataHolder.getInstance().mUserData.setUserType(UserData.USER_TYPE.NORMAL);
                userData.deleteUserById(1);
            }

            // Set again so DataHolder's user becomes NORMAL even when the loaded record was not a
            // temporary registration.
            DataHolder.getInstance().mUserData.setUserType(UserData.USER_TYPE.NORMAL);

            new GetUserInformationProcess().start();
        }
    }

    /**
     * This handler checks no tag, so any show-info finish posted while the fragment is registered
     * reaches it.
     */
    public void onEventMainThread(ShowInfoGmoApiProcess.ShowInfoProcessFinishedEvent event) {
        if (event.mResult == NetCommonResponse.Result.SUCCEEDED) {

            // With no purchase user token in the event, the stored purchase is sent through
            // set-status as a NORMAL user, and the set-status handler finishes the flow.
            if (event.mPurchaseUserToken == null) {


                mSetStatusTag = OtherUtil.getUniqueString();
                new SetStatusGmoApiProcess(UserData.USER_TYPE.NORMAL,
                        mPurchase.getPurchaseToken(),
                        mPurchase.getSkus().get(0),
                        mPurchase.getPurchaseToken(),
                        false,
                        this.getContext(),
                        mSetStatusTag,
                        false
                ).start();
            } else if (Objects.equals(event.mData.mUserID, DataHolder.getInstance().mUserData.getUserId())) {
                if (event.mPurchaseUserToken != null) {
                    DataHolder.getInstance().mUserData.updateMemberToken(event.mPurchaseUserToken);
                }

                UserData.resetUserOperation();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mResultCallback.displayRestoreSuccess();

                        new Handler().postDelayed(() -> dismiss(), mDelayDismissTime);
                    }
                }, mDelayTime);


            } else {
                new Handler().postDelayed(() -> {
                    mResultCallback.displayRestoreFailUserIdNotMatch();
                    new Handler().postDelayed(() -> dismiss(), mDelayDismissTime);
                }, mDelayTime);
            }
        } else {
            new Handler().postDelayed(() -> {
                mResultCallback.displayRestoreFail();
                new Handler().postDelayed(() -> dismiss(), mDelayDismissTime);
            }, mDelayTime);
        }
    }

    /**
     * ユーザーの参加レベル、レシートID、ユーザーID を設定する処理が終わった.
     */
    public void onEventMainThread(SetStatusGmoApiProcess.SetStatusGmoApiProcessFinishedEvent event) {
        // Events carrying another tag come from set-status calls started elsewhere and are
        // skipped.
        if (event.mTag.equals(mSetStatusTag)) {
            if (event.mResult == NetCommonResponse.Result.SUCCEEDED) {
                // NORMAL or SUPER_LIVE is saved as the user type and reported as success, with the
                // unpaid-user variant when mIsCurrentPaidUser is true. Any other type, or a failed
                // call, restores again with mPurchaseToken, which leads back into the restore
                // handler.
                switch (event.mUserType) {
                    case NORMAL:
                    case SUPER_LIVE:
                        DataHolder.getInstance().mUserData.setUserType(event.mUserType);
                        new Handler().postDelayed(() -> {
                            if (mIsCurrentPaidUser) {
                                mResultCallback.displayRestoreSuccessByRegisterReceiptForUnpaidUser();
                            } else {
                                mResultCallback.displayRestoreSuccess();
                            }
                            new Handler().postDelayed(() -> dismiss(), mDelayDismissTime);
                        }, mDelayTime);
                        break;
                    default:
                        new RestoreGmoApiProcess(mPurchaseToken, true).start();
                        break;
                }
            } else {
                new RestoreGmoApiProcess(mPurchaseToken, true).start();
            }
        }
    }

    /**
     * ユーザーの情報を取得する処理が終わった.
     */
    public void onEventMainThread(ShowStatusGmoApiProcess.ShowStatusGmoApiProcessFinishedEvent event) {
        if (event.mTag.equals(mShowStatusTag)) {
            if (event.mResult == NetCommonResponse.Result.SUCCEEDED) {
                // In this runnable the dismiss only waits 200 ms, while login, the user-info
                // reload and the scene change run at once.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        mResultCallback.displayRestoreSuccess();

                        new Handler().postDelayed(() -> dismiss(), mDelayDismissTime);

                        // ログイン処理.
                        TransitionManager.getInstance().login(event.mMemberToken, event.mJoinStatus, event.mIsSuperLive);

                        new GetUserInformationProcess().start();

                        // For join status 6 or 8, LoginModalWindowDialogFragment.startTrial also
                        // receives the registration date text.
                        if (event.mJoinStatus == 6
                                || event.mJoinStatus == 8) {
                            LoginModalWindowDialogFragment.startTrial(event.mRegistrationDateText);
                        }

                        List<PointListEntity> myHomePointList = DataHolder.getInstance().mMyPointData.getMyFavouritePoint(1);
                        // A null list and an empty list of favourite points for ID 1 both lead to
                        // the point search scene.
                        if (myHomePointList == null || myHomePointList.size() == 0) {
                            // マイホームがない場合は検索画面へ.
                            TransitionManager.getInstance().openScene(TransitionManager.SCENE.TIDE_SEARCH_POINT, null);

                        } else {
                            // マイホームがある場合はマイホーム画面に遷移する
                            TransitionManager.getInstance().openScene(TransitionManager.SCENE.MY_HOME, null);
                        }

                    }
                }, mDelayTime);
            } else {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        mResultCallback.displayRestoreFail();

                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                dismiss();
                            }
                        }, mDelayDismissTime);
                    }
                }, mDelayTime);
            }
        }
    }
}
