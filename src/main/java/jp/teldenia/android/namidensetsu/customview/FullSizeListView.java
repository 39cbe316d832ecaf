/*
 * A ListView that can be given a fixed height so it can be nested in a scroll container. The
 * normal measure runs first; then, when a positive height has been set and the parent does not
 * require an exact height, the measured height is replaced by that value.
 */
package jp.teldenia.android.namidensetsu.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * ScrollViewでネストできるようにサイズ固定可能なListViewのカスタムビュー
 */
public class FullSizeListView extends ListView {

    /**
     * -1, or any value not above 0, leaves measuring entirely to ListView.
     */
    private int mHeight = -1;

    public FullSizeListView(Context context) {
        super(context);
        initViews(context);
    }

    public FullSizeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public FullSizeListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    public FullSizeListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    public void setFullSizeHeight(int height) {
        // Requests a layout only when the value changes, so setting the same height again does
        // nothing.
        if (mHeight != height) {
            mHeight = height;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (mHeight > 0) {
            int height;

            // ScrollView内でネストされた場合
            if (View.MeasureSpec.getMode(heightMeasureSpec) != View.MeasureSpec.EXACTLY) {
                height = mHeight;

                // 通常
            } else {
                height = getMeasuredHeight();
            }
            setMeasuredDimension(getMeasuredWidth(), height);
        }
    }

    private void initViews(Context context) {
    }
}
