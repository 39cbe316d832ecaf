/*
 * Builds a test screen that drives login, in-app purchase, push registration and database copying
 * by hand. Listeners set up in onCreateView keep the user's choices in fields: join status,
 * super-live flag, trial length, last purchase, device token and the pending push tag. The action
 * buttons pass these to TransitionManager, MainActivity's billing calls and GMO API process
 * objects. Results come back as EventBus events while the fragment is registered between onStart
 * and onStop, and the handlers show toasts and enable the register buttons. Both register buttons
 * start disabled; a login event enables them, and a completed purchase also enables the purchase
 * one.
 */
package jp.teldenia.android.namidensetsu.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.MainActivity;
import jp.teldenia.android.namidensetsu.activity.TransitionManager;
import jp.teldenia.android.namidensetsu.billing.SubscriptionHelper;
import jp.teldenia.android.namidensetsu.billing.SubscriptionManager;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.data.LoginData;
import jp.teldenia.android.namidensetsu.data.UserData;
import jp.teldenia.android.namidensetsu.db.MailConfEntity;
import jp.teldenia.android.namidensetsu.debug.DebugPush;
import jp.teldenia.android.namidensetsu.net.NetCommonResponse;
import jp.teldenia.android.namidensetsu.preferences.PreferencesManager;
import jp.teldenia.android.namidensetsu.process.BaseProcess;
import jp.teldenia.android.namidensetsu.process.GetUserInformationProcess;
import jp.teldenia.android.namidensetsu.process.LoginGmoApiProcess;
import jp.teldenia.android.namidensetsu.process.ProcessContainerProcess;
import jp.teldenia.android.namidensetsu.process.SetPushConfGmoApiProcess;
import jp.teldenia.android.namidensetsu.process.SetStatusGmoApiProcess;
import jp.teldenia.android.namidensetsu.util.OtherUtil;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

public class LaboratoryFragment extends Fragment {

    /**
     * SKU_NORMAL and SKU_SUPER_LIVE are also the two values the register button matches to choose
     * the user type; the other SKUs here only appear as presets.
     */
    private static final String SKU_TEST = "jp.co.teldenia.android.umikaisei_test";
    private static final String SKU_TEST2 = "jp.co.teldenia.android.namidebnsetsu_sltest";
    private static final String SKU_NORMAL = "jp.co.teldenia.android.namidebnsetsu_300";
    private static final String SKU_SUPER_LIVE = "jp.co.teldenia.android.namidebnsetsu_500";

    /**
     * Presets listed in the preset dialog, each pairing a product id with the purchase-type radio
     * id to select with it; entry 0 fills the screen when it is first created.
     */
    private static final BuyItem[] BUY_ITEMS = {
        new BuyItem(SKU_TEST, R.id.laboratory_buy_type_subs),
        new BuyItem(SKU_TEST2, R.id.laboratory_buy_type_subs),
        new BuyItem(SKU_NORMAL, R.id.laboratory_buy_type_subs),
        new BuyItem(SKU_SUPER_LIVE, R.id.laboratory_buy_type_subs),
        new BuyItem("test_item_01", R.id.laboratory_buy_type_normal),
        new BuyItem("ti02", R.id.laboratory_buy_type_normal),
        new BuyItem("subs_item_01", R.id.laboratory_buy_type_subs),
    };

    private View mRootView;

