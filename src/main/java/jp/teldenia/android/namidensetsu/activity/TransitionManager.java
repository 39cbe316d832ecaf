/*
 * Coordinates screens for one MainActivity, held through a weak reference: it swaps the splash and
 * main layouts, replaces the fragment in the main content area for each scene, and opens dialogs,
 * modal windows and external apps. It is registered on the EventBus between onStart and onStop,
 * and its onEventMainThread handlers react to config, important-data, tsunami-check, logout and
 * dialog-result events. Repeating background work is chained through a fresh unique tag per run,
 * and each result is stored and applied by updateData just before the next transition. One saved
 * Pack lets a transition held up by an "editing in progress" confirmation resume once the user
 * agrees. Login state and a first-login preference value of 0, 1 or 2 decide which scene opens
 * first and whether the title bar and drawer are usable.
 */
package jp.teldenia.android.namidensetsu.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.billing.SubscriptionHelper;
import jp.teldenia.android.namidensetsu.billing.SubscriptionManager;
import jp.teldenia.android.namidensetsu.customview.GoogleMapViewCustomView;
import jp.teldenia.android.namidensetsu.customview.TideForecastCustomView;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.data.HistoryReview;
import jp.teldenia.android.namidensetsu.data.MapUiConfigData;
import jp.teldenia.android.namidensetsu.data.UserData;
import jp.teldenia.android.namidensetsu.db.DbHelper;
import jp.teldenia.android.namidensetsu.db.MailConfEntity;
import jp.teldenia.android.namidensetsu.db.PointListEntity;
import jp.teldenia.android.namidensetsu.db.StreamingVideoEntity;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;
import jp.teldenia.android.namidensetsu.debug.DebugPush;
import jp.teldenia.android.namidensetsu.design.DesignContext;
import jp.teldenia.android.namidensetsu.design.DesignManager;
import jp.teldenia.android.namidensetsu.dialog.AlertDialogFragment;
import jp.teldenia.android.namidensetsu.dialog.DialogSearchResultAll;
import jp.teldenia.android.namidensetsu.fragment.AboutNamidensetsuFragment;
import jp.teldenia.android.namidensetsu.fragment.AppTrialModalWindowDialogFragment;
import jp.teldenia.android.namidensetsu.fragment.AreaGuideFragment;
import jp.teldenia.android.namidensetsu.fragment.AreaSelectDialogFragment;
import jp.teldenia.android.namidensetsu.fragment.ConfirmAgreementFragment;
import jp.teldenia.android.namidensetsu.fragment.ConfirmDialogFragment;
import jp.teldenia.android.namidensetsu.fragment.ConfirmFinishDialogFragment;
import jp.teldenia.android.namidensetsu.fragment.ConfirmLogoutDialogFragment;
import jp.teldenia.android.namidensetsu.fragment.ConfirmRegistFragment;
import jp.teldenia.android.namidensetsu.fragment.CopyrightNoticeModalWindowDialogFragment;
import jp.teldenia.android.namidensetsu.fragment.CustomNumberPickerDialogFragment;
import jp.teldenia.android.namidensetsu.fragment.DatePickerDialogFragment;
import jp.teldenia.android.namidensetsu.fragment.EmergencyBarFragment;
import jp.teldenia.android.namidensetsu.fragment.EmergencyModalWindowDialogFragment;
import jp.teldenia.android.namidensetsu.fragment.FeatureTideModalWindowDialogFragment;
import jp.teldenia.android.namidensetsu.fragment.ForecastModalWindowDialogFragment;
import jp.teldenia.android.namidensetsu.fragment.ForeignAreaSelectDialogFragment;
import jp.teldenia.android.namidensetsu.fragment.HelpModalWindowDialogFragment;
import jp.teldenia.android.namidensetsu.fragment.HistoryMainFragment;
import jp.teldenia.android.namidensetsu.fragment.LaboratoryFragment;
import jp.teldenia.android.namidensetsu.fragment.MapUIModalDialogFragment;
import jp.teldenia.android.namidensetsu.fragment.MenuFragment;
import jp.teldenia.android.namidensetsu.fragment.MovieHistoryDialogFragment;
import jp.teldenia.android.namidensetsu.fragment.MovieListFragment;
import jp.teldenia.android.namidensetsu.fragment.MyHomeFragment_new;
import jp.teldenia.android.namidensetsu.fragment.NativeLoginAlreadyUserModalWindowDialogFragment;
import jp.teldenia.android.namidensetsu.fragment.NativeLoginModalWindowDialogFragment;
import jp.teldenia.android.namidensetsu.fragment.NativeLoginNewUserModalWindowDialogFragment;
import jp.teldenia.android.namidensetsu.fragment.NativeLoginWebViewModalWindowDialogFragment;
import jp.teldenia.android.namidensetsu.fragment.NetworkErrorDialogFragment;
import jp.teldenia.android.namidensetsu.fragment.NewsContainerFragment;
import jp.teldenia.android.namidensetsu.fragment.NowProcessingDialogFragment;
import jp.teldenia.android.namidensetsu.fragment.OutOfServiceDialogFragment;
import jp.teldenia.android.namidensetsu.fragment.PointDetailFragment;
import jp.teldenia.android.namidensetsu.fragment.PointDetailTideInformationOrder;
import jp.teldenia.android.namidensetsu.fragment.PrefectureSelectDialogFragment;
import jp.teldenia.android.namidensetsu.fragment.PresentApplyModalWindowDialogFragment;
import jp.teldenia.android.namidensetsu.fragment.PresentConfirmModalWindowDialogFragment;
import jp.teldenia.android.namidensetsu.fragment.PrivacyPolicyModalWindowDialogFragment;
import jp.teldenia.android.namidensetsu.fragment.QaAndInquiryFragment;
import jp.teldenia.android.namidensetsu.fragment.RequestVersionUpDialogFragment;
import jp.teldenia.android.namidensetsu.fragment.RestoreUserDialogFragment;
import jp.teldenia.android.namidensetsu.fragment.SearchLocationDialogFragment;
import jp.teldenia.android.namidensetsu.fragment.SearchPointFragment;
import jp.teldenia.android.namidensetsu.fragment.SettingAlarmAddDialogFragment;
import jp.teldenia.android.namidensetsu.fragment.SettingAlarmFragment;
import jp.teldenia.android.namidensetsu.fragment.SettingDesignFragment;
import jp.teldenia.android.namidensetsu.fragment.SettingEditMyPointContainerFragment;
import jp.teldenia.android.namidensetsu.fragment.SettingFragment;
import jp.teldenia.android.namidensetsu.fragment.SettingMyPoint1Fragment;
import jp.teldenia.android.namidensetsu.fragment.SettingMyPoint2Fragment;
import jp.teldenia.android.namidensetsu.fragment.SettingWaveAlarmEditDialogFragment;
import jp.teldenia.android.namidensetsu.fragment.SettingWaveAlarmFragment;
import jp.teldenia.android.namidensetsu.fragment.SmallInformationDialogFragment;
import jp.teldenia.android.namidensetsu.fragment.SubscriptionModalWindowDialogFragment;
import jp.teldenia.android.namidensetsu.fragment.TermsOfUseModalWindowDialogFragment;
import jp.teldenia.android.namidensetsu.fragment.TideInformationEditModalWindowDialogFragment;
import jp.teldenia.android.namidensetsu.fragment.TideInformationFragment;
import jp.teldenia.android.namidensetsu.fragment.TideToolFragment;
import jp.teldenia.android.namidensetsu.fragment.TitleBarFragment;
import jp.teldenia.android.namidensetsu.fragment.UpdateAppDialogFragment;
import jp.teldenia.android.namidensetsu.fragment.VideoHistoryDialogFragment;
import jp.teldenia.android.namidensetsu.fragment.WeatherInformationFragment;
import jp.teldenia.android.namidensetsu.fragment.WebViewModalWindowDialogFragment;
import jp.teldenia.android.namidensetsu.net.ImageLoaderManager;
import jp.teldenia.android.namidensetsu.net.NetCommonResponse;
import jp.teldenia.android.namidensetsu.preferences.PreferencesManager;
import jp.teldenia.android.namidensetsu.process.GetConfigProcess;
import jp.teldenia.android.namidensetsu.process.ImportantDataProcess;
import jp.teldenia.android.namidensetsu.process.LogoutGmoApiProcess;
import jp.teldenia.android.namidensetsu.process.TsunamiCheckTransactionProcess;
import jp.teldenia.android.namidensetsu.push.PushRequestExecutor;
import jp.teldenia.android.namidensetsu.table.Constants;
import jp.teldenia.android.namidensetsu.tracking.TrackingManager;
import jp.teldenia.android.namidensetsu.util.ContextUtil;
import jp.teldenia.android.namidensetsu.util.OtherUtil;
import jp.teldenia.android.namidensetsu.util.SharedStringBuilder;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

public class TransitionManager {

    /**
     * Tag given to the notice shown when a web trial is downgraded; when the SmallInformation
     * finished event comes back with this tag, the agreement screen opens.
     */
    private static final String APP_LIMIT_DIALOG_TAG = "APP_LIMIT_DIALOG_TAG";

    /**
     * Keys for the Bundle built by onSave and read back in onRestore; the two methods must use the
     * same keys.
     */
    private static final String KEY_NOW_SCREEN =
            "KEY_NOW_SCREEN";
    private static final String KEY_NOW_SCENE =
            "KEY_NOW_SCENE";
    private static final String KEY_IS_ENABLE_MAP_UI =
            "KEY_IS_ENABLE_MAP_UI";

    /**
     * Created eagerly and returned by getInstance; the private constructor stops other instances,
     * so all fields below are shared across activity recreations.
     */
    private static TransitionManager sThis = new TransitionManager();

    public static TransitionManager getInstance() {
        return sThis;
    }

    /**
     * Starts and stops the repeating background processes; onPause stops them all, and
     * openMainScreen or onResume start them again.
     */
    private BackgroundProcessManager mBackgroundProcessManager = new BackgroundProcessManager();

    private ToastManager mToastManager = new ToastManager();

    /**
     * Tag of the pending "finish editing?" confirmation; the ConfirmDialog finished handler
     * compares incoming tags against it to decide whether to resume the saved Pack.
     */
    private String mConfirmDialogTag;

    /**
     * Holds at most one transition deferred behind that confirmation; savePack throws if one is
     * already held, and loadPack hands it out once and clears it.
     */
    private Pack mSavedPack;

    /**
     * Weak so a destroyed activity can be collected; most methods return early when get() yields
     * null, and setNowActivity must run before any method dereferences this field.
     */
    private WeakReference<MainActivity> mActivityRef;

    /**
     * Design key last applied by updateDesign; a non-forced call compares against it and skips
     * reloading the wallpaper when nothing changed.
     */
    private String mNowDesign;

    private WeakReference<TitleBarFragment> mTitleBarFragmentRef;

    private WeakReference<MenuFragment> mMenuFragmentRef;

    private WeakReference<DrawerLayout> mMenuDrawerLayoutRef;

    /**
     * Frame around the emergency bar fragment, looked up again each time the main layout is
     * inflated; updateEmergencyBar toggles its visibility.
     */
    private View mEmergencyBarFrame;

    /**
     * While true, openMainScreen returns at once, so the splash stays up until a fresh config load
     * ends in finishLoadConfig, which clears it.
     */
    private boolean mIsHandlingChangePriceConfig = false;

    /**
     * Set by checkMapUIConfig from the server config and carried across recreation by onSave and
     * onRestore.
     */
    private boolean mIsEnableMapUI = false;

    public boolean isEnableMapUI() {
        return mIsEnableMapUI;
    }

    /**
     * Starts the config request; the result comes back asynchronously as a
     * GetConfigProcessFinishedEvent, handled below only while this object is registered on the
     * EventBus.
     */
    public void loadConfig() {
        new GetConfigProcess().start();
    }

    public void lockSplashScreenToHandlingChangePrice() {
        // Taken while a price change is being handled; the splash then stays up until
        // continuesHandlingChangePrice reloads the config.
        mIsHandlingChangePriceConfig = true;
    }

    /**
     * Reloads only while the lock is held, so a call without a prior
     * lockSplashScreenToHandlingChangePrice does nothing.
     */
    public void continuesHandlingChangePrice() {
        if (mIsHandlingChangePriceConfig) {
            loadConfig();
        }
    }

