/*
 * Shows a full-screen subscription offer dialog, runs the purchase, and switches its contents
 * between the SELECT, ALERT and COMPLETE states as results come in. onCreateDialog reads the type
 * and origin flag from the arguments and binds the views. It then fetches prices and trial
 * eligibility asynchronously and refreshes the price texts. A purchase callback maps the bought
 * product to a user type and starts SetStatusGmoApiProcess; the process's finished event arrives
 * through EventBus, which is registered only between onStart and onStop, and moves the state to
 * COMPLETE or ALERT. onDismiss either posts a finished event (AGREEMENT type) or opens the news
 * scene, unless a button already opened another scene.
 */
package jp.teldenia.android.namidensetsu.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.TransitionManager;
import jp.teldenia.android.namidensetsu.billing.SubscriptionManager;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.data.UserData;
import jp.teldenia.android.namidensetsu.net.NetCommonResponse;
import jp.teldenia.android.namidensetsu.process.SetStatusGmoApiProcess;
import jp.teldenia.android.namidensetsu.tracking.TrackingManager;
import jp.teldenia.android.namidensetsu.util.OnesignalUtil;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

public class SubscriptionModalWindowDialogFragment extends DialogFragment {

    /**
     * Argument key for the TYPE, which is stored as its ordinal.
     */
    private static final String ARGS_KEY_TYPE = "ARGS_KEY_TYPE";

    /**
     * Argument key for the flag that says whether the dialog was opened from registration; it
     * selects the conversion flag and whether the profile links appear on completion.
     */
    private static final String ARGS_KEY_REGISTER = "ARGS_KEY_REGISTER";

    /**
     * Posted from onDismiss, and only for the AGREEMENT type, so the listener learns whether a
     * purchase went through.
     */
    public static class OnFinishedSubscriptionModalWindowDialogFragmentEvent {

        public boolean mIsPurchased;

    }

    /**
     * Passed through the arguments as an ordinal, so reordering these constants changes which type
     * a restored fragment reads back.
     */
    public enum TYPE {
        NORMAL,
        AGREEMENT,
        TEMPT_REGISTER,
    }

    /**
     * Receives a map from product id to formatted price; the map is empty when no product details
     * were returned.
     */
    public interface OnGetAllSubscriptionPricesCallback {

        void onGetAllSubscriptionPrices(Map<String, String> prices);

    }

    /**
     * Drives both update and the click handlers. SELECT is the start state, ALERT follows a failed
     * or unrecognised purchase, and COMPLETE follows a successful status event.
     */
    private enum STATE {

        SELECT,
        ALERT,
        COMPLETE,

    }

    private TYPE mType;

    private STATE mState;

    /**
     * Set to true only in onEventMainThread, for a NORMAL or SUPER_LIVE result, and reported in
     * the finished event for the AGREEMENT type.
     */
    private boolean mIsPurchased;

    private ImageView mClose;

    private TextView mAlert;

    private TextView mDescription;

    private TextView mSupplement;

    private TextView mChoiceText;

    private TextView mChoiceA;

    private TextView mChoiceB;

    private TextView mProfileRegistration;

    private TextView mSubscriptionProfile;

    private TextView mTvChoiceATrial;

    private LinearLayout mLayoutChoiceA;

    /**
     * Filled asynchronously by the price query and read by updatePrices. Until it arrives, the
     * choice texts keep whatever the layout or update set.
     */
    private Map<String, String> mPrices = new HashMap<>();

    /**
     * Set when a button has already opened the next scene, so that onDismiss does not also open
     * the news scene.
     */
    private boolean mIsOpendNextScene;

    private boolean mFromRegister = false;

    /**
     * 初回トライアル券利用可能
     */
    private boolean mIsCanTrial = false;

    /**
     * サブスク詳細画面の生成
     *
     * @param type 表示する内容の種別
     * @param fromRegister 登録画面からの表示か
     * @return 生成したフラグメント
     */
    public static SubscriptionModalWindowDialogFragment newInstance(TYPE type, boolean fromRegister) {
        // Arguments survive fragment recreation, unlike constructor parameters, so this is the
        // only supported way to build the dialog.
        Bundle args = new Bundle();
        args.putInt(ARGS_KEY_TYPE, type.ordinal());
        args.putBoolean(ARGS_KEY_REGISTER, fromRegister);

        SubscriptionModalWindowDialogFragment fragment = new SubscriptionModalWindowDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Relies on the arguments set by newInstance; a fragment created any other way has none
        // here.
        mType = TYPE.values()[getArguments().getInt(ARGS_KEY_TYPE)];
        mFromRegister = getArguments().getBoolean(ARGS_KEY_REGISTER);
        mIsPurchased = false;
        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.subscription_modal_window_dialog_fragment);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(null);

