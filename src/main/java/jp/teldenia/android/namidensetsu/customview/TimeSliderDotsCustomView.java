/*
 * Draws a row of short vertical tick marks, each with a text label, lined up with the track of a
 * SeekBar. Nothing is drawn until one of the two setDots overloads is called. Each overload builds
 * the label array and flat coordinate arrays, creates the shared Paints the first time it runs,
 * and then calls invalidate so that onDraw paints from those arrays. One overload places each tick
 * at value/max along the track, and the other spaces the ticks evenly. Both read this view's width
 * when they are called, so a call made before layout computes positions against a width of zero.
 */
package jp.teldenia.android.namidensetsu.customview;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

/**
 * タイムスライダーカスタムビュー
 */
public class TimeSliderDotsCustomView extends View {
	/**
	 * One tick for the value-based setDots: mText is the label, and mValue/mMax is the fraction of
	 * the track width where the tick sits.
	 */
	public static class DotParameter {
		public String mText;
		public int mValue;
		public int mMax;
	}

	private Paint mLinePaint;
	private Paint mTextPaint;
	private Paint mLeftSideTextPaint;
	private Paint mRightSideTextPaint;
	/**
	 * Four floats per tick (x0, y0, x1, y1), the flat layout Canvas.drawLines expects; mTextPoints
	 * holds two floats (x, baseline y) per label.
	 */
	private float[] mLinePoints;
	private float[] mTextPoints;
	private String[] mDotTexts;
	/**
	 * Number of ticks from the last setDots call; onDraw uses it to guard array access and to
	 * choose the label alignment.
	 */
	private int mDotsCount;

	public TimeSliderDotsCustomView(Context context) {
		super(context);
	}

	public TimeSliderDotsCustomView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TimeSliderDotsCustomView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public TimeSliderDotsCustomView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	/**
	 * dotの設定
	 * @param parameters 各dotの文字と位置
	 * @param seekBar 位置合わせに使うシークバー
	 */
	public void setDots(DotParameter[] parameters, SeekBar seekBar) {
		mDotTexts = new String[parameters.length];
		for (int i = 0; i < mDotTexts.length; ++i) {
			mDotTexts[i] = parameters[i].mText;
		}
		// The track's start and end come from the SeekBar's padding but from this view's own
		// width, so the ticks match the track only when both views span the same horizontal
		// extent.
		int startPosition = seekBar.getPaddingLeft();
		int endPosition = this.getWidth() - seekBar.getPaddingRight();

		// 再利用できるもの
		Resources res = this.getResources();

		// Paint
		if (mLinePaint == null) {
			mLinePaint = new Paint();
			mLinePaint.setColor(ViewUtil.getColor(R.color.time_slider_dots_color, res));
			mLinePaint.setStrokeWidth(res.getDimensionPixelSize(R.dimen.time_slider_dots_width));
			mLinePaint.setAntiAlias(true);
		}
		// The side Paints are copied from mTextPaint before it is switched to CENTER, so all three
		// share color, size and antialiasing and differ only in alignment.
		if (mTextPaint == null) {
			mTextPaint = new Paint();
			mTextPaint.setColor(ViewUtil.getColor(R.color.time_slider_font_color, res));
			mTextPaint.setTextSize(res.getDimensionPixelSize(R.dimen.time_slider_font_size));
			mTextPaint.setAntiAlias(true);
			mLeftSideTextPaint = new Paint(mTextPaint);
			mLeftSideTextPaint.setTextAlign(Paint.Align.LEFT);
			mRightSideTextPaint = new Paint(mTextPaint);
			mRightSideTextPaint.setTextAlign(Paint.Align.RIGHT);
			mTextPaint.setTextAlign(Paint.Align.CENTER);
		}

		// 座標を生成
		mDotsCount = parameters.length;
		// Inclusive span of track pixels, for example start 16 and end 284 give 269, and a tick
		// with mValue 1 and mMax 2 lands at 16 + 269 * 0.5 = 150.5.
		int dotPsitionCount = endPosition - startPosition + 1;
		float position;
		float heightDp = (float)res.getDimensionPixelSize(R.dimen.time_slider_dots_height);
		Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();
		// fontMetrics.top is negative, so subtracting it adds the font's top height to the gap,
		// which puts the top of the text that gap below the tick's bottom end rather than its
		// baseline.
		float textPadding = res.getDimensionPixelSize(R.dimen.time_slider_text_gap) - fontMetrics.top;

		mLinePoints = new float[mDotsCount * 4];
		mTextPoints = new float[mDotsCount * 2];
		for (int i = 0; i < mDotsCount; ++i) {
			DotParameter param = parameters[i];
			position = startPosition + (dotPsitionCount * ((float)param.mValue / (float)param.mMax));
			mLinePoints[(i * 4)] = position;
			mLinePoints[(i * 4) + 1] = 0.0f;
			mLinePoints[(i * 4) + 2] = position;
			// Each tick runs from y 0 down to one pixel short of the configured height, and the
			// label baseline is measured from this end point.
			mLinePoints[(i * 4) + 3] = heightDp - 1;
			mTextPoints[(i * 2)] = position;
			mTextPoints[(i * 2) + 1] = mLinePoints[(i * 4) + 3] + textPadding;
		}

		// 再描画
		this.invalidate();
	}

