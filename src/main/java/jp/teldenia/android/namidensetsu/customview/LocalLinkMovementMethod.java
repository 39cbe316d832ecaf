/*
 * Link movement method that hands URL link taps to a listener as a Uri instead of opening them.
 * onTouchEvent maps the touch to a text offset. On down it selects the link under the finger. On
 * up it passes a URLSpan to the listener or calls onClick for other clickable spans, and it
 * consumes the event either way.
 */
package jp.teldenia.android.namidensetsu.customview;

import android.net.Uri;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 独自のURL処理を追加
 */
public class LocalLinkMovementMethod extends LinkMovementMethod {

    public interface OnUrlClickListener {
        void onUrlClick(TextView widget, Uri uri);
    }

    OnUrlClickListener mListener;

    /**
     * With a null listener, URL spans fall back to their own onClick.
     */
    public LocalLinkMovementMethod(OnUrlClickListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            // Converts view coordinates to layout coordinates by removing padding and adding the
            // scroll offset; e.g. x 50 with padding 16 and scroll 10 becomes 44.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();
            x += widget.getScrollX();
            y += widget.getScrollY();
            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);
            // Finds spans that cover the offset; only the first one is acted on.
            ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);
            if (links.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    // Linkだけ独自の処理に
                    ClickableSpan clickableSpan = links[0];
                    if (clickableSpan instanceof URLSpan && mListener != null) {
                        String url = ((URLSpan) clickableSpan).getURL();
                        Uri uri = Uri.parse(url);
                        mListener.onUrlClick(widget, uri);
                    } else {
                        clickableSpan.onClick(widget);
                    }
                } else if (action == MotionEvent.ACTION_DOWN) {
                    Selection.setSelection(buffer, buffer.getSpanStart(links[0]), buffer.getSpanEnd(links[0]));
                }
                // Returning here keeps the parent method from also handling the link.
                return true;
            } else {
                // A touch off any link clears the selection and falls through to the default
                // handling.
                Selection.removeSelection(buffer);
            }
        }
        // Also reached for moves and every action other than down and up.
        return super.onTouchEvent(widget, buffer, event);
    }
}