    /**
     * The map UI flag changes only on success; on any other result the previous value stays. The
     * main screen is requested either way, which also releases the price-change lock.
     */
    public void onEventMainThread(GetConfigProcess.GetConfigProcessFinishedEvent event) {
        if (event.mResult == NetCommonResponse.Result.SUCCEEDED) {
            checkMapUIConfig(event.mConfig.mapUIConfig, event.mConfig.myIp);
        }
        finishLoadConfig();
    }

    public void finishLoadConfig() {
        mIsHandlingChangePriceConfig = false;
        MainActivity activity = getActivity();
        // The activity is used without a null check here, so this path needs an activity still
        // set.
        activity.goMainScreen();
    }

    /**
     * A null config leaves mIsEnableMapUI unchanged.
     */
    private void checkMapUIConfig(MapUiConfigData mapUiConfigData, String myIp) {
        if (mapUiConfigData == null) {
            return;
        }
        boolean isEnableMapUI;
        // An IP listed in the private target takes the private flag; any other IP takes the public
        // flag. E.g. myIp in targetIps with private false and public true gives false.
        if (mapUiConfigData.privateTarget.targetIps.contains(myIp)) {
            isEnableMapUI = mapUiConfigData.privateTarget.isEnable;
        } else {
            isEnableMapUI = mapUiConfigData.publicTarget.isEnable;
        }
        mIsEnableMapUI = isEnableMapUI;
    }

    /**
     * Must be called before the other methods; the activity is held weakly so this singleton does
     * not keep it alive.
     */
    public void setNowActivity(MainActivity activity) {
        mActivityRef = new WeakReference<>(activity);
    }

    /**
     * Returns quietly once the drawer view is gone; the weak reference must already have been set
     * by openMainScreen or onRestore.
     */
    public void toggleMenu() {
        DrawerLayout layout = mMenuDrawerLayoutRef.get();
        if (layout == null) {
            return;
        }
        if (layout.isDrawerOpen(Gravity.START)) {
            layout.closeDrawer(Gravity.START);
        } else {
            // The page view is tracked only on opening, not on closing.
            TrackingManager.getInstance().onViewPage(TrackingManager.PAGE_VIEW_NAME.PAGE_2);
            layout.openDrawer(Gravity.START);
        }
    }

    /**
     * Opens the drawer if it still exists, then asks the menu fragment to show its tutorial.
     */
    public void openMenuAndShowTutorialHomeMenu() {
        DrawerLayout layout = mMenuDrawerLayoutRef.get();
        if (layout != null) {
            layout.openDrawer(Gravity.START);
        }
        MenuFragment fragment = mMenuFragmentRef.get();
        fragment.showTutorialMenu();
    }

    /**
     * Which top-level layout is showing; saved by onSave and checked by onResume, updateDesign,
     * requestBack and push handling.
     */
    public static enum SCREEN {

        SPLASH_SCREEN,

        MAIN_SCREEN

    }

    /**
     * Top-level destinations shown in the main content area. Constants with their own screen
     * override getFragment to build a fresh fragment on each call; BUY_SUBSCRIPTION, MAP_UI and
     * APP_TRIAL return null and openScene turns them into modal windows before getFragment is
     * reached.
     */
    public static enum SCENE {

        NO_SCENE,

        MY_HOME {

            @Override
            Fragment getFragment() {
                return new MyHomeFragment_new();
            }

        },

        TIDE_INFORMATION {

            @Override
            Fragment getFragment() {
                return new TideInformationFragment();
            }

        },

        TIDE_SEARCH_POINT {

            @Override
            Fragment getFragment() {
                return new SearchPointFragment();
            }

        },

        WEATHER {

            @Override
            Fragment getFragment() {
                return new WeatherInformationFragment();
            }

        },

        TIDE_TOOL {

            @Override
            Fragment getFragment() {
                return new TideToolFragment();
            }

        },

        MOVIE {

            @Override
            Fragment getFragment() {
                return new MovieListFragment();
            }

        },

        NEWS {

            @Override
            Fragment getFragment() {
                return new NewsContainerFragment();
            }

        },

        AREA_GUIDE {

            @Override
            Fragment getFragment() {
                return new AreaGuideFragment();
            }

        },

        HISTORY {

            @Override
            Fragment getFragment() {
                return new HistoryMainFragment();
            }

        },

        /**
         * Builds the same fragment class as TIDE_SEARCH_POINT; openScene rewrites this scene into
         * TIDE_SEARCH_POINT with current-location arguments.
         */
        SEARCH_NOW_LOCATION {

            @Override
            Fragment getFragment() {
                return new SearchPointFragment();
            }

        },

        QA {

            @Override
            Fragment getFragment() {
                return new QaAndInquiryFragment();
            }

        },

        SETTING {

            @Override
            Fragment getFragment() {
                return new SettingFragment();
            }

        },

        ABOUT_NAMIDENSETSU {

            @Override
            Fragment getFragment() {
                return new AboutNamidensetsuFragment();
            }

        },

        BUY_SUBSCRIPTION {

            @Override
            Fragment getFragment() {
                return null;
            }

        },

        MAP_UI {

            @Override
            Fragment getFragment() {
                return null;
            }

        },

        APP_TRIAL {

            @Override
            Fragment getFragment() {
                return null;
            }

        },

        LABORATORY {

            @Override
            Fragment getFragment() {
                return new LaboratoryFragment();
            }

        };

        /**
         * Default for constants without their own screen, NO_SCENE among them.
         */
        Fragment getFragment() {
            return null;
        }

    }

    /**
     * Scene last recorded by openScene; screens pushed through openPointDetail and the other
     * back-stack openers do not change it.
     */
    private SCREEN mNowScreen;

    private SCENE mNowScene;

    /**
     * The blocking dialog now shown (version-up, out-of-service or network error), or null. While
     * set, no second one opens, onResume skips refreshing, pushes are dropped, and the logout and
     * update confirmations are suppressed.
     */
    private DialogFragment mNowFinishingDialog;

    /**
     * Tag of the important-data run whose result is awaited; a finished event with any other tag
     * comes from an older run and is ignored.
     */
    private String mImportantProcessTag;

    /**
     * Latest finished important-data result not yet applied; updateData applies it and clears it
     * before screens change.
     */
    private ImportantDataProcess.ImportantDataProcessFinishedEvent mImportantDataEvent;

    /**
     * Push request held while the splash or first-login mode is showing; openMainScreen runs it
     * once and clears it. A newer push replaces an older one.
     */
    private PushRequestExecutor.PushRequest mReservedPushRequest;

    private String mNetworkTimeoutErrorTag;

    private String mSearchLocationTag;

    /**
     * Whether the emergency bar was requested open; first-login mode still hides it.
     */
    private boolean mIsOpendEmergencyBarFrame;

    /**
     * One-shot flag consumed by openSearchScreenWhenFirstLogin.
     */
    public boolean isFirstLogin = false;

    /**
     * Guards against starting a second review request while one is in flight.
     */
    public boolean mIsStartReview = false;

    private TransitionManager() {
        // do nothing
    }

    /**
     * Puts the splash layout up and dismisses any blocking dialog left from before, so a fresh
     * start does not inherit a finishing state.
     */
    public void initializeMainActivity() {
        final MainActivity activity = mActivityRef.get();
        if (activity == null) {
            return;
        }
        mNowScreen = SCREEN.SPLASH_SCREEN;
        if (mNowFinishingDialog != null) {
            mNowFinishingDialog.dismiss();
        }
        mNowFinishingDialog = null;
        activity.setContentView(R.layout.splash_screen);
        TrackingManager.getInstance().onViewPage(TrackingManager.PAGE_VIEW_NAME.PAGE_1);
    }

    /**
     * Asks the Play Core update service for update info. The update dialog is offered only when an
     * update is available and immediate updates are allowed; otherwise, on failure, or without an
     * activity, the listener is told to continue.
     */
    public void checkUpdateApp(final UpdateAppDialogFragment.DialogUpdateAppListener listener) {

        final MainActivity activity = mActivityRef.get();
        if (activity != null) {

            AppUpdateManager manager = AppUpdateManagerFactory.create(activity);
            Task<AppUpdateInfo> task = manager.getAppUpdateInfo();

            task.addOnSuccessListener(appUpdateInfo -> {
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                        && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE) ) {
                    openUpdateAppDialog(listener);
                } else {
                    listener.onContinueApp();
                }
            });