    /**
     * Original JSON of the last successful purchase, shown in the receipt view, or empty after a
     * purchase callback with no result.
     */
    private String mReceipt = "";
    /**
     * Set only by a non-null purchase callback and never cleared, so it keeps the previous
     * purchase after a later failed one; the register and cancel buttons read its order id, first
     * SKU and token.
     */
    private Purchase mPurchase;
    private String mDeviceToken = "";
    private boolean mIsPush;
    /**
     * Starts at 1, the same value the normal login option sets, which onCreateView checks by
     * default.
     */
    private int mJoinStatus = 1;
    private int mIsSuperLive = 0;
    /**
     * Trial length in milliseconds; only the trial options set it, and it is only used when the
     * join status is 6 or 8.
     */
    private long mTrialTime;
    /**
     * Tag of the push-registration container currently running, used to pick out its finished
     * event; null once that event has been handled.
     */
    private String mTag;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.laboratory_fragment, container, false);

        // The real login button stays disabled; only a failed login event enables it.
        ViewUtil.findViewById(mRootView, View.class, R.id.laboratory_login).setEnabled(false);

        ViewUtil.findViewById(mRootView, View.class, R.id.laboratory_pseudo_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Falls back to a placeholder token when no member token is held, so the pseudo
                // login works before any real login.
                String memberToken = DataHolder.getInstance().mUserData.getMemberToken();
                if (OtherUtil.isEmptyString(memberToken)) {
                    memberToken = "PSEUDO_MEMBER_TOKEN";
                }

                TransitionManager.getInstance().login(memberToken, mJoinStatus, mIsSuperLive);

                // Trial statuses store their end time in preferences before the trial check
                // restarts; for example, the short option gives now plus 10000 ms.
                if (mJoinStatus == 6 || mJoinStatus == 8) {
                    long endTime = new Date().getTime() + mTrialTime;
                    PreferencesManager.getInstance().edit().putLong("PREF_KEY_TRIAL_LAST", endTime).commit();
                    TransitionManager.getInstance().restartTrialLimitCheckProcess();
                }

                LoginData data = new LoginData();
                data.mMemberToken = memberToken;
                data.mJoinStatus = mJoinStatus;
                data.mIsSuperLive = mIsSuperLive;
                data.mRegistrationDate = "";

                // Posts a login-finished event marked SUCCEEDED without any network call, so this
                // fragment's own onEventMainThread handler runs as it would for a real login.
                LoginGmoApiProcess.LoginGmoApiProcessFinishedEvent event = new LoginGmoApiProcess.LoginGmoApiProcessFinishedEvent();
                event.mResult = NetCommonResponse.Result.SUCCEEDED;
                event.mData = data;
                EventBus.getDefault().post(event);
            }
        });

        RadioGroup loginTypeRadio = ViewUtil.findViewById(mRootView, RadioGroup.class, R.id.laboratory_login_type);
        loginTypeRadio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                switch (checkedId) {
                    case R.id.laboratory_login_type_normal:
                        mJoinStatus = 1;
                        mIsSuperLive = 0;
                        break;

                    case R.id.laboratory_login_type_super_live:
                        mJoinStatus = 1;
                        mIsSuperLive = 1;
                        break;

                    case R.id.laboratory_login_type_no_charging:
                        mJoinStatus = 7;
                        mIsSuperLive = 0;
                        break;

                    case R.id.laboratory_login_type_temporary_registration:
                        mJoinStatus = 5;
                        mIsSuperLive = 0;
                        break;

                    case R.id.laboratory_login_type_web_trial_short:
                        mJoinStatus = 6;
                        mIsSuperLive = 0;
                        // 60 * 1000 * 10 / 60 is 10000 ms, ten seconds; the long options below use
                        // 60 * 1000 * 60, which is 3600000 ms or one hour.
                        mTrialTime = 60 * 1000 * 10 / 60;
                        break;

                    case R.id.laboratory_login_type_web_trial_long:
                        mJoinStatus = 6;
                        mIsSuperLive = 0;
                        mTrialTime = 60 * 1000 * 60;
                        break;

                    case R.id.laboratory_login_type_app_trial_short:
                        mJoinStatus = 8;
                        mIsSuperLive = 0;
                        mTrialTime = 60 * 1000 * 10 / 60;
                        break;

                    case R.id.laboratory_login_type_app_trial_long:
                        mJoinStatus = 8;
                        mIsSuperLive = 0;
                        mTrialTime = 60 * 1000 * 60;
                        break;
                }
            }
        });
        // Checking the option fires the listener above, which sets join status 1 and super-live 0
        // before any click.
        loginTypeRadio.check(R.id.laboratory_login_type_normal);

        // Buy-----------
        SubscriptionHelper.IS_SUBSCRIPTION = true;

        // The purchase-type radio keeps the public static SubscriptionHelper.IS_SUBSCRIPTION in
        // step with the selection, so the flag is shared beyond this fragment.
        RadioGroup radio = ViewUtil.findViewById(mRootView, RadioGroup.class, R.id.laboratory_buy_radio);
        radio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                switch (checkedId) {
                    case R.id.laboratory_buy_type_normal:
                        SubscriptionHelper.IS_SUBSCRIPTION = false;
                        break;

                    case R.id.laboratory_buy_type_subs:
                        SubscriptionHelper.IS_SUBSCRIPTION = true;
                        break;
                }
            }
        });

        BuyItem[] items = BUY_ITEMS;
        // Selects the type radio of preset 0 and so sets the static flag through the listener; the
        // edit text below gets that preset's id.
        radio.check(items[0].mType);

        final EditText et = ViewUtil.findViewById(mRootView, EditText.class, R.id.laboratory_buy_item_id);
        et.setText(items[0].mItemId);

        ViewUtil.findViewById(mRootView, View.class, R.id.laboratory_buy_preset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] itemIds = new String[BUY_ITEMS.length];
                for (int i = 0; i < BUY_ITEMS.length; i++) {
                    itemIds[i] = BUY_ITEMS[i].mItemId;
                }

                new AlertDialog.Builder(getActivity()).setTitle("プリセット選択").setItems(itemIds, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Choosing a preset sets both the type radio and the product id, so the
                        // two always change together.
                        radio.check(BUY_ITEMS[which].mType);
                        et.setText(BUY_ITEMS[which].mItemId);
                    }
                }).create().show();
            }
        });

        final TextView receipt = ViewUtil.findViewById(mRootView, TextView.class, R.id.laboratory_buy_receipt);

        ViewUtil.findViewById(mRootView, View.class, R.id.laboratory_buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ((MainActivity) getActivity()).buySubscription(et.getText().toString(), new SubscriptionManager.OnPurchaseCallback() {
                    @Override
                    public void onPurchase(Purchase purchase) {
                        // A non-null purchase enables registration and shows its JSON; null clears
                        // the receipt text and disables registration again.
                        if (purchase != null) {
                            mPurchase = purchase;
                            mReceipt = mPurchase.getOriginalJson();
                            ViewUtil.findViewById(mRootView, View.class, R.id.laboratory_buy_regist).setEnabled(true);
                        } else {
                            mReceipt = "";
                            ViewUtil.findViewById(mRootView, View.class, R.id.laboratory_buy_regist).setEnabled(false);
                        }
                        receipt.setText(mReceipt);
                    }
                });

            }
        });

        ViewUtil.findViewById(mRootView, View.class, R.id.laboratory_check).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> list = new ArrayList<>();
                list.add("jp.co.teldenia.android.umikaisei_300");
                list.add("b");

                ((MainActivity) getActivity()).getSubscriptionItems(list, new SubscriptionManager.OnGetItemsCallback() {
                    @Override
                    public void onGetItems(List<ProductDetails> items) {
                        for (ProductDetails item : items) {

                        }
                    }
                });
            }
        });

        ViewUtil.findViewById(mRootView, View.class, R.id.laboratory_buy_regist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                UserData.USER_TYPE userData = UserData.USER_TYPE.NORMAL;

                // Uses the first SKU of the purchase: SKU_NORMAL gives NORMAL, SKU_SUPER_LIVE
                // gives SUPER_LIVE, and any other SKU keeps the NORMAL default.
                switch (mPurchase.getSkus().get(0)) {
                    case SKU_NORMAL:
                        userData = UserData.USER_TYPE.NORMAL;
                        break;
                    case SKU_SUPER_LIVE:
                        userData = UserData.USER_TYPE.SUPER_LIVE;
                        break;

                }

                // The result arrives as a SetStatusGmoApiProcessFinishedEvent, which the handler
                // below turns into a success or failure toast.
                SetStatusGmoApiProcess process = new SetStatusGmoApiProcess(
                        userData,
                        mPurchase.getOrderId(),
                        mPurchase.getSkus().get(0),
                        mPurchase.getPurchaseToken(),
                        false,
                        getContext(),
                        "",
                        false
                );
                process.start();
            }
        });

        ViewUtil.findViewById(mRootView, View.class, R.id.laboratory_buy_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Starts one process for SUPER_LIVE and then one for NORMAL with the same purchase
                // data, both with the fourth argument true, where registration passes false.
                SetStatusGmoApiProcess process = new SetStatusGmoApiProcess(
                        UserData.USER_TYPE.SUPER_LIVE,
                        mPurchase.getOrderId(),
                        mPurchase.getSkus().get(0),
                        mPurchase.getPurchaseToken(),
                        true,
                        getContext(),
                        "",
                        false
                );
                process.start();



                process = new SetStatusGmoApiProcess(
                        UserData.USER_TYPE.NORMAL,
                        mPurchase.getOrderId(),
                        mPurchase.getSkus().get(0),
                        mPurchase.getPurchaseToken(),
                        true,
                        getContext(),
                        "",
                        false
                );
                process.start();
            }
        });

        // Disabled until a purchase or a login event enables it.
        ViewUtil.findViewById(mRootView, View.class, R.id.laboratory_buy_regist).setEnabled(false);

        // Push------------
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                // On failure the token stays empty and the token view keeps its text; the failure
                // only goes to the debug log.
                if (!task.isSuccessful()) {
                    DebugPush.putLog("Fetching FCM registration token failed" + task.getException());
                    return;
                }

                // The fetch is asynchronous, so the token is filled in only when it completes,
                // possibly after the screen is shown.
                mDeviceToken = task.getResult();
                ViewUtil.findViewById(mRootView, TextView.class, R.id.laboratory_push_device_token).setText(mDeviceToken);
            }
        });

        RadioGroup pushRadio = ViewUtil.findViewById(mRootView, RadioGroup.class, R.id.laboratory_push_radio);
        pushRadio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                switch (checkedId) {
                    case R.id.laboratory_buy_type_disable:
                        mIsPush = false;
                        break;

                    case R.id.laboratory_push_type_enable:
                        mIsPush = true;
                        break;
                }
            }
        });
        // Checking the option fires the listener, so mIsPush starts true.
        pushRadio.check(R.id.laboratory_push_type_enable);

        ViewUtil.findViewById(mRootView, View.class, R.id.laboratory_push_regist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh tag per click lets the finished-event handler ignore containers from
                // earlier clicks.
                mTag = OtherUtil.getUniqueString();

                ProcessContainerProcess containerProcess = new ProcessContainerProcess(mTag);

                // Adds one push-config process per alarm type, each passing whatever device token
                // is held at click time, which is empty until the token fetch succeeds.
                for (final MailConfEntity.ALARM_TYPE type : MailConfEntity.ALARM_TYPE.values()) {
                    final String innerTag = OtherUtil.getUniqueString();
                    SetPushConfGmoApiProcess process = new SetPushConfGmoApiProcess(true, type, mDeviceToken, innerTag, true);
                    containerProcess.addProcess(process, SetPushConfGmoApiProcess.SetPushConfGmoApiProcessFinishedEvent.class, "", new ProcessContainerProcess.OnIsMyProcessCallback() {
                        @Override
                        public boolean isMyProcess(BaseProcess.BaseProcessEvent event, BaseProcess innerLocalProcess) {
                            SetPushConfGmoApiProcess.SetPushConfGmoApiProcessFinishedEvent e = (SetPushConfGmoApiProcess.SetPushConfGmoApiProcessFinishedEvent) event;
                            // Each child gets its own inner tag, and the container counts a
                            // finished event as belonging to a child only when the tags match.
                            return e.mTag.equals(innerTag);
                        }
                    });
                }

                containerProcess.start();
            }
        });
        // Enabled only by a successful login event.
        ViewUtil.findViewById(mRootView, View.class, R.id.laboratory_push_regist).setEnabled(false);

        // 共通--------------------------------------------------------
        TransitionManager.getInstance().setTitle("試験用画面です");

        ViewUtil.findViewById(mRootView, View.class, R.id.laboratory_copy_db).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // DBのコピー
                OtherUtil.copyDBtoSdCard(getContext());
                // Runs both copy calls in sequence with the fragment's context.
                OtherUtil.copyDBackuptoSdCard(getContext());
            }
        });

        return mRootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration puts the onEventMainThread handlers into use; greenrobot EventBus calls
        // methods with that name on the main thread.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        // Unregisters before super.onStop so no event reaches the handlers after the fragment
        // stops.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    public void onEventMainThread(LoginGmoApiProcess.LoginGmoApiProcessFinishedEvent event) {
        // On success the purchase register button is enabled only if a purchase is held, push
        // registration is enabled, user information is fetched, and the subscription modal opens.
        if (event.mResult == NetCommonResponse.Result.SUCCEEDED) {
            if (mPurchase != null) {
                ViewUtil.findViewById(mRootView, View.class, R.id.laboratory_buy_regist).setEnabled(true);
            }
            ViewUtil.findViewById(mRootView, View.class, R.id.laboratory_push_regist).setEnabled(true);
            Toast.makeText(getContext(), "ログイン成功", Toast.LENGTH_SHORT).show();
            new GetUserInformationProcess().start();
            TransitionManager.getInstance().openSubscriptionModalWindow(SubscriptionModalWindowDialogFragment.TYPE.NORMAL, false);
        } else {
            // On failure the real login and purchase register buttons are enabled and push
            // registration is disabled.
            ViewUtil.findViewById(mRootView, View.class, R.id.laboratory_login).setEnabled(true);
            ViewUtil.findViewById(mRootView, View.class, R.id.laboratory_buy_regist).setEnabled(true);
            ViewUtil.findViewById(mRootView, View.class, R.id.laboratory_push_regist).setEnabled(false);
            Toast.makeText(getContext(), "ログイン失敗", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Each process started by the register or cancel buttons may post its own event, so the cancel
     * button can lead to two toasts.
     */
    public void onEventMainThread(SetStatusGmoApiProcess.SetStatusGmoApiProcessFinishedEvent event) {
        if (event.mResult == NetCommonResponse.Result.SUCCEEDED) {
            Toast.makeText(getContext(), "登録成功", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getContext(), "登録失敗", Toast.LENGTH_SHORT).show();
        }
    }

    public void onEventMainThread(ProcessContainerProcess.ProcessContainerProcessFinishedEvent event) {
        // Clearing the tag after a match means a repeated event for the same container does not
        // match again.
        if (event.mTag.equals(mTag)) {
            mTag = null;
            if (event.mIsAllFinished) {
                // Shows failure at the first child push event whose result is not SUCCEEDED and
                // stops there; success is shown only if every such event succeeded.
                for (BaseProcess.BaseProcessEvent pEvent : event.mResults) {
                    if (pEvent instanceof SetPushConfGmoApiProcess.SetPushConfGmoApiProcessFinishedEvent) {
                        SetPushConfGmoApiProcess.SetPushConfGmoApiProcessFinishedEvent e =  (SetPushConfGmoApiProcess.SetPushConfGmoApiProcessFinishedEvent) pEvent;
                        if (e.mResult != NetCommonResponse.Result.SUCCEEDED) {
                            Toast.makeText(getContext(), "登録失敗", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                }

                Toast.makeText(getContext(), "登録成功", Toast.LENGTH_SHORT).show();

            } else {
                Toast.makeText(getContext(), "登録失敗", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void onEventMainThread(UserData.OnUpdateUserDataEvent event) {
        String userName = DataHolder.getInstance().mUserData.getUserName();
        // An empty or missing user name clears the name view instead of leaving an old name.
        if (!OtherUtil.isEmptyString(userName)) {
            ViewUtil.findViewById(mRootView, TextView.class, R.id.laboratory_name).setText(userName);
        } else {
            ViewUtil.findViewById(mRootView, TextView.class, R.id.laboratory_name).setText("");
        }
    }

    /**
     * Immutable preset entry pairing a product id with the radio id of its purchase type.
     */
    private static class BuyItem {
        public String mItemId;
        public int mType;

        private BuyItem(String itemId, int type) {
            mItemId = itemId;
            mType = type;
        }
    }

}
