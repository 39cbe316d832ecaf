package jp.teldenia.android.namidensetsu.customview.cling_view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the added coach marks one after another as an overlay on the decor view of the activity
 * (or of a dialog). A tap hides the current one, reports its index to the callbacks and shows the
 * next. stop() hides the current one and forgets the rest.
 */
public class ClingManager {

    /**
     * 表示終了の通知先
     */
    public static class Callbacks {
        /**
         * @param numberOrder index of the hidden coach mark, in the order they were added
         */
        public void onClingHide(int numberOrder) {
        }
    }

    private final WeakReference<Activity> mActivityRef;
    private final List<Cling> mClings = new ArrayList<>();
    private Callbacks mCallbacks;

    /** Where the overlays of the current run are added. */
    private ViewGroup mContainer;
    /** The overlay on screen, or null. */
    private View mShowingView;
    /** Index of the coach mark on screen; -1 before the first. */
    private int mIndex = -1;

    public ClingManager(Activity activity) {
        mActivityRef = new WeakReference<>(activity);
    }

    public void addCling(Cling cling) {
        if (cling != null) {
            mClings.add(cling);
        }
    }

    public void setCallbacks(Callbacks callbacks) {
        mCallbacks = callbacks;
    }

    /**
     * アクティビティ上で表示を開始する
     */
    public void start() {
        Activity activity = mActivityRef.get();
        if (activity == null || activity.isFinishing() || activity.getWindow() == null) {
            return;
        }
        start((ViewGroup) activity.getWindow().getDecorView());
    }

    /**
     * ダイアログ上で表示を開始する
     */
    public void start(Dialog dialog) {
        if (dialog == null || dialog.getWindow() == null) {
            return;
        }
        start((ViewGroup) dialog.getWindow().getDecorView());
    }

    /**
     * アクティビティ上の表示を終了する
     */
    public void stop() {
        Activity activity = mActivityRef.get();
        stop(activity != null && activity.getWindow() != null ? (ViewGroup) activity.getWindow().getDecorView() : null);
    }

    /**
     * ダイアログ上の表示を終了する
     */
    public void stop(Dialog dialog) {
        stop(dialog != null && dialog.getWindow() != null ? (ViewGroup) dialog.getWindow().getDecorView() : null);
    }

    private void start(ViewGroup container) {
        removeShowingView();
        mContainer = container;
        mIndex = -1;
        showNext();
    }

    /**
     * Removes the overlay on screen and any other coach mark overlay left in the container, and
     * drops the coach marks not shown yet. No callback is made.
     */
    private void stop(ViewGroup container) {
        removeShowingView();
        if (container != null) {
            for (int i = container.getChildCount() - 1; i >= 0; i--) {
                if (container.getChildAt(i) instanceof Cling.ClingView) {
                    container.removeViewAt(i);
                }
            }
        }
        mClings.clear();
        mIndex = -1;
        mContainer = null;
    }

    private void showNext() {
        mIndex++;
        if (mContainer == null || mIndex >= mClings.size()) {
            // All shown: the run is over and the list starts empty for the next one.
            mClings.clear();
            mIndex = -1;
            mContainer = null;
            return;
        }
        final View view = mClings.get(mIndex).createView(mContainer.getContext());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTap(v);
            }
        });
        mContainer.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mShowingView = view;
    }

    private void onTap(View view) {
        if (view != mShowingView) {
            // An overlay of an earlier run: just remove it.
            removeFromParent(view);
            return;
        }
        int hiddenIndex = mIndex;
        removeShowingView();
        if (mCallbacks != null) {
            mCallbacks.onClingHide(hiddenIndex);
        }
        showNext();
    }

    private void removeShowingView() {
        if (mShowingView != null) {
            removeFromParent(mShowingView);
            mShowingView = null;
        }
    }

    private static void removeFromParent(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
