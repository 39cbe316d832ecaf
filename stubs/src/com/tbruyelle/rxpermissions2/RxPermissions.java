/*
 * Stand-in for the rxpermissions2 library (com.tbruyelle.rxpermissions2), which no registry serves.
 * Only the members the app uses, written from its calls: it asks Android for runtime permissions
 * through a headless androidx Fragment using the Activity Result API and reports each result as an
 * rxjava2 Observable.
 */
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;

/**
 * Requests runtime permissions for an activity or a fragment. Requests must be made on the main
 * thread while the host is at least created; results are emitted on the main thread.
 */
public class RxPermissions {

    static final String FRAGMENT_TAG = "RxPermissionsStandInFragment";

    private final FragmentActivity mActivity;
    private final Fragment mFragment;

    public RxPermissions(FragmentActivity activity) {
        mActivity = activity;
        mFragment = null;
    }

    public RxPermissions(Fragment fragment) {
        mActivity = null;
        mFragment = fragment;
    }

    /**
     * True when the permission is granted now.
     */
    public boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(getContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks for the permissions that are not granted yet and emits one Permission per name, in the
     * given order, then completes.
     */
    public Observable<Permission> requestEach(final String... permissions) {
        return Observable.create(emitter -> request(permissions, results -> {
            for (Permission permission : results) {
                emitter.onNext(permission);
            }
            emitter.onComplete();
        }));
    }

    /**
     * Like requestEach, but emits a single Permission: granted only when all are granted, and
     * shouldShowRequestPermissionRationale when any denied one would still show the dialog.
     */
    public Observable<Permission> requestEachCombined(final String... permissions) {
        return Observable.create(emitter -> request(permissions, results -> {
            StringBuilder names = new StringBuilder();
            boolean granted = true;
            boolean shouldShowRationale = false;
            for (Permission permission : results) {
                if (names.length() != 0) {
                    names.append(", ");
                }
                names.append(permission.name);
                granted &= permission.granted;
                shouldShowRationale |= permission.shouldShowRequestPermissionRationale;
            }
            emitter.onNext(new Permission(names.toString(), granted, shouldShowRationale));
            emitter.onComplete();
        }));
    }

    interface ResultCallback {
        void onResult(List<Permission> results);
    }

    private void request(final String[] permissions, final ResultCallback callback) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (!isGranted(permission) && !missing.contains(permission)) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            // Everything is granted already: no dialog.
            callback.onResult(createResults(permissions, new HashMap<String, Boolean>()));
            return;
        }
        getRequestFragment().request(missing.toArray(new String[0]),
                grantResults -> callback.onResult(createResults(permissions, grantResults)));
    }

    private List<Permission> createResults(String[] permissions, Map<String, Boolean> grantResults) {
        Activity activity = getActivity();
        List<Permission> results = new ArrayList<>();
        for (String permission : permissions) {
            boolean granted = Boolean.TRUE.equals(grantResults.get(permission)) || isGranted(permission);
            boolean shouldShowRationale = !granted && activity != null
                    && ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
            results.add(new Permission(permission, granted, shouldShowRationale));
        }
        return results;
    }

    private PermissionRequestFragment getRequestFragment() {
        FragmentManager fragmentManager = (mFragment != null)
                ? mFragment.getChildFragmentManager() : mActivity.getSupportFragmentManager();
        PermissionRequestFragment fragment = (PermissionRequestFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new PermissionRequestFragment();
            // commitNow so the fragment is created (and may launch) before this call returns.
            fragmentManager.beginTransaction().add(fragment, FRAGMENT_TAG).commitNowAllowingStateLoss();
        }
        return fragment;
    }

    private Context getContext() {
        return (mFragment != null) ? mFragment.requireContext() : mActivity;
    }

    private Activity getActivity() {
        return (mFragment != null) ? mFragment.getActivity() : mActivity;
    }

    /**
     * Headless fragment that runs one permission request at a time and queues the others, since
     * Android handles only one permission dialog at a time.
     */
    public static class PermissionRequestFragment extends Fragment {

        interface GrantCallback {
            void onGranted(Map<String, Boolean> grantResults);
        }

        private static class PendingRequest {
            final String[] mPermissions;
            final GrantCallback mCallback;

            PendingRequest(String[] permissions, GrantCallback callback) {
                mPermissions = permissions;
                mCallback = callback;
            }
        }

        private final ArrayDeque<PendingRequest> mPendingRequests = new ArrayDeque<>();
        private boolean mIsRequesting;

        private final ActivityResultLauncher<String[]> mLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(), this::onPermissionsResult);

        public PermissionRequestFragment() {
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A request queued before the fragment was attached starts now.
            launchNext();
        }

        void request(String[] permissions, GrantCallback callback) {
            mPendingRequests.add(new PendingRequest(permissions, callback));
            launchNext();
        }

        private void launchNext() {
            if (!mIsRequesting && !mPendingRequests.isEmpty() && isAdded()) {
                mIsRequesting = true;
                mLauncher.launch(mPendingRequests.peek().mPermissions);
            }
        }

        private void onPermissionsResult(Map<String, Boolean> grantResults) {
            mIsRequesting = false;
            // After a re-creation nothing is pending here; the result is then dropped.
            PendingRequest request = mPendingRequests.poll();
            if (request != null) {
                request.mCallback.onGranted(grantResults);
            }
            launchNext();
        }
    }
}
