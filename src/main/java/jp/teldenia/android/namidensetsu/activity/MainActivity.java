/*
 * Drives app startup and hands screen navigation to TransitionManager. onCreate restores or
 * initializes navigation state, wires the push notification listeners, optionally checks for an
 * app update, then chains the notification prompt, the location prompt and the config load. While
 * the splash screen shows, a timer eases a progress bar toward a limit that
 * OnCompletedProcessEvent raises, and goMainScreen opens the main screen only once initialization
 * has finished, the one-second minimum splash time has passed and the activity is resumed.
 * EventBus handlers, registered in onStart, feed progress, splash-image and browser-login results
 * back in, and the billing calls are forwarded to SubscriptionManager.
 */
package jp.teldenia.android.namidensetsu.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.WindowCompat;
import androidx.fragment.app.Fragment;

import com.onesignal.Continue;
import com.onesignal.OneSignal;
import com.onesignal.notifications.IDisplayableNotification;
import com.onesignal.notifications.INotification;
import com.onesignal.notifications.INotificationLifecycleListener;
import com.onesignal.notifications.INotificationWillDisplayEvent;
import com.tbruyelle.rxpermissions2.RxPermissions;

import de.greenrobot.event.EventBus;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import jp.teldenia.android.namidensetsu.NamidensetsuApplication;
import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.billing.SubscriptionHelper;
import jp.teldenia.android.namidensetsu.billing.SubscriptionManager;
import jp.teldenia.android.namidensetsu.customview.GoogleMapViewCustomView;
import jp.teldenia.android.namidensetsu.customview.cling_view.TutorialManager;
import jp.teldenia.android.namidensetsu.data.CheckAppVersionData;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.data.LoginData;
import jp.teldenia.android.namidensetsu.data.LoginUserStateData;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;
import jp.teldenia.android.namidensetsu.dialog.AlertDialogFragment;
import jp.teldenia.android.namidensetsu.dialog.AlertDialogFragmentManager;
import jp.teldenia.android.namidensetsu.fragment.NativeLoginAlreadyUserModalWindowDialogFragment;
import jp.teldenia.android.namidensetsu.fragment.NativeLoginModalWindowDialogFragment;
import jp.teldenia.android.namidensetsu.fragment.PermissionDialogFragment;
import jp.teldenia.android.namidensetsu.fragment.UpdateAppDialogFragment;
import jp.teldenia.android.namidensetsu.location.LocationHelper;
import jp.teldenia.android.namidensetsu.net.ImageLoaderManager;
import jp.teldenia.android.namidensetsu.net.NetCommonResponse;
import jp.teldenia.android.namidensetsu.preferences.PreferencesManager;
import jp.teldenia.android.namidensetsu.process.ContinuousLoginProcess;
import jp.teldenia.android.namidensetsu.process.ImportantDataProcess;
import jp.teldenia.android.namidensetsu.process.InitializeProcess;
import jp.teldenia.android.namidensetsu.process.LoginTokenGmoApiProcess;
import jp.teldenia.android.namidensetsu.push.DeviceTokenManager;
import jp.teldenia.android.namidensetsu.push.NotificationServiceExtension;
import jp.teldenia.android.namidensetsu.tracking.TrackingManager;
import jp.teldenia.android.namidensetsu.util.NetworkUtil;
import jp.teldenia.android.namidensetsu.util.OtherUtil;
import jp.teldenia.android.namidensetsu.util.SharedStringBuilder;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements UpdateAppDialogFragment.DialogUpdateAppListener {
    /**
     * Holds the most recent instance, assigned in onCreate and never cleared here; onDestroy ends
     * the whole process instead.
     */
    public static MainActivity mainActivity;
    /**
     * Serves both as the query parameter name in a browser login link and as the preference key of
     * the code that link must carry.
     */
    public static final String CODE = "code";
    public static final String MEMBER_TOKEN = "member_token";
    private NamidensetsuApplication mApplication;
    private OnBackPressListener mBackPressListener;
    private static final String KEY_TRANSITION_MANAGER = "KEY_TRANSITION_MANAGER";
    private Handler mHandler;
    private Runnable mWaitRunnable;
    /**
     * These flags and mIsResumed gate goMainScreen; each is only ever set to true in this class,
     * never reset.
     */
    private boolean mIsElapsedMinimumTime;
    private boolean mIsCompletedInitializeProcess;
    private Runnable mCompletedRunnable;
    private boolean mIsCompletedProgress;
    private boolean mIsResumed;
    private PermissionDialogFragment mPermissionDialog;
    private SubscriptionManager mSubscriptionManager;
    private long mStartLoadingTime = 0;
    /**
     * Images for 0 to 99 percent in ten-point buckets; the index is the whole percent divided by
     * this array's length, so the length of ten also sets the bucket size.
     */
    private static final int[] PROGRESS_IMAGE_RESIDS = {
            R.mipmap.empty, R.mipmap.progress_bar_10, R.mipmap.progress_bar_20,
            R.mipmap.progress_bar_30, R.mipmap.progress_bar_40, R.mipmap.progress_bar_50,
            R.mipmap.progress_bar_60, R.mipmap.progress_bar_70, R.mipmap.progress_bar_80,
            R.mipmap.progress_bar_90,
    };
    private ImageView mProgressImage;
    private TextView mProgressNumber;
    private Timer mProgressTimer;
    private RxPermissions rxPermissions;
    /**
     * mNowProgress is the percent on screen, eased toward mLimitProgress; the limit is raised by
     * finished processes and capped at 99, so only completion shows 100.
     */
    private float mNowProgress;
    private int mLimitProgress;

    /**
     * Push action whose click arrived while not resumed; onResume replays and clears it.
     */
    private String notificationData;
    private String TAG = "MainActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Start of the launch, used by the init-finished handler to report launch duration.
        mStartLoadingTime = System.currentTimeMillis();
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        WindowCompat.setDecorFitsSystemWindows(this.getWindow(), false);

        rxPermissions = new RxPermissions(this);
        // 自分のActivityを設定する
        TransitionManager.getInstance().setNowActivity(this);

        // super.onCreate can reattach saved fragments, which reaches onAttachFragment and so
        // TransitionManager, so the activity is registered with it beforehand.
        super.onCreate(savedInstanceState);

        mApplication = ((NamidensetsuApplication) getApplication());

        // デバイストークンを更新
        DeviceTokenManager.getInstance().updateDeviceToken(this);

        // チュートリアルの準備
        TutorialManager.initTutorialManager(this);

        // A fresh launch initializes navigation; a recreation restores the bundle that
        // onSaveInstanceState stored under KEY_TRANSITION_MANAGER.
        if (savedInstanceState == null) {
            // 初期化
            TransitionManager.getInstance().initializeMainActivity();
        } else {
            // 状態を復元
            final Bundle bundle = savedInstanceState.getBundle(KEY_TRANSITION_MANAGER);
            TransitionManager.getInstance().onRestore(bundle);
        }

        // Notification Click Listener
        OneSignal.getNotifications().addClickListener((event) -> {
            Log.v(TAG, "INotificationClickListener.onClick fired");
            final INotification notification = event.getNotification();

            // Extract the action sent via "additionalData" in the Message.
            if (notification.getAdditionalData() != null) {
                String launchUrl = null;

                JSONObject data = notification.getAdditionalData();
                try {
                    // Without the action key the JSONException is logged and launchUrl stays null;
                    // that null is still passed to execPushRequest when resumed, or overwrites a
                    // stashed action when not.
                    launchUrl = data.getString(NotificationServiceExtension.ACTION_KEY);
                } catch (JSONException e) {
                    Log.v(TAG, "INotificationClickListener.getAdditionalData error with exception: " + e);
                }
                // While not resumed, the action is kept for onResume, so navigation only runs with
                // the activity in the foreground.
                if (mIsResumed) {
                    TransitionManager.getInstance().execPushRequest(launchUrl);
                } else {
                    notificationData = launchUrl;
                }
            }
        });
        OneSignal.getNotifications().addForegroundLifecycleListener(new INotificationLifecycleListener() {
            @Override
            public void onWillDisplay(INotificationWillDisplayEvent event) {
                Log.v(TAG, "INotificationLifecycleListener.onWillDisplay fired");

                IDisplayableNotification notification = event.getNotification();
                // preventDefault stops OneSignal from showing the notification itself when
                // sendToApp reports it handled.
                if (NotificationServiceExtension.sendToApp(getApplicationContext(), notification)) {
                    event.preventDefault();
                }
            }
        });

        TrackingManager.getInstance().onEventFirebase(TrackingManager.EVENT_NAME.APP, TrackingManager.PAGE_VIEW_NAME.SCREEN_LAUNCH);

        mainActivity = this;
        if (NetworkUtil.isOnline(this)) {
            long dontShowTime = PreferencesManager.getInstance().getLong("PREF_KEY_DO_NOT_SHOW_UPDATE_APP_TODAY");
            // Only a nonzero saved time that falls on today skips the update check; a stored 0, or
            // a time from yesterday, goes to checkUpdateApp, and then initTasks runs only through
            // onContinueApp. Offline the check is skipped.
            if (dontShowTime != 0 && (dontShowTime == 0 || DateUtils.isToday(dontShowTime))) {
                initTasks();
            } else {
                TransitionManager.getInstance().checkUpdateApp(this);
            }
        } else {
            initTasks();
        }
        // Runs whichever branch was taken above, so the permission prompts and config load are not
        // held back by the update check.
        checkPushPermission();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Login links are read only from intents delivered to the running activity, not from the
        // intent that created it.
        getMemberTokenLoginBrowser(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // onStop nulls the handler, so a new one is made on each start.
        if (mHandler == null) {
            mHandler = new Handler();
        }
        // Undone in onStop, or earlier by the init-finished handler.
        EventBus.getDefault().register(this);
        TransitionManager.getInstance().onStart();
    }

    @Override
    public void onContinueApp() {
        initTasks();
    }

    private void initTasks() {
        // From onCreate this runs before onStart, so the handler that writeSplashScreen posts to
        // must be created here.
        if (mHandler == null) {
            mHandler = new Handler();
        }
        mApplication.startInitializeProcess();
        if (TransitionManager.getInstance().getNowScreen() == TransitionManager.SCREEN.SPLASH_SCREEN) {
            // プログレス表示開始
            startProgress();
            // スプラッシュスクリーン書き込み
            writeSplashScreen();
        }
    }

    public boolean isShowDialogPermission() {
        // True only while the fragment exists, has a dialog, that dialog is showing and the
        // fragment isn't being removed.
        return mPermissionDialog != null && mPermissionDialog.getDialog() != null && mPermissionDialog.getDialog().isShowing() && !mPermissionDialog.isRemoving();
    }

    public void showDialogPermission() {
        if (!isShowDialogPermission()) {
            // A new fragment is made each time no dialog is showing; its callback opens the app
            // settings.
            mPermissionDialog = PermissionDialogFragment.newInstance();
            mPermissionDialog.setCallBack(() -> LocationHelper.goToSettings(MainActivity.this));
            ViewUtil.showAllowingStateLoss(mPermissionDialog, getSupportFragmentManager(), null);
        }
    }

    public boolean isGranted(String permission){
        // When LocationHelper.isMarshmallow() is false the permission counts as granted without
        // asking RxPermissions.
        return !LocationHelper.isMarshmallow() || rxPermissions.isGranted(permission);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning to the main screen gives the review screen a chance to open.
        if (TransitionManager.getInstance().getNowScreen() == TransitionManager.SCREEN.MAIN_SCREEN) {
            TransitionManager.getInstance().openReviewScreen();
        }
        mApplication.setAppRunning(true);
        mIsResumed = true;
        // Replays a click stashed while paused, then clears it so it runs once.
        if (notificationData != null) {
            TransitionManager.getInstance().execPushRequest(notificationData);
            notificationData = null;
        }
    }

    private void checkPushPermission() {
        // From API 33 posting notifications needs a runtime permission; otherwise the flow goes
        // straight to the location check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            // The location check runs after this prompt's result, whether it succeeded or not, so
            // the two system prompts never overlap.
            OneSignal.getNotifications().requestPermission(false, Continue.with(r -> {
                if (r.isSuccess()) {
                    final Boolean accepted = r.getData();
                }
                checkLocationPermission();
            }));
        } else {
            checkLocationPermission();
        }
    }

    private void checkLocationPermission() {
        if (isGranted(Manifest.permission.ACCESS_FINE_LOCATION) && isGranted(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            GoogleMapViewCustomView.staticLocationEnable(true, this);
        } else {
            // Returning while the settings dialog is up also skips the config step at the end of
            // this method.
            if (isShowDialogPermission()) {
                return;
            }
            // requestEachCombined emits one result: granted only if both permissions are, and a
            // rationale flag if any still allows one, so a denial without rationale (for example,
            // denied permanently) leads to the settings dialog.
            rxPermissions
                    .requestEachCombined(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                    .subscribe(permission -> {
                        if (permission.granted) {
                            GoogleMapViewCustomView.staticLocationEnable(true, this);
                        } else if (!permission.shouldShowRequestPermissionRationale) {
                            showDialogPermission();
                        }
                    });
        }
        // Reached without waiting for the location answer; while the availability check is
        // CHECKING the splash stays locked, otherwise the config loads.
        if (ContinuousLoginProcess.forceCheckAvailable(false) == ContinuousLoginProcess.AVAILABILITY.CHECKING) {
            TransitionManager.getInstance().lockSplashScreenToHandlingChangePrice();
        } else {
            TransitionManager.getInstance().loadConfig();
        }
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // Checking again here covers the case where every other condition became true while the
        // activity was paused.
        TransitionManager.getInstance().onResume();
        goMainScreen();
    }

    @Override
    protected void onPause() {
        // Cleared first so push clicks during the pause are stashed and goMainScreen waits.
        mIsResumed = false;
        TransitionManager.getInstance().onPause();
        GoogleMapViewCustomView.staticLocationEnable(false, this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        // The init-finished handler may already have unregistered, hence the check.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        TransitionManager.getInstance().onStop();
        mApplication.stopInitializeProcess();
        mApplication.setAppRunning(false);
        // Stops the timer so no draw is posted to a stopped activity.
        finishProgress();
        if (mHandler != null) {
            // Drops the pending minimum-time runnable; onStart makes a fresh handler.
            mHandler.removeCallbacks(mWaitRunnable);
            mHandler = null;
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (mSubscriptionManager != null) {
            mSubscriptionManager.onOnDestroy();
        }
        DeviceTokenManager.getInstance().finish();
        // After super.onDestroy the process is killed, so statics such as mainActivity and the
        // singletons used here do not outlive this activity.
        super.onDestroy();
        // プロセスを強制終了させる
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        // onCreate reads this bundle back under the same key.
        super.onSaveInstanceState(outState);
        // TransitionManagerの状態を保存
        outState.putBundle(KEY_TRANSITION_MANAGER, TransitionManager.getInstance().onSave());
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        TransitionManager.getInstance().onAttachFragment(fragment);
    }

    @Override
    public void onBackPressed() {
        // A set listener replaces the default; super.onBackPressed is never called, so back never
        // finishes the activity directly here.
        if (mBackPressListener != null) {
            mBackPressListener.OnBackPress();
        } else {
            TransitionManager.getInstance().requestBack();
        }
    }

    public void setBackPressListener(final OnBackPressListener listener) {
        // Passing null restores TransitionManager.requestBack.
        mBackPressListener = listener;
    }

    /**
     * スプラッシュスクリーンの書き込みをする
     */
    private void writeSplashScreen() {
        // Null before the version check finishes, in which case the bundled splash image is drawn.
        final CheckAppVersionData checkAppVersionData = DataHolder.getInstance().mCheckAppVersionData;
        // スプラッシュ画像表示用ビューの取得
        final ImageView imageView = findViewById(R.id.splash_screen_image_view);
        // The black background is what remains visible if the local image can't be read.
        imageView.setBackgroundColor(Color.BLACK);

        if (checkAppVersionData == null || checkAppVersionData.getEntity() == null || !checkAppVersionData.getEntity().mIsUseSplashImage) {
            // 共通スプラッシュ画像を描画
            ImageLoaderManager.draw(R.mipmap.splash, imageView);
        } else {
            // ローカルのスプラッシュスクリーンを表示する
            FileInputStream fis = null;
            try {
                // Read from the app's internal files; a missing file is only logged, leaving the
                // black background.
                fis = getApplicationContext().openFileInput("splash_screen.jpg");
                imageView.setImageBitmap(BitmapFactory.decodeStream(fis));
            } catch (FileNotFoundException e) {
                DebugDevelopment.printStackTrace(e);
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        DebugDevelopment.printStackTrace(e);
                    }
                }
            }
        }
        // スプラッシュ画面表示中なら最低表示時間を待つ
        if (TransitionManager.getInstance().getNowScreen() == TransitionManager.SCREEN.SPLASH_SCREEN) {
            // 時間待ち
            if (mApplication.isCompletedInitializeProcess() || mIsCompletedInitializeProcess) {
                // If initialization finished before this call, the bar is shown at 100 and its
                // timer stopped straight away.
                startProgress();
                updateProgressDisplay(true);
                finishProgress();
            }
            // Marks the minimum splash time as passed, then tries to leave the splash.
            mWaitRunnable = new Runnable() {
                @Override
                public void run() {
                    MainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mIsElapsedMinimumTime = true;
                            goMainScreen();
                        }
                    });
                }
            };
            // The minimum splash time is one second counted from this call.
            mHandler.postDelayed(mWaitRunnable, 1000);
        }
        // The saved home selection is reset to 0 on every splash write.
        PreferencesManager.getInstance().edit().putInt("PREF_KEY_LAST_SELECT_MY_HOME", 0).commit();
    }

    /**
     * Writing the splash again once version data exists lets a locally stored splash image replace
     * the bundled one.
     */
    public void onEventMainThread(final ImportantDataProcess.ImportantDataProcessCheckAppVersionFinishedEvent event) {
        if (TransitionManager.getInstance().getNowScreen() == TransitionManager.SCREEN.SPLASH_SCREEN) {
            writeSplashScreen();
        }
    }

    @SuppressWarnings({"UnusedParameters", "unused"})
    public void onEventMainThread(final InitializeProcess.InitializeProcessFinishedEvent event) {
        // TimeUnit truncates to whole seconds before formatting, e.g. 2750 ms elapsed gives 2.
        String millisecond = OtherUtil.convertToIntWithTwoDecimal(TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - mStartLoadingTime));
        TrackingManager.getInstance().onEventFirebase(TrackingManager.EVENT_NAME.APP, TrackingManager.PAGE_VIEW_NAME.SCREEN_LAUNCH_TIME, millisecond);
        // From here until the next onStart no events reach this activity, including progress,
        // splash and login-token results.
        EventBus.getDefault().unregister(this);

        mIsCompletedInitializeProcess = true;
        updateProgressDisplay(true);
        finishProgress();
        // 時間待ち
        mCompletedRunnable = new Runnable() {
            @Override
            public void run() {
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mIsCompletedProgress = true;
                        goMainScreen();
                    }
                });
            }
        };
        mHandler.postDelayed(mCompletedRunnable, 1000);
    }

    public void goMainScreen() {
        if (TransitionManager.getInstance().getNowScreen() == TransitionManager.SCREEN.SPLASH_SCREEN) {
            // The app-level flag alone is enough when initialization finished earlier; otherwise
            // this activity's finish event plus its one-second delay are needed, always with the
            // minimum time passed and the activity resumed.
            if ((mApplication.isCompletedInitializeProcess() || (mIsCompletedInitializeProcess && mIsCompletedProgress)) && mIsElapsedMinimumTime && mIsResumed) {
                // レビュー画面への遷移をスプラッシュ画面からメイン画面への遷移時に差しこむ
                TransitionManager.getInstance().openReviewScreen();
                // メイン画面を開く
                TransitionManager.getInstance().openMainScreen();
            }
        }
    }

    private void startProgress() {
        // A non-null number view means the bar is already running; finishProgress clears it so a
        // later call starts over from 0.
        if (mProgressNumber != null) {
            return;
        }
        mLimitProgress = 0;
        mNowProgress = 0;
        final View progressBase = ViewUtil.findViewById(this, View.class, R.id.splash_screen_progress_base);
        progressBase.setVisibility(View.VISIBLE);
        mProgressImage = ViewUtil.findViewById(this, ImageView.class, R.id.splash_screen_progress);
        mProgressNumber = ViewUtil.findViewById(this, TextView.class, R.id.splash_screen_progress_number);
        updateProgressDisplay(false);

        mProgressTimer = new Timer();
        // Timer ticks on its own thread, so each draw is posted to the UI thread; the first comes
        // after 500 ms.
        mProgressTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateProgressDisplay(false);
                    }
                });
            }
        }, 500, 500);
    }

    private void finishProgress() {
        // Nulling the views makes updateProgressDisplay a no-op and lets startProgress run again.
        mProgressImage = null;
        mProgressNumber = null;
        if (mProgressTimer != null) {
            mProgressTimer.cancel();
            mProgressTimer = null;
        }
    }

    private void updateProgress(int delta) {
        DebugDevelopment.putLog(SharedStringBuilder.get().append("プログレス更新(").append(mLimitProgress).append("→").append(mLimitProgress + delta).append(")").toString());
        // Capped at 99, e.g. a limit of 90 plus 20 becomes 99; the log line shows the uncapped
        // sum.
        mLimitProgress = Math.min(mLimitProgress + delta, 99);
    }

    private void updateProgressDisplay(boolean isCompleted) {
        // Nothing to draw once the bar has been finished or before it starts.
        if (mProgressNumber == null) {
            return;
        }
        float now = mNowProgress;
        float ratio = 0.4f;
        float addByGoal = 0.4f;
        float addByTime = 0.6f;
        if (!isCompleted) {
            if (now < 40) {
                addByGoal = 2f;
                addByTime = 0.6f;
            } else if (now < 65) {
                addByGoal = 0.8f;
                addByTime = 0.4f;
            } else if (now < 85) {
                addByGoal = 0.6f;
                addByTime = 0.3f;
            } else {
                addByGoal = 0.4f;
                addByTime = 0.2f;
            }
            // Step per tick is (limit - now) / 27 clamped between addByTime and addByGoal: now 10
            // and limit 60 give 1.85, under the cap of 2; now 70 and limit 99 give 1.07, cut to
            // 0.6.
            ratio = Math.min(addByGoal, Math.max(((float) mLimitProgress - now) / 27.0f, addByTime));
            // The display never passes the limit, so with a limit of 0 it stays at 0 however many
            // ticks run.
            mNowProgress = Math.min(mNowProgress + ratio, mLimitProgress);
        } else {
            mNowProgress = 100f;
        }
        DebugDevelopment.putLog(SharedStringBuilder.get().append("プログレス描画(").append((int) mNowProgress).append("/").append(mLimitProgress).append(")").toString());
        if (mNowProgress < 100) {
            // The cast applies before the integer division, so 47.3 gives 47 / 10 = 4, the 40
            // image, and 99.9 gives 9, the 90 image.
            mProgressImage.setImageResource(PROGRESS_IMAGE_RESIDS[(int) mNowProgress / PROGRESS_IMAGE_RESIDS.length]);
        } else {
            mProgressImage.setImageResource(R.mipmap.progress_bar_100);
        }
        // The number is the truncated percent, so 99.9 shows 99.
        mProgressNumber.setText(getString(R.string.splash_screen_progress_number, (int) mNowProgress));
        mProgressNumber.invalidate();
    }

    @SuppressWarnings({"unused", "UnusedDeclaration"})
    public void onEventMainThread(final OnCompletedProcessEvent event) {
        // Raises the target that the timer eases toward.
        updateProgress(event.mNum);
    }

    public void getSubscriptionItems(List<String> productIds, SubscriptionManager.OnGetItemsCallback callback) {
        // Kept in the field so onDestroy can call onOnDestroy on it.
        mSubscriptionManager = SubscriptionManager.getInstance();
        // Without a manager the callback gets null at once, on the calling thread.
        if (mSubscriptionManager == null) {
            callback.onGetItems(null);
            return;
        }
        mSubscriptionManager.getItems(productIds, this, callback);
    }

    public void checkPurchasedSubscription(List<String> productIds, SubscriptionManager.OnPurchaseCallback callback) {
        mSubscriptionManager = SubscriptionManager.getInstance();
        if (mSubscriptionManager == null) {
            callback.onPurchase(null);
            return;
        }
        mSubscriptionManager.checkPurchased(productIds, this, callback);
    }

    public void buySubscription(String productId, SubscriptionManager.OnPurchaseCallback callback) {
        mSubscriptionManager = SubscriptionManager.getInstance();
        if (mSubscriptionManager == null) {
            callback.onPurchase(null);
            return;
        }
        mSubscriptionManager.buy(productId, this, callback);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void getMemberTokenLoginBrowser(Intent intent) {
        String action = intent.getAction();
        // Only view intents with a data URI are treated as login links.
        if(Intent.ACTION_VIEW.equals(action)){
            Uri data = intent.getData();
            if(data != null){
                String loginUriString = data.toString();
                String code = data.getQueryParameter(CODE);
                // The link's code must equal the one saved in preferences under the same key.
                if(code != null && code.equals(PreferencesManager.getInstance().getString(CODE))) {
                    String idMemberToken = "";
                    // URLDecoder turns '+' into a space, so links containing '+' take the token
                    // raw from the URI string instead.
                    if(!loginUriString.contains("+")) {
                        String encodedIDMemberToken = OtherUtil.getEncodedQueryParameter(data, MEMBER_TOKEN);
                        try {
                            if (!OtherUtil.isEmptyString(encodedIDMemberToken)) {
                                idMemberToken = URLDecoder.decode(encodedIDMemberToken, "UTF-8");
                            }
                        } catch (UnsupportedEncodingException e) {
                            // The token stays empty after this, so checkMemberToken still shows
                            // the failure dialog after the logout.
                            DebugDevelopment.printStackTrace(e);
                            // 例外が出たので強制ログアウト
                            TransitionManager.getInstance().logout(TransitionManager.LOGOUT_TYPE.NORMAL);
                        }
                    } else {
                        // "+"を含む場合はデコードせずにURL文字列から直接取り出す
                        int queryStartIndex = loginUriString.indexOf(MEMBER_TOKEN) + MEMBER_TOKEN.length() + 1;
                        // The start skips past "member_token="; for "...&member_token=ab+c&x=1"
                        // the rest is "ab+c&x=1", '&' is at 4, so the token is "ab+c"; with no
                        // later '&' the rest of the string is taken.
                        int queryEndIndex = loginUriString.substring(queryStartIndex, loginUriString.length()).indexOf("&");
                        queryEndIndex = queryEndIndex < 0 ? loginUriString.substring(queryStartIndex, loginUriString.length()).length() : queryEndIndex;
                        idMemberToken = loginUriString.substring(queryStartIndex, queryStartIndex + queryEndIndex);
                    }
                    checkMemberToken(idMemberToken);
                    // Cleared after use, so a repeated link with the earlier code no longer
                    // matches.
                    PreferencesManager.getInstance().edit().putString(CODE, "").commit();
                }
            }
        }
    }

    /**
     * The tag ties a token-login result to the latest request, and the token is kept for
     * checkLoginUser.
     */
    String mLoginTag = "";
    String mMemberToken = "";
    private void checkMemberToken(String memberToken) {
        // An empty token ends with a failure message whose button opens the news screen.
        if (TextUtils.isEmpty(memberToken)) {
            AlertDialogFragmentManager.showMessageSingle(getSupportFragmentManager(), getApplication(), getString(R.string.login_failure), new AlertDialogFragment.OnSelectListener() {
                @Override
                public void onSelect(final AlertDialogFragment dialog, final int button) {
                    openNewsScreen();
                }
            });
            return;
        }
        mLoginTag = OtherUtil.getUniqueString();
        mMemberToken = memberToken;
        // The result comes back through onEventMainThread with this tag.
        new LoginTokenGmoApiProcess(mLoginTag, memberToken).start();
    }

    public void onEventMainThread(final LoginTokenGmoApiProcess.LoginTokenGmoApiProcessFinishedEvent event) {
        // Results carrying another tag, such as an older request's, are ignored.
        if (event.mTag.equals(mLoginTag)) {
            if (event.mResult == NetCommonResponse.Result.SUCCEEDED) {
                checkLoginUser(event.mData);
            } else {
                AlertDialogFragmentManager.showMessageSingle(getSupportFragmentManager(), getApplication(), getString(R.string.token_failure), new AlertDialogFragment.OnSelectListener() {
                    @Override
                    public void onSelect(final AlertDialogFragment dialog, final int button) {
                        openNewsScreen();
                    }
                });
            }
        }
    }

    private void checkLoginUser(LoginUserStateData mData){
        // The token comes from the field set in checkMemberToken, not from the event.
        String memberToken = mMemberToken;
        int mJoinStatus = mData.mJoinStatus;
        int mIsSuperLive = mData.mIsSuperLive;
        String registrationDate = mData.mRegistrationDateText;

        // Login state is set in TransitionManager before processLogin runs.
        TransitionManager.getInstance().login(memberToken, mJoinStatus, mIsSuperLive);

        LoginData loginData = new LoginData();
        loginData.mJoinStatus = mJoinStatus;
        loginData.mIsSuperLive = mIsSuperLive;
        loginData.mRegistrationDate = registrationDate;
        loginData.mMemberToken = memberToken;

        NativeLoginAlreadyUserModalWindowDialogFragment dialog = null;
        // The already-user dialog, if one is open, is handed to processLogin.
        if (NativeLoginAlreadyUserModalWindowDialogFragment.sDialog != null) {
            dialog = NativeLoginAlreadyUserModalWindowDialogFragment.sDialog;
        }

        NativeLoginAlreadyUserModalWindowDialogFragment.processLogin(loginData, false, null, dialog);
    }

    private void openNewsScreen() {
        NativeLoginAlreadyUserModalWindowDialogFragment prevDialog = null;
        if (NativeLoginAlreadyUserModalWindowDialogFragment.sDialog != null) {
            prevDialog = NativeLoginAlreadyUserModalWindowDialogFragment.sDialog;
        }

        if (prevDialog != null) {
            // Any open already-user dialog is dismissed with no delay before switching to news.
            NativeLoginModalWindowDialogFragment.dismissDelayed(null, prevDialog, 0);
        }

        // ニュースに遷移
        TransitionManager.getInstance().openScene(TransitionManager.SCENE.NEWS, null);
    }

    /**
     * Set through setBackPressListener to take over the back key from TransitionManager.
     */
    public interface OnBackPressListener {
        void OnBackPress();
    }

    @SuppressWarnings("UnusedDeclaration")
    public static class OnCompletedProcessEvent {
        public int mNum;

        public OnCompletedProcessEvent(final int num) {
            mNum = num;
        }
    }

    public void checkTrialItems(SubscriptionHelper.OnCheckTrialCallback callback) {
        mSubscriptionManager = SubscriptionManager.getInstance();
        if (mSubscriptionManager == null) {
            // Without a manager the callback reports UNKNOWN_ERROR with false, at once.
            callback.onCheckTrialCompleted(SubscriptionHelper.OnCheckTrialCallback.RESULT.UNKNOWN_ERROR, false);
            return;
        }
        mSubscriptionManager.canTrial(this, callback);
    }
}
