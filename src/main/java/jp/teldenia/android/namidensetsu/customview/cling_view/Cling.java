/*
 * Builds a coach mark with its Builder and turns it into a full-screen overlay view. The Builder
 * collects the message text, the background colour (by default the base white colour) and the
 * target, and build copies them into final fields. ClingView, made by createView, limits the
 * message to the width minus margins, places it by the target's bounds taken at each layout, and
 * draws a dim layer with an even-odd hole around the target plus an outline ring.
 */
package jp.teldenia.android.namidensetsu.customview.cling_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import jp.teldenia.android.namidensetsu.R;

/**
 * One coach mark: a message shown over a dimmed screen, next to the highlighted target view.
 * Built with Cling.Builder and shown by ClingManager.
 */
public class Cling {

    /**
     * Empty text when setContent was never called.
     */
    private final String mContent;
    private final int mMessageBackground;
    /**
     * May be null; the overlay then has no hole and centres the message.
     */
    private final ViewTarget mTarget;

    private Cling(Builder builder) {
        mContent = builder.mContent;
        mMessageBackground = builder.mMessageBackground;
        mTarget = builder.mTarget;
    }

    public static class Builder {
        private final Context mContext;
        private String mContent = "";
        private int mMessageBackground;
        private ViewTarget mTarget;

        public Builder(Context context) {
            mContext = context;
            // Default colour read when the builder is created; setMessageBackground replaces it.
            mMessageBackground = ContextCompat.getColor(context, R.color.base_white_color);
        }

        /**
         * @param stringResId メッセージの文字列リソース
         */
        public Builder setContent(int stringResId) {
            // Resolved at once with the builder's context, so later changes to that context do not
            // matter.
            mContent = mContext.getString(stringResId);
            return this;
        }

        /**
         * @param color メッセージ背景色
         */
        public Builder setMessageBackground(int color) {
            // A colour value, not a resource id; it also colours the ring around the hole.
            mMessageBackground = color;
            return this;
        }

        public Builder setTarget(ViewTarget target) {
            mTarget = target;
            return this;
        }

        /**
         * Each build copies the builder's current values, so one builder can make several marks.
         */
        public Cling build() {
            return new Cling(this);
        }
    }

    /**
     * Creates the full-screen overlay of this coach mark.
     */
    ClingView createView(Context context) {
        // A new overlay on each call; ClingManager adds it to its container.
        return new ClingView(context, this);
    }

    /**
     * Dims everything except a rounded hole around the target, outlines the hole in the message
     * colour, and places the message below the target (or above it when the target is in the
     * lower half). Without a target the message is centred.
     */
    static class ClingView extends FrameLayout {

        private final Cling mCling;
        private final TextView mMessage;
        private final Paint mDimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path mPath = new Path();
        private final RectF mHole = new RectF();
        private final int mHolePadding;
        private final float mHoleRadius;
        private final int mMargin;

        ClingView(Context context, Cling cling) {
            super(context);
            mCling = cling;
            // Sizes are converted with the display metrics and truncated to int.
            mHolePadding = dpToPx(8);
            mHoleRadius = dpToPx(8);
            mMargin = dpToPx(16);

            mDimPaint.setColor(ContextCompat.getColor(context, R.color.cling_overlay_color));
            mDimPaint.setStyle(Paint.Style.FILL);
            // The ring uses the message background colour so the outline matches the bubble.
            mRingPaint.setColor(cling.mMessageBackground);
            mRingPaint.setStyle(Paint.Style.STROKE);
            mRingPaint.setStrokeWidth(dpToPx(2));

            GradientDrawable background = new GradientDrawable();
            background.setColor(cling.mMessageBackground);
            background.setCornerRadius(dpToPx(8));

            mMessage = new TextView(context);
            mMessage.setText(cling.mContent);
            mMessage.setTextColor(ContextCompat.getColor(context, R.color.font_black_color));
            mMessage.setGravity(Gravity.CENTER);
            mMessage.setPadding(mMargin, mMargin, mMargin, mMargin);
            mMessage.setBackground(background);
            // The only child; onLayout sets its position instead of FrameLayout gravity.
            addView(mMessage, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // Makes the overlay take touches instead of the views below it.
            setClickable(true);
            // FrameLayout skips onDraw by default; without this the dim layer would never be
            // drawn.
            setWillNotDraw(false);
        }

        private int dpToPx(int dp) {
            // At density 2.0, dpToPx(8) is 16 and dpToPx(16) is 32.
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The message may use the width minus the side margins.
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // With width 1080 and margin 32 the message may be 1016 wide; max keeps very small
            // widths from going negative.
            mMessage.setMaxWidth(Math.max(0, width - mMargin * 2));
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            // super.onLayout is not called, so this method alone places the message.
            int width = right - left;
            int height = bottom - top;
            int messageWidth = mMessage.getMeasuredWidth();
            int messageHeight = mMessage.getMeasuredHeight();

            // Bounds are taken at every layout so they follow the target's current position; null
            // when the target is not laid out.
            Rect target = mCling.mTarget != null ? mCling.mTarget.getBoundsIn(this) : null;
            int messageLeft;
            int messageTop;
            if (target == null) {
                mHole.setEmpty();
                messageLeft = (width - messageWidth) / 2;
                messageTop = (height - messageHeight) / 2;
            } else {
                // Example: target (100,200,300,260) and padding 16 give the hole (84,184,316,276).
                mHole.set(target.left - mHolePadding, target.top - mHolePadding,
                        target.right + mHolePadding, target.bottom + mHolePadding);
                messageLeft = target.centerX() - messageWidth / 2;
                // Continuing: with height 1920 the centre 230 is above 960, so the message top is
                // 276 + 32 = 308.
                if (target.centerY() < height / 2) {
                    messageTop = (int) mHole.bottom + mMargin;
                } else {
                    // The target is in the lower half, so the message ends one margin above the
                    // hole.
                    messageTop = (int) mHole.top - mMargin - messageHeight;
                }
            }
            // Keeps the message inside the screen.
            messageLeft = Math.max(mMargin, Math.min(messageLeft, width - mMargin - messageWidth));
            // A left of -100 clamps to the margin; vertically the clamp uses 0, so the message may
            // touch the top or bottom edge, and a message taller than the view starts at 0.
            messageTop = Math.max(0, Math.min(messageTop, height - messageHeight));
            mMessage.layout(messageLeft, messageTop, messageLeft + messageWidth, messageTop + messageHeight);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Rebuilt on every draw from the mHole that onLayout set.
            mPath.reset();
            // Even-odd fill leaves the overlap of the full rectangle and the rounded hole
            // unfilled, so the target shows through.
            mPath.setFillType(Path.FillType.EVEN_ODD);
            mPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            if (!mHole.isEmpty()) {
                mPath.addRoundRect(mHole, mHoleRadius, mHoleRadius, Path.Direction.CW);
            }
            // With an empty hole the whole view is dimmed.
            canvas.drawPath(mPath, mDimPaint);
            if (!mHole.isEmpty()) {
                // The ring's stroke is centred on the hole's edge, so half of it lies inside the
                // hole.
                canvas.drawRoundRect(mHole, mHoleRadius, mHoleRadius, mRingPaint);
            }
        }
    }
}
