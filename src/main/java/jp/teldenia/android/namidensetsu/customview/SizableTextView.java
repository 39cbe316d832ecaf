/*
 * A TextView that, when resizing is switched on, shrinks its text size after each layout until the
 * current text fits on one line within the width between the compound paddings.
 */
package jp.teldenia.android.namidensetsu.customview;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class SizableTextView extends TextView {

    private boolean mIsResize;
    private Paint mPaint = new Paint();

    public SizableTextView(Context context) {
        super(context);
    }

    public SizableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SizableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setValidResize(boolean isResize) {
        mIsResize = isResize;
    }

    public boolean isValidResize() {
        return mIsResize;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Resizing waits for a measured width, because an available width of zero or less would
        // drive the loop straight down to the floor.
        if(mIsResize && getMeasuredWidth() > 0) {
            resizeTextSize();
        }
    }

    private void resizeTextSize() {
        float fontSize = getTextSize();
        // Steps down one pixel at a time from the current size, for example 20, 19, 18, and stops
        // at the first size whose text fits or once the size reaches 3 or below. It never enlarges
        // the text.
        while(getMeasuredWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight() < getTextWidth(fontSize)) {
            fontSize -= 1;
            if(fontSize <= 3) {
                break;
            }
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
    }

    private float getTextWidth(float fontSize) {
        // Copies the view's paint into a scratch Paint, so the trial size is measured with the
        // same typeface without changing the paint the view draws with.
        mPaint.set(getPaint());
        mPaint.setTextSize(fontSize);
        return mPaint.measureText(getText().toString());
    }
}
