/*
 * Wraps an inflated frame that, when tapped, notifies an optional callback, opens
 * SearchLocationDialogFragment and waits for the dialog's finished event through the default
 * EventBus. initialize must supply the FragmentManager and callback before the frame is tapped,
 * because the click shows the dialog with that manager. The view is registered with EventBus only
 * for one search: registration happens on the click, and both the result handler and detachment
 * from the window unregister it.
 */
package jp.teldenia.android.namidensetsu.customview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;

import de.greenrobot.event.EventBus;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.fragment.SearchLocationDialogFragment;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

public class SearchLocationCustomView extends LinearLayout {

    private OnSearchedLocationCallback mCallback;
    private FragmentManager mFragmentManager;

    public interface OnSearchedLocationCallback {
        void onClick();
        void onSearchedLocation(boolean isUpdated, double latitude, double longitude);
    }

    public SearchLocationCustomView(Context context) {
        super(context);
        initViews(context);
    }

    public SearchLocationCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public SearchLocationCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SearchLocationCustomView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    public void initialize(FragmentManager fragmentManager, OnSearchedLocationCallback callback) {
        mFragmentManager = fragmentManager;
        mCallback = callback;
    }

    private void initViews(Context context) {

        View view = LayoutInflater.from(context).inflate(R.layout.search_location_custom_view, this);
        View frame = ViewUtil.findViewById(view, View.class, R.id.search_location_frame);

        frame.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mCallback != null) {
                    mCallback.onClick();
                }
                // The isRegistered check keeps a second tap, made while a dialog is still open,
                // from registering the same subscriber twice.
                if(!EventBus.getDefault().isRegistered(SearchLocationCustomView.this)) {
                    EventBus.getDefault().register(SearchLocationCustomView.this);
                }
                // Each tap shows a new dialog, created with an empty argument and shown with no
                // tag.
                SearchLocationDialogFragment.newInstance("").show(mFragmentManager, null);
            }
        });
    }

    /**
     * EventBus finds this handler by its onEventMainThread name, so it runs on the main thread. It
     * forwards the dialog's updated flag and coordinates, then unregisters so that no further
     * events arrive until the next tap.
     */
    public void onEventMainThread(SearchLocationDialogFragment.SearchLocationDialogFragmentFinishedEvent event) {

        if(mCallback != null) {
            mCallback.onSearchedLocation(event.mIsUpdated, event.mLatitude, event.mLongitude);
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }
}
