/*
 * A SeekBar whose only change to platform behaviour is a taller measured height. The texts passed
 * to setStepTexts are kept in a field, and the size and draw overrides just defer to SeekBar.
 */
package jp.teldenia.android.namidensetsu.customview;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class SeekbarWithStepCustomView extends SeekBar {

    private String[] mStepTexts = null;

    @SuppressWarnings("unused")
    public SeekbarWithStepCustomView(Context context) {
        super(context);
        initViews(context);
    }

    @SuppressWarnings("unused")
    public SeekbarWithStepCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    @SuppressWarnings("unused")
    public SeekbarWithStepCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @SuppressWarnings("unused")
    public SeekbarWithStepCustomView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    private void initViews(Context context) {
    }

    public void setStepTexts(String[] stepTexts) {
        mStepTexts = stepTexts;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Adds a fixed 200 pixels to the height SeekBar measured and keeps its width, so a bar
        // measured at 48 px reports 248 px. Because this runs after super.onMeasure, the result
        // ignores any height limit in heightMeasureSpec.
        int viewHeight = getMeasuredHeight() + 200;
        setMeasuredDimension(getMeasuredWidth(), viewHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
