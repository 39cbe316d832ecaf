/*
 * Runs the new-user sign-up dialog, which shows subscription prices, a local information page and
 * an image button that starts account creation. At creation it looks up the views, requests all
 * subscription prices and then, inside that callback, runs the trial check; on the UI thread it
 * adjusts the plan frames and calls updatePrices, which fills the price texts and may swap the
 * page for its trial version. Tapping the new-user image starts a CreateGmoApiProcess with a
 * generated user name and opens a processing indicator keyed by mProcessingTag. The result arrives
 * over EventBus, which is registered only between onStart and onStop, in onEventMainThread; that
 * method closes the indicator and, on success, opens the subscription modal and dismisses this
 * dialog.
 */
package jp.teldenia.android.namidensetsu.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.TransitionManager;
import jp.teldenia.android.namidensetsu.billing.SubscriptionHelper;
import jp.teldenia.android.namidensetsu.customview.InnerWebCustomView;
import jp.teldenia.android.namidensetsu.net.NetCommonResponse;
import jp.teldenia.android.namidensetsu.process.CreateGmoApiProcess;
import jp.teldenia.android.namidensetsu.tracking.TrackingManager;
import jp.teldenia.android.namidensetsu.util.OtherUtil;
import jp.teldenia.android.namidensetsu.util.SharedStringBuilder;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

public class NativeLoginNewUserModalWindowDialogFragment extends DialogFragment {


    private TextView mPriceAText;
    private View mPriceAFrame;
    private TextView mPriceBText;
    private View mPriceBFrame;
    /**
     * Last known price strings for plans A and B; null means not yet known or not offered, and
     * updatePrices then hides the matching frame.
     */
    private String mPriceA;
    private String mPriceB;
    private String mTag;
    /**
     * Tag of the processing indicator opened by the new-user tap; while it is non-empty, further
     * taps return early.
     */
    private String mProcessingTag;
    private boolean mIsInAppPurchase;
    private boolean mIsTransitioned;
    private ImageView mImgNewUser;
    private InnerWebCustomView web;
    /**
     * Filled by the trial check; updatePrices reads it to choose the trial label and the trial
     * page.
     */
    private boolean mIsCanTrial = false;

    private TextView mTvTrialGuide;

