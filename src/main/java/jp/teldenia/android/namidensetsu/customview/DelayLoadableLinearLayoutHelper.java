/*
 * Feeds a list into a LinearLayout a few rows at a time. start() loads rows 0..4 at once through
 * the callback, then runNext posts the same task on the main-thread Handler, 1000 ms before the
 * second batch and 500 ms between later batches of three rows, until the row index the callback
 * returns reaches the last list index. While batches remain, a progress view is appended to the
 * layout. pause and resume cancel and re-post the pending task, and updateList and updateListNew
 * move the bounds when the list grows or shrinks, asking the callback to refresh or drop rows
 * already loaded.
 */
package jp.teldenia.android.namidensetsu.customview;

import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import jp.teldenia.android.namidensetsu.R;

/**
 * 遅延ロード（0.5から1.0秒間隔）の追加ロードを行う。
 */
public class DelayLoadableLinearLayoutHelper {

    /** ロード開始すべきページ */
    private int mStartIndex;

    /** ロード終了すべきページ */
    private int mEndIndex;

    /** ロードされるリストの最終ページ */
    private int mEndIndexOfList;

    /** 初回読み込み処理かどうか */
    private boolean mIsFirst;

    /** 一旦読み込み完了 */
    private boolean mIsFinished;

    /** 実行中フラグ。resume時にonDelayLoadを実行するかどうか。 */
    private boolean mIsExecution;

    /** start()初回 */
    private boolean mIsStarted;

    /** 各処理の前の待ち時間（ロード間隔）。ms */
    private int mDelayTime;

    /** ローディング中に表示するView。初回ロード時に追加し、読み込みが終わったら消す。 */
    private View mProgress;

    /** 登録されるコールバック */
    private OnDelayLoadCallback mLoadCallback;

    /**
     * Bound to the main looper, so every posted batch, and the view changes it makes, runs on the
     * UI thread.
     */
    private Handler mHandler;

    /**
     * One reused instance is the only thing ever posted, so removeCallbacks(mTask) cancels
     * whatever batch is pending.
     */
    private DelayLoadTask mTask;

    private LinearLayout mTargetLayout;


    public DelayLoadableLinearLayoutHelper(LinearLayout targetLayout, int endIndex, OnDelayLoadCallback loadCallback) {

        this.mTargetLayout = targetLayout;
        this.mLoadCallback = loadCallback;
        this.mHandler = new Handler(Looper.getMainLooper());
        this.mTask = new DelayLoadTask();

        // endIndex is taken as a row count, so a list of 10 rows gives a last index of 9.
        this.mEndIndexOfList = endIndex - 1;
    }

    /**
     * 遅延ロードを開始する。
     */
    public void start() {
        // Runs once per instance, and later calls do nothing even after pause. The first batch
        // runs synchronously on the calling thread and covers min(0+5-1, last index), so rows 0..4
        // for any list of five or more rows.
        if (!mIsStarted) {
            mIsStarted = true;
            mIsFirst = true;
            mStartIndex = 0;
            setEndIndex(5);
            mIsExecution = true;

            // Used only for the post that follows the first batch, because runNext lowers it to
            // 500 ms after posting.
            mDelayTime = 1000;
            mTask.run();
        }
    }

    /**
     * 遅延ロード一時中断。
     */
    public void pause() {
        mHandler.removeCallbacks(mTask);
        mIsExecution = false;
    }

    /**
     * 遅延ロード再開。
     */
    public void resume() {
        // 開始済み・未完了・一時停止中なら次のロードを予約する
        if (mIsStarted && !mIsFinished && !mIsExecution) {
            // The batch is posted with the current delay rather than run at once, so resuming
            // never loads synchronously.
            runNext();
        }
        if (mIsStarted) {
            // Marks the helper as running so that updateList may post a new batch when rows are
            // appended.
            mIsExecution = true;
        }
    }

    /**
     * リストに表示済みのものに対してのリアクション。
     */
    public void updateAlready(UPDATE_REASON reason) {
        // まだ{@link onDelayLoad(int, int)}が1度も呼ばれても無い
        if (mStartIndex == 0) {
            return;
        }
        // Loaded rows are 0..mStartIndex-1, so after a batch ending at row 4 this reports rows
        // 0..4.
        mLoadCallback.onUpdateAlready(0, mStartIndex - 1, reason);
    }

    /**
     * リストのサイズ変更を反映する。
     */
    public void updateList(int listSize) {
        // mEndIndexOfList + 1 is the previous row count, and an equal size goes straight to the
        // SORT refresh below.
        if (listSize != mEndIndexOfList + 1) {

            // 追加ロードされたとき
            if (listSize > mEndIndexOfList + 1) {
                // Example: last index 9 and listSize 14 give 13, and the next range becomes three
                // rows from mStartIndex. A finished load restarts at once only while running; when
                // paused, resume posts it because mIsFinished is now false.
                mEndIndexOfList = listSize - 1;
                setEndIndex(3);
                if (mIsFinished) {
                    mIsFinished = false;

                    // もし実行中なら
                    if (mIsExecution) {
                        runNext();
                    }
                }

                // リロードされたとき
            } else if (listSize < mEndIndexOfList + 1) {

                // The last row loaded so far, which may come before the old list end.
                int oldEndIndex = Math.min(mEndIndexOfList, mStartIndex - 1);
                mEndIndexOfList = listSize - 1;

                // 読み込み済み範囲がリストを超えていた場合、超えた分を削除する
                if (mStartIndex > listSize) {
                    // Example: rows 0..9 loaded and listSize 6 give mStartIndex 6 and oldEndIndex
                    // 9, so the callback drops rows 6..9. Any pending batch is cancelled and
                    // loading counts as finished.
                    mStartIndex = listSize;
                    mIsFinished = true;
                    mHandler.removeCallbacks(mTask);

                    if (!mIsFirst) {
                        mTargetLayout.removeView(mProgress);
                        mLoadCallback.onRemoveAlready(listSize, oldEndIndex);
                    }
                }
            }
        }
        // Refreshes rows 0..mStartIndex-1 in every case, whether or not the size changed.
        updateAlready(UPDATE_REASON.SORT);
    }