        mClose = ViewUtil.findViewById(dialog, ImageView.class, R.id.subscription_modal_window_close);
        mAlert = ViewUtil.findViewById(dialog, TextView.class, R.id.subscription_alert_text);
        mDescription = ViewUtil.findViewById(dialog, TextView.class, R.id.subscription_description_text);
        mSupplement = ViewUtil.findViewById(dialog, TextView.class, R.id.subscription_supplement_text);
        mChoiceText = ViewUtil.findViewById(dialog, TextView.class, R.id.subscription_choice_text);
        mChoiceA = ViewUtil.findViewById(dialog, TextView.class, R.id.subscription_choice_a);
        mChoiceB = ViewUtil.findViewById(dialog, TextView.class, R.id.subscription_choice_b);
        mProfileRegistration = ViewUtil.findViewById(dialog, TextView.class, R.id.profile_registration);
        mSubscriptionProfile = ViewUtil.findViewById(dialog, TextView.class, R.id.subscription_profile);
        mTvChoiceATrial = ViewUtil.findViewById(dialog, TextView.class, R.id.subscription_choice_a_trial);
        mLayoutChoiceA = ViewUtil.findViewById(dialog, LinearLayout.class, R.id.ll_subscription_choice_a);

        // Chained asynchronously: prices are fetched first, then trial eligibility, and only then
        // updatePrices. This way the price text is never drawn with a stale trial flag. If the
        // chain finishes before mState is set below, updatePrices returns early, and the later
        // update() call redraws the texts.
        SubscriptionModalWindowDialogFragment.getAllSubscriptionPrices(new OnGetAllSubscriptionPricesCallback() {
            @Override
            public void onGetAllSubscriptionPrices(Map<String, String> prices) {
                mPrices.putAll(prices);

                TransitionManager.getInstance().checkTrialItem((isSuccess, canTrial) -> {
                    mIsCanTrial = canTrial;

                    updatePrices();
                });
            }
        });

        // This link is visible only in COMPLETE, and only when the dialog came from registration.
        // It opens the settings scene and the registration confirmation.
        mProfileRegistration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TransitionManager.getInstance().openScene(TransitionManager.SCENE.SETTING, null);

                TransitionManager.getInstance().openConfirmRegist();

