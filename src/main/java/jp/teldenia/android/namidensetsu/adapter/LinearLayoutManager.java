package jp.teldenia.android.namidensetsu.adapter;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

/**
 * LinearLayoutManager for lists whose rows all have the same size.
 * Once the row size is set, the list measures itself as rows x size (plus padding) without
 * laying out its children, so a list inside a scrolling parent gets its full length at once.
 */
public class LinearLayoutManager extends androidx.recyclerview.widget.LinearLayoutManager {

    /** 子ビューのサイズ(px)。0以下なら通常の計測 */
    private int mChildSize;

    public LinearLayoutManager(Context context) {
        super(context);
    }

    /**
     * @param childSize 1行のサイズ(px, 縦方向なら高さ、横方向なら幅)
     */
    public void setChildSize(int childSize) {
        mChildSize = childSize;
        requestLayout();
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        // The size is computed in onMeasure once the row size is known.
        return mChildSize <= 0 && super.isAutoMeasureEnabled();
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        if (mChildSize <= 0) {
            super.onMeasure(recycler, state, widthSpec, heightSpec);
            return;
        }
        int rowsSize = mChildSize * state.getItemCount();
        int width;
        int height;
        if (getOrientation() == VERTICAL) {
            width = chooseSize(widthSpec, getPaddingLeft() + getPaddingRight(), getMinimumWidth());
            height = chooseSize(heightSpec, getPaddingTop() + getPaddingBottom() + rowsSize, getMinimumHeight());
        } else {
            width = chooseSize(widthSpec, getPaddingLeft() + getPaddingRight() + rowsSize, getMinimumWidth());
            height = chooseSize(heightSpec, getPaddingTop() + getPaddingBottom(), getMinimumHeight());
        }
        setMeasuredDimension(width, height);
    }
}
