/*
 * ViewPager that reports page selection to at most one OnPageChangedListener. Both constructors
 * register an internal OnPageChangeListener that ignores scroll callbacks and forwards
 * onPageSelected to the listener if one is set. Setting a new listener replaces the previous one,
 * and passing null stops notifications.
 */
package jp.teldenia.android.namidensetsu.customview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

// ViewPager(ページを切り替えるやつ）のカスタマイズしたViewPager。
public class ViewPagerCustomView extends ViewPager {
	//ビューの状態が更新されたことを通知するリスナー
	private OnPageChangedListener mPageChangedListener;

	private int mLastPosition = -1;


	// デフォルトのコンストラクタ
	public ViewPagerCustomView(Context context) {
		super(context);
		initialize();
	}

	// XMLから生成した場合のコンストラクタ
	public ViewPagerCustomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	//初期化
	private void initialize() {
		addOnPageChangeListener(new SimpleOnPageChangeListener());
	}

	//ビューの状態変更リスナーを設定する
	public void setOnPageChangedListener(OnPageChangedListener listener) {
		mPageChangedListener = listener;
	}

	/**
	 * ビュー状態が変更を通知するリスナー
	 */
	public static interface OnPageChangedListener {
		/**
		 * ビューの状態が変更したことを通知する
		 *
		 * @param position 選択されたページの位置
		 */
		void onPageChanged(final int position);
	}

	/**
	 * Only page selection is forwarded, and the scroll-state and scroll-offset callbacks are
	 * deliberately no-ops.
	 */
	private class SimpleOnPageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Null when no listener has been set, in which case the selection is dropped.
			if (mPageChangedListener != null) {
				mPageChangedListener.onPageChanged(position);
			}
		}
	}
}