	/**
	 * dotの設定
	 * @param dotArray dotに表示したい文字
	 * @param seekBar 位置合わせに使うシークバー
	 */
	public void setDots(String[] dotArray, SeekBar seekBar) {
		mDotTexts = dotArray;
		int startPosition = seekBar.getPaddingLeft();
		int endPosition = this.getWidth() - seekBar.getPaddingRight();

		// 再利用できるもの
		Resources res = this.getResources();

		// Paint
		if (mLinePaint == null) {
			mLinePaint = new Paint();
			mLinePaint.setColor(ViewUtil.getColor(R.color.time_slider_dots_color, res));
			mLinePaint.setStrokeWidth(res.getDimensionPixelSize(R.dimen.time_slider_dots_width));
			mLinePaint.setAntiAlias(true);
		}
		if (mTextPaint == null) {
			mTextPaint = new Paint();
			mTextPaint.setColor(ViewUtil.getColor(R.color.time_slider_font_color, res));
			mTextPaint.setTextSize(res.getDimensionPixelSize(R.dimen.time_slider_font_size));
			mTextPaint.setAntiAlias(true);
			mLeftSideTextPaint = new Paint(mTextPaint);
			mLeftSideTextPaint.setTextAlign(Paint.Align.LEFT);
			mRightSideTextPaint = new Paint(mTextPaint);
			mRightSideTextPaint.setTextAlign(Paint.Align.RIGHT);
			mTextPaint.setTextAlign(Paint.Align.CENTER);
		}

		// 座標を生成
		mDotsCount = mDotTexts.length;
		// Even spacing puts the first tick at startPosition and the last at startPosition plus the
		// full inclusive span, for example 5 ticks over 269 pixels give an offset of 67.25. With
		// one tick the offset is 0, which places it at the start, and zero ticks leave empty
		// arrays.
		float offset = (mDotsCount > 1) ? ((float)(endPosition - startPosition + 1) / (float)(mDotsCount - 1)) : 0.0f;
		float heightDp = (float)res.getDimensionPixelSize(R.dimen.time_slider_dots_height);
		Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();
		float textPadding = res.getDimensionPixelSize(R.dimen.time_slider_text_gap) - fontMetrics.top;

		mLinePoints = new float[mDotsCount * 4];
		mTextPoints = new float[mDotsCount * 2];
		for (int i = 0; i < mDotsCount; ++i) {
			mLinePoints[(i * 4)] = startPosition + (i * offset);
			mLinePoints[(i * 4) + 1] = 0.0f;
			mLinePoints[(i * 4) + 2] = startPosition + (i * offset);
			mLinePoints[(i * 4) + 3] = heightDp - 1;
			mTextPoints[(i * 2)] = mLinePoints[(i * 4)];
			mTextPoints[(i * 2) + 1] = mLinePoints[(i * 4) + 3] + textPadding;
		}

		// 再描画
		this.invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Returns before any drawing while setDots has not run or has been given zero dots, so the
		// arrays are never read when empty.
		if (mDotsCount < 1) {
			return;
		}

		// 線
		canvas.drawLines(mLinePoints, mLinePaint);

		// 文字 - 1、最後、真ん中はcenter、左右はそれぞれalignのものを使う
		canvas.drawText(mDotTexts[0], mTextPoints[0], mTextPoints[1], mLeftSideTextPaint);

		// Labels between the first and last are centred on their ticks, and this loop only runs
		// with three or more dots.
		if (mDotsCount >= 3) {
			for (int i = 1; i < mDotsCount - 1; ++i) {
				canvas.drawText(mDotTexts[i], mTextPoints[(i * 2)], mTextPoints[(i * 2) + 1], mTextPaint);
			}
		}

		// The last label is right-aligned so it ends at its tick; with exactly one dot, only the
		// left-aligned first label is drawn.
		if (mDotsCount >= 2) {
			canvas.drawText(mDotTexts[mDotsCount - 1], mTextPoints[(mDotsCount - 1) * 2], mTextPoints[((mDotsCount - 1) * 2) + 1], mRightSideTextPaint);
		}
	}
}