    /**
     * Prices keyed by product id, replaced by the map delivered from getAllSubscriptionPrices.
     */
    Map<String, String> mListPrice = new HashMap<>();

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.native_login_new_user_modal_window_dialog_fragment);

        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(null);

        mPriceAText = ViewUtil.findViewById(dialog, TextView.class, R.id.native_login_new_user_modal_window_subscription_a);
        mPriceBText = ViewUtil.findViewById(dialog, TextView.class, R.id.native_login_new_user_modal_window_subscription_b);
        mPriceAFrame = ViewUtil.findViewById(dialog, View.class, R.id.native_login_new_user_modal_window_subscription_a_frame);
        mPriceBFrame = ViewUtil.findViewById(dialog, View.class, R.id.native_login_new_user_modal_window_subscription_b_frame);
        mImgNewUser = ViewUtil.findViewById(dialog, ImageView.class, R.id.native_login_new_user_modal_window_new);
        mTvTrialGuide = ViewUtil.findViewById(dialog, TextView.class, R.id.native_login_new_user_modal_window_subscription_a_trial);
        web = ViewUtil.findViewById(dialog, InnerWebCustomView.class, R.id.native_login_new_user_modal_window_information);

        // Prices are fetched first and the trial is checked inside their callback, so mIsCanTrial
        // is already set when updatePrices reads it.
        SubscriptionModalWindowDialogFragment.getAllSubscriptionPrices(new SubscriptionModalWindowDialogFragment.OnGetAllSubscriptionPricesCallback() {
            @Override
            public void onGetAllSubscriptionPrices( Map<String, String> listPrice) {
                mListPrice = listPrice;
                TransitionManager.getInstance().checkTrialItem((result, isCanTrial) -> {
                    mIsCanTrial = isCanTrial;
                    // If the fragment is no longer added when the callback fires, the UI update is
                    // skipped, though mIsCanTrial is still stored.
                    if (isAdded()) {
                        Objects.requireNonNull(getActivity()).runOnUiThread(()->{
                            // The plan B frame is hidden in both branches. With a trial, the dot
                            // marker becomes INVISIBLE (keeping its space) and the trial guide is
                            // shown; otherwise the dot is shown and the guide is removed.
                            if (result == SubscriptionHelper.OnCheckTrialCallback.RESULT.SUCCEEDED &&
                                    isCanTrial) {

                                ViewUtil.findViewById(dialog, View.class,
                                        R.id.native_login_new_user_modal_window_subscription_b_frame).setVisibility(View.GONE);
                                ViewUtil.findViewById(dialog, View.class,
                                        R.id.tv_subscription_a_dot).setVisibility(View.INVISIBLE);

                                ViewUtil.findViewById(dialog, View.class,
                                        R.id.native_login_new_user_modal_window_subscription_a_trial).setVisibility(View.VISIBLE);
                            } else {
                                ViewUtil.findViewById(dialog, View.class,
                                        R.id.native_login_new_user_modal_window_subscription_b_frame).setVisibility(View.GONE);
                                ViewUtil.findViewById(dialog, View.class,
                                        R.id.tv_subscription_a_dot).setVisibility(View.VISIBLE);
                                mTvTrialGuide.setVisibility(View.GONE);
                            }


                            updatePrices(mListPrice);
                        });

                    }
                });
            }
        });
        ViewUtil.findViewById(dialog, View.class, R.id.native_login_new_user_modal_window_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackingManager.getInstance().onEvent(TrackingManager.EVENT_NAME.EVENT_NAME_56);
                dismiss();
            }
        });
        mImgNewUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-empty processing tag means a creation is already running, so repeated taps
                // do not start a second process.
                if (!OtherUtil.isEmptyString(mProcessingTag)) return;
                TrackingManager.getInstance().onEventFirebase(TrackingManager.EVENT_NAME.REGISTRATION_ACCOUNT, TrackingManager.PAGE_VIEW_NAME.SCREEN_REGISTRATION_TEMP);
                // The user name is a fresh unique string followed by a fixed domain suffix.
                String userName = SharedStringBuilder.get().append(OtherUtil.getUniqueString()).append("@users.example").toString();

                if ("production".equals("production")) {
                    new CreateGmoApiProcess(userName, "C46P2da8mYSgGwAIMkhhJX+Q6xeuKxp3MWJViDpx+jo=", "", "", 5, 8, true).start();
                } else {
                    new CreateGmoApiProcess(userName, "RWkosEL3sWTsVpJTqtsy7OXn3soh7siU8CjaUPS79SM=", "", "", 5, 8, true).start();
                }

                // The tag is created after the process starts and handed to openNowProcessing, so
                // onEventMainThread can close the same indicator.
                mProcessingTag = OtherUtil.getUniqueString();
                TransitionManager.getInstance().openNowProcessing(mProcessingTag);
            }
        });


        // Initial scale 1 together with overview mode and a wide viewport makes the WebView fit
        // the page's width to the view.
        web.setInitialScale(1);
        web.getSettings().setLoadWithOverviewMode(true);
        web.getSettings().setUseWideViewPort(true);
        web.setTextSize(R.dimen.normal_very_large_font_size);
        web.loadUrl("file:///android_asset/nami_android.html");

        // Passing null keeps the stored prices; on a fresh instance both are null, so the A frame
        // is made invisible and the B frame gone until prices arrive.
        updatePrices(null);

        return dialog;
    }

    @Override
    public void onResume() {
        TrackingManager.getInstance().onViewPage(TrackingManager.PAGE_VIEW_NAME.PAGE_62);
        super.onResume();
    }

    /**
     * Called on the main thread by EventBus for a finished creation. The indicator is closed
     * whatever the result, but only SUCCEEDED opens the subscription modal and dismisses this
     * dialog; on failure the dialog stays open.
     */
    public void onEventMainThread(CreateGmoApiProcess.CreateProcessFinishedEvent createProcessFinishedEvent) {
        TransitionManager.getInstance().closeNowProcessing(mProcessingTag);
        mTag = OtherUtil.getUniqueString();
        if (createProcessFinishedEvent.mResult == NetCommonResponse.Result.SUCCEEDED) {
            mIsInAppPurchase = true;
            TransitionManager.getInstance().openSubscriptionModalWindow(SubscriptionModalWindowDialogFragment.TYPE.TEMPT_REGISTER, true);
            NativeLoginModalWindowDialogFragment.dismissDelayed(mImgNewUser, this, 300);
        }
    }

    /**
     * Reads plan A from the product-id key and plan B from the key "b"; a missing key gives null,
     * which hides that frame. Views are touched only on the UI thread and only while the fragment
     * is added. For example, with mPriceA "300" and no trial, the A text is
     * subscription_select_choice_a formatted with "300"; with a trial it is label_trial, and the
     * guide carries the normal price. The trial page load runs outside that guard, on the calling
     * thread.
     */
    private void updatePrices(Map<String, String> listPrice) {
        if (listPrice != null) {
            mPriceA = listPrice.get("jp.co.teldenia.android.umikaisei_300");
            mPriceB = listPrice.get("b");
        }

        if (isAdded()) {
            Objects.requireNonNull(getActivity()).runOnUiThread(() ->
            {
                if (mPriceA != null) {
                    mPriceAFrame.setVisibility(View.VISIBLE);
                    mPriceAText.setText(mIsCanTrial ? getString(R.string.label_trial) : getString(R.string.subscription_select_choice_a, mPriceA));

                    mTvTrialGuide.setText(getString(R.string.label_normal_subscription,mPriceA));
                } else {
                    mPriceAFrame.setVisibility(View.INVISIBLE);
                }
                if (mPriceB != null) {
                    mPriceBFrame.setVisibility(View.VISIBLE);
                    mPriceBText.setText(getString(R.string.subscription_select_choice_b, mPriceB));
                } else {
                    mPriceBFrame.setVisibility(View.GONE);
                }
            });

        }

        // The trial page replaces the default page only when a trial is available; nothing here
        // reloads the default page afterwards.
        if (mIsCanTrial) {
            web.loadUrl("file:///android_asset/nami_android_trial.html");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop limits event delivery to the visible
        // period, so a finish event posted while the dialog is stopped does not reach it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }
}
