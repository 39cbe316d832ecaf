/*
 * TextView that reports, through an optional callback, whether its current text fits on one line
 * of its width. The check runs after each setText and on each layout pass with changed bounds. It
 * measures the text with a copy of the view's paint and compares the result, with a 10% margin, to
 * the measured width minus padding.
 */
package jp.teldenia.android.namidensetsu.customview;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 *
 *
 * ・ 乱れなく、一行で表示される文字を検知できるようにしたTextView
 *
 */

public class LimitCheckableTextCustomView extends TextView {

    public interface OnTextLimitOverCallback {
        void onTextLimitOver(boolean isLimitOver);
    }

    private OnTextLimitOverCallback mCallback;


    public LimitCheckableTextCustomView(Context context) {
        super(context);
        initViews(context);
    }

    public LimitCheckableTextCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public LimitCheckableTextCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public LimitCheckableTextCustomView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    private void initViews(Context context) {
    }

    public void setCallback(OnTextLimitOverCallback callback) {
        // Only one callback is held; setting another replaces it.
        mCallback = callback;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // レイアウトが変わった時、文字数をチェックして通知
        if (changed) {
            // Layout passes with unchanged bounds skip the check, so the callback is not repeated
            // for them.
            updateLayout();
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        // Can run before the first measure, when getMeasuredWidth is 0, so non-empty text reports
        // over the limit until a later layout with changed bounds re-checks it.
        updateLayout();
    }

    /**
     * テキストが幅に収まるかを判定して通知
     */
    private void updateLayout() {
        if (mCallback != null) {
            // view幅を取得
            float textWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();

            // テキストサイズ取得
            float textSize = getTextSize();

            // 仮のPaint作成
            Paint testPaint = new Paint(getPaint());
            // The view's paint settings, including typeface and letter spacing, are copied to this Paint.
            testPaint.setTextSize(textSize);
            float textWidthWithPaint = testPaint.measureText(getText().toString());

            // 幅を超えていたら2行判定
            float width = textWidthWithPaint * 1.1f;
            if (width > textWidth) {
                mCallback.onTextLimitOver(true);
            } else {
                mCallback.onTextLimitOver(false);
            }
        }
    }
}
