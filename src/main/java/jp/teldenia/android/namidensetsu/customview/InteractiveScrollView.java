/*
 * Nested scroll view that reports reaching the bottom and the end of scrolling. Each scroll change
 * compares the last child's bottom with the visible bottom edge to fire the bottom listener, and
 * records the time. The first change after an idle period posts a handler that re-checks every 100
 * ms. The handler fires onScrollEnd once no change has come for over 100 ms. A lastScrollUpdate of
 * -1 marks the idle state the two share.
 */
package jp.teldenia.android.namidensetsu.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.widget.NestedScrollView;

/**
 * 拡張したScrollView.
 * - 最下部に到達したかどうかをコールバックで知らせます。
 * - スクロール終了を検出します。
 */
public class InteractiveScrollView extends NestedScrollView {

    /**
     * A value of -1 means no end check is pending; any other value is the time of the last scroll
     * change in milliseconds.
     */
    private long lastScrollUpdate = -1;

    private int mLeft;
    private int mTop;
    private int mOldLeft;
    private int mOldTop;

    /** 最下部到達通知 */
    OnBottomReachedListener mListener;

    /** スクロール通知（カスタムしたもの）*/
    OnScrollChangeListener mOnScrollChangeListener;


    /**
     * スクロール終了の検出
     */
    private class ScrollStateHandler implements Runnable {
        @Override
        public void run() {

            long currentTime = System.currentTimeMillis();
            // E.g. with the last change at t=1000, a check at t=1050 reposts itself and a check at
            // t=1150 ends the wait.
            if ((currentTime - lastScrollUpdate) > 100) {
                // スクロールが最後に更新されてから0.1秒後のアクション
                lastScrollUpdate = -1;

                if (mOnScrollChangeListener != null) {
                    // スクロール終了だと思われます
                    mOnScrollChangeListener.onScrollEnd();
                }
            } else {
                // スクロールの終了をまだ待ちます
                postDelayed(this, 100);
            }
        }
    }

    public interface OnScrollChangeListener {
        void onScrollEnd();
    }


    /* 最下部到達通知 */
    public interface OnBottomReachedListener {

        void onBottomReached();
    }

    public InteractiveScrollView(Context context) {
        super(context);
    }

    public InteractiveScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InteractiveScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 画面をスクロールすると通知
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Treats the last child, normally the only one in a scroll view, as the content.
        View view = getChildAt(getChildCount() - 1);
        int scrollViewHeight = getHeight();
        int scrollPosition = getScrollY();

        // 最下部到達の判定
        int diff = (view.getBottom() - (scrollViewHeight + scrollPosition));
        // Only an exact match fires, e.g. content bottom 2000, height 800, scroll 1200. A jump
        // that passes diff 0 does not fire, unlike the check in isScrollBottom.
        if (diff == 0) {
            if (mListener != null) {
                mListener.onBottomReached();
            }
        }

        // カスタムスクロール通知(カスタムイベント監視が未設定でも処理を回す)
        if (lastScrollUpdate == -1) {
            // Posting only while idle keeps a single handler chain alive; later changes just move
            // lastScrollUpdate forward.
            postDelayed(new ScrollStateHandler(), 100);
        }

        mLeft = l;
        mTop = t;
        mOldLeft = oldl;
        mOldTop = oldt;
        // Stamped after the idle check above, so the handler just posted compares against this
        // fresh time.
        lastScrollUpdate = System.currentTimeMillis();

        // 標準スクロールチェック
        super.onScrollChanged(l, t, oldl, oldt);
    }

    /**
     * スクロールが下部まで来ているかを確認します
     *
     * @return true 下端まで来ている
     */
    public boolean isScrollBottom() {
        View view = getChildAt(getChildCount() - 1);
        // 見えているビューの下部が、viewの高さ - (スクロールビュー本体 + スクロール位置)と同じだったら 下部にいる
        if (view.getBottom() - (getHeight() + getScrollY()) <= 0) {
            return true;
        }

        return false;
    }

    public OnBottomReachedListener getOnBottomReachedListener() {
        return mListener;
    }

    /**
     * 最下部到達リスナーを設定します。
     * 注意: 複数のリスナーは設定出来ません。
     *
     * @param onBottomReachedListener 最下部到達リスナー
     */
    public void setOnBottomReachedListener(OnBottomReachedListener onBottomReachedListener) {
        // Replaces any earlier listener; null turns the notification off.
        mListener = onBottomReachedListener;
    }

    public void setOnScrollChangeListener(OnScrollChangeListener onScrollChangeListener) {
        mOnScrollChangeListener = onScrollChangeListener;
    }

    public void removeOnScrollChangeListener() {
        mOnScrollChangeListener = null;
    }
}