                mIsOpendNextScene = true;
                dismiss();
            }
        });

        mLayoutChoiceA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (mState) {
                    case SELECT:
                    case ALERT:
                        // In SELECT or ALERT a tap buys the single product whose price is queried
                        // in getAllSubscriptionPrices.
                        buySubscription("jp.co.teldenia.android.umikaisei_300");
                        break;

                    case COMPLETE:
                        TransitionManager.getInstance().openScene(TransitionManager.SCENE.SETTING, null);
                        TransitionManager.getInstance().openConfirmRegist();
                        mIsOpendNextScene = true;
                        dismiss();
                        break;
                }
            }
        });

        // In SELECT and ALERT, updatePrices sets this button to GONE; it is made visible again in
        // COMPLETE, where it leads onward.
        mChoiceB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (mState) {
                    case SELECT:
                    case ALERT:
                        buySubscription("b");
                        break;

                    case COMPLETE:
                        // Falls back to the home scene when openFirstLogin returns false.
                        if (!TransitionManager.getInstance().openFirstLogin(false)) {
                            TransitionManager.getInstance().openScene(TransitionManager.SCENE.MY_HOME, null);
                        }
                        mIsOpendNextScene = true;
                        dismiss();
                        break;
                }
            }
        });

        // Both branches only dismiss, so any follow-up navigation is left to onDismiss.
        ViewUtil.findViewById(dialog, View.class, R.id.subscription_modal_window_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mType == TYPE.TEMPT_REGISTER) {
                    dismiss();
                } else {
                    dismiss();
                }
            }
        });

        // 表示内容の変更
        mState = STATE.SELECT;
        // mState must be set first, because update switches on it, and a switch on a null enum
        // throws a NullPointerException.
        update();

        return dialog;
    }

    /**
     * Reloads the stored user at key 1 and replaces the held user data with it, unless that user
     * is a guest.
     */
    public void onPurchaseSuccess() {
        UserData userData = new UserData();
        userData.initialize(null);
        userData.readFromDb(1);
        if (userData.getUserType() != UserData.USER_TYPE.GUEST) {
            DataHolder.getInstance().mUserData = userData;
        }
    }

    /**
     * 表示内容の更新 (UIスレッドが保障される)
     */
    private void update() {
        // Posts the work to the UI thread, because update is also called from billing callbacks.
        // requireActivity throws if the fragment is no longer attached.
        requireActivity().runOnUiThread(() -> {
            switch (mState) {
                case SELECT:
                case ALERT:
                    mProfileRegistration.setVisibility(View.GONE);
                    mSubscriptionProfile.setVisibility(View.GONE);
                    mClose.setVisibility(View.VISIBLE);
                    if (mState == STATE.ALERT) {
                        mAlert.setVisibility(View.VISIBLE);
                        mAlert.setText(R.string.subscription_select_alert);
                    } else {
                        mAlert.setVisibility(View.GONE);
                    }
                    mDescription.setVisibility(View.GONE);
                    mSupplement.setVisibility(View.GONE);
                    mChoiceText.setText(R.string.subscription_select_choice);
                    // Reapplies the price and trial texts after the layout changes for SELECT or
                    // ALERT.
                    updatePrices();
                    break;

                case COMPLETE:
                    // INVISIBLE keeps the close icon's space in the layout while hiding it, so in
                    // COMPLETE the user leaves through the choice buttons.
                    mClose.setVisibility(View.INVISIBLE);
                    mAlert.setVisibility(View.GONE);
                    mDescription.setVisibility(View.VISIBLE);
                    mDescription.setText(R.string.subscription_complete_description);
                    mSupplement.setVisibility(View.GONE);
                    mChoiceText.setVisibility(View.GONE);
                    mLayoutChoiceA.setVisibility(View.GONE);
                    mChoiceB.setVisibility(View.VISIBLE);
                    // The profile links appear only when the dialog was opened from registration.
                    if (mFromRegister) {
                        mProfileRegistration.setVisibility(View.VISIBLE);
                        mSubscriptionProfile.setVisibility(View.VISIBLE);
                    }
                    mChoiceA.setText(R.string.subscription_complete_choice_a);
                    mChoiceB.setText(R.string.subscription_complete_choice_b);
                    break;

                default:
                    break;
            }
        });
    }

    /**
     * 各プランの金額テキストを更新
     */
    private void updatePrices() {
        // Guards against the price callback arriving before onCreateDialog has set the first
        // state.
        if (mState == null) {
            return;
        }
        switch (mState) {
            case SELECT:
            case ALERT:
                // The async price callback may arrive after the fragment is detached, and
                // requireActivity would then throw.
                if (isAdded()) {
                    requireActivity().runOnUiThread(() -> {
                        String price = mPrices.get("jp.co.teldenia.android.umikaisei_300");
                        if (price != null) {
                            // If trial is available, choice A shows the trial label and the trial
                            // line shows the price. Otherwise choice A shows the price in the
                            // select template. If the product's price is missing, both texts stay
                            // unchanged, but the visibility below is still applied.
                            mChoiceA.setText(mIsCanTrial ? this.getString(R.string.label_trial) : this.getString(R.string.subscription_select_choice_a, price));
                            mTvChoiceATrial.setText(this.getString(R.string.subscription_select_choice_a_trial, price));
                        }

                        // Bプランは非表示にする
                        mChoiceB.setVisibility(View.GONE);
                        mTvChoiceATrial.setVisibility(mIsCanTrial ? View.VISIBLE : View.GONE);
                    });
                }
                break;

            default:
                break;
        }
    }

    /**
     * 商品の購入
     *
     * @param sku 購入する商品のSKU
     */
    private void buySubscription(String sku) {
        // A null purchase from the billing flow means no purchase happened, and the dialog
        // switches to ALERT.
        TransitionManager.getInstance().buySubscription(sku, new SubscriptionManager.OnPurchaseCallback() {
            @Override
            public void onPurchase(Purchase purchase) {

                UserData.USER_TYPE biType;
                if (purchase != null) {
                    // The first product id of the purchase decides the user type: the queried
                    // product gives NORMAL, "b" gives SUPER_LIVE, and any other id goes to ALERT
                    // without reporting a status.
                    switch (purchase.getSkus().get(0)) {
                        case "jp.co.teldenia.android.umikaisei_300":
                            biType = UserData.USER_TYPE.NORMAL;
                            TrackingManager.getInstance().onEventFirebase(TrackingManager.EVENT_NAME.REGISTRATION_ACCOUNT,
                                    TrackingManager.PAGE_VIEW_NAME.SCREEN_REGISTRATION_BASIC);
                            break;
                        case "b":
                            biType = UserData.USER_TYPE.SUPER_LIVE;
                            TrackingManager.getInstance().onEventFirebase(TrackingManager.EVENT_NAME.REGISTRATION_ACCOUNT,
                                    TrackingManager.PAGE_VIEW_NAME.SCREEN_REGISTRATION_SUPER_LINE);
                            break;
                        default:
                            mState = STATE.ALERT;
                            update();
                            return;
                    }
                    // The outcome comes back as SetStatusGmoApiProcessFinishedEvent in
                    // onEventMainThread, so it is received only while the fragment is registered
                    // between onStart and onStop.
                    final SetStatusGmoApiProcess gmoApiProcess = new SetStatusGmoApiProcess(biType, purchase.getPurchaseToken(), purchase.getSkus().get(0), purchase.getPurchaseToken(), false, getContext(), "", false);
                    gmoApiProcess.start();

                } else {
                    mState = STATE.ALERT;
                    update();
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so status events are handled only while the dialog
        // is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // AGREEMENT reports back through an event and opens nothing. The other types open the news
        // scene, unless a button already opened a scene.
        if (mType == TYPE.AGREEMENT) {
            OnFinishedSubscriptionModalWindowDialogFragmentEvent events = new OnFinishedSubscriptionModalWindowDialogFragmentEvent();
            events.mIsPurchased = mIsPurchased;
            EventBus.getDefault().post(events);
        } else {
            if (!mIsOpendNextScene) {
                TransitionManager transitionManager = TransitionManager.getInstance();
                transitionManager.openScene(TransitionManager.SCENE.NEWS, null);
                mIsOpendNextScene = true;
            }
        }
        super.onDismiss(dialog);
    }

    /**
     * Called by EventBus on the main thread for each finished status event; the method name
     * selects main-thread delivery.
     */
    public void onEventMainThread(SetStatusGmoApiProcess.SetStatusGmoApiProcessFinishedEvent event) {
        if (event.mResult == NetCommonResponse.Result.SUCCEEDED) {
            // XOR with true negates the flag, so isAgree is true exactly when the dialog was not
            // opened from registration.
            boolean isAgree = mFromRegister ^ true;
            TrackingManager.getInstance().onEventConversion(TrackingManager.EVENT_CONVERSION_NAME.CONVERSION_2, isAgree);
            switch (event.mUserType) {
                case NORMAL:
                case SUPER_LIVE:
                    mIsPurchased = true;
                    UserData userData = new UserData();
                    userData.initialize(getActivity(), 1);
                    // When the stored user at key 1 is a temporary registration, it becomes the
                    // held user with its entity id set to 0, and its row at key 1 is deleted.
                    if (userData.getUserType() == UserData.USER_TYPE.TEMPORARY_REGISTRATION) {
                        OnesignalUtil.login(userData.getUserId());
                        userData.getUserEntity().mId = 0;
                        DataHolder.getInstance().mUserData = userData;
                        DataHolder.getInstance().mUserData.setUserType(event.mUserType);
                        userData.deleteUserById(1);
                    }
                    // Requires DataHolder to already hold a user, since the held data is updated
                    // whether or not the temporary branch ran.
                    DataHolder.getInstance().mUserData.setUserType(event.mUserType);
                    break;
                default:
                    break;
            }
            // AGREEMENT closes at once and leaves reporting to onDismiss; the other types show the
            // completion layout.
            if (mType == TYPE.AGREEMENT) {
                mState = STATE.COMPLETE;
                this.dismiss();
            } else {
                mState = STATE.COMPLETE;
                update();
            }
        } else {
            // Any non-success result returns the dialog to ALERT so the user can pick a plan
            // again.
            mState = STATE.ALERT;
            update();
        }
    }

    /**
     * 全サブスク金額を取得する
     *
     * @param callback 取得した金額の通知先
     */
    public static void getAllSubscriptionPrices(final OnGetAllSubscriptionPricesCallback callback) {

        // Only one product is queried, so the resulting map has at most one entry.
        List<String> skuIds = new ArrayList<>();
        skuIds.add("jp.co.teldenia.android.umikaisei_300");

        TransitionManager.getInstance().getSubscriptionItems(skuIds, new SubscriptionManager.OnGetItemsCallback() {
            @Override
            public void onGetItems(List<ProductDetails> skuDetailsList) {
                final Map<String, String> prices = new HashMap<>();
                if (skuDetailsList != null) {
                    for (ProductDetails productDetails : skuDetailsList) {
                        String price = "";
                        // The price is taken from the first phase with a positive amount in the
                        // first offer, which skips free trial phases. For example, phases of 0
                        // then 3000000 micros give the second phase's formatted price. If there is
                        // no offer or every phase is free, the price is an empty string.
                        if (productDetails.getSubscriptionOfferDetails() != null && !productDetails.getSubscriptionOfferDetails().isEmpty()) {
                            for (ProductDetails.PricingPhase pricingPhases : productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList()) {
                                if (pricingPhases.getPriceAmountMicros() > 0) {
                                    price = pricingPhases.getFormattedPrice();
                                    break;
                                }
                            }
                        }
                        prices.put(productDetails.getProductId(), price);
                    }
                }
                // Always invoked, with an empty map when the list is null.
                callback.onGetAllSubscriptionPrices(prices);
            }
        });
    }
}
