/*
 * Shows a spinner dialog while LocationHelper fetches the current location, then posts at most one
 * SearchLocationDialogFragmentFinishedEvent carrying the caller's tag. The event has coordinates
 * when a location arrived and mIsUpdated false otherwise. The helper follows the fragment through
 * onStart, onResume, onPause and onStop. A LocationHelperUpdateEvent on the bus makes it request a
 * location again. mIsFinishedEventPosted lets only the first of the location callback and
 * onDismiss post the event.
 */
package jp.teldenia.android.namidensetsu.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import de.greenrobot.event.EventBus;

import jp.teldenia.android.namidensetsu.location.LocationHelper;

/**
 * 現在地取得処理中のダイアログ.
 */
public class SearchLocationDialogFragment extends DialogFragment implements LocationHelper.OnUpdateLocationCallback {

    private static final String ARGS_KEY_TAG = "ARGS_KEY_TAG";
    private ProgressDialog mDialog;
    private boolean isFirstRequest = false;
    /**
     * Set once the finished event is posted, so a later dismiss or callback does not post a second
     * one.
     */
    private boolean mIsFinishedEventPosted;
    private LocationHelper mLocationHelper;
    /**
     * Caller's tag, copied into each finished event so listeners can tell which request ended.
     */
    private String mTag;

    public static class SearchLocationDialogFragmentFinishedEvent {
        public boolean mIsUpdated;
        public double mLatitude;
        public double mLongitude;
        public String mTag;
    }


    /**
     * The tag goes into the arguments Bundle, which the framework keeps when it recreates the
     * fragment.
     */
    public static SearchLocationDialogFragment newInstance(String tag) {

        Bundle args = new Bundle();
        args.putString(ARGS_KEY_TAG, tag);

        SearchLocationDialogFragment f = new SearchLocationDialogFragment();
        f.setArguments(args);

        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // getArguments is non-null only when the fragment was made through newInstance.
        mTag = getArguments().getString(ARGS_KEY_TAG);

        mDialog = new ProgressDialog(getActivity());
        mDialog.setMessage("現在地取得中");
        mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Only outside touches are blocked; a back press can still cancel, which goes through
        // onDismiss.
        mDialog.setCanceledOnTouchOutside(false);
        return mDialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

        // Covers a dismiss before any location arrived, such as a cancel, and reports mIsUpdated
        // false.
        if (!mIsFinishedEventPosted) {
            SearchLocationDialogFragmentFinishedEvent event = new SearchLocationDialogFragmentFinishedEvent();
            event.mIsUpdated = false;
            event.mTag = mTag;
            EventBus.getDefault().post(event);
            mIsFinishedEventPosted = true;
        }

        super.onDismiss(dialog);
    }

    /**
     * Another component asked for a refresh, so the helper requests an update with this fragment
     * as the callback.
     */
    public void onEventMainThread(LocationHelper.LocationHelperUpdateEvent event) {
        mLocationHelper.requestUpdate(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLocationHelper = new LocationHelper(this);

    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Unregistered on detach; onStart checks isRegistered first, because it can run several
        // times before that.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onStart() {
        super.onStart();


        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        mLocationHelper.onStart();
    }

    @Override
    public void onUpdatedLocation(boolean isUpdated, Location location) {

        // Both branches dismiss. The resulting onDismiss finds the flag set and posts nothing
        // more.
        if (isUpdated) {
            if (!mIsFinishedEventPosted) {
                SearchLocationDialogFragmentFinishedEvent event = new SearchLocationDialogFragmentFinishedEvent();
                event.mIsUpdated = true;
                event.mLatitude = location.getLatitude();
                event.mLongitude = location.getLongitude();
                event.mTag = mTag;
                EventBus.getDefault().post(event);
                mIsFinishedEventPosted = true;
            }
            dismiss();
        } else {
            if (!mIsFinishedEventPosted) {
                SearchLocationDialogFragmentFinishedEvent event = new SearchLocationDialogFragmentFinishedEvent();
                event.mIsUpdated = false;
                event.mTag = mTag;
                EventBus.getDefault().post(event);
                mIsFinishedEventPosted = true;
            }

            dismiss();



        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();

        mLocationHelper.onResume(this);
    }

    @Override
    public void onPause() {

        mLocationHelper.onPause();
        super.onPause();
    }

    @Override
    public void onStop() {

        mLocationHelper.onStop();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Released here, so any lifecycle call after onDestroy would find it null.
        mLocationHelper = null;
        super.onDestroy();
    }

}
