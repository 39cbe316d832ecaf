/*
 * A SwipeRefreshLayout in which a callback can decide whether the child can still scroll up, which
 * is the check SwipeRefreshLayout uses to hold off the pull-to-refresh gesture.
 */
package jp.teldenia.android.namidensetsu.customview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class SwipeRefreshLayoutCustomView extends SwipeRefreshLayout {

    public interface CanChildScrollUpCallback {
        boolean canScrollUp();
    }

    private CanChildScrollUpCallback mCanChildScrollUpCallback;

    @SuppressWarnings("unused")
    public SwipeRefreshLayoutCustomView(Context context) {
        super(context);
    }

    @SuppressWarnings("unused")
    public SwipeRefreshLayoutCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanChildScrollUpCallback(CanChildScrollUpCallback canChildScrollUpCallback) {
        mCanChildScrollUpCallback = canChildScrollUpCallback;
    }

    @Override
    public boolean canChildScrollUp() {
        // With no callback set, the layout's own check of its child is used.
        if (mCanChildScrollUpCallback != null) {
            return mCanChildScrollUpCallback.canScrollUp();
        }
        return super.canChildScrollUp();
    }

}
