/*
 * Gets a position fix for the caller from the fused location provider, tied to a fragment's
 * lifecycle. requestUpdate or onResume stores the callback and starts updates, after a permission
 * and settings check. Each incoming location first goes through choiceLocation, which keeps the
 * best fix by accuracy and age. It then goes through evalBestLocation, which decides whether that
 * fix is good enough to deliver. A 30-second timeout forces a final answer. After delivery the
 * callback is cleared and updates are stopped. If permission is missing, requestPermission asks
 * for it and calls requestUpdate again once it is granted.
 */
package jp.teldenia.android.namidensetsu.location;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.lang.ref.WeakReference;
import java.util.Date;

import jp.teldenia.android.namidensetsu.activity.MainActivity;
import jp.teldenia.android.namidensetsu.debug.DebugLocation;
import jp.teldenia.android.namidensetsu.process.BaseProcess;

public class LocationHelper {

    /**
     * Request code used when goToSettings opens the app's settings page.
     */
    public static final int SETTING_ACTIVITY = 105;
    /**
     * Request code for the system dialog that asks the user to change location settings.
     */
    public static final int REQUEST_CHECK_LOCATION = 1007;

    /**
     * The best fix so far. It is never reset to null, so a later request starts from the previous
     * fix.
     */
    private Location mBestLocation;
    /**
     * Created on the constructing thread, so the timeout runs on that thread's looper.
     */
    private Handler mHandler = new Handler();

    private OnUpdateLocationCallback mCallback;
    private Runnable mTimeout;
    /**
     * Wall-clock time of the last requestUpdate, used for the waiting thresholds in
     * evalBestLocation. onResume does not update it.
     */
    private long mRequestedTime;

    /**
     * A weak reference, so the helper does not keep the activity alive. Async listeners and the
     * timeout read it each time they run.
     */
    private WeakReference<FragmentActivity> mActivityRef;

    final RxPermissions rxPermissions;

    /**
     * True once updates have been registered. It blocks a second registration in updateLocation,
     * and is cleared when removal completes or the settings cannot be changed.
     */
    private boolean mIsRequestUpdateLocation;

    private FusedLocationProviderClient mFusedLocationClient;
    private SettingsClient mSettingsClient;

    private LocationRequest mLocationRequest;
    private LocationSettingsRequest mLocationSettingsRequest;

    private LocationCallback mLocationCallback;