    /**
     * リストが新しくなっている場合
     */
    public void updateListNew(int listSize) {
        // まだ{@link onDelayLoad(int, int)}が1度も呼ばれても無い
        if (mStartIndex == 0) {
            return;
        }
        // This only acts when the list shrank. The removal range passed below is listSize to
        // the last index loaded so far.
        if (listSize <= mEndIndexOfList) {
            // Example: rows 0..7 loaded (mStartIndex 8), last index 9 and listSize 5. The last
            // index becomes 4, and since 8 > 4, rows 5..7 are dropped and mStartIndex becomes 5.
            // Unlike updateList, growth is not recorded here.
            mEndIndexOfList = listSize - 1;
            if (mStartIndex > mEndIndexOfList) {
                int oldLoadedEnd = mStartIndex - 1;
                mStartIndex = listSize;
                mIsFinished = true;
                mHandler.removeCallbacks(mTask);
                mTargetLayout.removeView(mProgress);
                mLoadCallback.onRemoveAlready(listSize, oldLoadedEnd);
            }
        }
        // Covers the whole new range 0..listSize-1, not just the loaded rows, and runs whether or
        // not anything was removed.
        mLoadCallback.onUpdateAlready(0, listSize - 1, UPDATE_REASON.DONT_CARE);
    }

    public enum UPDATE_REASON {
        DONT_CARE, SORT
    }

    private void setEndIndex(int step) {
        // Example: mStartIndex 5 with step 3 gives end 7 when the last index is 9, but 6 when the
        // last index is 6.
        mEndIndex = Math.min(mStartIndex + step - 1, mEndIndexOfList);
    }

    private void runNext() {
        // Posts with the current delay and then sets 500 ms for all later posts, which is why only
        // the gap after start() is 1000 ms.
        mHandler.postDelayed(mTask, mDelayTime);
        mDelayTime = 500;
    }

    /**
     * 前回の続きからデータをロードする。
     */
    private class DelayLoadTask implements Runnable {

        @Override
        public void run() {
            // もう終わり
            if (mIsFinished) {
                return;
            }

            // endが越えないようにする
            if (mEndIndex > mEndIndexOfList) {
                // Needed because updateList can lower the last index after this range was set.
                mEndIndex = mEndIndexOfList;
            }

            // ロード実行
            int newStart = mLoadCallback.onDelayLoad(mStartIndex, mEndIndex);

            // The callback's return value, not mEndIndex, decides where the next batch begins, so
            // rows it did not load are asked for again next time.
            mStartIndex = newStart + 1;

            // まだ追加ロードあり
            if (mStartIndex <= mEndIndexOfList) {

                // 初回ロード
                if (mIsFirst) {
                    // Added only after the first batch and only when rows remain, so a list of
                    // five rows or fewer never shows it.
                    mProgress = LayoutInflater.from(mTargetLayout.getContext())
                            .inflate(R.layout.delay_loading_view, mTargetLayout, false);
                    mTargetLayout.addView(mProgress);
                    mIsFirst = false;
                }

                // 次のロード範囲（3件）
                setEndIndex(3);
                runNext();
                // もう追加ロードなしなら終了
            } else {
                // ローディング表示削除
                if (!mIsFirst) {
                    // Skipped when the first batch already loaded everything, because the progress
                    // view was then never added.
                    mTargetLayout.removeView(mProgress);
                }
                mIsFirst = false;
                mIsFinished = true;
            }
        }
    }


    public interface OnDelayLoadCallback {

        /**
         * 遅延ロードする時のコールバック<br/>
         * リストの次の数行分のテンプレートをロードする<br/>
         *
         * @param nextStart 次の開始データ位置<br/>
         * @param nextEnd 次の終了データ位置<br/>
         * @return  ロードし終えた最後のデータ位置
         */
        int onDelayLoad(int nextStart, int nextEnd);

        /**
         * 遅延ロード済みかつ表示されているものに対してのリアクション。
         *
         * @param start 状態の変化したデータ開始位置
         * @param end 状態の変化したデータ終了位置
         * @param reason 変化の理由
         */
        int onUpdateAlready(int start, int end, UPDATE_REASON reason);

        /**
         * 指定した範囲を表示とテンプレートから削除する。
         *
         * @param deleteStart 削除開始位置
         * @param deleteEnd 削除終了位置
         */
        void onRemoveAlready(int deleteStart, int deleteEnd);

    }

}
