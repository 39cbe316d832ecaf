/*
 * A TextView that installs itself as its own input filter and rewrites the text with explicit
 * newlines, ending each line after the last chosen break character that still fits. setText keeps
 * the unfiltered text and type, and onLayout passes them back through setText whenever the bounds
 * change. This way the breaks are recomputed from the original text for the new width.
 */
package jp.teldenia.android.namidensetsu.customview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.InputFilter;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

public class SpecificBreakTextCustomView extends TextView implements InputFilter {

    private char mSpecific;
    private TextPaint mPaint = getPaint();
    private CharSequence mText;
    private BufferType mType;

    public SpecificBreakTextCustomView(Context context) {
        super(context);
        initViews(context);
    }

    public SpecificBreakTextCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public SpecificBreakTextCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SpecificBreakTextCustomView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    private void initViews(Context context) {
    }

    public void setSpecificCharacter(char breakPoint) {
        mSpecific = breakPoint;
        // Replaces any filters already set, leaving this view as the only one.
        setFilters(new InputFilter[]{this});
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if(changed) {
            setText(mText, mType);
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        mText = text;
        mType = type;
        super.setText(text, type);
    }

    // Inserts line breaks, preferring the position just after the last specific character on the line
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // When there is no width yet, for example before the first layout, the text passes through
        // unchanged; it is filtered again when onLayout sets it once more.
        int availableLineWidth = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();

        if (availableLineWidth <= 0) {
            return source;
        }

        SpannableStringBuilder sb = new SpannableStringBuilder();
        // s marks where the current output line starts; l is the index just after the last break
        // character seen on that line, or -1 if there is none.
        int l = -1;
        int s = start;
        for (int i = start; i < end; i++) {
            if (Layout.getDesiredWidth(source, s, i + 1, mPaint) > availableLineWidth) {
                // When the text from s through i is too wide, the line ends at l if a break
                // character was seen. Scanning then restarts at l (i = s - 1, then the loop
                // increment), so the characters after l are measured again on the new line.
                // Otherwise the line is cut just before i. Example with ',' and room for five
                // characters: in "ab,cdef" the overflow comes at 'e' (i = 5), which emits "ab,"
                // and a newline, then scanning continues from 'c'.
                if (l != -1) {
                    sb.append(source.subSequence(s, l));
                    sb.append('\n');
                    s = l;
                    l = -1;
                    i = s - 1;
                    continue;
                } else {
                    sb.append(source.subSequence(s, i));
                    sb.append('\n');
                    s = i;
                }
            }
            if (source.charAt(i) == mSpecific) {
                l = i + 1;
            }
        }
        if (s < end) {
            sb.append(source.subSequence(s, end));
        }
        return sb;
    }

    private void updateLayout() {

    }
}
