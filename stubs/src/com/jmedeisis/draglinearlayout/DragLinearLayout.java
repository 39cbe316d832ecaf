/*
 * Stand-in for the DragLinearLayout library (com.jmedeisis.draglinearlayout), which no registry
 * serves. Only the members the app uses, written from its calls.
 */
package com.jmedeisis.draglinearlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A vertical LinearLayout whose draggable children can be reordered by dragging their handle.
 * While a child is dragged it follows the finger; when its centre passes the centre of a
 * neighbour the two swap places in the layout and the OnViewSwapListener is told. Dragging near
 * the top or bottom edge of the container ScrollView scrolls it.
 */
public class DragLinearLayout extends LinearLayout {

    /**
     * Told about every swap of a dragged child with its neighbour.
     */
    public interface OnViewSwapListener {
        /**
         * @param firstView      the dragged child
         * @param firstPosition  its index before the swap
         * @param secondView     the neighbour it swapped with
         * @param secondPosition the neighbour's index before the swap
         */
        void onSwap(View firstView, int firstPosition, View secondView, int secondPosition);
    }

    /** Share of the scroll view's height, at each edge, in which a drag scrolls it. */
    private static final float SCROLL_EDGE_RATIO = 0.15f;
    /** Elevation (dp) that keeps the dragged child drawn above its siblings. */
    private static final float DRAG_ELEVATION_DP = 8f;

    /** Draggable child → its drag handle. */
    private final Map<View, View> mDragHandles = new HashMap<>();
    private OnViewSwapListener mSwapListener;
    private ScrollView mContainerScrollView;

    /** The child being dragged, or null. */
    private View mDraggedView;
    /** The dragged child's top in this layout as it will be after the pending layout pass. */
    private int mDraggedTop;
    /** Finger Y minus the dragged child's top, at the start of the drag. */
    private float mTouchOffsetY;

    public DragLinearLayout(Context context) {
        this(context, null);
    }

    public DragLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
    }

    public void setOnViewSwapListener(OnViewSwapListener listener) {
        mSwapListener = listener;
    }

    /**
     * Makes child (already added to this layout) draggable by touching dragHandle.
     */
    public void setViewDraggable(final View child, View dragHandle) {
        // Forget children that are no longer in this layout (e.g. after removeAllViews).
        for (Iterator<View> it = mDragHandles.keySet().iterator(); it.hasNext(); ) {
            if (it.next().getParent() != this) {
                it.remove();
            }
        }
        mDragHandles.put(child, dragHandle);
        dragHandle.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onHandleTouch(child, event);
            }
        });
    }

    /**
     * Removes child from this layout and from the draggable children.
     */
    public void removeDragView(View child) {
        View dragHandle = mDragHandles.remove(child);
        if (dragHandle != null) {
            dragHandle.setOnTouchListener(null);
        }
        if (child == mDraggedView) {
            mDraggedView = null;
        }
        removeView(child);
    }

    /**
     * The ScrollView around this layout: it is kept from scrolling by the drag gesture itself, and
     * is scrolled when the finger nears its top or bottom edge.
     */
    public void setContainerScrollView(ScrollView scrollView) {
        mContainerScrollView = scrollView;
    }

    private boolean onHandleTouch(View child, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (mDraggedView != null || child.getParent() != this) {
                    return false;
                }
                mDraggedView = child;
                mDraggedTop = child.getTop();
                mTouchOffsetY = getFingerY(event) - mDraggedTop;
                child.animate().cancel();
                child.setTranslationZ(DRAG_ELEVATION_DP * getResources().getDisplayMetrics().density);
                // Keeps the ScrollView (and any other parent) from taking over the gesture.
                requestDisallowInterceptTouchEvent(true);
                return true;

            case MotionEvent.ACTION_MOVE:
                if (child != mDraggedView) {
                    return false;
                }
                scrollContainerNearEdge(event);
                float fingerY = getFingerY(event);
                child.setTranslationY(fingerY - mTouchOffsetY - mDraggedTop);
                swapIfPassedNeighbour(child);
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (child != mDraggedView) {
                    return false;
                }
                mDraggedView = null;
                requestDisallowInterceptTouchEvent(false);
                // Settle into the (possibly new) slot.
                child.animate().translationY(0f).translationZ(0f).setDuration(150).start();
                return true;

            default:
                return child == mDraggedView;
        }
    }

    /**
     * The finger's Y in this layout's coordinates, from the raw screen position, so it stays right
     * while the container scrolls and while the handle itself moves.
     */
    private float getFingerY(MotionEvent event) {
        int[] location = new int[2];
        getLocationOnScreen(location);
        return event.getRawY() - location[1];
    }

    private void scrollContainerNearEdge(MotionEvent event) {
        if (mContainerScrollView == null) {
            return;
        }
        int[] location = new int[2];
        mContainerScrollView.getLocationOnScreen(location);
        float y = event.getRawY() - location[1];
        int height = mContainerScrollView.getHeight();
        float edge = height * SCROLL_EDGE_RATIO;
        int step = Math.max(1, (int) (edge / 4));
        if (y < edge) {
            mContainerScrollView.scrollBy(0, -step);
        } else if (y > height - edge) {
            mContainerScrollView.scrollBy(0, step);
        }
    }

    /**
     * Swaps the dragged child with the neighbour whose centre its visual centre has passed. The
     * neighbour is moved, not the dragged child, so the touch stream on its handle goes on.
     */
    private void swapIfPassedNeighbour(View child) {
        int index = indexOfChild(child);
        if (index < 0) {
            return;
        }
        float centre = mDraggedTop + child.getTranslationY() + child.getHeight() / 2f;
        View above = (index > 0) ? getChildAt(index - 1) : null;
        View below = (index < getChildCount() - 1) ? getChildAt(index + 1) : null;

        if (below != null && centre > below.getTop() + below.getHeight() / 2f) {
            removeViewAt(index + 1);
            addView(below, index);
            mDraggedTop += getVerticalExtent(below);
            child.setTranslationY(child.getTranslationY() - getVerticalExtent(below));
            notifySwap(child, index, below, index + 1);
        } else if (above != null && centre < above.getTop() + above.getHeight() / 2f) {
            removeViewAt(index - 1);
            addView(above, index);
            mDraggedTop -= getVerticalExtent(above);
            child.setTranslationY(child.getTranslationY() + getVerticalExtent(above));
            notifySwap(child, index, above, index - 1);
        }
    }

    private static int getVerticalExtent(View view) {
        int extent = view.getHeight();
        if (view.getLayoutParams() instanceof MarginLayoutParams) {
            MarginLayoutParams lp = (MarginLayoutParams) view.getLayoutParams();
            extent += lp.topMargin + lp.bottomMargin;
        }
        return extent;
    }

    private void notifySwap(View firstView, int firstPosition, View secondView, int secondPosition) {
        if (mSwapListener != null) {
            mSwapListener.onSwap(firstView, firstPosition, secondView, secondPosition);
        }
    }
}
