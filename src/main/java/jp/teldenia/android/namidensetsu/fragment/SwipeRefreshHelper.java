/*
 * Configures a custom swipe-refresh layout and routes each pull either to a caller's callback or,
 * when none is set, to an OnRefreshEvent posted on EventBus. In the event mode, the spinner is
 * stopped after 3000 ms if the fragment is still resumed. onPause resets the spinner and reapplies
 * the enabled state recorded by isEnableSwipe. Changing that state during a refresh is deferred to
 * onPause.
 */
package jp.teldenia.android.namidensetsu.fragment;

import android.os.Handler;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import de.greenrobot.event.EventBus;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.customview.SwipeRefreshLayoutCustomView;
import jp.teldenia.android.namidensetsu.util.OtherUtil;

public class SwipeRefreshHelper {

    private SwipeRefreshLayoutCustomView mSwipeRefreshLayout;

    private OnStartRefreshCallback mCallback;

    private Fragment mFragment;

    /**
     * The requested enabled state. It is applied right away unless a refresh is running, in which
     * case onPause applies it.
     */
    private Boolean mIsEnable = true;

    public interface OnStartRefreshCallback {
        void onStartRefresh();
    }

    public static class OnRefreshEvent {

        /**
         * A unique string per refresh, so receivers can tell separate refreshes apart.
         */
        String mTag;
    }

    /**
     * This constructor installs no refresh listener; pulls do nothing until
     * setOnStartRefreshCallback is called.
     */
    public SwipeRefreshHelper(SwipeRefreshLayoutCustomView swipeRefreshLayout) {
        mSwipeRefreshLayout = swipeRefreshLayout;
        mSwipeRefreshLayout.setColorSchemeResources(R.color.base_blue_color, R.color.base_gray_color);
    }

    public SwipeRefreshHelper(SwipeRefreshLayoutCustomView swipeRefreshLayout, Fragment fragment) {
        mSwipeRefreshLayout = swipeRefreshLayout;
        mSwipeRefreshLayout.setColorSchemeResources(R.color.base_blue_color, R.color.base_gray_color);
        mFragment = fragment;
        // Passing null installs the event mode, with the fragment used for the 3000 ms stop.
        setOnStartRefreshCallback(null);
    }

    public SwipeRefreshHelper(SwipeRefreshLayoutCustomView swipeRefreshLayout, OnStartRefreshCallback callback) {
        mSwipeRefreshLayout = swipeRefreshLayout;
        mSwipeRefreshLayout.setColorSchemeResources(R.color.base_blue_color, R.color.base_gray_color);
        setOnStartRefreshCallback(callback);
    }

    /**
     * スワイプリフレッシュを許可するか
     *
     * @param isEnable 許可フラグ
     */
    public void isEnableSwipe(Boolean isEnable) {
        mIsEnable = isEnable;
        // The layout is left as it is while refreshing, so an active spinner is not cut off;
        // onPause later applies mIsEnable.
        if (mSwipeRefreshLayout.isEnabled() != isEnable) {
            if (!mSwipeRefreshLayout.isRefreshing()) {
                mSwipeRefreshLayout.setEnabled(isEnable);
            }
        }
    }

    /**
     * スワイプリフレッシュのコールバックを設定する
     *
     * @param callback 設定するコールバック
     */
    public void setOnStartRefreshCallback(OnStartRefreshCallback callback) {
        // A non-null callback also drops the fragment, so the callback and the event-with-timeout
        // modes never run together.
        if(callback != null) {
            mCallback = callback;
            mFragment = null;
        }else {
            mCallback = null;
        }
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (mCallback != null) {
                    mCallback.onStartRefresh();
                } else {
                    OnRefreshEvent event = new OnRefreshEvent();
                    event.mTag = OtherUtil.getUniqueString();
                    EventBus.getDefault().post(event);

                    // The Handler binds to the looper of the thread that calls onRefresh. After
                    // 3000 ms it stops the spinner, unless the fragment is gone or not resumed.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // 現在fragmentが残っているかチェック!!
                            if (mFragment == null || !mFragment.isResumed()) {
                                return;
                            }
                            mFragment.getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onPause();
                                }
                            });
                        }
                    }, 3000);
                }
            }
        });
    }

    public void setCanChildScrollUpCallback(SwipeRefreshLayoutCustomView.CanChildScrollUpCallback callback) {
        mSwipeRefreshLayout.setCanChildScrollUpCallback(callback);
    }

    /**
     * Called by the owner or by the timer above. It stops the spinner and restores the enabled
     * state deferred by isEnableSwipe.
     */
    public void onPause() {
        mSwipeRefreshLayout.setRefreshing(false);
        mSwipeRefreshLayout.destroyDrawingCache();
        mSwipeRefreshLayout.clearAnimation();
        if (mSwipeRefreshLayout.isEnabled() != mIsEnable) {
            mSwipeRefreshLayout.setEnabled(mIsEnable);
        }
    }
}