    /**
     * The fragment must already be attached, because getActivity() and getContext() are read here.
     */
    public LocationHelper(Fragment fragment) {
        mActivityRef = new WeakReference<>(fragment.getActivity());
        Context context = fragment.getContext();
        rxPermissions = new RxPermissions(fragment);

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
        mSettingsClient = LocationServices.getSettingsClient(context);

        createLocationCallback();
        // createLocationRequest has to run before buildLocationSettingsRequest, which reads
        // mLocationRequest.
        createLocationRequest();
        buildLocationSettingsRequest();

        mTimeout = new Runnable() {
            @Override
            public void run() {
                // If the activity has been collected, the timeout does nothing.
                Activity activity = mActivityRef.get();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // stopUpdateLocation first evaluates as a timeout. That delivers the
                            // best fix, or a failure when there is none, and clears mCallback.
                            stopUpdateLocation();
                            if (mCallback != null) {
                                evalBestLocation(true);
                            }
                        }
                    });
                }
            }
        };
    }

    private void buildLocationSettingsRequest() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);
        mLocationSettingsRequest = builder.build();
    }

    private void createLocationCallback() {
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                onLocationChanged(locationResult.getLastLocation());
            }
        };
    }

    private void createLocationRequest() {
        // High accuracy, with updates about every 500 ms and no faster than every 50 ms.
        mLocationRequest = new LocationRequest.Builder(LocationRequest.PRIORITY_HIGH_ACCURACY, 500)
                .setMinUpdateIntervalMillis(50)
                .build();
    }

    /**
     * 位置情報更新要求
     * @param callback 結果出力先インスタンス
     */
    public void requestUpdate(OnUpdateLocationCallback callback) {
        // Order matters: only one timeout is pending at a time, updates start, and then the
        // existing best fix is checked. A stored fix of 15 m is delivered right away.
        DebugLocation.putLog("位置情報更新要求");
        mCallback = callback;
        mRequestedTime = new Date().getTime();
        mHandler.removeCallbacks(mTimeout);
        // The timeout is 30 seconds after the request.
        mHandler.postDelayed(mTimeout, DateUtils.SECOND_IN_MILLIS * 30);
        startUpdateLocation();
        evalBestLocation(false);
    }

    public void onStart() {
        DebugLocation.putLog("onStart()");
    }

    private boolean checkPermissions() {
        return checkPermissions(mActivityRef.get());
    }

    /**
     * Only fine location is checked.
     */
    public static boolean checkPermissions(Context context) {
        return ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public void onResume(@NonNull OnUpdateLocationCallback callback) {
        DebugLocation.putLog("onResume()");
        // This replaces any earlier callback, but leaves the timeout and mRequestedTime unchanged.
        mCallback = callback;
        if (checkPermissions()) {
            startUpdateLocation();
        } else {
            requestPermission();
        }
    }

    public void onPause() {
        DebugLocation.putLog("onPause()");
        // The callback is cleared first, so the evaluation inside stopUpdateLocation returns
        // without delivering anything.
        mCallback = null;
        mHandler.removeCallbacks(mTimeout);

        stopUpdateLocation();
    }

    public void onStop() {
        DebugLocation.putLog("onStop()");
    }

    private void startUpdateLocation() {
        DebugLocation.putLog("位置更新開始");
        // Resetting the flag makes updateLocation register again even if updates are already
        // active.
        mIsRequestUpdateLocation = false;
        updateLocation();
    }

    @SuppressWarnings("MissingPermission")
    private void updateLocation() {
        if (mIsRequestUpdateLocation) {
            return;
        }

        if (!checkPermissions()) {
            requestPermission();
            return;
        }

        // The settings check is async, and on success it registers again. Using the same callback
        // object means the new request replaces the earlier one.
        mSettingsClient.checkLocationSettings(mLocationSettingsRequest)
                .addOnSuccessListener(mActivityRef.get(), (LocationSettingsResponse locationSettingsResponse) -> {
                    //noinspection MissingPermission
                    mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper());
                })
                .addOnFailureListener(mActivityRef.get(), (@NonNull Exception exception) -> {
                    // The failure is treated as an ApiException so its status code can be read.
                    switch (((ApiException) exception).getStatusCode()) {
                        // Shows the system dialog for changing settings; its result goes to the
                        // activity under REQUEST_CHECK_LOCATION.
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            try {
                                ResolvableApiException rae = (ResolvableApiException) exception;
                                rae.startResolutionForResult(mActivityRef.get(), REQUEST_CHECK_LOCATION);
                            } catch (IntentSender.SendIntentException sie) {
                            }
                            break;
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            // Clearing the flag lets the next updateLocation call register again.
                            mIsRequestUpdateLocation = false;
                    }
                });
        //noinspection MissingPermission
        mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper());

        mIsRequestUpdateLocation = true;
    }

    /**
     * 位置情報更新を終了し、結果を出力する。
     */
    private void stopUpdateLocation() {
        DebugLocation.putLog("位置更新終了");

        // The evaluation runs as a timeout before updates are removed, so a waiting callback gets
        // its final answer. evalBestLocation calls back into this method, and the recursion ends
        // because mCallback is already null.
        evalBestLocation(true);
        if (!mIsRequestUpdateLocation) {
            return;
        }

        mFusedLocationClient.removeLocationUpdates(mLocationCallback)
                .addOnCompleteListener(mActivityRef.get(), task -> {
                    // The flag is cleared only when removal completes, so calls made before then
                    // still see it set.
                    mIsRequestUpdateLocation = false;
                });
    }

    /**
     * Opens this app's details page in system settings. The result comes back under
     * SETTING_ACTIVITY.
     */
    public static void goToSettings(Activity activity) {
        Intent intent = new Intent();
        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivityForResult(intent, LocationHelper.SETTING_ACTIVITY);
    }

    public boolean isGranted(@NonNull String permission) {
        // isMarshmallow always returns true, so this is just RxPermissions.isGranted.
        return !isMarshmallow() || rxPermissions.isGranted(permission);
    }

    public void requestPermission() {
        final FragmentActivity activity = mActivityRef.get();
        // While MainActivity reports its permission dialog as shown, the callback gets a failure
        // and no prompt is made.
        if (activity instanceof MainActivity && ((MainActivity) activity).isShowDialogPermission()) {
            if (mCallback != null) {
                mCallback.onUpdatedLocation(false, null);
            }
            return;
        }
        // The result arrives later. A grant restarts requestUpdate with the callback current at
        // that moment. A denial with no rationale to show opens MainActivity's dialog. A denial
        // with a rationale does nothing further.
        rxPermissions.requestEach(android.Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribe(permission -> {
                    if (permission.granted) {
                        requestUpdate(mCallback);
                    } else if (!permission.shouldShowRequestPermissionRationale) {
                        ((MainActivity) activity).showDialogPermission();
                    }
                });
    }

    public void onLocationChanged(Location location) {
        DebugLocation.putLog("位置変化", location);
        choiceLocation(location);
        evalBestLocation(false);
    }

    /**
     * Keeps the best fix. A fix of 10 m or better, or one more accurate than the current best,
     * always wins. Otherwise the current best must be old enough: 30 s for up to 25 m, 3 min for
     * up to 50 m, 10 min for up to 100 m, and 1 h for anything worse. Example: best 8 m, fixed 40
     * s ago; a new 20 m fix is not better, but 40 s ≥ 30 s, so it is adopted.
     */
    private void choiceLocation(Location location){
        if (location == null) {
            return;
        }
        final float accuracy = location.getAccuracy();
        if (mBestLocation == null) {
            mBestLocation = location;
            DebugLocation.putLog("→採用", mBestLocation);
        }
        else {
            // Age is measured from the best fix's own timestamp to the current wall clock.
            final long elapsedTime = new Date().getTime() - mBestLocation.getTime();
            if (accuracy <= 10.0f) {
                mBestLocation = location;
                DebugLocation.putLog("→採用", mBestLocation);
            }
            else if (accuracy < mBestLocation.getAccuracy()) {
                mBestLocation = location;
                DebugLocation.putLog("→採用", mBestLocation);
            }
            else if (accuracy <= 25.0f) {
                if (elapsedTime >= DateUtils.MINUTE_IN_MILLIS * 0.5f) {
                    mBestLocation = location;
                    DebugLocation.putLog("→採用", mBestLocation);
                }
            }
            else if (accuracy <= 50.0f) {
                if (elapsedTime >= DateUtils.MINUTE_IN_MILLIS * 3.0f) {
                    mBestLocation = location;
                    DebugLocation.putLog("→採用", mBestLocation);
                }
            }
            else if (accuracy <= 100.0f) {
                if (elapsedTime >= DateUtils.MINUTE_IN_MILLIS * 10.0f) {
                    mBestLocation = location;
                    DebugLocation.putLog("→採用", mBestLocation);
                }
            }
            else if (elapsedTime >= DateUtils.HOUR_IN_MILLIS) {
                mBestLocation = location;
                DebugLocation.putLog("→採用", mBestLocation);
            }
        }
    }

    /**
     * Decides whether to deliver. A fix of 20 m or better, or a timeout, finishes at once. Up to
     * 50 m needs 5 s since the request, up to 100 m needs 15 s, and worse fixes only finish on
     * timeout. Example: 35 m, 6 s after the request, gives 6 s ≥ 5 s, so it is delivered.
     */
    private void evalBestLocation(boolean isTimeOut) {
        if (mCallback == null) {
            return;
        }

        if (mBestLocation == null) {
            // With no fix at all, only a timeout ends the request, and it reports failure.
            if (isTimeOut) {
                DebugLocation.putLog("位置情報更新タイムアウト");
                mCallback.onUpdatedLocation(false, null);
                mCallback = null;

                stopUpdateLocation();
            }
            return;
        }

        final long elapsedTime = new Date().getTime() - mRequestedTime;
        final float accuracy = mBestLocation.getAccuracy();

        boolean finishUpdateLocation = false;
        if (accuracy <= 20.0f || isTimeOut) {
            finishUpdateLocation = true;
        }
        else if (accuracy <= 50.0f) {
            if (elapsedTime >= DateUtils.SECOND_IN_MILLIS * 5.0f) {
                finishUpdateLocation = true;
            }
        }
        else if (accuracy <= 100.0f) {
            if (elapsedTime >= DateUtils.SECOND_IN_MILLIS * 15.0f) {
                finishUpdateLocation = true;
            }
        }

        if (finishUpdateLocation) {
            DebugLocation.putLog("位置情報確定", mBestLocation);
            mCallback.onUpdatedLocation(true, mBestLocation);
            mCallback = null;

            stopUpdateLocation();
        }
    }

    /**
     * hasPermission is false with a null location on timeout without a fix, or when the permission
     * dialog is already showing. On success it is true with the fix.
     */
    public interface OnUpdateLocationCallback {
        void onUpdatedLocation(boolean hasPermission, Location location);
    }

    public static class LocationHelperUpdateEvent implements BaseProcess.BaseProcessEvent {
        public boolean isUpdate;
    }

    public static boolean isMarshmallow() {
        return true;
    }

}