            // A failed query is treated like "no update", so startup is not blocked.
            task.addOnFailureListener(e -> listener.onContinueApp());

        } else {
            listener.onContinueApp();
        }

    }
     /**
      * HistoryReview decides whether a review prompt is due. If due and no request is running, a
      * review flow is requested and launched, and the history is updated with true once the
      * launched flow completes. If not due, the history is updated with false.
      */
     public void openReviewScreen() {
        final MainActivity activity = mActivityRef.get();
        HistoryReview historyReview = new HistoryReview();
        historyReview.onLoad();
        if (historyReview.openReviewIfNeed()) {
            if (activity != null) {
                if (!mIsStartReview) {
                    mIsStartReview = true;
                    ReviewManager manager = ReviewManagerFactory.create(activity);
                    Task<ReviewInfo> request = manager.requestReviewFlow();
                    request.addOnCompleteListener(task -> {
                        if (task.isSuccessful()) {
                            ReviewInfo reviewInfo = task.getResult();
                            Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
                            flow.addOnCompleteListener(task2 -> {
                                // send next Review
                                historyReview.updateInfo(true);
                            });
                        }
                        // Reset when the request task completes, successful or not, rather than
                        // after the launched flow.
                        mIsStartReview = false;
                    });
                }
            }
        } else {
            historyReview.updateInfo(false);
        }
    }

    /**
     * Whatever fragment fills the main content area, or null when there is none; needs a live
     * activity.
     */
    public Fragment getCurrentFragment() {
         MainActivity activity = mActivityRef.get();
         Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.main_content);
         return fragment;
    }

    /**
     * レビューを主させる
     * ReviewApiが使用できない場合に活かす(現在未使用)
     *
     */
    private void showRateAppFallbackDialog() {
        // Builds an AlertDialogFragment from its argument keys; only the positive button does
        // anything, opening this package's store page.
        final MainActivity activity = mActivityRef.get();
        if(activity == null) {
            return;
        }
        AlertDialogFragment dialog = new AlertDialogFragment();
        Bundle args = new Bundle();
        args.putString("AlertDialogFragment.MSG",
                activity.getString(R.string.common_dialog_rating_message));
        args.putString("AlertDialogFragment.POSITIVE",
                activity.getString(R.string.common_dialog_positive));
        args.putString("AlertDialogFragment.NEGATIVE",
                activity.getString(R.string.common_dialog_negative));
        args.putBoolean("AlertDialogFragment.CANCELLABLE", true);
        dialog.setArguments(args);
        dialog.setCenterMessage();
        dialog.setOnSelectListener((d, i) -> {
            if (AlertDialog.BUTTON_POSITIVE == i) {
                Uri uri;
                // Tries the market: scheme first; when no activity handles it,
                // ActivityNotFoundException sends the user to the https store page instead.
                try {
                    // マーケットアプリからアクセス
                    uri = Uri.parse("market://details?id="
                            + activity.getPackageName());
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));// マーケットアプリからアクセス
                } catch (ActivityNotFoundException anfe) {
                    // ブラウザからアクセス
                    uri = Uri.parse("https://play.google.com/store/apps/details?id="
                            + activity.getPackageName());
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                }
            }
        });
        dialog.show(activity.getSupportFragmentManager(), null);

    }

    /**
     * Builds the main screen: inflates the layout, applies the design, replaces the title bar,
     * emergency bar, menu and map UI containers, picks the first scene and starts background work.
     * Nothing happens while the price-change lock is held.
     */
    public void openMainScreen() {

        if (mIsHandlingChangePriceConfig) {
            return;
        }

        System.gc();

        MainActivity activity = mActivityRef.get();
        if (activity == null) {
            return;
        }
        mNowScreen = SCREEN.MAIN_SCREEN;
        // A new tag makes the result of any earlier important-data run stale.
        mImportantProcessTag = OtherUtil.getUniqueString();
        activity.setContentView(R.layout.main_screen);
        // updateDesign does nothing unless mNowScreen is already MAIN_SCREEN, so the assignment
        // above has to come first.
        updateDesign(true);
        TitleBarFragment titleBar = new TitleBarFragment();
        EmergencyBarFragment emergencyBar = new EmergencyBarFragment();
        MenuFragment menu = new MenuFragment();
        MapUIModalDialogFragment mapUIModalDialogFragment = new MapUIModalDialogFragment();
        // commitAllowingStateLoss is asynchronous and does not throw after the state is saved; the
        // fragments attach later.
        activity.getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.title_bar, titleBar)
                .replace(R.id.emergency_bar, emergencyBar)
                .replace(R.id.menu, menu)
                .replace(R.id.map_ui, mapUIModalDialogFragment)
                .commitAllowingStateLoss();
        // Insets are applied only once the views of the freshly inflated layout exist.
        applyEdgeToEdge(activity);
        mTitleBarFragmentRef = new WeakReference<>(titleBar);
        mMenuFragmentRef = new WeakReference<>(menu);
        mEmergencyBarFrame = ViewUtil.findViewById(activity, View.class, R.id.emergency_bar);
        DrawerLayout drawerLayout = ViewUtil.findViewById(activity, DrawerLayout.class, R.id.drawer_layout);
        mMenuDrawerLayoutRef = new WeakReference<>(drawerLayout);
        // Reset so the first openScene below does not take the "already on search" shortcut.
        mNowScene = SCENE.NO_SCENE;

        // Runs before the scene is chosen, so a logged-out user left in first-login mode gets the
        // title bar and drawer back first.
        updateFirstLogin();
        // A reserved push wins; when there is none, or execPushRequest reports false, the usual
        // first scene is chosen.
        boolean isExecPushRequest = false;
        if (mReservedPushRequest != null) {
            isExecPushRequest = PushRequestExecutor.execPushRequest(mReservedPushRequest);
            mReservedPushRequest = null;
        }
        if (!isExecPushRequest) {
            if (DataHolder.getInstance().mUserData.isLogin()) {
                UserData.USER_TYPE userType = DataHolder.getInstance().mUserData.getUserType();
                // These user types land on MY_HOME when getMyFavouritePoint(1) returns a non-empty
                // list, and on point search otherwise; other logged-in types and logged-out users
                // land on NEWS, the latter with the login window on top.
                if (userType == UserData.USER_TYPE.NORMAL
                        || userType == UserData.USER_TYPE.APP_TRIAL
                        || userType == UserData.USER_TYPE.WEB_TRIAL
                        || userType == UserData.USER_TYPE.SUPER_LIVE
                ) {
                    List<PointListEntity> myPoint =
                            DataHolder.getInstance().mMyPointData.getMyFavouritePoint(1);
                    if (myPoint == null || myPoint.size() == 0) {
                        openScene(SCENE.TIDE_SEARCH_POINT, null);
                    } else {
                        openScene(SCENE.MY_HOME, null);
                    }
                } else {
                    openScene(SCENE.NEWS, null);
                }
            } else {
                openScene(SCENE.NEWS, null);
                openLoginModalWindow();
            }
        }

        // Started after the scene, so the first transition uses whatever result is already stored;
        // later results arrive through the event handlers. The tsunami check starts with true here
        // and with false in onResume.
        mBackgroundProcessManager.startImportantDataProcess(
            mImportantDataEvent, mImportantProcessTag);
        mBackgroundProcessManager.startTsunamiCheckTransactionProcess(true);
        mBackgroundProcessManager.startTrialLimitCheckProcess(false);
    }

    /**
     * Hands the menu, title bar container and content views to ViewUtil's edge-to-edge helpers,
     * top for the first two and bottom for the content; the title bar also gets the base blue
     * color.
     */
    private void applyEdgeToEdge(Activity activity) {
        View menuView = ViewUtil.findViewById(activity, View.class, R.id.menu);
        ViewUtil.applyEdgeToEdgeTop(menuView);

        View titleBarView = ViewUtil.findViewById(activity, View.class, R.id.title_bar_container);
        int statusBarSurfaceColor = activity.getResources().getColor(R.color.base_blue_color);
        ViewUtil.applyEdgeToEdgeTopWithColor(titleBarView, statusBarSurfaceColor);

        View cotentView = ViewUtil.findViewById(activity, View.class, R.id.content);
        ViewUtil.applyEdgeToEdgeBottom(cotentView);
    }

    public SCREEN getNowScreen() {
        return mNowScreen;
    }

    /**
     * Only fills a missing title bar reference, e.g. when fragments are re-attached before
     * onRestore looks them up; an existing reference is kept.
     */
    public void onAttachFragment(Fragment fragment) {
        if (mTitleBarFragmentRef == null && fragment instanceof TitleBarFragment) {
            mTitleBarFragmentRef = new WeakReference<>((TitleBarFragment) fragment);
        }
    }

    /**
     * Rebuilds from the Bundle made by onSave. In the splash case it only re-inflates the layout.
     * In the main case it re-inflates, reapplies the design, registers on the EventBus if needed,
     * applies pending data, and re-finds the views and the title bar fragment that the
     * FragmentManager restored.
     */
    public void onRestore(Bundle savedInstanceState) {
        MainActivity activity = mActivityRef.get();
        if (activity == null) {
            return;
        }
        // SCREEN and SCENE are enums, which are Serializable, so they round-trip through the
        // Bundle unchanged.
        mNowScreen = (SCREEN) savedInstanceState.getSerializable(KEY_NOW_SCREEN);
        mIsEnableMapUI = savedInstanceState.getBoolean(KEY_IS_ENABLE_MAP_UI);
        if (mNowScreen == SCREEN.SPLASH_SCREEN) {
            TrackingManager.getInstance().onViewPage(TrackingManager.PAGE_VIEW_NAME.PAGE_1);
            activity.setContentView(R.layout.splash_screen);
        } else {
            activity.setContentView(R.layout.main_screen);
            updateDesign(true);

            // SCREENの変更前にonStart()が呼ばれる可能性があるので、
            // onRestore()で初めてEventBusにregisterされる場合もある
            //
            // onRestore()する時の状態をregisterの状態をとするために
            // 未registerの場合のみregisterする
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
            updateData();

            TitleBarFragment fragment = (TitleBarFragment) activity
                    .getSupportFragmentManager()
                    .findFragmentById(R.id.title_bar);
            // Looked up rather than created, because the FragmentManager has already recreated the
            // title bar inside the restored layout.
            mTitleBarFragmentRef = new WeakReference<>(fragment);
            mEmergencyBarFrame = ViewUtil.findViewById(activity, View.class, R.id.emergency_bar);
            DrawerLayout drawerLayout = ViewUtil.findViewById(activity, DrawerLayout.class, R.id.drawer_layout);
            mMenuDrawerLayoutRef = new WeakReference<>(drawerLayout);
            mNowScene = (SCENE) savedInstanceState.getSerializable(KEY_NOW_SCENE);
            // First-login mode hides the title bar and locks the drawer again, because
            // setContentView above inflated new views without those settings.
            if (isFirstLoginNow()) {
                ViewUtil.findViewById(activity, View.class, R.id.title_bar)
                        .setVisibility(View.GONE);
                ViewUtil.findViewById(activity, DrawerLayout.class, R.id.drawer_layout)
                        .setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }
            applyEdgeToEdge(activity);
        }

    }

    /**
     * Only the screen, the scene and the map UI flag survive recreation; the other fields keep
     * their singleton values.
     */
    public Bundle onSave() {
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_NOW_SCREEN, mNowScreen);
        bundle.putSerializable(KEY_NOW_SCENE, mNowScene);
        bundle.putBoolean(KEY_IS_ENABLE_MAP_UI, mIsEnableMapUI);
        return bundle;
    }

    /**
     * Registration is checked first because onRestore may already have registered; EventBus
     * rejects a second registration of the same subscriber.
     */
    public void onStart() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Refreshes only on the main screen with no blocking dialog: it applies stored data, restarts
     * the important-data chain under a new tag, and restarts the other checks that onPause
     * stopped.
     */
    public void onResume() {
        if (mNowScreen == SCREEN.MAIN_SCREEN && mNowFinishingDialog == null) {
            updateData();
            mImportantProcessTag = OtherUtil.getUniqueString();
            mBackgroundProcessManager.startImportantDataProcess(
                    mImportantDataEvent, mImportantProcessTag);
            mBackgroundProcessManager.startTsunamiCheckTransactionProcess(false);
            mBackgroundProcessManager.startTrialLimitCheckProcess(false);
        }
    }

    /**
     * Stops all background work so nothing runs while the activity is not in front.
     */
    public void onPause() {
        mBackgroundProcessManager.stopAll();
    }

    /**
     * Paired with onStart; events posted while stopped are not delivered to this object.
     */
    public void onStop() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs the asynchronous commits made elsewhere right away, for callers that need the new
     * fragment in place at once.
     */
    public void executePendingTransaction() {
        MainActivity activity = mActivityRef.get();
        if (activity == null) {
            return;
        }
        activity.getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * Passes -1 as the resource id when only text is given.
     */
    public void setTitle(String title) {
        setTitle(title, -1);
    }

    /**
     * This and the title bar helpers below do nothing once the fragment has been collected.
     */
    public void setTitle(String title, int rawResourceId) {
        TitleBarFragment fragment = mTitleBarFragmentRef.get();
        if (fragment == null) {
            return;
        }
        fragment.setTitle(title, rawResourceId);
    }

    public void setFavorite(boolean isFavorited, Object outData) {
        TitleBarFragment fragment = mTitleBarFragmentRef.get();
        if (fragment == null) {
            return;
        }
        fragment.setFavorite(isFavorited, outData);
    }

    public void setTutorialTittle() {
        TitleBarFragment fragment = mTitleBarFragmentRef.get();
        if (fragment == null) {
            return;
        }
        fragment.setTutorialTittle();
    }

    public void eraseFavorite() {
        TitleBarFragment fragment = mTitleBarFragmentRef.get();
        if (fragment == null) {
            return;
        }
        fragment.eraseFavorite();
    }

    public void setExMenu(int resourceId, String tag) {
        TitleBarFragment fragment = mTitleBarFragmentRef.get();
        if (fragment == null) {
            return;
        }
        fragment.setExMenu(resourceId, tag);
    }

    public void eraseExMenu() {
        TitleBarFragment fragment = mTitleBarFragmentRef.get();
        if (fragment == null) {
            return;
        }
        fragment.eraseExMenu();
    }

    public void updateSearchButton(boolean fucusFindPoint) {
        TitleBarFragment fragment = mTitleBarFragmentRef.get();
        if (fragment == null) {
            return;
        }
        fragment.updateSearchButton(fucusFindPoint);
    }

    /**
     * The overloads end in the four-argument version; a null CheckContainer means the editing
     * check still applies.
     */
    public void openScene(SCENE scene, Bundle bundle, boolean isBack) {
        openScene(scene, bundle, null, isBack);
    }

    public void openScene(SCENE scene, Bundle bundle) {
        openScene(scene, bundle, null);
    }

    private void openScene(SCENE scene, Bundle bundle, CheckContainer checkContainer) {
        openScene(scene, bundle, checkContainer, false);
    }

    /**
     * Order matters: modal scenes return first, then the repeat-search shortcut, the search
     * button, the data refresh, leaving first-login mode, the editing confirmation, the back stack
     * reset, and last the fragment swap, drawer close and scene record.
     */
    private void openScene(SCENE scene, Bundle bundle, CheckContainer checkContainer, boolean isBack) {
        DebugDevelopment.putLog("--------openScene : " + scene);

        if (scene == SCENE.MAP_UI) {
            openMapUIModalWindow();
            return;
        }

        // 定期申込モーダルウインドウ
        if (scene == SCENE.BUY_SUBSCRIPTION) {
            openSubscriptionModalWindow(SubscriptionModalWindowDialogFragment.TYPE.NORMAL, false);
            return;
        }

        if (scene == SCENE.APP_TRIAL) {
            openAppTrialModalWindow();
            return;
        }

        MainActivity activity = mActivityRef.get();
        if (activity == null) {
            return;
        }

        final DrawerLayout drawerLayout = ViewUtil.findViewById(
            activity, DrawerLayout.class, R.id.drawer_layout);

        // 検索画面を表示中に再度開こうとした場合はメニューを閉じるだけ
        if (scene == SCENE.TIDE_SEARCH_POINT && scene == mNowScene && !(activity.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof PointDetailFragment)) {

            if (drawerLayout.isDrawerOpen(Gravity.START)) {
                drawerLayout.closeDrawer(Gravity.START);
            }
            return;
        }

        // 遷移ごとにやっている検索アイコン表示制御をここに設定
        if (scene == SCENE.TIDE_SEARCH_POINT || scene == SCENE.SEARCH_NOW_LOCATION) {
            updateSearchButton(true);
        } else {
            updateSearchButton(false);
        }

        // Pending important data is applied before the new fragment reads it.
        updateData();

        // Reaching a scene while in first-login mode ends that mode: the title bar and drawer
        // return and the preference moves from 1 to 2, so isFirstLoginNow then returns false.
        if (isFirstLoginNow()) {

            // ここから戻ることはないのでStatusのリセットが必要
            ViewUtil.findViewById(activity, View.class, R.id.title_bar)
                    .setVisibility(View.VISIBLE);
            ViewUtil.findViewById(activity, DrawerLayout.class, R.id.drawer_layout)
                    .setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

            // 正規の初回起動状況を保存（自分の海へに持っていく）
            PreferencesManager.getInstance()
                    .edit()
                    .putInt("PREF_KEY_IS_APPLICATION_FIRST_LOGIN", 2)
                    .commit();

            updateEmergencyBar();
        }

        // When the current fragment reports unsaved edits and this call is not yet confirmed, the
        // request is saved and a confirmation opens; on a positive answer the handler calls back
        // in with mIsCheckedEditing set to true.
        if (isEditing() && (checkContainer == null || !checkContainer.mIsCheckedEditing)) {
            ScenePack scenePack = new ScenePack();
            scenePack.mScene = scene;
            scenePack.mParameter = bundle;
            scenePack.mCheckContainer = checkContainer;
            savePack(scenePack);
            mConfirmDialogTag = OtherUtil.getUniqueString();
            ConfirmDialogFragment dialogFragment = ConfirmDialogFragment.newInstance(
                activity.getString(R.string.confirm_finish_editing), mConfirmDialogTag);
            ViewUtil.showAllowingStateLoss(dialogFragment,
                activity.getSupportFragmentManager(), null);
            return;
        }

        // いつでも画面変換
        FragmentManager fp = activity.getSupportFragmentManager();
        // A normal transition empties the whole back stack; with isBack the new fragment is pushed
        // instead, so Back returns to the previous one.
        if (!isBack) {
            fp.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        // タイトルを戻すか
        TitleBarFragment fragment = mTitleBarFragmentRef.get();
        // The back arrow follows isBack, so a scene opened normally shows none.
        if (fragment != null) {
            fragment.setBack(isBack);
        }

        Fragment newFragment = scene.getFragment();

        // When search is already showing, the location search is posted to the map view as an
        // event and no fragment is swapped; otherwise search opens with coordinates 0.0, 0.0 and
        // the scene is recorded as TIDE_SEARCH_POINT.
        if (scene == SCENE.SEARCH_NOW_LOCATION) {
            if (isSearchOn()) {
                GoogleMapViewCustomView.GoogleMapViewSearchLocationEvent event =
                        new GoogleMapViewCustomView.GoogleMapViewSearchLocationEvent();
                EventBus.getDefault().post(event);
                return;
            }
            scene = SCENE.TIDE_SEARCH_POINT;
            bundle = SearchPointFragment.getParameterInSearchNowLocation(0.0, 0.0);
        }
        newFragment.setArguments(bundle);

        FragmentTransaction transaction = fp.beginTransaction();
        if (isBack) {
            transaction.replace(R.id.main_content, newFragment)
                .addToBackStack(null)
                .commitAllowingStateLoss();
        } else {
            transaction.replace(R.id.main_content, newFragment)
                .commitAllowingStateLoss();
        }

        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        }

        // Recorded last, so every early return above leaves the previous scene in place.
        mNowScene = scene;

    }

    public SCENE getNowScene() {
        return mNowScene;
    }

    /**
     * Delegates to the current fragment when it implements OnIsEditing; any other fragment, or no
     * activity, counts as not editing.
     */
    private boolean isEditing() {
        MainActivity activity = mActivityRef.get();
        if (activity == null) {
            return false;
        }
        Fragment fragment = activity
            .getSupportFragmentManager()
            .findFragmentById(R.id.main_content);
        if (fragment instanceof OnIsEditing) {
            return ((OnIsEditing) fragment).onIsEditing();
        }
        return false;
    }

    /**
     * Lets a tabbed fragment consume Back by moving to its previous tab; true means it was
     * handled.
     */
    private boolean onTabBack() {
        MainActivity activity = mActivityRef.get();
        if (activity == null) {
            return false;
        }
        Fragment fragment = activity
                .getSupportFragmentManager()
                .findFragmentById(R.id.main_content);
        if (fragment instanceof TabHistoryManager.OnTabBackCallback) {
            return ((TabHistoryManager.OnTabBackCallback) fragment).onTabBack();
        }
        return false;
    }

    /**
     * Like isEditing, but asks the fragment the Back-specific question.
     */
    private boolean isEditingInBack() {
        MainActivity activity = mActivityRef.get();
        if (activity == null) {
            return false;
        }
        Fragment fragment = activity
            .getSupportFragmentManager()
            .findFragmentById(R.id.main_content);
        if (fragment instanceof OnIsEditing) {
            return ((OnIsEditing) fragment).onIsEditingInBack();
        }
        return false;
    }

    /**
     * Unknown requests are dropped. A blocking dialog also drops the push, while first-login mode
     * and the splash keep it in mReservedPushRequest for openMainScreen; only the latest is kept.
     */
    public void execPushRequest(String request) {
        PushRequestExecutor.PushRequest pushRequest = PushRequestExecutor.getPushRequest(request);
        if (pushRequest == null) {
            return;
        }

        if (mNowFinishingDialog != null) {
            DebugPush.putLog("終了処理突入状態につきプッシュ実行中止");
            return;
        }

        if (isFirstLoginNow()) {
            DebugPush.putLog("初期起動中につきプッシュ実行保留");
            mReservedPushRequest = pushRequest;
            return;
        }

        if (mNowScreen == SCREEN.SPLASH_SCREEN) {
            DebugPush.putLog("スプラッシュ中につきプッシュ実行保留");
            mReservedPushRequest = pushRequest;
            return;
        }
        PushRequestExecutor.execPushRequest(pushRequest);
    }

    /**
     * Pushes a point detail onto the back stack and turns on the title bar back arrow; only the
     * tide and weather detail types are added to point history.
     */
    public void openPointDetail(PointDetailTideInformationOrder.DETAIL_TYPE type,
                                String pointRecordId,
                                PointDetailTideInformationOrder.COMPONENT argumentCom) {
        MainActivity activity = mActivityRef.get();
        if (activity == null) {
            return;
        }
        updateData();

        PointDetailFragment fragment = PointDetailFragment.newInstance(type, pointRecordId, argumentCom);
        activity.getSupportFragmentManager()
            .beginTransaction()
            .addToBackStack(null)
            .replace(R.id.main_content, fragment)
            .commitAllowingStateLoss();

        if (type == PointDetailTideInformationOrder.DETAIL_TYPE.TIDE_INFORMATION
                || type == PointDetailTideInformationOrder.DETAIL_TYPE.WEATHER_INFORMATION) {
            DataHolder.getInstance().mPointHistoryData.addHistory(pointRecordId);
        }

        TitleBarFragment titleFragment = mTitleBarFragmentRef.get();
        if (titleFragment != null) {
            titleFragment.setBack(true);
            // The search button is turned off over a detail; requestBack turns it on again when
            // returning to the search scene.
            updateSearchButton(false);
        }

    }

    /**
     * isAddCase true passes 0 to the container, false passes 1.
     */
    public void openEditMyPointContainer(boolean isAddCase) {
        MainActivity activity = mActivityRef.get();
        if (activity == null) {
            return;
        }
        updateData();
        SettingEditMyPointContainerFragment fragment = SettingEditMyPointContainerFragment.
            newInstance(isAddCase ? 0 : 1);
        activity.getSupportFragmentManager()
            .beginTransaction()
            .addToBackStack(null)
            .replace(R.id.main_content, fragment)
            .commitAllowingStateLoss();
        TitleBarFragment titleFragment = mTitleBarFragmentRef.get();
        if (titleFragment != null) {
            titleFragment.setBack(true);
        }
    }

    /**
     * In firstMode the title bar is hidden, the drawer locked shut, and no back stack entry or
     * back arrow is added, so Back with an empty stack leads to the finish confirmation; openScene
     * later restores the bar and drawer.
     */
    public void openSettingMyPoint1(boolean firstMode, boolean addPointMode) {
        MainActivity activity = mActivityRef.get();
        if (activity == null) {
            return;
        }

        // 初期起動時
        if (firstMode) {
            ViewUtil.findViewById(activity, View.class, R.id.title_bar)
                .setVisibility(View.GONE);
            ViewUtil.findViewById(activity, DrawerLayout.class, R.id.drawer_layout)
                .setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }

        updateData();
        SettingMyPoint1Fragment fragment = SettingMyPoint1Fragment.newInstance(firstMode, addPointMode);
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        if (!firstMode) {
            transaction.addToBackStack(null);
        }
        transaction.replace(R.id.main_content, fragment).commitAllowingStateLoss();

        if (firstMode) {
            return;
        }
        TitleBarFragment titleFragment = mTitleBarFragmentRef.get();
        if (titleFragment != null) {
            titleFragment.setBack(true);
        }
    }

    public void openSettingMyPoint2(List<Integer> locationIdList, boolean firstMode, boolean addPointMode) {
        MainActivity activity = mActivityRef.get();
        if (activity == null) {
            return;
        }
        updateData();
        SettingMyPoint2Fragment fragment = SettingMyPoint2Fragment.newInstance(locationIdList, firstMode, addPointMode);
        activity.getSupportFragmentManager()
                .beginTransaction()
                .addToBackStack(null)
                .replace(R.id.main_content, fragment)
                .commitAllowingStateLoss();

        TitleBarFragment titleFragment = mTitleBarFragmentRef.get();
        if (titleFragment != null) {
            titleFragment.setBack(true);
        }

    }

    public void openSettingAlarm() {
        MainActivity activity = mActivityRef.get();
        if (activity == null) {
            return;
        }
        updateData();
        SettingAlarmFragment fragment = new SettingAlarmFragment();
        activity.getSupportFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.main_content, fragment).commitAllowingStateLoss();
        TitleBarFragment titleFragment = mTitleBarFragmentRef.get();
        if (titleFragment != null) {
            titleFragment.setBack(true);
        }
    }

    public void openSettingWaveAlarm() {
        MainActivity activity = mActivityRef.get();
        if (activity == null) {
            return;
        }
        updateData();
        SettingWaveAlarmFragment fragment = new SettingWaveAlarmFragment();
        activity.getSupportFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.main_content, fragment).commitAllowingStateLoss();
        TitleBarFragment titleFragment = mTitleBarFragmentRef.get();
        if (titleFragment != null) {
            titleFragment.setBack(true);
        }
    }

    /**
     * Shown as a dialog, so no back stack entry or back arrow is added. It uses plain show, which
     * throws if the activity has already saved its state.
     */
    public void openSettingWaveAlarmEdit(MailConfEntity mailConfEntity, String possessionPointId) {
        MainActivity activity = mActivityRef.get();
        if (activity == null) {
            return;
        }
        updateData();
        SettingWaveAlarmEditDialogFragment.newInstance(mailConfEntity, possessionPointId).show(activity.getSupportFragmentManager(), null);
    }

    public void openSettingDesign() {
        MainActivity activity = mActivityRef.get();
        if (activity == null) {
            return;
        }
        updateData();
        SettingDesignFragment fragment = new SettingDesignFragment();
        activity.getSupportFragmentManager()
            .beginTransaction()
            .addToBackStack(null)
            .replace(R.id.main_content, fragment)
            .commitAllowingStateLoss();

        TitleBarFragment titleFragment = mTitleBarFragmentRef.get();
        if (titleFragment != null) {
            titleFragment.setBack(true);
        }
    }

    public void openSettingAlarmAdd(ArrayList<Integer> possessionPointIdList,
                                    int top,
                                    int high,
                                    MailConfEntity.WAVE_ALARM_SIZE waveAlarmSize,
                                    MailConfEntity.WAVE_ALARM_CONDITION waveAlarmCondition,
                                    String memo) {
        MainActivity activity = mActivityRef.get();
        if (activity == null) {
            return;
        }
        updateData();
        ViewUtil.showAllowingStateLoss(
            SettingAlarmAddDialogFragment.newInstance(
                possessionPointIdList, top, high, waveAlarmSize, waveAlarmCondition, memo),
            activity.getSupportFragmentManager(), null);
    }

    public void openConfirmRegist() {
        MainActivity activity = mActivityRef.get();
        if (activity == null) {
            return;
        }
        updateData();
        ConfirmRegistFragment fragment = new ConfirmRegistFragment();
        activity.getSupportFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.main_content, fragment).commitAllowingStateLoss();
        TitleBarFragment titleFragment = mTitleBarFragmentRef.get();
        if (titleFragment != null) {
            titleFragment.setBack(true);
        }
    }

    /**
     * Unlike most dialog openers here, this one does not apply pending data first.
     */
    public void openRestoreUserModelDialog(RestoreUserDialogFragment.RestoreResultCallback dialog) {
        MainActivity activity = mActivityRef.get();
        if (activity == null) {
            return;
        }
        ViewUtil.showAllowingStateLoss(
            new RestoreUserDialogFragment(dialog), activity.getSupportFragmentManager(), null);
    }

    public void openConfirmAgreement() {
        MainActivity activity = mActivityRef.get();
        if (activity == null) {
            return;
        }
        updateData();
        ConfirmAgreementFragment fragment = new ConfirmAgreementFragment();
        activity
            .getSupportFragmentManager()
            .beginTransaction()
            .addToBackStack(null)
            .replace(R.id.main_content, fragment)
            .commitAllowingStateLoss();

        TitleBarFragment titleFragment = mTitleBarFragmentRef.get();
        if (titleFragment != null) {
            titleFragment.setBack(true);
        }
    }

    public void openTermsOfUseModalWindow() {
        MainActivity activity = mActivityRef.get();
        if (activity == null) {
            return;
        }
        updateData();
        ViewUtil.showAllowingStateLoss(
            new TermsOfUseModalWindowDialogFragment(), activity.getSupportFragmentManager(), null);
    }

    /**
     * Uses plain show rather than showAllowingStateLoss, so it must run before the activity saves
     * its state.
     */
    public void openConfirmDialog(String title, String tag) {
        MainActivity activity = mActivityRef.get();
        if (activity == null) {
            return;
        }
        updateData();
        ConfirmDialogFragment.newInstance(title, tag).show(activity.getSupportFragmentManager(), null);
    }

    public void openCopyrightNoticeModalWindow() {
        MainActivity activity = mActivityRef.get();
        if (activity == null) {
            return;
        }
        updateData();
        ViewUtil.showAllowingStateLoss(
            new CopyrightNoticeModalWindowDialogFragment(), activity.getSupportFragmentManager(), null);
    }

    public void openPrivacyPolicyModalWindow() {
        MainActivity activity = mActivityRef.get();
        if (activity == null) {
            return;
        }
        updateData();
        ViewUtil.showAllowingStateLoss(
            new PrivacyPolicyModalWindowDialogFragment(), activity.getSupportFragmentManager(), null);
    }

    /**
     * Parses the current value and clamps it into min..max; e.g. min 0, max 10 and value "15"
     * shows 10, and text that is not a number, such as "abc", shows min.
     */
    public void openNumberPickerDialog(String title, int min, int max, String value, String rightUnit, int requestCode) {
        MainActivity activity = mActivityRef.get();
        if (activity == null) {
            return;
        }

        int valueInt;
        try {
            valueInt = Integer.parseInt(value);
            if (max < valueInt) {
                valueInt = max;
            } else if (valueInt < min) {
                valueInt = min;
            }
        } catch (NumberFormatException e) {
            valueInt = min;
        }

        CustomNumberPickerDialogFragment.newInstanceForNumber(title, min, max, valueInt, rightUnit, requestCode).show(activity.getSupportFragmentManager(), null);
    }

    public void openNativeLoginAlreadyUserModalWindow() {
        MainActivity activity = mActivityRef.get();
        if (activity == null) {
            return;
        }
        updateData();
        ViewUtil.showAllowingStateLoss(
            new NativeLoginAlreadyUserModalWindowDialogFragment(), activity.getSupportFragmentManager(), null);
    }

    public void openNativeLoginNewUserModalWindow() {
        MainActivity activity = mActivityRef.get();
        if (activity == null) {
            return;
        }
        updateData();
        ViewUtil.showAllowingStateLoss(
            new NativeLoginNewUserModalWindowDialogFragment(), activity.getSupportFragmentManager(), null);
    }

    public void openNativeLoginWebViewModalWindow(NativeLoginWebViewModalWindowDialogFragment.TYPE type) {
        MainActivity activity = mActivityRef.get();
        if (activity == null) {
            return;
        }
        updateData();
        ViewUtil.showAllowingStateLoss(
            NativeLoginWebViewModalWindowDialogFragment.getInstance(type), activity.getSupportFragmentManager(), null);
    }


    /**
     * Splits the value into a whole part and one decimal digit. E.g. "2.35" gives whole 2, and the
     * fraction 0.35 shifted to 3.5 rounds up to 4; each part is then clamped into min..max and
     * decMin..decMax. Unparsable text uses min and decMin, and nothing is shown without an
     * activity.
     */
    public void openFloatPickerDialog(String title, int min, int max, String rightUnit, int decMin, int decMax, String value, String unit, int requestCode) {
        MainActivity activity = mActivityRef.get();

        int valueInt;
        try {
            // The cast truncates toward zero, so "-1.5" gives -1 before clamping.
            valueInt = (int) Float.parseFloat(value);
        } catch (NumberFormatException e) {
            valueInt = min;
        }
        int valueDec;
        try {
            float valueDecFloat = Float.parseFloat(value);
            BigDecimal valueDecFloatPart =
                    new BigDecimal(Float.toString(valueDecFloat)).remainder(BigDecimal.ONE);
            BigDecimal valueDecFloatPartShift = valueDecFloatPart.movePointRight(1);
            valueDec = valueDecFloatPartShift.setScale(0, RoundingMode.CEILING).intValue();
        } catch (NumberFormatException e) {
            valueDec = decMin;
        }

        if (activity != null) {
            if (max < valueInt) {
                valueInt = max;
            } else if (valueInt < min) {
                valueInt = min;
            }
            if (decMax < valueDec) {
                valueDec = decMax;
            } else if (valueDec < decMin) {
                valueDec = decMin;
            }
            CustomNumberPickerDialogFragment.newInstanceForFloat(title, min, max, valueInt, rightUnit, decMin, decMax, valueDec, unit, requestCode).show(activity.getSupportFragmentManager(), null);
        }

    }

    /**
     * Also opened automatically for logged-out users on the main screen and after forced logouts.
     */
    public void openLoginModalWindow() {
        MainActivity activity = mActivityRef.get();
        if (activity == null) {
            return;
        }
        updateData();
        ViewUtil.showAllowingStateLoss(
            new NativeLoginModalWindowDialogFragment(), activity.getSupportFragmentManager(), null);
    }

    /**
     * BUY_SUBSCRIPTION scenes come here with TYPE.NORMAL and false.
     */
    public void openSubscriptionModalWindow(SubscriptionModalWindowDialogFragment.TYPE type, boolean isRegular) {
        MainActivity activity = mActivityRef.get();
        if (activity == null) {
            return;
        }
        updateData();
        ViewUtil.showAllowingStateLoss(
            SubscriptionModalWindowDialogFragment.newInstance(type, isRegular), activity.getSupportFragmentManager(), null);
    }

    /**
     * The map UI lives as a bottom sheet inside the main layout, so opening it only expands that
     * sheet; no fragment or back stack entry is added.
     */
    public void openMapUIModalWindow() {
        MainActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        BottomSheetBehavior dialog = BottomSheetBehavior.from(ViewUtil.findViewById(activity, View.class, R.id.map_ui_modal_dialog_fragment));
        dialog.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * Opens the store's subscription management page for this package and the given subscription
     * id.
     */
    public void openSubscriptionInStore(String subscriptionId) {
        final MainActivity activity = mActivityRef.get();
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
            "http://play.google.com/store/account/subscriptions?package="
                + activity.getPackageName() + "&sku=" + subscriptionId));
        activity.startActivity(intent);
    }

    public void openAppTrialModalWindow() {
        MainActivity activity = mActivityRef.get();
        if (activity == null) {
            return;
        }
        updateData();
        new AppTrialModalWindowDialogFragment().show(activity.getSupportFragmentManager(), null);
    }

    public void openPresentApplyModalWindow() {
        MainActivity activity = mActivityRef.get();
        if (activity == null) {
            return;
        }
        updateData();
        ViewUtil.showAllowingStateLoss(
            new PresentApplyModalWindowDialogFragment(), activity.getSupportFragmentManager(), null);
    }

    public void openPresentConfirmModalWindow() {
        MainActivity activity = mActivityRef.get();
        if (activity == null) {
            return;
        }
        updateData();
        ViewUtil.showAllowingStateLoss(
            new PresentConfirmModalWindowDialogFragment(), activity.getSupportFragmentManager(), null);
    }

    public void openEmergencyModalWindow() {
        MainActivity activity = mActivityRef.get();
        if (activity == null) {
            return;
        }
        updateData();
        ViewUtil.showAllowingStateLoss(
            new EmergencyModalWindowDialogFragment(), activity.getSupportFragmentManager(), null);
    }

    // このメソッドは極力使用しないこと
    @Deprecated
    public void openWebViewModalWindow(String url, String title) {
        MainActivity activity = mActivityRef.get();
        if (activity == null) {
            return;
        }
        updateData();
        ViewUtil.showAllowingStateLoss(
            WebViewModalWindowDialogFragment.newInstance(url, title),
            activity.getSupportFragmentManager(), null);
    }

    public void openForecastModalWindow(TideForecastCustomView.TYPE type,
                                        int days,
                                        String area,
                                        String person,
                                        String posessionId,
                                        Date forecastDate,
                                        TideForecastCustomView.TRANSITION_SRC src) {
        MainActivity activity = mActivityRef.get();
        if (activity == null) {
            return;
        }
        updateData();
        ViewUtil.showAllowingStateLoss(
            ForecastModalWindowDialogFragment.newInstance(
                type, days, area, person, posessionId, forecastDate, src),
            activity.getSupportFragmentManager(), null);
    }

    /**
     * Same dialog as the overload above, with tracking page and event names set on the fragment
     * before it is shown.
     */
    public void openForecastModalWindow(TideForecastCustomView.TYPE type,
                                        int days,
                                        String area,
                                        String person,
                                        String posessionId,
                                        Date forecastDate,
                                        TideForecastCustomView.TRANSITION_SRC src,
                                        TrackingManager.PAGE_VIEW_NAME[] pages,
                                        TrackingManager.EVENT_NAME[] plusEvents,
                                        TrackingManager.EVENT_NAME last) {
        MainActivity activity = mActivityRef.get();
        if (activity == null) {
            return;
        }
        updateData();
        ForecastModalWindowDialogFragment fragment =
            ForecastModalWindowDialogFragment.newInstance(
                type, days, area, person, posessionId, forecastDate, src);
        fragment.setPageViewNames(pages);
        fragment.setEventNames(plusEvents);
        fragment.setHelpEvent(last);
        ViewUtil.showAllowingStateLoss(fragment, activity.getSupportFragmentManager(), null);
    }

    /**
     * A plain dialog built with the activity rather than a DialogFragment, so the FragmentManager
     * does not restore it after recreation.
     */
    public void openDetailSearchPointResult(List<PointListEntity> pointIdList, boolean isNeedConfirm, String keyWord) {

        final MainActivity activity = mActivityRef.get();
        if (activity == null) {
            return;
        }
        DialogSearchResultAll search = new DialogSearchResultAll(activity, pointIdList, isNeedConfirm, keyWord);
        search.show();

    }

    public void openFeatureTideModalWindow(int featureTideId) {
        MainActivity activity = mActivityRef.get();
        if (activity == null) {
            return;
        }
        updateData();
        ViewUtil.showAllowingStateLoss(
            FeatureTideModalWindowDialogFragment.newInstance(featureTideId),
            activity.getSupportFragmentManager(), null);
    }

    public void openTideInformationEditModalWindow(PointDetailTideInformationOrder.DETAIL_TYPE type) {
        MainActivity activity = mActivityRef.get();
        if (activity == null) {
            return;
        }
        updateData();
        ViewUtil.showAllowingStateLoss(
            TideInformationEditModalWindowDialogFragment.newInstance(type), activity.getSupportFragmentManager(), null);
    }

    public void openHelpModalWindow(int helpId) {
        MainActivity activity = mActivityRef.get();
        if (activity == null) {
            return;
        }
        updateData();
        ViewUtil.showAllowingStateLoss(
            HelpModalWindowDialogFragment.newInstance(helpId), activity.getSupportFragmentManager(), null);
    }

    public void openDatePicker(int min, int max, int value) {

        MainActivity activity = mActivityRef.get();
        if (activity == null) {
            return;
        }
        ViewUtil.showAllowingStateLoss(
                DatePickerDialogFragment.newInstance(min, max, value), activity.getSupportFragmentManager(), null);

    }

    public void openAreaSelector(boolean isMulti, String selectedAreaIdList) {

        MainActivity activity = mActivityRef.get();
        if (activity == null) {
            return;
        }

        ViewUtil.showAllowingStateLoss(
                AreaSelectDialogFragment.newInstance(isMulti, selectedAreaIdList),
                activity.getSupportFragmentManager(), null);

    }

    public void openForeignAreaSelector(String selectedAreaIdList) {

        MainActivity activity = mActivityRef.get();
        if (activity == null) {
            return;
        }

        ViewUtil.showAllowingStateLoss(
                ForeignAreaSelectDialogFragment.newInstance(selectedAreaIdList),
                activity.getSupportFragmentManager(), null);

    }

    public void openPrefectureSelector(boolean isMulti, String selectedPrefectureIdList) {
        MainActivity activity = mActivityRef.get();
        if (activity == null) {
            return;
        }
        ViewUtil.showAllowingStateLoss(
                PrefectureSelectDialogFragment.newInstance(isMulti, selectedPrefectureIdList), activity.getSupportFragmentManager(), null);
    }


    public void openPrefectureSearchResultSelector(ArrayList<String> areas ,String title , int viewType, String position) {

        MainActivity activity = mActivityRef.get();
        if (activity == null) {
            return;
        }
        PrefectureSelectDialogFragment selector = PrefectureSelectDialogFragment.newInstanceCategorySearch( areas ,title , viewType, position);
        selector.show(activity.getSupportFragmentManager(), null);

    }

    public void openVideoHistorySelector(ArrayList<StreamingVideoEntity> history) {
        MainActivity activity = mActivityRef.get();
        if (activity == null) {
            return;
        }
        VideoHistoryDialogFragment.newInstance(history).show(activity.getSupportFragmentManager(), null);
    }

    /**
     * MoviePlayerActivity builds its own launch intent for the URL.
     */
    public void openWebViewMoviePlayer(String url) {
        MainActivity activity = mActivityRef.get();
        if (activity == null) {
            return;
        }
        activity.startActivity(MoviePlayerActivity.getBootableIntent(url, activity));
    }

    /**
     * The intent ends up with the URL and the MIME type video/mp4, since setDataAndType replaces
     * what setData set; without a matching app an information dialog appears instead.
     */
    public void openVideoViewMoviePlayer(String url) {
        MainActivity activity = mActivityRef.get();
        if (activity == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        intent.setDataAndType(Uri.parse(url), "video/mp4");

        if (ContextUtil.isExistActivity(intent, activity)) {
            activity.startActivity(intent);
        } else {
            openSmallInformationDialog(activity.getString(R.string.small_information_message_not_found_video_app));
        }
    }

    /**
     * Empty URLs are ignored; everything else goes to an external video app.
     */
    public void openBestMoviePlayer(String url) {
        if (OtherUtil.isEmptyString(url)) {
            return;
        }
        openVideoViewMoviePlayer(url);
    }

    public void openMovieHistory(String recordId) {
        final MainActivity activity = mActivityRef.get();
        if (activity == null) {
            return;
        }
        ViewUtil.showAllowingStateLoss(
            MovieHistoryDialogFragment.newInstance(recordId), activity.getSupportFragmentManager(), null);
    }

    /**
     * mail must already be a full URI string, since it is parsed unchanged.
     */
    public void openMailApplication(String mail) {
        MainActivity activity = mActivityRef.get();
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(mail));

        if (ContextUtil.isExistActivity(intent, activity)) {
            activity.startActivity(intent);
        } else {
            openSmallInformationDialog(activity.getString(R.string.small_information_message_not_found_mail_app));
        }
        updateData();
    }

    public void openMapApplication(double geoIdLatitude, double geoIdLongitude, int radius, String label) {
        MainActivity activity = mActivityRef.get();
        if (activity == null) {
            return;
        }

        // E.g. latitude 10.5, longitude 20.25, label "Beach" and radius 15 give
        // geo:10.5,20.25?q=10.5,20.25(Beach)?z=15.
        Uri uri = Uri.parse(
                SharedStringBuilder
                        .get()
                        .append("geo:")
                        .append(geoIdLatitude)
                        .append(',')
                        .append(geoIdLongitude)
                        .append("?q=")
                        .append(geoIdLatitude)
                        .append(',')
                        .append(geoIdLongitude)
                        .append('(')
                        .append(label)
                        .append(')')
                        .append("?z=")
                        .append(radius)
                        .toString());


        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (ContextUtil.isExistActivity(intent, activity)) {
            activity.startActivity(intent);
        } else {
            openSmallInformationDialog(activity.getString(R.string.small_information_message_not_found_map_app));
        }
        updateData();
    }

    public void openRouteApplication(double latitude, double longitude, Constants.ROUTE_TYPE type) {
        MainActivity activity = mActivityRef.get();
        if (activity == null) {
            return;
        }

        // WALK selects "w"; every other route type selects "d".
        String typeString;
        switch (type) {
            case WALK:
                typeString = "w";
                break;
            default:
                typeString = "d";
        }

        Uri uri = Uri.parse(
                SharedStringBuilder
                        .get()
                        .append("https://maps.google.com/maps?")
                        .append("daddr=")
                        .append(latitude)
                        .append(',')
                        .append(longitude)
                        .append("&dirflg=")
                        .append(typeString)
                        .toString());

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Pinned to the named maps activity, so only that app can handle it; without it the
        // not-found dialog appears.
        intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        intent.setData(uri);
        if (ContextUtil.isExistActivity(intent, activity)) {
            activity.startActivity(intent);
        } else {
            openSmallInformationDialog(activity.getString(R.string.small_information_message_not_found_map_app));
        }
        updateData();
    }

    /**
     * Returns true only when an app was found and started.
     */
    public boolean openBrowserApplication(String url) {
        boolean ret = false;

        MainActivity activity = mActivityRef.get();
        if (activity == null) {
            return ret;
        }
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (ContextUtil.isExistActivity(intent, activity)) {
            activity.startActivity(intent);
            ret = true;
        } else {
            openSmallInformationDialog(activity.getString(R.string.small_information_message_not_found_browser_app));
        }
        updateData();
        return ret;
    }

    public void openMovieApplication(String url) {
        MainActivity activity = mActivityRef.get();
        if (activity == null) {
            return;
        }
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setDataAndType(uri, "video/mp4");
        if (ContextUtil.isExistActivity(intent, activity)) {
            activity.startActivity(intent);
        } else {
            openSmallInformationDialog(activity.getString(R.string.small_information_message_not_found_browser_app));
        }
        updateData();
    }

    /**
     * The package name comes from the passed context, while the activity does the launching.
     */
    public void openMyStore(Context context) {
        MainActivity activity = mActivityRef.get();
        if (activity == null) {
            return;
        }
        final String myPackageName = ContextUtil.getPackageInfo(context, 0).packageName;
        // Pass 0 tries the market: scheme and pass 1 the https store page; the first one that has
        // a handler starts and returns, and the not-found dialog appears only after both fail.
        for (int i = 0; i < 2; i++) {
            Uri uri = Uri.parse(
                (i == 0)
                    ? SharedStringBuilder
                          .get()
                          .append("market://details?id=")
                          .append(myPackageName)
                          .toString()
                    : SharedStringBuilder
                          .get()
                          .append("https://play.google.com/store/apps/details?id=")
                          .append(myPackageName)
                          .toString());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (ContextUtil.isExistActivity(intent, activity)) {
                activity.startActivity(intent);
                return;
            }
            if (i == 1) {
                openSmallInformationDialog(
                    activity.getString(R.string.small_information_message_not_found_market_app));
            }
        }
    }

    public void openSmallInformationDialog(String message) {
        openSmallInformationDialog(message, null);
    }

    public void openSmallInformationDialog(String message, String tag) {
        MainActivity activity = mActivityRef.get();
        if (activity == null) {
            return;
        }
        updateData();
        ViewUtil.showAllowingStateLoss(
            SmallInformationDialogFragment.newInstance(message, tag),
            activity.getSupportFragmentManager(), null);
    }

    /**
     * The three blocking dialogs share mNowFinishingDialog, so whichever opens first stays and
     * later requests of any of the three kinds are ignored until closeNowFinishingDialog.
     */
    public void openRequestVersionUpDialog() {
        MainActivity activity = mActivityRef.get();
        if (activity == null) {
            return;
        }
        if (mNowFinishingDialog == null) {
            mNowFinishingDialog = new RequestVersionUpDialogFragment();
            ViewUtil.showAllowingStateLoss(mNowFinishingDialog, activity.getSupportFragmentManager(), null);
        }
    }

    public void openOutOfServiceDialog() {
        MainActivity activity = mActivityRef.get();
        if (activity == null) {
            return;
        }
        if (mNowFinishingDialog == null) {
            mNowFinishingDialog = new OutOfServiceDialogFragment();
            ViewUtil.showAllowingStateLoss(mNowFinishingDialog, activity.getSupportFragmentManager(), null);
        }
    }

    public void openNetworkErrorDialog() {
        MainActivity activity = mActivityRef.get();
        if (activity == null) {
            return;
        }
        if (mNowFinishingDialog == null) {
            mNowFinishingDialog = new NetworkErrorDialogFragment();
            ViewUtil.showAllowingStateLoss(mNowFinishingDialog, activity.getSupportFragmentManager(), null);
        }
    }

    /**
     * Suppressed while a blocking dialog is up; it does not take the mNowFinishingDialog slot
     * itself.
     */
    public void openConfirmLogoutDialog(boolean isInitialize) {
        MainActivity activity = mActivityRef.get();
        if (activity == null) {
            return;
        }
        if (mNowFinishingDialog == null) {
            ViewUtil.showAllowingStateLoss(ConfirmLogoutDialogFragment.newInstance(isInitialize), activity.getSupportFragmentManager(), null);
        }
    }

    public void openUpdateAppDialog(UpdateAppDialogFragment.DialogUpdateAppListener listener) {
        MainActivity activity = mActivityRef.get();
        if (activity == null) {
            return;
        }
        if (mNowFinishingDialog == null) {
            ViewUtil.showAllowingStateLoss(UpdateAppDialogFragment.newInstance(listener), activity.getSupportFragmentManager(), null);
        }
    }
    
    /**
     * Paired by tag with closeNowProcessing, which posts a finish request event carrying the same
     * tag.
     */
    public void openNowProcessing(String tag) {
        MainActivity activity = mActivityRef.get();
        if (activity == null) {
            return;
        }
        ViewUtil.showAllowingStateLoss(
            NowProcessingDialogFragment.newInstance(tag), activity.getSupportFragmentManager(), null);
    }

    public void closeNowProcessing(String tag) {
        NowProcessingDialogFragment.OnRequestFinishNowProcessingDialogFragmentEvent event =
            new NowProcessingDialogFragment.OnRequestFinishNowProcessingDialogFragmentEvent();
        event.mTag = tag;
        EventBus.getDefault().post(event);
    }

    /**
     * Dismisses and clears the slot, so the next blocking dialog can open and onResume refreshes
     * again.
     */
    public void closeNowFinishingDialog() {
        if (mNowFinishingDialog != null) {
            mNowFinishingDialog.dismiss();
        }
        mNowFinishingDialog = null;
    }

    public void openEmergencyBar() {
        mIsOpendEmergencyBarFrame = true;
        updateEmergencyBar();
    }

    public void closeEmergencyBar() {
        mIsOpendEmergencyBarFrame = false;
        updateEmergencyBar();
    }

    /**
     * Needs the frame from the main layout; first-login mode hides the bar even when it was
     * requested open.
     */
    private void updateEmergencyBar() {
        if (isFirstLoginNow() || !mIsOpendEmergencyBarFrame) {
            mEmergencyBarFrame.setVisibility(View.GONE);
        } else {
            mEmergencyBarFrame.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Thin pass-through to the given TabHistoryManager.
     */
    public void pushHistory(TabHistoryManager manager, int position) {
        manager.pushHistory(position);
    }

    public int popHistory(TabHistoryManager manager) {
        return manager.popHistory();
    }

    public void requestBack() {
        requestBack(1, null, false);
    }

    public void requestBack(boolean skipMyTabHistoryBack) {
        requestBack(1, null, skipMyTabHistoryBack);
    }

    public void requestBack(int count, CheckContainer checkContainer) {
        requestBack(count, checkContainer, false);
    }

    /**
     * Back handling, first match wins: close an open drawer; let the fragment consume it; step
     * back a tab unless skipped; confirm unsaved edits; with an empty back stack ask whether to
     * finish; ignore once state is saved; otherwise pop count entries. On the splash screen it
     * goes straight to the finish question.
     */
    public void requestBack(int count, CheckContainer checkContainer, boolean skipMyTabHistoryBack) {
        MainActivity activity = mActivityRef.get();
        if (activity == null) {
            return;
        }

        if (mNowScreen == SCREEN.MAIN_SCREEN) {

            final DrawerLayout drawerLayout = ViewUtil.findViewById(
                activity, DrawerLayout.class, R.id.drawer_layout);
            if (drawerLayout.isDrawerOpen(Gravity.START)) {
                drawerLayout.closeDrawer(Gravity.START);
                return;
            }
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            Fragment fragment = fragmentManager.findFragmentById(R.id.main_content);
            if (fragment instanceof OnRequestBackCallback) {
                if (((OnRequestBackCallback) fragment).onRequestBack()) {
                    return;
                }
            }

            if (!skipMyTabHistoryBack && onTabBack()) {
                return;
            }

            if (isEditingInBack() && (checkContainer == null
                    || !checkContainer.mIsCheckedEditing)) {
                BackPack backPack = new BackPack();
                backPack.mCheckContainer = checkContainer;
                savePack(backPack);
                mConfirmDialogTag = OtherUtil.getUniqueString();
                ConfirmDialogFragment dialogFragment = ConfirmDialogFragment.newInstance(
                    activity.getString(R.string.confirm_finish_editing), mConfirmDialogTag);
                ViewUtil.showAllowingStateLoss(dialogFragment,
                    activity.getSupportFragmentManager(), null);
                return;
            }

            int backStackEntryCount = fragmentManager.getBackStackEntryCount();
            if (backStackEntryCount == 0) {
                ConfirmFinishDialogFragment fragment2 = new ConfirmFinishDialogFragment();
                ViewUtil.showAllowingStateLoss(fragment2, fragmentManager, null);
                return;
            }

            // Popping the back stack after the state is saved would throw, so Back is ignored
            // then.
            if (ViewUtil.isSavedFragmentState(fragmentManager)) {
                return;
            }

            // E.g. with 3 entries, count 1 pops index 2 and leaves 2; count 5 clamps to 0 and pops
            // everything, which also clears the back arrow.
            int entryIndex = backStackEntryCount - count;
            if (entryIndex < 0) {
                entryIndex = 0;
            }

            // Returning within the search scene turns the search button on again after
            // openPointDetail turned it off.
            if (mNowScene == SCENE.TIDE_SEARCH_POINT) {
                updateSearchButton(true);
            }

            FragmentManager.BackStackEntry entry =
                fragmentManager.getBackStackEntryAt(entryIndex);
            int entryId = entry.getId();
            fragmentManager.popBackStack(entryId, FragmentManager.POP_BACK_STACK_INCLUSIVE);

            if (entryIndex <= 0) {
                TitleBarFragment titleFragment = mTitleBarFragmentRef.get();
                if (titleFragment != null) {
                    titleFragment.setBack(false);
                }
            }

        } else {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();

            ConfirmFinishDialogFragment fragment2 = new ConfirmFinishDialogFragment();
            ViewUtil.showAllowingStateLoss(fragment2, fragmentManager, null);
        }
    }

    public void requestFinish() {
        MainActivity activity = mActivityRef.get();
        if (activity == null) {
            return;
        }
        activity.finish();
    }

    /**
     * The billing calls are forwarded to the activity; without one they return at once and the
     * callback is not invoked.
     */
    public void getSubscriptionItems(List<String> subscriptions, SubscriptionManager.OnGetItemsCallback callback) {
        MainActivity activity = mActivityRef.get();
        if (activity == null) {
            return;
        }
        activity.getSubscriptionItems(subscriptions, callback);
    }

    public void checkPurchasedSubscription(List<String> subscriptions, SubscriptionManager.OnPurchaseCallback callback) {
        MainActivity activity = mActivityRef.get();
        if (activity == null) {
            return;
        }
        activity.checkPurchasedSubscription(subscriptions, callback);
    }

    public void buySubscription(String subscriptionId, SubscriptionManager.OnPurchaseCallback callback) {
        MainActivity activity = mActivityRef.get();
        if (activity == null) {
            return;
        }
        activity.buySubscription(subscriptionId, callback);
    }

    /**
     * Picks the design key from the user type, skips when it is unchanged unless forced, then
     * reloads the wallpaper and passes the design context to the title bar.
     */
    public void updateDesign(boolean isForce) {

        if (mNowScreen != SCREEN.MAIN_SCREEN) {
            return;
        }

        MainActivity activity = mActivityRef.get();
        if (activity == null) {
            return;
        }
        String newDesign;
        UserData.USER_TYPE type = DataHolder.getInstance().mUserData.getUserType();
        // Temporary registration, no-charging and guest users get the default design value;
        // NORMAL, the trial types, SUPER_LIVE and any other type read the stored choice.
        switch (type) {
            case TEMPORARY_REGISTRATION:
            case NO_CHARGING:
            case GUEST:
                newDesign = PreferencesManager.getInstance().getDefaultString("PREF_KEY_DESIGN");
                break;
            case NORMAL:
            case APP_TRIAL:
            case WEB_TRIAL:
            case SUPER_LIVE:
            default:
                newDesign = PreferencesManager.getInstance().getString("PREF_KEY_DESIGN");
        }
        if (!isForce && newDesign.equals(mNowDesign)) {
            return;
        }
        mNowDesign = newDesign;
        DesignContext designContext = DesignManager.getInstance().getDesignContext(mNowDesign);

        ImageView wallpaper = ViewUtil.findViewById(activity, ImageView.class, R.id.wallpaper);
        // An empty wallpaper path clears the image and background and falls back to the plain
        // background color.
        if (!OtherUtil.isEmptyString(designContext.mWallpaerFullPath)) {
            ImageLoaderManager.draw(new File(designContext.mWallpaerFullPath), wallpaper);
        } else {
            ViewUtil.setBackground(wallpaper, null);
            wallpaper.setImageDrawable(null);
            wallpaper.setBackgroundResource(R.color.most_background_color);
        }
        // On the first pass from openMainScreen the title bar reference is not set yet, so the
        // null check is needed.
        if (mTitleBarFragmentRef != null) {
            TitleBarFragment fragment = mTitleBarFragmentRef.get();
            if (fragment != null) {
                fragment.updateDesign(designContext);
            }
        }

    }

    /**
     * Closes the drawer when a location search finishes while the search scene is current.
     */
    public void onEventMainThread(SearchLocationDialogFragment.SearchLocationDialogFragmentFinishedEvent event) {
        if (mNowScene == SCENE.TIDE_SEARCH_POINT) {

            DrawerLayout drawerLayout = mMenuDrawerLayoutRef.get();
            if (drawerLayout == null) {
                return;
            }
            if (drawerLayout.isDrawerOpen(Gravity.START)) {
                drawerLayout.closeDrawer(Gravity.START);
            }
        }
    }

    /**
     * A matching tag resumes the saved scene or back request with the editing check marked done.
     * loadPack runs before the answer is checked, so a negative answer discards the pending
     * request and frees the slot.
     */
    public void onEventMainThread(ConfirmDialogFragment.ConfirmDialogFragmentFinishedEvent event) {
        if (event.mTag.equals(mConfirmDialogTag)) {

            Pack pack = loadPack();
            if (event.mIsPositive) {
                if (pack.mType == Pack.TYPE_SCENE) {
                    ScenePack scenePack = (ScenePack) pack;
                    Bundle bundle = scenePack.mParameter;
                    CheckContainer checkContainer = scenePack.mCheckContainer;
                    if (checkContainer == null) {
                        checkContainer = new CheckContainer();
                    }
                    checkContainer.mIsCheckedEditing = true;

                    openScene(scenePack.mScene, bundle, checkContainer);

                } else if (pack.mType == Pack.TYPE_BACK) {
                    CheckContainer checkContainer = pack.mCheckContainer;
                    if (checkContainer == null) {
                        checkContainer = new CheckContainer();
                    }
                    checkContainer.mIsCheckedEditing = true;
                    requestBack(1, checkContainer);
                }
            }

        } else if (event.mIsPositive && event.mTag.equalsIgnoreCase("PUSH_TAG")) {
            MainActivity activity = mActivityRef.get();
            if (activity == null) {
                return;
            }
            if (DataHolder.getInstance().mUserData.isLogin()) {
                boolean isOk = PushRequestExecutor.execPushRequest(event.mValue);
                if (!isOk) {
                    openSmallInformationDialog(activity.getString(R.string.point_id_not_exits));
                }
            } else {
                openLoginModalWindow();
            }
        }
    }

    /**
     * Version-up and out-of-service results open their blocking dialogs. Any other failure opens
     * the network error dialog only during initialization while online, and otherwise falls
     * through to SUCCEEDED, which closes any blocking dialog.
     */
    public void onEventMainThread(ImportantDataProcess.ImportantDataProcessCheckAppVersionFinishedEvent event) {
        switch (event.mEvent.mResult) {
            case VERSION_UP_ERROR:
                openRequestVersionUpDialog();
                break;
            case OUT_OF_SERVICE:
                openOutOfServiceDialog();
                break;
            default:
                if (event.mIsInInitialize && event.mIsOnline) {
                    openNetworkErrorDialog();
                    break;
                }
                // fall through
            case SUCCEEDED:
                closeNowFinishingDialog();
                break;
        }
    }

    /**
     * Applies the stored important-data result once; further calls before the next result do
     * nothing.
     */
    private void updateData() {
        if (mImportantDataEvent != null) {
            ImportantDataProcess.updateLocalImportantData(mImportantDataEvent);
            mImportantDataEvent = null;
        }
    }

    /**
     * True only when the preference is 1 and the user is logged in.
     */
    public boolean isFirstLoginNow() {

        int firstLoginStatus =
            PreferencesManager.getInstance().getInt("PREF_KEY_IS_APPLICATION_FIRST_LOGIN");
        boolean isLogin = DataHolder.getInstance().mUserData.isLogin();
        if (firstLoginStatus == 1 && isLogin) {
            return true;
        }
        return false;
    }

    /**
     * A logged-out user still at value 1 gets the title bar and drawer back when on the main
     * screen, and the value is reset to 0, so a later login can enter first-login mode again
     * through openFirstLogin.
     */
    private void updateFirstLogin() {
        if (!DataHolder.getInstance().mUserData.isLogin()
                && PreferencesManager.getInstance().getInt("PREF_KEY_IS_APPLICATION_FIRST_LOGIN") == 1) {
            MainActivity activity = mActivityRef.get();
            if (activity == null) {
                return;
            }

            if (mNowScreen == SCREEN.MAIN_SCREEN) {
                ViewUtil.findViewById(activity, View.class, R.id.title_bar)
                        .setVisibility(View.VISIBLE);
                ViewUtil.findViewById(activity, DrawerLayout.class, R.id.drawer_layout)
                        .setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                updateEmergencyBar();
            }
            PreferencesManager.getInstance()
                    .edit()
                    .putInt("PREF_KEY_IS_APPLICATION_FIRST_LOGIN", 0)
                    .commit();
        }
    }

    /**
     * For a logged-in user whose value is not 2, it stores 1, opens point search and returns true.
     * openScene then sees value 1 and, unless it returns early, moves it to 2.
     */
    public boolean openFirstLogin(boolean isFromFragment) {
        if ((PreferencesManager.getInstance()
                .getInt("PREF_KEY_IS_APPLICATION_FIRST_LOGIN") != 2)
                && DataHolder.getInstance().mUserData.isLogin()) {
            PreferencesManager.getInstance()
                    .edit()
                    .putInt("PREF_KEY_IS_APPLICATION_FIRST_LOGIN", 1)
                    .commit();
            TransitionManager.getInstance().openScene(SCENE.TIDE_SEARCH_POINT, null);
            return true;
        }
        return false;
    }

    public void login(String name, int userType, int limitType) {
        login(name, userType, limitType, LOGOUT_TYPE.NORMAL);
    }

    /**
     * Logs in through UserData; if it still reports logged out, the given logout type handles it,
     * otherwise the design for the new user type is applied.
     */
    public void login(String name,
                      int userType,
                      int limitType,
                      TransitionManager.LOGOUT_TYPE logoutType) {
        UserData userData = DataHolder.getInstance().mUserData;
        userData.login(name, userType, limitType);


        if (!userData.isLogin()) {
            logout(logoutType);
            return;
        }

        updateDesign(true);
    }

    /**
     * The user-data and UI work runs through runOnUiThread, which runs it at once when already on
     * the UI thread and posts it otherwise, so the database and cache clearing below may happen
     * before or after it. Without an activity only the clearing runs.
     */
    public void logout(final LOGOUT_TYPE type) {
        MainActivity activity = mActivityRef.get();
        if (activity != null) {

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DataHolder.getInstance().mUserData.logout();
                    UserData.resetUserOperation();
                    // FORCE_CANCELLATION shows login without a notice; FORCE shows the logout
                    // notice; FORCE_WITH_APP_TRIAL_LIMIT shows login only on the main screen plus
                    // the trial-limit notice; NORMAL only resets data.
                    switch (type) {
                        case FORCE_CANCELLATION:
                            updateFirstLogin();
                            if (mNowScreen == TransitionManager.SCREEN.MAIN_SCREEN) {
                                openScene(SCENE.NEWS, null);
                            }
                            openLoginModalWindow();
                             // 退会処理のためSmallDialogは表示しない
                             break;
                        case FORCE:
                            updateFirstLogin();
                            openSmallInformationDialog(
                                    activity.getString(R.string.user_data_logout_message));
                            if (mNowScreen == TransitionManager.SCREEN.MAIN_SCREEN) {
                                openScene(SCENE.NEWS, null);
                            }
                            break;
                        case FORCE_WITH_APP_TRIAL_LIMIT:
                            updateFirstLogin();
                            if (mNowScreen == TransitionManager.SCREEN.MAIN_SCREEN) {
                                openScene(SCENE.NEWS, null);
                                openLoginModalWindow();
                            }
                            openSmallInformationDialog(
                                    activity.getString(R.string.user_data_logout_web_trial_limit_message));
                            break;
                        case NORMAL:
                        default:
                            break;
                    }
                    // The design is reapplied because the logged-out user type may use the default
                    // design.
                    if (mNowScreen == TransitionManager.SCREEN.MAIN_SCREEN) {
                        updateDesign(true);
                    }
                }
            });
        }

        DbHelper.clearUserData();
        DataHolder.getInstance().clearCache();
    }

    /**
     * Downgrades a web-trial user to NO_CHARGING on the UI thread. The tagged notice leads to the
     * agreement screen once it is closed, and on the main screen the design switches to the
     * default one.
     */
    public void changeUserTypeToNoChargingFromWebTrial() {
        MainActivity activity = mActivityRef.get();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DataHolder.getInstance().mUserData.setUserType(UserData.USER_TYPE.NO_CHARGING);
                openSmallInformationDialog(
                    activity.getString(R.string.user_data_logout_web_trial_limit_message), APP_LIMIT_DIALOG_TAG);
                if (mNowScreen == TransitionManager.SCREEN.MAIN_SCREEN) {
                    updateDesign(true);
                }
            }
        });
    }

    public void restartTrialLimitCheckProcess() {
        mBackgroundProcessManager.startTrialLimitCheckProcess(true);
    }

    public MainActivity getActivity() {
        return mActivityRef.get();
    }

    /**
     * Each matching result is stored and followed at once by a new run under a new tag, so the
     * chain continues as long as results come back with the current tag.
     */
    public void onEventMainThread(ImportantDataProcess.ImportantDataProcessFinishedEvent event) {
        if (event.mTag.equals(mImportantProcessTag)) {
            mImportantDataEvent = event;
            mImportantProcessTag = OtherUtil.getUniqueString();
            mBackgroundProcessManager.startImportantDataProcess(
                mImportantDataEvent, mImportantProcessTag);
        }
    }

    /**
     * Each finished tsunami check starts the next one with false.
     */
    public void onEventMainThread(TsunamiCheckTransactionProcess.TsunamiCheckTransactionProcessFinishedEvent event) {
        mBackgroundProcessManager.startTsunamiCheckTransactionProcess(false);
    }

    public static class NetworkTimeoutErrorEvent {

    }

    /**
     * Shown through ToastManager on the UI thread, so a burst of timeouts shows a single toast.
     */
    public void onEventMainThread(NetworkTimeoutErrorEvent event) {
        final MainActivity activity = mActivityRef.get();
        if (activity == null) {
            return;
        }

        // Toastはサブスレッドから利用できないのでメインスレッドで実行
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mToastManager.show(R.string.network_timeout_error_message,
                    activity.getApplicationContext());
            }
        });
    }

    /**
     * Closing the app-limit notice opens the agreement screen.
     */
    public void onEventMainThread(SmallInformationDialogFragment.SmallInformationDialogFragmentFinishedEvent event) {
        if (event.mTag.equals(mNetworkTimeoutErrorTag)) {
            mNetworkTimeoutErrorTag = null;
        }
        if (event.mTag.equals(APP_LIMIT_DIALOG_TAG)) {
            openConfirmAgreement();
        }
    }

    /**
     * Only an invalid member token leads to the login window with an explanation; other results
     * are ignored.
     */
    public void onEventMainThread(LogoutGmoApiProcess.LogoutGmoApiProcessFinishedEvent event) {
        if (event.mResult == NetCommonResponse.Result.INVALID_MEMBER_TOKEN) {
            MainActivity activity = mActivityRef.get();
            if (activity == null) {
                return;
            }
            updateFirstLogin();
            openLoginModalWindow();
            openSmallInformationDialog(
                activity.getString(R.string.user_data_logout_invaild_member_token));
        }
    }

    /**
     * Hands out the pending pack once and clears it, or returns null when there is none.
     */
    private Pack loadPack() {
        if (mSavedPack != null) {
            Pack scenePack = mSavedPack;
            mSavedPack = null;
            return scenePack;
        }
        return null;
    }

    /**
     * Only one pending pack is allowed; a second save before loadPack throws RuntimeException.
     */
    private void savePack(Pack pack) {
        if (mSavedPack != null) {
            throw new RuntimeException();
        }
        mSavedPack = pack;
    }

    /**
     * Shows one toast at a time and drops requests that come within 4000 milliseconds of the last
     * one shown.
     */
    private static class ToastManager {

        private Toast mToast;

        /**
         * -1 lets the first toast through, because any current time is at least 3999.
         */
        private long mLastTimeSerial = -1;

        private void show(@StringRes int resId, Context context) {

            // Times are in milliseconds. E.g. a toast at 1000 blocks one at 3000; one at 5000 is
            // shown, since 5000 is not below 5000.
            long nowTimeSerial = (new Date()).getTime();

            // Toastの通知要求が同時に複数回きたケース(他アプリへ復帰時など)は1回だけ見せる
            if (nowTimeSerial < (mLastTimeSerial + 4000)) {
                return;
            }

            mLastTimeSerial = nowTimeSerial;

            // Cancels the previous toast so that only the newest one is displayed.
            if (mToast != null) {
                mToast.cancel();
            }
            mToast = Toast.makeText(context, resId, Toast.LENGTH_SHORT);
            mToast.show();
        }

    }

    /**
     * Implemented by fragments that handle Back themselves; returning true stops requestBack
     * there.
     */
    public interface OnRequestBackCallback {

        public boolean onRequestBack();

    }

    /**
     * Fragments report unsaved edits: onIsEditing before a scene change and onIsEditingInBack
     * before going back.
     */
    public interface OnIsEditing {

        public boolean onIsEditing();

        public boolean onIsEditingInBack();

    }

    /**
     * Carries the "edits already confirmed" flag through the second call after the confirmation;
     * the private constructor keeps creation inside TransitionManager.
     */
    public class CheckContainer {

        private boolean mIsCheckedEditing;

        private boolean mIsFinishedSearchLocation;

        private CheckContainer() {
        }

    }

    /**
     * A deferred transition; mType tells the confirm handler whether to cast it to ScenePack or
     * treat it as a back request.
     */
    private static class Pack {

        public static final int TYPE_SCENE = 1;

        public static final int TYPE_BACK = 2;

        public int mType;

        public CheckContainer mCheckContainer;

    }

    private static class ScenePack extends Pack {

        public ScenePack() {
            super();
            mType = TYPE_SCENE;
        }

        public SCENE mScene;

        public Bundle mParameter;

    }

    private static class BackPack extends Pack {

        public BackPack() {
            super();
            mType = TYPE_BACK;
        }

    }

    /**
     * Checks the fragment actually in the main content area rather than mNowScene, so a point
     * detail pushed over search counts as not searching.
     */
    public boolean isSearchOn() {
        if (mActivityRef.get().getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof SearchPointFragment) {
            return true;
        }
        return false;
    }

    public boolean isPointDetailOn() {
        if (mActivityRef.get().getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof PointDetailFragment) {
            return true;
        }
        return false;
    }

    /**
     * Uses the recorded scene, so it stays true while a detail is pushed over the news scene.
     */
    public boolean isNewsOn() {
        if (getNowScene() == SCENE.NEWS) {
            return true;
        }
        return false;
    }

    public enum LOGOUT_TYPE {

        NORMAL,

        FORCE,

        FORCE_WITH_APP_TRIAL_LIMIT,

        FORCE_CANCELLATION

    }

    public void openSettingGPS() {
        MainActivity activity = mActivityRef.get();
        if (activity == null) {
            return;
        }
        Intent transitionSettingGPS = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        activity.startActivity(transitionSettingGPS);
    }

    /**
     * Returns false only when no activity was ever set; a collected activity returns true without
     * showing anything. The dialog carries the request under "PUSH_TAG" for the confirm handler.
     */
    public boolean openPushConfirm(String title, String message, PushRequestExecutor.PushRequest pushRequest) {
        if (mActivityRef == null) {
            return false;
        }
        final MainActivity activity = mActivityRef.get();
        if (activity == null) {
            return true;
        }
        ConfirmDialogFragment confirmDialog = ConfirmDialogFragment.newInstance(title, message, "PUSH_TAG", pushRequest);
        ViewUtil.showAllowingStateLoss(confirmDialog,
                activity.getSupportFragmentManager(), null);
        return true;
    }

    /**
     * Does nothing for text that URLUtil.isValidUrl rejects.
     */
    public void openBrowser(String pushUrl) {
        final MainActivity activity = mActivityRef.get();
        Uri uri = Uri.parse(pushUrl);
        if (activity == null || !URLUtil.isValidUrl(pushUrl)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        activity.startActivity(intent);

    }
    /**
     * Consumes isFirstLogin once and opens point search.
     */
    public void openSearchScreenWhenFirstLogin() {

        if (isFirstLogin) {
            isFirstLogin = false;
            TransitionManager.getInstance().openScene(TransitionManager.SCENE.TIDE_SEARCH_POINT, null);
        }
    }

    /**
     * お試し購入したか確認
     */
    public void checkTrialItem(SubscriptionHelper.OnCheckTrialCallback callback) {
        // Asks the activity whether the trial item was bought; without an activity the callback is
        // not invoked.
        final MainActivity activity = mActivityRef.get();
        if (activity == null) {
            return;
        }
        activity.checkTrialItems(callback);
    }
}
