package jp.teldenia.android.namidensetsu.customview.cling_view;

import android.graphics.Rect;
import android.view.View;

/**
 * The view a coach mark points at.
 */
public class ViewTarget {

    private final View mView;

    public ViewTarget(View view) {
        mView = view;
    }

    /**
     * Bounds of the target in the coordinates of the given view (the overlay), or null when the
     * target is not laid out on screen.
     */
    Rect getBoundsIn(View base) {
        if (mView == null || mView.getWindowToken() == null || mView.getWidth() == 0 || mView.getHeight() == 0) {
            return null;
        }
        int[] targetLocation = new int[2];
        int[] baseLocation = new int[2];
        mView.getLocationOnScreen(targetLocation);
        base.getLocationOnScreen(baseLocation);
        int left = targetLocation[0] - baseLocation[0];
        int top = targetLocation[1] - baseLocation[1];
        return new Rect(left, top, left + mView.getWidth(), top + mView.getHeight());
    }
}
